/*
 * Event whose constructor rejects a null feature id without storing it.
 */
package app.sync2;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureEvent {
    public FeatureEvent(String featureId) {
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
