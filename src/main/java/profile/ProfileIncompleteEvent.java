package profile;

import app.config.OrganisationLevel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Bus event posted by SyncActivity when a synced organisation asks for profile fields that the signed-in user has
 * not filled in; it carries the level.
 */
public final class ProfileIncompleteEvent {
    private final OrganisationLevel level;

    public ProfileIncompleteEvent(OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        this.level = level;
    }

    public final OrganisationLevel getLevel() {
        return this.level;
    }
}
