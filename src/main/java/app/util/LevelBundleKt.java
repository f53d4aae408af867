/*
 * Writes an organisation level into a Bundle as its JSON form under the key "level".
 */
package app.util;

import android.os.Bundle;

import app.config.OrganisationLevel;

public final class LevelBundleKt {
    public static final void putLevel(Bundle bundle, OrganisationLevel level) {
        bundle.putString("level", level.toJson());
    }
}
