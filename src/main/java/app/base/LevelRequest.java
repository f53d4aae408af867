/*
 * Only checks that the given level is non-null and keeps no state.
 */
package app.base;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class LevelRequest {

    public LevelRequest(OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
    }

}
