/*
 * Gives FeatureRepository<Item> the URL for recording a view of one blog item in a feature. View
 * state is kept in a BlogViewRepository, keyed by attendee identity and feature id.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.BlogViewRepository;
import app.sync.FeatureRepository;

import io.aida.plato.models.Item;

import java.util.Arrays;

import kotlin.jvm.internal.StringCompanionObject;

import kotlin.jvm.internal.Intrinsics;

public final class BlogViewEndpoint extends FeatureRepository<Item> {
    public BlogViewEndpoint(Context context, String featureId, OrganisationLevel level) {
        // The view store is created inside the super call, before the null checks below, from the
        // attendee identity stored in PreferenceStore.
        super(context, featureId, level, new BlogViewRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    public String endpointFor(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For itemId "42" the path passed to featureJsonUrl is "/blogs/42/view".
        String format = String.format("/blogs/%s/view", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }
}
