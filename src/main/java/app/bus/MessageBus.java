package app.bus;

/**
 * The app's event bus under the name the event screen imports it by (EventDetailFragment): hands on to greenrobot's
 * default bus, the one the event calendar registers with.
 */
public final class MessageBus {
    private MessageBus() {
    }

    public static de.greenrobot.event.EventBus getDefault() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
