/*
 * Shows today's attendance for one feature and lets the user punch in and out, storing each day's
 * PunchRecord in an AttendanceRepository under the year-month-day string. onCreate must run first,
 * because it builds both repositories and the TrackingSettings that every later method reads.
 * Route data comes from AttendanceConfigRepository, first from its cache and then from a remote
 * fetch. updateView then rebuilds the buttons, times and route or location lists from the stored
 * record and the configured time windows. Route picks and location check-ins arrive as EventBus
 * events while a view exists; punch-in enqueues a periodic AttendanceWorker tagged with today's
 * jobId, and punch-out cancels work with that tag.
 */
package app.routes.ui

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.ui.base.BaseStarterFragment
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import de.greenrobot.event.EventBus
import app.feature.AttendanceConfigRepository
import app.feature.AttendanceRepository
import app.feature.ResultCallback
import io.aida.plato.background.AttendanceWorker
import io.aida.plato.models.PunchRecord
import io.aida.plato.models.Region as Region2
import io.aida.plato.models.RouteSummary
import io.aida.plato.models.LocationList5 as SelectedLocations
import io.aida.plato.organisation.R
import io.sentry.Sentry
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.events2.RefreshAction
import app.util.StringUtils as TextChecks
import app.util.ConfirmDialogs
import util.DateUtil
import app.util.LocationDialogs
import util.StringUtils
import app.util.ToastUtils
import java.util.Arrays
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class AttendanceFragment : BaseStarterFragment() {

    /**
     * Starts as a summary built from an empty JSONObject and is replaced by loader.readAll in
     * loadData and reload, or by the remote result in loadData.
     */
    private var routeSummary = RouteSummary(JSONObject())
    private var routesAdapter: RoutesAdapter?=null
    /**
     * Holds the chosen route rather than a single location: it is set by a RouteHolder event
     * before punch-in, or looked up from the record's routeId in updateView, and its id becomes
     * the saved route_id.
     */
    private var selectedLocation: Region2?=null
    private lateinit var attendanceConfig: TrackingSettings
    /**
     * Locations of the selected route already checked into today, rebuilt in updateView from the
     * record's routeLocationList; LocationsAdapter receives it, and the RouteLocationFix handler
     * uses it to skip repeat check-ins.
     */
    private var selectedRoutes = SelectedLocations()
    /**
     * Today's punch record as last read from store or built by a punch handler; it is null until
     * punched in.
     */
    private var record: PunchRecord?=null
    private lateinit var store: AttendanceRepository
    private lateinit var loader: AttendanceConfigRepository
    private lateinit var layoutManager: LinearLayoutManager
    private var locationsAdapter: LocationsAdapter?=null
    /**
     * Read from the "feature_id" argument in onCreate; it keys both repositories and prefixes
     * jobId.
     */
    private var featureId: String?=null

    // Tag of today's tracking job, one per feature and day
    private val jobId: String get() = featureId + "-" + DateUtil.toYearMonthDay(Date())
    override fun contentLayoutId(): Int {
        return R.layout.attendance
    }

    /**
     * Collapses both lists and shows only the selected-route label; when no route is selected, the
     * label keeps whatever text it had before.
     */
    private fun showSelectedRoute() {
        requireView().findViewById<TextView>(R.id.routes_label).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.routes_list_view).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.route_locations_label).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.locations_list_view).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.selected_route).visibility = View.VISIBLE
        if (selectedLocation!=null) {
            requireView().findViewById<TextView>(R.id.selected_route).text = selectedLocation!!.name
        }
    }

    /**
     * Rebuilds the whole screen from today's stored record; hideButtons and showSelectedRoute
     * reset it first, so each branch below only turns on what it needs.
     */
    private fun updateView() {
        // The lookup key is today's year-month-day string, the same item_id the punch handlers
        // save under, so on a new day no record is found and punch-in is offered again.
        val record = store.findItem(DateUtil.toYearMonthDay(Date()))
        // In every case this.record ends up matching the stored item; the equality check only
        // skips reassigning an equal object.
        if (record==null) {
            this.record = null
        } else if (record!=this.record){
            this.record = record
        }
        hideButtons()
        showSelectedRoute()

        val currentTime = DateUtil.toTimeOfDay(Date())
        if (this.record == null) {
            requireView().findViewById<TextView>(R.id.punch_in_time).text = "--:-- -"
            requireView().findViewById<TextView>(R.id.punch_out_time).text = "--:-- -"
            // Punch-in is only offered inside the configured time window
            val beforePunchInTime = if (TextChecks.isEmpty(attendanceConfig.punchInAfterTime())) false else attendanceConfig.punchInAfterTime() > currentTime
            // An empty bound disables that side of the window. Example with HH:mm strings, an
            // after-time of 09:00, a before-time of 10:00 and a current time of 10:15:
            // afterPunchInTime is true and no button shows. At 09:30 both flags are false and
            // punch-in appears.
            val afterPunchInTime = if (TextChecks.isEmpty(attendanceConfig.punchInBeforeTime())) false else attendanceConfig.punchInBeforeTime() < currentTime
            if (!beforePunchInTime && !afterPunchInTime){

                showPunchInButton()
                // The route picker shows only while not yet punched in and only when the summary
                // has routes.
                if (routeSummary.hasRoutes()) {
                    showLocationList()
                }
            }
        } else {
            // Punched in, so the route is restored from the record's routeId; if findRoute returns
            // null, only the bare route label is shown.
            val routeId = this.record!!.routeId
            if (routeSummary.hasRoutes() && routeId!=null){
                this.selectedLocation = routeSummary.findRoute(routeId!!)
                if (this.selectedLocation!=null) {
                    // With location check-ins enabled, selectedRoutes is rebuilt from the record's
                    // route locations, and ids the route no longer lists are dropped before the
                    // location list is shown.
                    if (attendanceConfig.canCheckInLocations()) {
                        val routeLocations = this.record!!.routeLocationList
                        selectedRoutes = SelectedLocations()
                        routeLocations
                                .forEach {
                                    val selectedLocation = this.selectedLocation!!.getLocations().findById(it.locationId)
                                    if (selectedLocation!=null) {
                                        selectedRoutes.add(selectedLocation)
                                    }
                                }
                        showRouteList()
                    } else {
                        showSelectedRoute()
                    }
                } else {
                    showSelectedRoute()
                }
            } else {
                showSelectedRoute()
            }
            requireView().findViewById<TextView>(R.id.punch_in_time).text = this.record!!.punchInTime
            // Punch-out is shown by default and hidden again below when already punched out or
            // when the current time is outside the punch-out window.
            showPunchOutButton()
            requireView().findViewById<TextView>(R.id.punch_out_time).text = this.record!!.punchOutTime
                    ?: "--:-- -"
            val punchedOut = this.record!!.punchOutTime != null
            // Uses the same empty-bound rule as punch-in: a before-time earlier than now, or an
            // after-time later than now, places now outside the window. Example: with an
            // after-time of 17:00 and a current time of 16:30, afterPunchOutTime is true and both
            // buttons stay hidden.
            val beforePunchOutTime = if (TextChecks.isEmpty(attendanceConfig.punchOutBeforeTime())) false else attendanceConfig.punchOutBeforeTime() < currentTime
            val afterPunchOutTime = if (TextChecks.isEmpty(attendanceConfig.punchOutAfterTime())) false else attendanceConfig.punchOutAfterTime() > currentTime
            if (punchedOut || beforePunchOutTime || afterPunchOutTime) {
                hideButtons()
            }
        }
        // The date label is refreshed on every redraw, whatever branch ran.
        requireView().findViewById<TextView>(R.id.date).text = DateUtil.toDisplayDate(Date())
    }

    /**
     * Does nothing unless tracking is enabled; only the permission-granted callback enqueues work,
     * so any other outcome leaves no tracking scheduled.
     */
    private fun scheduleTrackingWorker() {
        if (attendanceConfig.trackingEnabled()) {
            Dexter.withActivity(activity)
                    .withPermission("android.permission.ACCESS_FINE_LOCATION")
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            // The worker input carries today's jobId and date, the level's
                            // platform, domain and organisation ids, and featureId.
                            val inputData = Data.Builder()
                                    .putString("job_id", jobId)
                                    .putString("date", DateUtil.toYearMonthDay(Date()))
                                    .putString("platform_id", level.platformId)
                                    .putString("domain_id", level.domainId)
                                    .putString("organisation_id", level.organisationId)
                                    .putString("feature_id", featureId)
                                    .build()
                            // The repeat interval is trackingFrequency in minutes; WorkManager
                            // raises any interval below its 15-minute minimum to that minimum.
                            val job = PeriodicWorkRequest.Builder(AttendanceWorker::class.java, attendanceConfig.trackingFrequency().toLong(), TimeUnit.MINUTES)
                                    .addTag(jobId)
                                    .setInputData(inputData)
                                    .build()
                            // The unique work name is fixed, so REPLACE swaps out any earlier
                            // tracking work under that name; the jobId tag added above is what
                            // punch-out cancels by.
                            WorkManager.getInstance().enqueueUniquePeriodicWork("Attendance Tracking", ExistingPeriodicWorkPolicy.REPLACE, job)
                            val manager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            // The GPS check runs after the work is enqueued and only prompts the
                            // user; it does not undo the scheduling.
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                                LocationDialogs.showEnableGpsDialog(activity, localiser)
                            }
                        }
                    }).check()
        }
    }

    /**
     * Shows the selected route's locations along with today's check-ins. It reads record with !!,
     * which holds because only updateView's record branch calls it. The adapter is also told
     * whether the record is punched out.
     */
    private fun showRouteList() {
        showSelectedRoute()
        requireView().findViewById<TextView>(R.id.route_locations_label).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.locations_list_view).visibility = View.VISIBLE
        if (this.selectedLocation!=null) {
            requireView().findViewById<TextView>(R.id.selected_route).text = selectedLocation!!.name
            layoutManager = LinearLayoutManager(activity)
            locationsAdapter = LocationsAdapter(requireActivity(), selectedLocation!!.getLocations(), level, selectedRoutes, StringUtils.hasPunchedOut(record!!.punchOutTime))
            requireView().findViewById<RecyclerView>(R.id.locations_list_view).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.locations_list_view).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.locations_list_view).adapter = wrapAdapter(locationsAdapter!!)
        }
    }

    /**
     * Shows the list of routes to pick from before punch-in, hiding the location list and route
     * label. Each call builds a fresh RoutesAdapter with the current selectedLocation.
     */
    private fun showLocationList() {
        requireView().findViewById<TextView>(R.id.routes_label).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.routes_list_view).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.route_locations_label).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.locations_list_view).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.selected_route).visibility = View.GONE

        layoutManager = LinearLayoutManager(activity)
        routesAdapter = RoutesAdapter(requireActivity(), routeSummary.routes, level, selectedLocation)

        requireView().findViewById<RecyclerView>(R.id.routes_list_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.routes_list_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.routes_list_view).adapter = wrapAdapter(routesAdapter!!)
    }

    override fun reload() {
        // Uses only the cached summary.
        routeSummary = loader.readAll()
        updateView()
    }

    override fun onLayoutReady() {
        loadData()
    }

    /**
     * Renders the cached summary at once through the updateView call at the end, then asks for
     * remote data. Errors are ignored, which leaves the cached routes on screen.
     */
    fun loadData() {
        routeSummary = loader.readAll()
        loader.fetchRemote(object : ResultCallback<RouteSummary>() {
            override fun onSuccess(data: RouteSummary) {
                // The callback may run after the view is gone; the isReady guard keeps updateView,
                // which calls requireView, from running then. The inequality check skips a redraw
                // when the remote data equals what is shown.
                if (isReady()) {
                    if (routeSummary != data) {
                        routeSummary = data
                        updateView()
                    }
                }
            }

            override fun onError(strings: List<String>) {

            }
        })
        updateView()
        showTooltipIfNeeded()
    }

    /**
     * Every refresh action reloads the same way; the action itself is not inspected.
     */
    override fun refresh(action: RefreshAction) {
        loadData()
    }

    /**
     * Styles the header, punch-in and punch-out cards and both buttons, then sets the button and
     * list labels from localiser keys.
     */
    override fun applyTheme() {
        val topSectionCard = requireView().findViewById<View>(R.id.container)
        val secondaryTextViews = Arrays.asList<TextView>(requireView().findViewById(R.id.date), requireView().findViewById(R.id.time))
        val accentColorTextViews = Arrays.asList<TextView>(requireView().findViewById(R.id.routes_label), requireView().findViewById(R.id.route_locations_label), requireView().findViewById(R.id.selected_route))
        themer.styleCardWithText(topSectionCard, secondaryTextViews, accentColorTextViews)

        val punchInCard = requireView().findViewById<View>(R.id.punch_in_container)
        val punchInValueView = Arrays.asList<TextView>(requireView().findViewById(R.id.punch_in_time))
        val punchInLabelView = Arrays.asList<TextView>(requireView().findViewById(R.id.punch_in_time_lbl))
        themer.styleCardWithAccentText(punchInCard, punchInValueView, punchInLabelView)
        val punchOutCard = requireView().findViewById<View>(R.id.punch_out_container)
        val punchOutValueView = Arrays.asList<TextView>(requireView().findViewById(R.id.punch_out_time))
        val punchOutLabelView = Arrays.asList<TextView>(requireView().findViewById(R.id.punch_out_time_lbl))
        themer.styleCardWithAccentText(punchOutCard, punchOutValueView, punchOutLabelView)
        val punchInButton = requireView().findViewById<Button>(R.id.punch_in)
        val punchOutButton = requireView().findViewById<Button>(R.id.punch_out)
        themer.styleSecondaryButtons(Arrays.asList(punchInButton, punchOutButton))
        punchInButton.text = localiser.getString("attendance.labels.punch_in")
        punchOutButton.text = localiser.getString("attendance.labels.punch_out")

        requireView().findViewById<TextView>(R.id.route_locations_label).text = localiser.getString("attendance.labels.checkin_to_location")
        requireView().findViewById<TextView>(R.id.routes_label).text = localiser.getString("attendance.labels.select_routes")
    }

    fun showPunchInButton() {
        requireView().findViewById<Button>(R.id.punch_in).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.punch_out).visibility = View.GONE
    }

    /**
     * Wires both punch buttons; each saves only after the confirm dialog succeeds and the fragment
     * is still ready.
     */
    override fun bindViews() {
        requireView().findViewById<Button>(R.id.punch_in).setOnClickListener {
            // With routes configured, punch-in is refused until a route has been picked through a
            // RouteHolder event; without routes, the record is saved with a null route_id.
            if (routeSummary.hasRoutes() && selectedLocation==null) {
                ToastUtils.showToast(activity, "Please select a location before checkin")
            } else {
                ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("attendance.labels.punch_in"), localiser.getString("attendance.labels.confirm_punch_in"), object : ResultCallback<Boolean>() {
                    override fun onSuccess(aBoolean: Boolean) {
                        if (isReady()) {
                            val yearMonthDay = DateUtil.toYearMonthDay(Date())
                            val timeStamp = DateUtil.toTimestamp(Date())
                            val routeId = if (selectedLocation==null) null else selectedLocation!!.id
                            // A new record starts with empty location and route_locations arrays
                            // and no punch_out_time, and its item_id is today's key so that
                            // updateView finds it.
                            val data = JsonObjectBuilder()
                                    .putArray("location", JSONArray())
                                    .putArray("route_locations", JSONArray())
                                    .putString("punch_in_time", timeStamp)
                                    .putString("item_id", yearMonthDay)
                                    .putString("route_id", routeId)
                                    .build()
                            record = PunchRecord(data)
                            // The save comes before scheduling and redrawing, because updateView
                            // reads the record back from store.
                            store.saveItem(record!!)
                            scheduleTrackingWorker()
                            updateView()
                        }
                    }

                    override fun onError(strings: List<String>) {

                    }
                })
            }
        }

        // Builds a new record that copies every field of the current one and adds punch_out_time.
        // record!! holds because the punch-out button is only shown when updateView found a
        // record.
        requireView().findViewById<Button>(R.id.punch_out).setOnClickListener {
            ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("attendance.labels.punch_out"), localiser.getString("attendance.labels.confirm_punch_out"), object : ResultCallback<Boolean>() {
                override fun onSuccess(aBoolean: Boolean) {
                    if (isReady()) {
                        val yearMonthDay = DateUtil.toYearMonthDay(Date())
                        val timeStamp = DateUtil.toTimestamp(Date())
                        val data = JsonObjectBuilder()
                                .putArray("location", record!!.locationsJson.build())
                                .putArray("route_locations", record!!.routeLocationsJson.build())
                                .putString("punch_in_time", record!!.punchInTime)
                                .putString("punch_out_time", timeStamp)
                                .putString("route_id", record!!.routeId)
                                .putString("item_id", yearMonthDay)
                                .build()
                        record = PunchRecord(data)
                        store.saveItem(record!!)
                        // Cancels work tagged with today's jobId, the tag that
                        // scheduleTrackingWorker put on the periodic request.
                        WorkManager.getInstance().cancelAllWorkByTag(jobId)
                        updateView()
                    }
                }

                override fun onError(strings: List<String>) {

                }
            })

        }
    }

    override fun initViews() {
        val view = requireView().findViewById<View>(R.id.container)
        themer.applyCardGradient(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments and feature_id must be present, or the !! calls here and below throw while the
        // fragment is being created.
        featureId = arguments!!.getString("feature_id") as String?
        store = AttendanceRepository(requireActivity(), featureId!!, level)
        loader = AttendanceConfigRepository(requireActivity(), featureId!!, level)
        // The feature is looked up in the level's cached organisation, and its config feeds
        // TrackingSettings; a missing feature throws at feature!!.
        val feature = level.openCache(requireActivity()).organisation.getFeatureById(featureId!!)
        attendanceConfig = TrackingSettings(feature!!.config)
    }

    override fun onDestroyView() {
        // Paired with the register call in onViewCreated, so events are only delivered while a
        // view exists and requireView can succeed.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Receives the route picked in the routes list; the redraw keeps the buttons and lists in step
     * with the new choice.
     */
    fun onEvent(event: RouteHolder) {
        selectedLocation = event.route
        updateView()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    fun showPunchOutButton() {
        requireView().findViewById<Button>(R.id.punch_in).visibility = View.GONE
        requireView().findViewById<Button>(R.id.punch_out).visibility = View.VISIBLE
    }

    /**
     * Serves as the reset step at the start of updateView and hides punch-out once the day is
     * closed or the window has passed.
     */
    fun hideButtons() {
        requireView().findViewById<Button>(R.id.punch_in).visibility = View.GONE
        requireView().findViewById<Button>(R.id.punch_out).visibility = View.GONE
    }

    // Records a check-in at a route location while the user is still punched in
    fun onEvent(event: RouteLocationFix) {
        // Skips locations already in selectedRoutes and any fix that arrives after punch-out;
        // record!! assumes a record exists when such an event arrives.
        if (!selectedRoutes.contains(event.routeLocation) && StringUtils.isNotPunchedOut(record!!.punchOutTime)) {
            try {
                // Each check-in entry stores the time in epoch milliseconds, the fix's latitude
                // and longitude, and the route location's id.
                val location = JsonObjectBuilder()
                        .putLong("time", System.currentTimeMillis())
                        .putDouble("lat", event.location.latitude)
                        .putDouble("lng", event.location.longitude)
                        .putString("location_id", event.routeLocation.id)
                        .build()
                // The new entry is added to routeLocationsJson. The rebuilt record keeps item_id,
                // punch_in_time, route_id and the location array, but carries no punch_out_time
                // key.
                val json = record!!.routeLocationsJson
                json.addObject(location)
                val data = JsonObjectBuilder()
                        .putString("item_id", record!!.itemId)
                        .putString("punch_in_time", record!!.punchInTime)
                        .putString("route_id", record!!.routeId)
                        .putArray("location", JsonHelper.parseArray(record!!.locationJson.toString()))
                        .putArray("route_locations", json.build())
                        .build()
                // The record field is not reassigned here; updateView reads the saved item back
                // from store and rebuilds selectedRoutes, so the location then counts as checked
                // in.
                store.saveItem(PunchRecord(data))
                ToastUtils.showInfoToast(activity, localiser.getString("attendance.labels.checkin_success"))
                updateView()
            } catch (e: Exception) {
                // Any exception while building or saving is reported to Sentry, and the check-in
                // is dropped without showing the user a message.
                Sentry.captureException(e)
            }

        }
    }
}
