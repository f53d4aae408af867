/*
 * While today's punch record is open (punched in with no punch-out time), this background job
 * appends one device location to that record. Input data carries the job id, the scheduled day and
 * the organisation ids; if the scheduled day is not today, the job cancels itself in JobQueue and
 * ends. If location permission is missing or GPS is off, it posts a notification that opens the
 * matching settings screen and logs an event in the day's attendance bundle. Otherwise it requests
 * high-accuracy updates on a dedicated HandlerThread and blocks on a latch until the first fix or
 * a 10-minute timeout releases it. Every return reports success.
 */
package io.aida.plato.background

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.ui.base.StringResolver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import androidx.core.content.ContextCompat as PermissionUtils
import app.config.OrganisationLevel
import app.container.AppContainer
import app.feature.AttendanceFeature
import app.feature.AttendanceRepository
import io.aida.plato.models.ItemBundle
import io.aida.plato.models.PunchRecord
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.util.Date
import java.util.concurrent.CountDownLatch
import jobs.JobQueue
import app.json.JsonObjectBuilder
import location.LocationClients
import location.LocationResultCallback
import app.util.DateFormatter
import app.util.SafeRunner
import app.util.ToastUtils

class AttendanceWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * These fields are shared by doWork, the location callback and the timeout, and are set only
     * on the location-fetching path.
     */
    private lateinit var locationThread: HandlerThread
    private lateinit var looper: Looper

    private lateinit var fusedClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationResultCallback
    private lateinit var locationRequest: LocationRequest
    private lateinit var latch: CountDownLatch

    override fun doWork(): ListenableWorker.Result {

        // Only needed when the job cancels itself, where it is dereferenced with !!.
        val jobId = inputData.getString("job_id")

        val dateStr = inputData.getString("date")
        // The platform, domain and organisation ids are required; a missing one throws here.
        val platformId = inputData.getString("platform_id")!!
        val domainId = inputData.getString("domain_id")!!
        val organisationId = inputData.getString("organisation_id")!!
        val featureId = inputData.getString("feature_id")


        val level = OrganisationLevel.forOrganisation(platformId, domainId, organisationId)

        // If the date is different, cancel this job.
        if (DateFormatter.toYearMonthDay(Date()) != dateStr) {
            val jobQueue = JobQueue.getInstance()
            jobQueue.cancel(jobId!!)

            return ListenableWorker.Result.success()
        }

        val repository = AttendanceRepository(applicationContext, featureId!!, level)

        // Check if we have punched in and not yet punched out.
        val punchRecord = repository.findItem(DateFormatter.toYearMonthDay(Date()))

        // No record for today, or one already punched out, means there is nothing to track and the
        // job ends with success.
        if (punchRecord != null && punchRecord.getPunchOutTime() == null) {

            // See if we have location permissions
            if (PermissionUtils.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && PermissionUtils.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                showPermissionNotification(level)

                saveAttendanceEvent(featureId, level, "PERMISSIONS DENIED")

                return ListenableWorker.Result.success()
            }

            val deviceLocationService = AppContainer.getInstance(applicationContext).getDeviceLocationService()
            val gpsLocationService = deviceLocationService.getGpsLocationService()

            // See if GPS is enabled
            if (!gpsLocationService.isEnabled()) {

                showGpsNotification(level)

                saveAttendanceEvent(featureId, level, "GPS OFF")

                return ListenableWorker.Result.success()
            }

            // Callbacks and the timeout need their own looper, because the worker thread will be
            // blocked in latch.await and could not process them.
            locationThread = HandlerThread("Location Fetch Thread", Process.THREAD_PRIORITY_BACKGROUND)
            locationThread.start()

            looper = locationThread.looper

            fusedClient = LocationClients.getFusedClient(applicationContext)

            locationRequest = LocationRequest.create()
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            // Updates are requested every 20 seconds, but only the first delivered fix is used,
            // because the callback removes the updates after handling it.
            locationRequest.setInterval(20 * 1000L)

            locationCallback = object: LocationResultCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {

                    // A null result is ignored without counting down, so the timeout is then the
                    // only way to release the latch.
                    locationResult ?: return

                    for (location in locationResult.locations) {
                        location?.also {

                            SafeRunner.runSafely { ->
                                ToastUtils.showInfoToast(applicationContext, "Got Location")
                            }

                            // The record is saved before the countdown, so it is stored by the
                            // time doWork resumes.
                            sendLocationRecord(it, punchRecord, repository)

                            latch.countDown()

                            fusedClient?.removeLocationUpdates(locationCallback)
                        }
                    }
                }
            }

            // The latch is created before updates are requested, so the callback and the timeout
            // find it initialized.
            latch = CountDownLatch(1)
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, looper)

            // The timeout is posted to the same looper as the location callback, so the two run
            // one after the other on one thread.
            val timeoutHandler = Handler(looper)
            // 600000 ms is 10 minutes.
            timeoutHandler.postDelayed({
                SafeRunner.runSafely { ->
                    onLocationTimeout(featureId, level)
                }
            }, 600000L)

            try {
                // This blocks the worker thread until the callback or the timeout counts down.
                // quitSafely delivers messages already due but drops delayed ones, so a pending
                // timeout is discarded once a fix has arrived.
                latch.await()

                if (locationThread.isAlive) {
                    locationThread.quitSafely()
                }
            } catch (e: Exception) {
                // Failures are reported to Sentry, and the job still returns success.
                Sentry.captureException(e)
            }
        }

        return ListenableWorker.Result.success()
    }

    /**
     * When no fix arrives within the timeout, this stops the updates, releases the waiting worker,
     * ends the thread and logs "GPS TIMEOUT" in the day's bundle.
     */
    private fun onLocationTimeout(featureId: String?, level: OrganisationLevel) {

        fusedClient?.removeLocationUpdates(locationCallback)

        latch.countDown()

        locationThread.quitSafely()

        saveAttendanceEvent(featureId, level, "GPS TIMEOUT")
    }


    /**
     * This rebuilds the punch record with one more point in its location array, carrying over the
     * item id, punch-in time, route id and route locations. The point's time is the device clock
     * at save time, not the fix's own time. For example, a record with two points is saved with
     * three.
     */
    private fun sendLocationRecord(location: Location, punchRecord: PunchRecord, repository: AttendanceRepository) {

        val locationJson = JsonObjectBuilder()
                .putLong("time", System.currentTimeMillis())
                .putDouble("lat", location.latitude)
                .putDouble("lng", location.longitude)
                .build()

        val locationsJsonArray = punchRecord.getLocationsJson()

        locationsJsonArray.addObject(locationJson)

        val punchData = JsonObjectBuilder()
                .putString("item_id", punchRecord.getDisplayText())
                .putString("punch_in_time", punchRecord.getPunchInTime())
                .putString("route_id", punchRecord.getRouteId())
                .putArray("location", locationsJsonArray.build())
                .putArray("route_locations", punchRecord.getRouteLocationsJson().build())
                .build()

        repository.saveItem(PunchRecord(punchData))
    }


    private fun showPermissionNotification(level: OrganisationLevel) {
        // Tapping the notification opens this app's details page in system settings, where
        // location permission can be granted.
        val appLaunchIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

        val uri = Uri.fromParts("package", applicationContext.packageName, null)
        appLaunchIntent.data = uri
        // The PendingIntent is single-use (FLAG_ONE_SHOT) and cannot be modified by the receiver
        // (FLAG_IMMUTABLE).
        val resultPendingIntent = TaskStackBuilder.create(applicationContext)
                .addNextIntent(appLaunchIntent)
                .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = applicationContext.packageName + "_default"

        val notification = NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle("Need permission to access location")
                .setContentText(StringResolver(applicationContext, level).getString("global.message.give_location_permission"))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentIntent(resultPendingIntent)
                .build()

        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        // The id is the current time in milliseconds truncated to Int, so notifications posted at
        // different moments usually get different ids and do not replace each other.
        notificationManager.notify(Date().time.toInt(), notification)
    }

    private fun showGpsNotification(level: OrganisationLevel) {
        // Tapping this notification opens the system location settings so GPS can be turned on.
        val appLaunchIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

        val resultPendingIntent = TaskStackBuilder.create(applicationContext)
                .addNextIntent(appLaunchIntent)
                .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = applicationContext.packageName + "_default"

        val notification = NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle("Turn On GPS")
                .setContentText(StringResolver(applicationContext, level).getString("global.message.enable_gps"))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentIntent(resultPendingIntent)
                .build()

        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        notificationManager.notify(Date().time.toInt(), notification)
    }

    /**
     * This appends an entry of the form {time, data: eventLabel} to today's ItemBundle, creating a
     * bundle keyed by today's date if none exists. For example, with GPS off, a bundle holding one
     * event is saved with a second entry whose data is "GPS OFF".
     */
    private fun saveAttendanceEvent(featureId: String?, level: OrganisationLevel, eventLabel: String) {
        val attendanceFeature = AttendanceFeature(applicationContext, featureId!!, level)

        val dateStr = DateFormatter.toYearMonthDay(Date())

        // Grab the bundle if it exists or create a new one
        val itemBundle = attendanceFeature.findItem(dateStr) ?: ItemBundle(
                JsonObjectBuilder()
                        .putString("item_id", DateFormatter.toYearMonthDay(Date()))
                        .build())

        val punchEvent = JsonObjectBuilder()
                .putLong("time", System.currentTimeMillis())
                .putString("data", eventLabel)
                .build()

        // buildBundle yields a builder over the existing entries, so the new event is added after
        // all earlier ones.
        val itemDataArray = itemBundle.buildBundle()
        itemDataArray.addObject(punchEvent)

        val newBundleJson = JsonObjectBuilder()
                .putString("item_id", itemBundle.getDisplayText())
                .putArray("data", itemDataArray.build())
                .build()

        attendanceFeature.saveItem(ItemBundle(newBundleJson))
    }

    companion object
}
