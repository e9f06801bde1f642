package events

/**
 * Posted by BufferActivity; MainActivity hides its buffer view when it arrives.
 */
class BufferEvent
