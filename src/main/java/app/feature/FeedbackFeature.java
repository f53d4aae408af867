/*
 * Gives direct access to the feedback endpoints on behalf of a given user; generic resource
 * syncing is turned off because getResourcePath throws. Each fetch method builds a URL under this
 * feature's endpoint, wraps the built request future as a Call, and enqueues a response callback.
 * That callback parses the JSON in a background job and returns a model. Cycle-based calls also
 * put the feedback cycle's id in the path.
 */
package app.feature;

import android.content.Context;

import app.async.Call;
import app.config.OrganisationLevel;
import com.koushikdutta.ion.Response;
import app.repository.FaqsCache;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;
import io.aida.plato.models.EntryList;
import io.aida.plato.models.FeedbackCycleList;
import io.aida.plato.models.ChoiceList2;
import io.aida.plato.models.FeedbackSummary;
import io.aida.plato.models.SelfEvaluation;
import io.aida.plato.models.Session3;
import io.aida.plato.models.SpeakerList;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserItem2;

public final class FeedbackFeature extends SyncRepository<ChoiceList2> {
  public FeedbackFeature(Context context, String tag, OrganisationLevel level) {
    super(context, tag, level, new FaqsCache(context, tag, level));
  }

  @Override
  protected String getResourcePath() {
    // Calling this throws, so only the fetch methods below reach the server.
    throw new IllegalStateException("Should not be used. Direct calls only");
  }

  public final void fetchTalveTra(User2 user, final ResultCallback<FeedbackCycleList> callback) {
    String url = getLevel().featureJsonUrl(getEndpoint(), "feedback_cycles/published");

    // A bound method reference evaluates its receiver immediately, so the whole builder chain runs
    // on this line. The Call wraps that future's setCallback, and enqueue supplies the callback.
    Call<Response<String>> call = ApiRequestBuilder.create(getContext(), getLevel(), user)
        .download(url)
        .asString().withResponse()::setCallback;

    call.enqueue(new TalveTraCallback(callback, getLevel()));
  }

  public final void fetchProviderResponses(User2 user, Session3 feedbackCycle, UserItem2 feedbackProvider,
                                           final ResultCallback<EntryList> callback) {
    // Example: for cycle id 7 the path is
    // feedback_cycles/7/feedback_cycle_results/provider_responses, with the provider's id added as
    // the provider_id query.
    String url = getLevel().featureJsonUrl(getEndpoint(),
        "feedback_cycles/" + feedbackCycle.getId() + "/feedback_cycle_results/provider_responses");

    Call<Response<String>> call = ApiRequestBuilder.create(getContext(), getLevel(), user)
        .download(url)
        .addQuery("provider_id", feedbackProvider.getId())
        .asString().withResponse()::setCallback;

    call.enqueue(new ProviderResponsesCallback(callback, getLevel()));
  }

  public final void fetchProviders(User2 user, Session3 feedbackCycle, final ResultCallback<SpeakerList> callback) {
    // Uses the same cycle-based path ending in show_providers, with no query, and the result is
    // parsed as a SpeakerList.
    String url = getLevel().featureJsonUrl(getEndpoint(),
        "feedback_cycles/" + feedbackCycle.getId() + "/feedback_cycle_results/show_providers");

    Call<Response<String>> call = ApiRequestBuilder.create(getContext(), getLevel(), user)
        .download(url)
        .asString().withResponse()::setCallback;

    call.enqueue(new ProvidersCallback(callback, getLevel()));
  }

  public final void fetchSeekerStatus(User2 user, final ResultCallback<FeedbackSummary> callback) {
    // Needs no feedback cycle; the result is parsed as a FeedbackSummary object.
    String url = getLevel().featureJsonUrl(getEndpoint(), "feedback_seekers/current_status");

    Call<Response<String>> call = ApiRequestBuilder.create(getContext(), getLevel(), user)
        .download(url)
        .asString().withResponse()::setCallback;

    call.enqueue(new SeekerStatusCallback(callback, getLevel()));
  }

  public final void fetchCycleStatus(User2 user, Session3 feedbackCycle, final ResultCallback<SelfEvaluation> callback) {
    // Example: cycle id 7 gives feedback_cycles/7/current_status, which is parsed as a
    // SelfEvaluation object.
    String url = getLevel().featureJsonUrl(getEndpoint(), "feedback_cycles/" + feedbackCycle.getId() + "/current_status");

    Call<Response<String>> call = ApiRequestBuilder.create(getContext(), getLevel(), user)
        .download(url)
        .asString().withResponse()::setCallback;

    call.enqueue(new CycleStatusCallback(callback, getLevel()));
  }
}
