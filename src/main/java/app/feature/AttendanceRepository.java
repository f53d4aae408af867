/*
 * Feature repository for the attendee's punch records. Its local store is scoped by the attendee
 * identity PreferenceStore gives for the level and by the feature id.
 */
package app.feature;

import android.content.Context;

import app.repository.UserAttendancesRepository;

import app.sync.FeatureRepository;

import io.aida.plato.models.PunchRecord;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

public final class AttendanceRepository extends FeatureRepository<PunchRecord> {
    public AttendanceRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserAttendancesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override // app.sync.FeatureRepository
    public String endpointFor(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // itemId does not affect the result: ids "x" and "y" both map to the feature's
        // "attendances" URL.
        return getLevel().featureJsonUrl(getFeatureId(), "attendances");
    }
}
