/*
 * Wraps one OrganisationLevel, rejected if null at construction and read back through getLevel;
 * the class cannot be subclassed.
 */
package app.base;

import kotlin.jvm.internal.Intrinsics;

public final class LevelCarrier {

    private app.config.OrganisationLevel level;

    public LevelCarrier(app.config.OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        this.level = level;
    }

    public final app.config.OrganisationLevel getLevel() {
        return this.level;
    }

}
