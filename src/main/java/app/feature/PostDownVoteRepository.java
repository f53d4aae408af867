/*
 * Builds the down-vote and undo URLs for posts inside one feature. The base class gets a store of
 * the user's post down-votes, keyed by the attendee identity read from preferences for this
 * context and level. Generic endpoint lookup is blocked, so only the two vote paths are usable.
 */
package app.feature;

import android.content.Context;

import kotlin.jvm.internal.StringCompanionObject;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserPostDownvotesRepository;

import java.util.Arrays;

public final class PostDownVoteRepository extends FeatureRepositoryBase {
    public PostDownVoteRepository(Context context, OrganisationLevel level, String featureId) {
        super(context, level, featureId, new UserPostDownvotesRepository(context, level, PreferenceStore.INSTANCE.getAttendeeIdentity(context, level), featureId));
    }

    /**
     * Always throws IllegalAccessException, unchecked through sneakyThrow, so any caller of this
     * method fails at runtime.
     */
    public String endpointFor(String itemId) {
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    protected String downVotePath(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = "posts/%s/down_vote";
        Object[] args = new Object[]{itemId};
        // For itemId "42" the path is "posts/42/down_vote"; featureJsonUrl then places it under
        // this feature's id.
        String path = String.format(format, Arrays.copyOf(args, args.length));
        return level.featureJsonUrl(featureId, path);
    }

    /**
     * Same as downVotePath but with the "un_down_vote" suffix, e.g. "posts/42/un_down_vote".
     */
    protected String unDownVotePath(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = "posts/%s/un_down_vote";
        Object[] args = new Object[]{itemId};
        String path = String.format(format, Arrays.copyOf(args, args.length));
        return level.featureJsonUrl(featureId, path);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
