/*
 * Empty event class; StopRecordingAction posts it on the default EventBus after tearing a
 * recording down.
 */
package app.data.model;

public final class RecordingStoppedEvent {}
