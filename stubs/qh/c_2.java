package qh;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus under the package and name the minified build gave it: b() the default bus, h post, l register,
 * o unregister; hands on to greenrobot's default bus, the one the rest of the app uses.
 */
public final class c_2 {
    private static final c_2 DEFAULT = new c_2();

    private c_2() {
    }

    public static c_2 b() {
        return DEFAULT;
    }

    public void h(Object event) {
        EventBus.getDefault().post(event);
    }

    public void l(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void o(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
