/*
 * Holds a non-null OrganisationLevel set once at construction; unlike the final carriers,
 * subclasses may override getLevel.
 */
package app.base;

import kotlin.jvm.internal.Intrinsics;

public class LevelHolder {

    private app.config.OrganisationLevel level;

    public LevelHolder(app.config.OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        this.level = level;
    }

    public app.config.OrganisationLevel getLevel() {
        return this.level;
    }
}
