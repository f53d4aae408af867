/*
 * Manages ticket logs for one organisation, held in a local AuthorsRepository store. Reads from
 * the store run as AsyncJob background jobs. They deliver through small AsyncResultAction wrappers
 * that only forward to the caller's Callback. fetchRemoteLogs pulls logs after a marker, saves
 * each with flag true and records the first log's marker in PreferenceStore. syncUnsyncedLogs
 * uploads every dirty log in one bulk_checkin POST and marks them clean on a 200 reply.
 */
package app.feature

import android.content.Context
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.repository.AuthorsRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.arasthel.asyncjob.AsyncJob
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.Organisation
import io.aida.plato.models.Ticket
import io.aida.plato.models.TicketLogList
import io.sentry.Sentry
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class TicketLogManager(private val organisation: Organisation,
                       private val context: Context,
                       private val level: OrganisationLevel) {
    
    /**
     * The lock lives in the companion object, so syncUnsyncedLogs is serialised across all
     * TicketLogManager instances, not just within one.
     */
    companion object {
        private val lock = Any()
    }

    /**
     * getAuthorIdentity!! makes construction throw when no author identity is stored.
     */
    private val store: AuthorsRepository = AuthorsRepository(organisation, PreferenceStore.getAuthorIdentity(context)!!, context)
    private val client: AuthorRepository = AuthorRepository(context, level)

    /**
     * Saves on the calling thread with flag false, whereas logs fetched from the server are saved
     * with flag true.
     */
    fun saveLog(log: Ticket): Ticket {
        return store.saveTicketLog(log.toString(), false)
    }

    fun fetchAllLogs(callback: Callback<TicketLogList>) {
        AsyncJob.AsyncJobBuilder<TicketLogList>()
                .doInBackground {
                    return@doInBackground store.loadAllLogs()
                }
                .doWhenFinished(AllLogsCallback(callback))
                .create()
                .start()
    }

    fun fetchLogsForLocation(locationId: String, callback: Callback<TicketLogList>) {
        AsyncJob.AsyncJobBuilder<TicketLogList>()
                .doInBackground {
                    return@doInBackground store.loadLogsForLocation(locationId)
                }
                .doWhenFinished(LocationLogCallback(callback))
                .create()
                .start()
    }

    class AllLogsCallback(private val callback: Callback<TicketLogList>) : AsyncJob.AsyncResultAction<TicketLogList> {
        override fun onResult(logs: TicketLogList) {
            callback.onSuccess(logs)
        }
    }

    class LocationLogCallback(private val callback: Callback<TicketLogList>) : AsyncJob.AsyncResultAction<TicketLogList> {
        override fun onResult(logs: TicketLogList) {
            callback.onSuccess(logs)
        }
    }

    fun fetchUnsyncedLogs(callback: Callback<TicketLogList>) {
        AsyncJob.AsyncJobBuilder<TicketLogList>()
                .doInBackground {
                    return@doInBackground store.loadDirtyLogs()
                }
                .doWhenFinished(UnsyncedLogsCallback(callback))
                .create()
                .start()
    }

    fun fetchRemoteLogs(after: String, deviceId: String, callback: Callback<TicketLogList>) {
        val user = client.getStoredAuthor()
        // after and deviceId go into the query string as given. The platform comes from
        // AppConfig.defaultLevel, and domain and organisation come from the organisation passed
        // in.
        val url = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/ticket_logs.json?after=%s&device_id=%s",
                AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id, after, deviceId)
        val call = ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
                .asString()
                .withResponse()
        call.setCallback(TicketLogFetchCallback(callback, this, level))
    }

    class UnsyncedLogsCallback(private val callback: Callback<TicketLogList>) : AsyncJob.AsyncResultAction<TicketLogList> {
        override fun onResult(logs: TicketLogList) {
            callback.onSuccess(logs)
        }
    }

    class TicketLogFetchCallback(private val callback: Callback<TicketLogList>, private val manager: TicketLogManager, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            // Parsing and saving run in a background AsyncJob, and the saved logs reach the caller
            // through ParsedLogsCallback.
            AsyncJob.AsyncJobBuilder<TicketLogList>()
                    .doInBackground {
                        val tmTicketLogs = TicketLogList()
                        val array = JsonHelper.parseArray(result)
                        val tally = array.length()
                        // The check is needed because a do-while body runs once even for an empty
                        // array and would read index 0. getStringAt's !! throws on a null entry.
                        if (tally > 0) {
                            var i = 0
                            do {
                                val json = JsonHelper.getStringAt(array, i)!!
                                val log = manager.store.saveTicketLog(json, true)
                                tmTicketLogs.add(log)
                                i += 1
                            } while (i < tally)
                        }
                        if (tmTicketLogs.size > 0) {
                            // Only the first log's marker is kept. The format has no grouping and
                            // at most ten decimals, with a dot in every locale: 1234.5 becomes
                            // "1234.5", 2.0 becomes "2", and 0.12345678901 becomes "0.123456789".
                            val formatter = DecimalFormat("#.##########", DecimalFormatSymbols(Locale.US))
                            // The level for the marker is rebuilt from the default platform and
                            // this organisation, not taken from the manager's level.
                            val pilot = OrganisationLevel.forOrganisation(AppConfig.defaultLevel.platformId, manager.organisation.domainId, manager.organisation.id)
                            val marker = formatter.format(tmTicketLogs[0].marker)
                            PreferenceStore.setTicketLogMarker(manager.context, pilot, marker)
                        }
                        tmTicketLogs
                    }
                    .doWhenFinished(ParsedLogsCallback(callback))
                    .create()
                    .start()
        }

        override fun onError(code: Int, message: String) {
            callback.onError(null)
        }
    
        class ParsedLogsCallback(private val callback: Callback<TicketLogList>) : AsyncJob.AsyncResultAction<TicketLogList> {
            override fun onResult(logs: TicketLogList) {
                callback.onSuccess(logs)
            }
        }
    }

    // Returns the number of uploaded logs, 0 when none are pending, -1 on failure
    fun syncUnsyncedLogs(): Int? {
        // The lock is held for the whole upload, including get(), so a second caller waits until
        // the first has marked its logs clean before loading dirty logs itself.
        synchronized(lock) {
            try {
                val allUnsynced = store.loadDirtyLogs()
                val totalUnsynced = allUnsynced.size
                if (totalUnsynced > 0) {
                    val author = client.getStoredAuthor()
                    val parser = JsonParser()
                    val url = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets/bulk_checkin.json",
                            AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id)
                    // The list's string form is reparsed as a JSON array and wrapped as {"logs":
                    // [...]}, then parsed again into a Gson JsonObject for the body.
                    val logsArray = JsonHelper.parseArray(allUnsynced.toString())
                    val jsonElement = parser.parse(JsonObjectBuilder().putArray("logs", logsArray).build().toString())
                    val jsonObject = jsonElement as JsonObject
                    val requestBuilder = ApiRequestBuilder.create(context.applicationContext, level, author)
                            .post(url)
                            .setJsonObjectBody(jsonObject)
                            .asString().withResponse()
                    val response = requestBuilder.get()
                    // Only a reply with no exception and status 200 counts as success; any other
                    // status returns -1 and marks nothing clean.
                    if (response.exception == null && response.headers.code() == 200) {
                        // Only logs in the loaded list are marked, so a log saved by saveLog
                        // during the request stays dirty for the next run.
                        for (datum in allUnsynced) {
                            store.markLogClean(datum)
                        }
                        return allUnsynced.size
                    }
                    return -1
                }
                return 0
            } catch (e: Exception) {
                // Any exception, whether from parsing or from the request, is reported to Sentry
                // and then returns -1, the same as an HTTP failure.
                Sentry.captureException(e)
                return -1
            }
        }
    }

}
