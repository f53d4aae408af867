/*
 * Builds the down-vote and undo-down-vote URLs for comments within one feature, on top of
 * FeatureRepositoryBase. The base is given a CommentDownvoteRepository keyed by the attendee
 * identity that PreferenceStore holds for this level. The generic per-item endpoint is not
 * available.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.repository.CommentDownvoteRepository;

import java.util.Arrays;

public final class CommentVoteEndpoints extends FeatureRepositoryBase {
    public CommentVoteEndpoints(Context context, OrganisationLevel level, String featureId) {
        super(context, level, featureId, new CommentDownvoteRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        // Any call ends in an IllegalAccessException thrown unchecked, so callers see a checked
        // exception that no signature declares.
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    @Override
    protected String downVotePath(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        Object[] args = new Object[]{itemId};
        // Resolved against getFeatureId(), not the feature id; item "c7" gives
        // "comments/c7/down_vote".
        String jsonUrlPath = String.format("comments/%s/down_vote", Arrays.copyOf(args, args.length));
        return level.featureJsonUrl(featureId, jsonUrlPath);
    }

    @Override
    protected String unDownVotePath(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        Object[] args = new Object[]{itemId};
        // Same shape as the down-vote path with "un_down_vote" as the last segment: item "c7"
        // gives "comments/c7/un_down_vote" before featureJsonUrl combines it with the feature id.
        String jsonUrlPath = String.format("comments/%s/un_down_vote", Arrays.copyOf(args, args.length));
        return level.featureJsonUrl(featureId, jsonUrlPath);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat the throw as unchecked at the call site. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)", since no
        // value is ever returned.
        throw (T) thrown;
    }
}
