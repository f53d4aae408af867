/*
 * Provides a fixed placeholder Rankable2 entry whose id and subtitle are the constant "Profile".
 * It has an empty description and title, a null name and image URL, and returns the default
 * profile drawable id from getCount. Its creation time is a new Date on every call, and
 * getUpdatedAt returns the same. The Companion only forwards to the static name.
 */
package io.aida.plato.models;

import io.aida.plato.app.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class ProfileEntity implements Rankable2 {
    public static final ProfileEntity.Companion companion;
    private static final String profileName;

    public Date getCreatedAt2() {
        return new Date();
    }

    public String getDescription() {
        return "";
    }

    public Integer getCount() {
        return R.drawable.profile_default;
    }

    public boolean equals(Object other) {
        boolean same;
        // Any two ProfileEntity objects are equal, which matches hashCode hashing the shared
        // constant.
        if (this == other || other instanceof io.aida.plato.models.ProfileEntity) {
            same = true;
        } else {
            same = false;
        }

        return same;
    }

    public int compareTo(Rankable2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Equal dates give 0; otherwise the result is 1 when this date is earlier, so
        // later-created entries sort first. Both dates are taken fresh at call time.
        if (Intrinsics.areEqual(this.getCreatedAt2(), other.getCreatedAt2())) {
            return 0;
        } else {
            return this.getCreatedAt2().before(other.getCreatedAt2()) ? 1 : -1;
        }
    }

    public String getId() {
        return profileName;
    }

    public String getSubtitle() {
        return profileName;
    }

    public String getTitle2() {
        return "";
    }

    public int hashCode() {
        return profileName.hashCode();
    }

    public Date getUpdatedAt() {
        return this.getCreatedAt2();
    }

    public String getName() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public static final String getDefaultName() {
        return profileName;
    }

    static {
        // Both statics are set in the static initializer when the class loads.
        companion = new ProfileEntity.Companion((DefaultConstructorMarker) null);
        profileName = "Profile";
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getDefaultName() {
            return ProfileEntity.getDefaultName();
        }

        public final String getTitle2() {
            return ProfileEntity.getDefaultName();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
