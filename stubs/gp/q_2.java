// The minified build's name for threetenbp's (served) ZoneId: w is systemDefault.
package gp;

import org.threeten.bp.ZoneId;

public final class q_2 {
    private q_2() {
    }

    public static ZoneId w() {
        return ZoneId.systemDefault();
    }
}
