/*
 * Lets a user check in to a challenge task by standing close enough to its stored location. The
 * task and its challenge arrive as JSON extras and are parsed in onCreate, which then runs
 * initViews and applyTheme itself, in that order, because applyTheme styles distanceView. One
 * second after onPostCreate or onRestart, fine location permission is requested and GPS updates
 * are registered; each fix recomputes the distance, updates the label and enables the check-in
 * button only inside the task's radius. onStop cancels a pending request and unregisters updates,
 * and a check-in saves a completed ChallengeTaskResult through CheckInPresenter before finishing.
 */
package io.aida.plato.activities.challenges.gpscheckin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.InsetDrawable
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.feature.CheckInPresenter
import app.util.UiUtils
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import de.hdodenhof.circleimageview.CircleImageView
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.ChallengeTaskResult
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import geo.GeoUtils
import androidx.core.content.ContextCompat

class ChallengeTaskGpsCheckinModalActivity : ModalActivity() {
    private lateinit var featureId: String
    private lateinit var checkInPresenter: CheckInPresenter
    private lateinit var challengeTask: ChallengeTask
    private lateinit var challenge: Challenge
    private lateinit var distanceView: TextView
    private lateinit var markerBitmap: Bitmap
    private lateinit var locationManager: LocationManager
    private lateinit var locationListener: LocationListener
    private lateinit var markerDrawable: InsetDrawable
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private val locationHandler = Handler()
    /**
     * Posted with a one-second delay from onPostCreate and onRestart, and removed in onStop so a
     * pending request never fires after the screen is hidden.
     */
    private val locationRequest = Runnable { requestLocationPermission() }

    private fun requestLocationPermission() {
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : BasePermissionListener() {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    // Updates are registered only when both fine and coarse location are granted;
                    // if either is missing, nothing happens until the next restart.
                    if (ContextCompat.checkSelfPermission(
                            this@ChallengeTaskGpsCheckinModalActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            this@ChallengeTaskGpsCheckinModalActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

                        if (isGpsEnabled) {
                            // GPS fixes are delivered at most once per 1000 ms and only after at
                            // least 1 m of movement, each feeding updateDistance through
                            // locationListener.
                            locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1000,
                                1f,
                                locationListener
                            )
                            // Seeds the label and button before the first fix arrives; with an
                            // empty Criteria and enabledOnly false, the chosen provider may be
                            // disabled, in which case no last location is returned.
                            val lastLocation =
                                locationManager.getLastKnownLocation(
                                    locationManager.getBestProvider(
                                        Criteria(),
                                        false
                                    )!!
                                )

                            if (lastLocation != null) {
                                updateDistance(lastLocation.latitude, lastLocation.longitude)
                            }
                        } else {

                            // Nothing is registered in this case; after the user comes back from
                            // the settings screen, onRestart posts the request again.
                            showEnableGpsDialog()
                        }
                    }
                }
            }).check()
    }


    override fun applyTheme() {
        val currentChallenge = challenge
        if (currentChallenge.hasCover()) {
            themer.setCardImage(
                getContentView(),
                currentChallenge.getCover().getUrls().get(0)
            )
        } else {
            themer.applyCardGradient(getContentView())
        }
        themer.styleButtons(Arrays.asList<Button>(findViewById(R.id.check_in)))
        themer.styleBodyText(
            Arrays.asList<TextView>(distanceView),
            ArrayList()
        )

        // The location icon is the location drawable tinted with the subtle text colour, then
        // inset by 16 dp inside the circular view.
        markerBitmap =
            UiUtils.getTintedBitmap(
                this,
                R.drawable.location_black_filled,
                themer.getSubtleTextColor()
            )
        markerDrawable = InsetDrawable(
            BitmapDrawable(resources, markerBitmap),
            UiUtils.dpToPx(this, 16)
        )
        findViewById<CircleImageView>(R.id.location_icon).setImageDrawable(markerDrawable)
        findViewById<CircleImageView>(R.id.location_icon).setBorderColor(themer.getWhiteColor())
        distanceView.setTextColor(themer.getWhiteColor())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras must hold feature_id, challenge_task and challenge, the last two as JSON
        // strings; the !! assertions throw otherwise.
        val extras = intent.extras!!
        featureId = extras.getString("feature_id")!!
        challengeTask =
            ChallengeTask(
                JsonHelper.parseObject(
                    extras.getString(
                        "challenge_task"
                    )!!
                )
            )
        challenge =
            Challenge(
                JsonHelper.parseObject(
                    extras.getString(
                        "challenge"
                    )!!
                )
            )
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        checkInPresenter = CheckInPresenter(
            this,
            featureId,
            challenge.getIdentity(),
            level
        )


        hideActionButton()

        locationListener = object : LocationListener {

            override fun onLocationChanged(location: Location) {
                updateDistance(location.latitude, location.longitude)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

            }

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }

        initViews()
        applyTheme()

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        locationHandler.postDelayed(locationRequest, 1000)
    }

    override fun onRestart() {
        super.onRestart()
        locationHandler.postDelayed(locationRequest, 1000)
    }


    override fun onScreenResumed() {
        // Until updateDistance enables it, the button stays disabled at half opacity as set in
        // initViews, so this listener cannot fire before a fix inside the radius.
        findViewById<Button>(R.id.check_in).setOnClickListener { onCheckInClicked() }
    }

    override fun initViews() {
        distanceView = findViewById(R.id.distance)
        findViewById<Button>(R.id.check_in).isEnabled = false

        findViewById<Button>(R.id.check_in).alpha = 0.5f
    }

    private fun onCheckInClicked() {

        // The timestamp is in whole seconds: for example 12_345 ms divides to 12.
        val checkinResult = ChallengeTaskResult(
            JsonObjectBuilder()
                .putString("challenge_task_id", challengeTask.getId())
                .putBoolean("is_complete", true)
                .putLong("timestamp", Date().time / 1000)
                .build()
        )

        checkInPresenter.saveItem(checkinResult)

        // Finishes immediately after calling saveItem, without waiting on any result from the
        // presenter.
        finish()

    }

    override fun onStop() {
        // Removing both the pending request and the listener stops GPS use while the screen is
        // hidden; onRestart restarts them.
        locationHandler.removeCallbacks(locationRequest)
        locationManager.removeUpdates(locationListener)
        super.onStop()
    }

    override fun getFeatureTitle(): String {
        return challengeTask.getTitle()
    }

    override fun getLayoutResId(): Int {
        return R.layout.challenge_task_gps
    }

    private fun updateDistance(currentLatitude: Double, currentLongitude: Double) {

        // The task must carry a location with both latitude and longitude; the !! assertions throw
        // otherwise.
        val locationArray = challengeTask.getLocation()!!

        val targetLatitude = locationArray.getLat()
        val targetLongitude = locationArray.getLng()

        val distance = GeoUtils.distanceBetween(
            currentLatitude, currentLongitude,
            targetLatitude!!, targetLongitude!!
        )

        // checking in is only allowed inside the task's radius
        if (distance < challengeTask.getCheckinRadius()) {
            // The comparison is strict, so a distance exactly equal to the radius keeps the button
            // disabled; GeoUtils' result is compared directly with getCheckinRadius, so the two
            // share a unit.
            findViewById<Button>(R.id.check_in).isEnabled = true
            findViewById<Button>(R.id.check_in).alpha = 1F
        } else {
            findViewById<Button>(R.id.check_in).isEnabled = false
            findViewById<Button>(R.id.check_in).alpha = 0.5f
        }

        // Going through the string keeps the decimal value as printed: 12.345 rounds half-up to
        // 12.35, whereas BigDecimal(12.345) would expand to 12.34499… and round to 12.34.
        val bigDistance = BigDecimal(distance.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)

        // Converting to Float drops trailing zeros, so 12.30 is shown as 12.3 followed by the
        // localised distance label.
        val text =
            bigDistance.toFloat()
                .toString() + " " + localiser.getString("checkin_task.labels.distance")
        distanceView.text = text

    }

    private fun showEnableGpsDialog() {

        val builder = AlertDialog.Builder(this)

        // The dialog cannot be dismissed by back or an outside tap; OK opens the system location
        // settings and Cancel only closes the dialog.
        builder.setMessage(localiser.getString("global.message.enable_gps"))
            .setCancelable(false)
            .setPositiveButton(
                localiser.getString("global.labels.ok")
            ) { di, i ->
                startActivity(
                    Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    )
                )
            }
            .setNegativeButton(
                localiser.getString("global.labels.cancel")
            ) { di, i -> di.cancel() }

        val alert = builder.create()
        alert.show()

    }

    /**
     * This screen submits through its own check-in button, so the modal action only re-enables
     * actions.
     */
    override fun onActionTriggered() {
        enableActions()
    }

    /**
     * Overrides the default close with a fade-in and a top-to-bottom exit animation.
     */
    override fun closeModal() {
        finish()
        overridePendingTransition(
            R.anim.abc_fade_in,
            R.anim.top_to_bottom_exit
        )
    }
}
