package app.eventbus;

/**
 * The app's event bus under the name some screens import it by: hands on to greenrobot's default bus, the one the
 * rest of the app registers with.
 */
public final class EventBus {
    private EventBus() {
    }

    public static de.greenrobot.event.EventBus getDefault() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    /** getDefault under the name the job form calls. */
    public static de.greenrobot.event.EventBus getInstance() {
        return getDefault();
    }
}
