/*
 * Wraps a single OrganisationLevel, rejecting null at construction, and exposes it through a
 * getter that never changes it.
 */
package app.launch;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class LevelCarrier {
    private OrganisationLevel level;

    public LevelCarrier(OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        this.level = level;
    }

    public final OrganisationLevel getLevel() {
        return this.level;
    }
}
