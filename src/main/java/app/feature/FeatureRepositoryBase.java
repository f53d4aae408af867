/*
 * Adds a feature id to DownVoteBase. It is set once in the constructor and only read afterwards,
 * so subclasses can get it through getFeatureId.
 */
package app.feature;

import android.content.Context;

import app.data.UserFeatureItemRepository;

import io.aida.plato.models.ItemReference;

import app.config.OrganisationLevel;

public abstract class FeatureRepositoryBase extends DownVoteBase {
    private String featureId;

    public FeatureRepositoryBase(Context context, OrganisationLevel level, String featureId, UserFeatureItemRepository<ItemReference> repository) {
        super(context, level, repository);
        this.featureId = featureId;
    }

    protected final String getFeatureId() {
        return this.featureId;
    }
}
