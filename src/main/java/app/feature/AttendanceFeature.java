/*
 * Connects the attendance feature to the shared feature-sync base. It uses a telemetries
 * repository scoped to the level, the tag and the stored attendee identity.
 */
package app.feature;

import app.repository.UserAttendanceTelemetriesRepository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.sync.FeatureRepository;
import io.aida.plato.models.ItemBundle;

public final class AttendanceFeature extends FeatureRepository<ItemBundle> {
	public AttendanceFeature(Context context, String tag, OrganisationLevel level) {
		super(context, tag, level,
				new UserAttendanceTelemetriesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), tag));
	}

	@Override
	public String endpointFor(String itemId) {
		// The item id is ignored, so every item maps to the same attendance_telemetries URL under
		// this feature's id.
		return getLevel().featureJsonUrl(getFeatureId(), "attendance_telemetries");
	}
}
