/*
 * Provides UpVoteFeatureRepositoryBase with the question up-vote URLs for one session within a
 * feature. upVotePath and unUpVotePath put the session id and the question id into
 * sessions/<session>/questions/<item>/ paths resolved by featureJsonUrl. endpointFor is not
 * supported and throws. Vote state lives in a UserPostUpvotesRepository, keyed by attendee
 * identity and session id.
 */
package app.feature;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserPostUpvotesRepository;

import java.util.Arrays;

public final class SessionUpVoteEndpoints extends UpVoteFeatureRepositoryBase {

    private final String sessionId;

    @Override
    public String endpointFor(String itemId) {
        // Any call throws IllegalAccessException, which escapes unchecked through sneakyThrow.
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    @Override
    protected String upVotePath(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For session "s1" and item "q9" this gives "sessions/s1/questions/q9/up_vote".
        String path = String.format("sessions/%s/questions/%s/up_vote", Arrays.copyOf(new Object[]{this.sessionId, itemId}, 2));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String unUpVotePath(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // Uses the same ids, ending in un_up_vote; for example
        // "sessions/s1/questions/q9/un_up_vote".
        String path = String.format("sessions/%s/questions/%s/un_up_vote", Arrays.copyOf(new Object[]{this.sessionId, itemId}, 2));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, path);
    }

    public SessionUpVoteEndpoints(Context context, OrganisationLevel level, String featureId, String sessionId) {
        // sessionId reaches the vote store here, but it is set on this object only after super
        // returns. Any call to the path methods from the base constructor would therefore see
        // null.
        super(context, level, featureId, new UserPostUpvotesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), sessionId));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast leaves the exception unchanged, and the return type lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
