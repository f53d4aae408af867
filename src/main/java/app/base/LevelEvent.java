/*
 * Carries one non-null OrganisationLevel. LoginAlert posts it on the default EventBus when login
 * is confirmed without a listener.
 */
package app.base;

import kotlin.jvm.internal.Intrinsics;

public final class LevelEvent {

    private app.config.OrganisationLevel level;

    public LevelEvent(app.config.OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        this.level = level;
    }

    public final app.config.OrganisationLevel getLevel() {
        return this.level;
    }

}
