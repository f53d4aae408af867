/*
 * Extends ItemSync for timestamped models that belong to one feature, keeping that feature id for
 * subclasses through getFeatureId. Both constructors hand context, level and storage to ItemSync.
 */
package app.sync;

import android.content.Context;

import app.config.OrganisationLevel;

import io.aida.plato.models.TimestampedModel;

import app.data.UserFeatureItemRepository;

public abstract class FeatureRepository<T extends TimestampedModel> extends ItemSync<T> {

    private final String featureId;

    protected final String getFeatureId() {
        return featureId;
    }

    public FeatureRepository(Context context, String featureId, OrganisationLevel level, UserFeatureItemRepository<T> repository) {
        super(context, level, repository);
        this.featureId = featureId;
    }

    public FeatureRepository(Context context, String featureId, OrganisationLevel level, UserFeatureItemRepository<T> repository, boolean personalised) {
        // Same as the other constructor, but it also forwards the personalised flag to ItemSync.
        super(context, level, repository, personalised);
        this.featureId = featureId;
    }

}
