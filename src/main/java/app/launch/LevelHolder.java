/*
 * Event object carrying an OrganisationLevel, posted by LaunchRouter when a stored language is
 * cleared; it passes the level to its base class and keeps a copy.
 */
package app.launch;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class LevelHolder extends app.base.LevelHolder {
    private OrganisationLevel level;

    public LevelHolder(OrganisationLevel level) {
        super(level);
        Intrinsics.checkNotNullParameter(level, "level");
        this.level = level;
    }

    public final OrganisationLevel getLevel() {
        return this.level;
    }
}
