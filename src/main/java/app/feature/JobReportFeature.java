/*
 * Syncs job state transitions through SyncRepository, backed by JobStateEntriesRepository, under
 * resource path "job_reports" with an empty version. It can also fetch one report for a date.
 * fetchReport builds the item URL for the rule's id plus "/report" and appends the date.
 * JobReportCallback parses the response array into a JobReport.
 */
package app.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.repository.JobStateEntriesRepository;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import io.aida.plato.models.GroupRule;
import io.aida.plato.models.JobReport;
import io.aida.plato.models.TransitionList2;
import io.aida.plato.models.User2;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

public final class JobReportFeature
  extends SyncRepository<TransitionList2>
{
  public JobReportFeature(Context context, String featureId, OrganisationLevel level)
  {
    super(context, featureId, level, new JobStateEntriesRepository(context, featureId, level));
  }
  
  public final void fetchReport(Date date, GroupRule jobReport, ResultCallback<JobReport> callback)
  {
    Intrinsics.checkNotNullParameter(date, "date");
    Intrinsics.checkNotNullParameter(jobReport, "jobReport");
    Intrinsics.checkNotNullParameter(callback, "callback");
    User2 user = this.getUserService().currentUser();
    // A new formatter is made on each call, using the default locale and time zone. The format
    // gives a zero-padded day and month followed by a four-digit year.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    String dateString = dateFormat.format(date);
    // The date is joined with "&", not "?", so this relies on buildItemUrl's result already
    // containing a query string.
    String url = buildItemUrl(Intrinsics.stringPlus(jobReport.getId(), "/report")) + "&date=" + dateString;
    Future<Response<String>> call = ApiRequestBuilder.create(
    getContext().getApplicationContext(), getLevel(), user)
        .download(url).asString().withResponse();
    call.setCallback(new JobReportCallback(callback, getLevel()));
  }

  @Override protected String getVersion() {
    return "";
  }

  @Override protected String getResourcePath() {
    return "job_reports";
  }
  
  public static final class JobReportCallback
    extends ApiResponseCallback
  {
    final ResultCallback<JobReport> callback;
  
    JobReportCallback(ResultCallback<JobReport> callback, OrganisationLevel level) {
      super(level);
      this.callback = callback;
    }

    @Override protected void onError(int code, String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      // The status code and message are dropped, and the caller receives onError(null).
      callback.onError(null);
    }

    @Override protected void onSuccess(String result) {
      Intrinsics.checkNotNullParameter(result, "result");
      callback.onSuccess(new JobReport(JsonHelper.INSTANCE.parseArray(result)));
    }
  }
}
