package events;

/**
 * Asks a form screen on the event bus to build its form again. (Written from its caller, NewSlotFragment's
 * onEvent: the class was missing.)
 */
public final class RefreshEvent {
}
