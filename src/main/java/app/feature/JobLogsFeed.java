/*
 * Keeps job logs in a per-user local store and uploads them as multipart requests. saveLocally
 * writes a log inside a transaction. If the first pending item has the same job and transition, it
 * is replaced first. After the commit, pushAllItems runs. pushItem sends every JSON field of the
 * log, plus an optional signature image and the device id. UploadCallback reaches the store
 * through storeOf to mark the log synced once the server accepts it.
 */
package app.feature;

import android.content.Context;

import app.repository.UserJobLogsCache;

import app.collections.CollectionUtils2;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import app.data.UserFeatureListRepository;

import app.sync.FeatureSync;

import kotlin.text.StringsKt;

import app.util.ApiRequestBuilder;
import app.util.StringUtils;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.AnnotationList;
import io.aida.plato.models.JobItem;
import io.aida.plato.models.User2;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

public final class JobLogsFeed extends FeatureSync<JobItem, AnnotationList> {
    /**
     * When set, each log URL gets the service_provider=true query.
     */
    private final boolean serviceProvider;

    public JobLogsFeed(Context context, String featureId, OrganisationLevel level, boolean serviceProvider) {
        super(context, featureId, level, new UserJobLogsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), true, false);
        this.serviceProvider = serviceProvider;
    }

    @Override
    public String endpointFor(String itemId) {
        String param = this.serviceProvider ? "?&service_provider=true" : "";
        // For item "7" with the flag set, this gives buildUrl(featureId, "jobs") +
        // "/7/job_logs.json?&service_provider=true".
        return getLevel().buildUrl(getFeatureId(), "jobs") + "/" + itemId + ("/job_logs.json" + param);
    }

    public void saveLocally(final JobItem item, final ResultCallback<String> callback) {
        // The remove and save must commit together, so that a pending duplicate and its
        // replacement never both remain.
        getRepository().beginTransaction();
        try {
            AnnotationList dirty = getRepository().getDirty();
            // Only the first pending item is checked; older pending items stay as they are.
            if (!dirty.isEmpty()) {
                JobItem dirty2 = (JobItem) CollectionUtils2.first(dirty);
                // A pending log for the same job and transition is replaced by the new one.
                if (StringsKt.equals(dirty2.getJobTransition().getId(), item.getJobTransition().getId(), false) && Objects.equals(dirty2.getJob().getId(), item.getJob().getId())) {
                    UserFeatureListRepository<JobItem, AnnotationList> repository = getRepository();
                    Long timestamp = dirty2.getTimestamp();
                    // A pending item without a timestamp throws here. The transaction then ends
                    // without being marked successful.
                    Objects.requireNonNull(timestamp);
                    repository.removeItem(dirty2, timestamp);
                }
            }
            getRepository().save(item, false);
            getRepository().setTransactionSuccessful();
        } finally {
            // The transaction is always ended, even when the save throws.
            getRepository().endTransaction();
        }
        // Pushing starts only after the new log is committed.
        pushAllItems(callback);
    }

    @Override
    public void pushItem(final JobItem jobLog, final ResultCallback<String> callback) {
        // When the feed is disabled nothing is sent, and the callback is never called.
        if (isEnabled()) {
            User2 user = getRemote().currentUser();
            // The log's display text is used as the job id in the URL.
            Builders.Any.B request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(endpointFor(jobLog.getDisplayText()));
            try {
                JSONObject log = new JSONObject(jobLog.toString());
                Iterator<String> keys = log.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The signature path is a local file path, so it is left out of the fields.
                    // The file itself is attached below.
                    if (!Objects.equals(key, "signature_path")) {
                        request.setMultipartParameter(key, log.getString(key));
                    }
                }
            } catch (JSONException e) {
                // A JSON error is only printed. The request still goes out with the fields added
                // so far.
                e.printStackTrace();
            }
            if (StringUtils.isNotEmpty(jobLog.getSignaturePath())) {
                File obj = new File(jobLog.getSignaturePath());
                // The signature is attached only when the path is non-empty and the file exists on
                // disk.
                if (obj.exists()) {
                    request.setMultipartFile("customer_signature", "image/png", obj);
                }
            }
            // asString starts the request; the device id is the last field added.
            Future<Response<String>> call = request.setMultipartParameter("device_id", PreferenceStore.instance.getDeviceId(getContext())).asString().withResponse();
            OrganisationLevel level = getLevel();
            // On success the callback marks this log synced and then passes on the server's body.
            call.setCallback(new UploadCallback(callback, this, jobLog, level));
        }
    }

    // Lets the upload callback reach the repository.
    public static final UserFeatureListRepository storeOf(JobLogsFeed feed) {
        return feed.getRepository();
    }
}
