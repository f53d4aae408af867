/*
 * Adds a feature id to LikableRepository. It is set once in the constructor and only read
 * afterwards, so subclasses can get it through getFeatureId.
 */
package app.feature;

import android.content.Context;

import app.data.UserFeatureItemRepository;

import io.aida.plato.models.UserItem;

import app.config.OrganisationLevel;

public abstract class FeatureLikableRepositoryBase extends LikableRepository {
    private String featureId;

    public FeatureLikableRepositoryBase(Context context, OrganisationLevel level, String featureId, UserFeatureItemRepository<UserItem> repository) {
        super(context, level, repository);
        this.featureId = featureId;
    }

    protected final String getFeatureId() {
        return this.featureId;
    }
}
