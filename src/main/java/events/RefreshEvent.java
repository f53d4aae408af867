package events;

/**
 * Asks a form screen on the event bus to build its form again. (Written by P11 from its caller, NewSlotFragment's
 * onEvent: the class was missing.)
 */
public final class RefreshEvent {
}
