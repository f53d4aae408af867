/*
 * Adds a feature id to UpVoteBase. It is set once in the constructor and only read afterwards, so
 * subclasses can get it through getFeatureId.
 */
package app.feature;

import android.content.Context;

import app.data.UserFeatureItemRepository;

import io.aida.plato.models.UserItemRef;

import app.config.OrganisationLevel;

public abstract class UpVoteFeatureRepositoryBase extends UpVoteBase {
    private String featureId;

    public UpVoteFeatureRepositoryBase(Context context, OrganisationLevel level, String featureId, UserFeatureItemRepository<UserItemRef> upVoteRepository) {
        super(context, level, upVoteRepository);
        this.featureId = featureId;
    }

    protected final String getFeatureId() {
        return this.featureId;
    }
}
