package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.json.JsonObjectBuilder;
import app.repository.PollRepository;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.PollList;
import io.aida.plato.models.User2;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONObject;

/**
 * Polls on top of SyncRepository. Every request resolves URLs under the "polls" resource path and
 * the feature endpoint. Each public method first needs a current user from the user service.
 * Without one it reports onError(null) and sends nothing. Requests are built with
 * ApiRequestBuilder and run asynchronously. Responses come back through PollCreateCallback,
 * PollFetchCallback or PollPublishCallback.
 */
public final class PollFeature extends SyncRepository<PollList> {
   public PollFeature(Context context, String featureId, OrganisationLevel level) {
      super(context, featureId, level, new PollRepository(context, featureId, level));
   }

   /**
    * Builds one multipart request: the question, the notification flag, the view-results setting,
    * a fixed access level, an optional image and one part per option. Only question, options,
    * viewResults and callback are null-checked. The file may be null.
    */
   public final void createPoll(String question, List<String> options, File file, boolean shouldSendNotification, String viewResults, ResultCallback<Boolean> callback) {
      Intrinsics.checkNotNullParameter(question, "question");
      Intrinsics.checkNotNullParameter(options, "options");
      Intrinsics.checkNotNullParameter(viewResults, "viewResults");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User2 user = this.getUserService().currentUser();
      if (user == null) {
         callback.onError(null);
      } else {
         ApiRequestBuilder requestBuilder = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user);
         OrganisationLevel level = this.getLevel();
         String featureId = this.getEndpoint();
         StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
         // With resource path "polls" this gives "polls/crublish", resolved against the feature
         // endpoint.
         String path = String.format("%s/crublish", Arrays.copyOf(new Object[]{this.getResourcePath()}, 1));
         Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
         // The question is sent as JSON {"default_ln": question}. The boolean is sent as "true" or
         // "false", and access_level is always "0".
         Builders.Any.M request = requestBuilder.download(level.featureJsonUrl(featureId, path)).setMultipartParameter("localised_question", (new JsonObjectBuilder()).putString("default_ln", question).build().toString()).setMultipartParameter("should_send_notification", String.valueOf(shouldSendNotification)).setMultipartParameter("view_results", viewResults).setMultipartParameter("access_level", "0");
         if (file != null) {
            request.setMultipartFile("question_image", file);
         }

         Iterator<String> iterator = options.iterator();

         // Each option becomes a repeated "poll_options[]" part, in list order, shaped like
         // {"localised_option":{"default_ln":option}}. An empty list sends no option parts.
         while(iterator.hasNext()) {
            String option = iterator.next();
            JSONObject localisedOption = (new JsonObjectBuilder()).putString("default_ln", option).build();
            request.setMultipartParameter("poll_options[]", (new JsonObjectBuilder()).putObject("localised_option", localisedOption).build().toString());
         }

         request.asString().withResponse().setCallback(new PollCreateCallback(callback, this.getLevel()));
      }
   }

   /**
    * Fetches the poll list filtered by publication state through a GET on the "polls" resource,
    * with is_published set to "true" or "false".
    */
   public final void setPublished(Boolean published, ResultCallback<PollList> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      User2 user = this.getUserService().currentUser();
      if (user == null) {
         callback.onError(null);
      } else {
         Builders.Any.B request = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).get(this.getLevel().featureJsonUrl(this.getEndpoint(), this.getResourcePath()));
         // A null published throws here. This only happens when a user is logged in, because the
         // no-user branch returns first.
         Intrinsics.checkNotNull(published);
         ((Builders.Any.B)request.addQuery("is_published", String.valueOf(published.booleanValue()))).asString().withResponse().setCallback(new PollFetchCallback(callback, this.getLevel()));
      }
   }

   /**
    * For id "abc" the path is "polls/abc/publish". The same id is also sent as a multipart "id"
    * parameter.
    */
   public final void publishPoll(String id, ResultCallback<Boolean> callback) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User2 user = this.getUserService().currentUser();
      if (user == null) {
         callback.onError(null);
      } else {
         ApiRequestBuilder requestBuilder = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user);
         OrganisationLevel level = this.getLevel();
         String featureId = this.getEndpoint();
         StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
         String path = String.format("%s/%s/publish", Arrays.copyOf(new Object[]{this.getResourcePath(), id}, 2));
         Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
         ((Builders.Any.M)requestBuilder.download(level.featureJsonUrl(featureId, path)).setMultipartParameter("id", id)).asString().withResponse().setCallback(new PollPublishCallback(callback, this.getLevel()));
      }
   }

   @Override
   protected String getResourcePath() {
      return "polls";
   }
}
