package app.events;

/**
 * The app's event bus under the name the quiz and survey option lists use: hands on to greenrobot's default bus, the
 * one the rest of the app registers with.
 */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static de.greenrobot.event.EventBus getDefault() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
