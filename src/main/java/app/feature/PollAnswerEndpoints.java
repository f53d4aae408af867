/*
 * Supplies the poll-answer URL for FeatureRepository<PollVote>. Its store is a
 * UserPollAnswersRepository keyed by the attendee identity from PreferenceStore for this level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.repository.UserPollAnswersRepository;

import app.sync.FeatureRepository;

import io.aida.plato.models.PollVote;

import java.util.Arrays;

public final class PollAnswerEndpoints extends FeatureRepository<PollVote> {
    public PollAnswerEndpoints(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserPollAnswersRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        Object[] args = new Object[]{itemId};
        // Unlike the other paths here, this one starts with "/": poll "p5" gives
        // "/polls/p5/poll_answers", which is then passed with the feature id to featureJsonUrl.
        String jsonUrlPath = String.format("/polls/%s/poll_answers", Arrays.copyOf(args, args.length));
        return level.featureJsonUrl(featureId, jsonUrlPath);
    }
}
