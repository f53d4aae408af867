package app.sync2;

/**
 * Posted on the default EventBus by SyncActivity when the app should ask for a rating; the home
 * screens (BottomNavigationActivity, LannelixNavigationActivity) show the prompt.
 */
public final class RateAppEvent {
}
