package app.feature;

import android.content.Context;

import java.util.Arrays;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserPostUpvotesRepository;

/**
 * Handles up-votes on posts for the current attendee. It stores them in a per-user cache and
 * builds the vote and un-vote URLs for each post.
 */
public final class PostVotesFeed extends UpVoteFeatureRepositoryBase {
    public PostVotesFeed(Context context, OrganisationLevel level, String featureId) {
        super(context, level, featureId, new UserPostUpvotesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    protected String unUpVotePath(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s/un_up_vote";
        Object[] args = {itemId};
        // For post "p3" the path is "posts/p3/un_up_vote", relative to the feature JSON URL.
        String path = String.format(format, Arrays.copyOf(args, 1));
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String upVotePath(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s/up_vote";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For post "p3" the path is "posts/p3/up_vote".
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    public String endpointFor(String itemId) {
        try {
            // Calling this throws IllegalAccessException. The sneakyThrow helper lets it escape a
            // method that declares no checked exception.
            throw new IllegalAccessException("should not be used");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable itself is thrown. The return type
        // lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
