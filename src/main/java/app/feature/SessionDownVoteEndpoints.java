/*
 * Provides FeatureRepositoryBase with the question down-vote URLs for one session within a
 * feature. downVotePath and unDownVotePath put the session id and the question id into
 * sessions/<session>/questions/<item>/ paths under featureJsonUrl. endpointFor is not supported
 * and throws. Vote state is kept in a QuestionDownvoteRepository, keyed by attendee identity and
 * session id.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.QuestionDownvoteRepository;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class SessionDownVoteEndpoints extends FeatureRepositoryBase {

    private final String sessionId;

    @Override
    public String endpointFor(String itemId) {
        // Any call throws IllegalAccessException, which is rethrown unchecked through sneakyThrow.
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    @Override
    protected String downVotePath(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For session "s1" and item "q9" this gives "sessions/s1/questions/q9/down_vote".
        String path = String.format("sessions/%s/questions/%s/down_vote", Arrays.copyOf(new Object[]{this.sessionId, itemId}, 2));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String unDownVotePath(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // Uses the same two ids, ending in un_down_vote to withdraw the vote.
        String path = String.format("sessions/%s/questions/%s/un_down_vote", Arrays.copyOf(new Object[]{this.sessionId, itemId}, 2));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, path);
    }

    public SessionDownVoteEndpoints(Context context, OrganisationLevel level, String featureId, String sessionId) {
        // sessionId is assigned only after super returns, so it is still null if the base
        // constructor calls either path method.
        super(context, level, featureId, new QuestionDownvoteRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), sessionId));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is rethrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
