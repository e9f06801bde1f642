/*
 * Empty event class; its type alone is the message.
 */
package app.data.model;

public final class StartEvent {}
