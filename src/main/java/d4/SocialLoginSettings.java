package d4;

import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;

import java.util.EnumSet;

/**
 * Which social login platforms are switched on for the app.
 */
public final class SocialLoginSettings {

    private static final EnumSet<PlatformType> enabled = EnumSet.noneOf(PlatformType.class);

    private SocialLoginSettings() {
    }

    public static synchronized void enable(PlatformType type, boolean on) {
        if (on) {
            enabled.add(type);
        } else {
            enabled.remove(type);
        }
    }
}
