/*
 * Reports the firebase-auth component version, substituting "-1" when it is missing, empty or
 * "UNKNOWN".
 */
package auth.impl;

import android.text.TextUtils;

import common.ComponentVersions;

public final class LibraryVersion {
    static String getVersion() {
        return readVersion("firebase-auth");
    }

    private static String readVersion(String str) {
        String version = ComponentVersions.getInstance().getVersion(str);
        // isEmpty also covers null, so equals never runs on a null version.
        return (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) ? "-1" : version;
    }
}
