package ticketing;

/**
 * The event bus message that the badge printer's state changed (the printer's driver posts it); the ticketing settings
 * screen refreshes its printer line on it (TMSettingsActivity.onEvent).
 */
public class EventMessage {
}
