package app.events;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus under the name the badge dialog uses (P10): publish posts an event to the default bus, where the
 * screens that registered (EventBus.getDefault()) receive it.
 */
public final class EventHub {
    private static final EventHub INSTANCE = new EventHub();

    private EventHub() {
    }

    public static EventHub instance() {
        return INSTANCE;
    }

    public void publish(Object event) {
        EventBus.getDefault().post(event);
    }
}
