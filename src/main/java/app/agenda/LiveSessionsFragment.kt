/*
 * Shows a list of sessions that are loaded in the background. The list can be narrowed to one date
 * and, for a signed-in user with my_sessions set, to sessions RSVP'd yes. Each session's
 * stream_status follows the org's live_sessions node in the Firebase Realtime Database. onCreate
 * reads the arguments and sets up the service and database, onLayoutReady starts the load that
 * builds the adapter, and onContentShown attaches the child listener. EventBus events update the
 * filter, sort order and query, or replace a changed item, and cleanUp detaches the listener.
 */
package app.agenda
import views.ViewIds

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseStarterFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import app.feature.FragmentGuard
import app.feature.RsvpRepository
import app.feature.SessionsService
import org.threeten.bp.LocalDate
import io.aida.plato.models.Session2
import io.aida.plato.models.LocationList5
import io.aida.plato.models.Session
import io.aida.plato.models.Sessions
import io.aida.plato.models.ModelList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import de.greenrobot.event.EventBus
import app.recycler.RecyclerUtils
import app.util.AuthGuard
import app.util.DateUtils

class LiveSessionsFragment      : BaseStarterFragment() {

    private lateinit var app: FirebaseApp
    private lateinit var database: FirebaseDatabase
    private lateinit var orgRef: DatabaseReference
    /**
     * Nullable so cleanUp can skip detaching when no listener was ever attached.
     */
    private var liveSessionsRef: DatabaseReference? = null
    private var sessionsListener: ChildEventListener? = null

    private lateinit var sessionsService: SessionsService
    /**
     * Replaced by each load with the narrowed list, then updated in place by the live listener
     * through addOrReplace.
     */
    private lateinit var sessions: Sessions

    private lateinit var featureId: String
    private lateinit var layout: String
    /**
     * Defaults stay in effect until a TracksAndLocations event replaces both filter and sortOrder.
     */
    private var filter: ModelList = ModelList()
    private var sortOrder: LocationList5 = LocationList5()
    /**
     * Null when no "date" argument was given, which turns the date filter off.
     */
    private var date: LocalDate? = null
    private var mySessions = false

    private lateinit var layoutManager: LinearLayoutManager
    private var adapter: SessionAdapter? = null

    private var query: String? = ""

    // Sets stream_status to 1 for sessions entering the org's live_sessions node and to 0 when they leave it.
    private fun attachLiveListener() {
        // Each child of live_sessions has a session id as its key and a start time string as its
        // value.
        sessionsListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                if (snapshot.value != null) {
                    val startedAt = snapshot.value as String
                    val obj = JsonObjectBuilder()
                            .putString("id", snapshot.key!!)
                            .putString("started_at", startedAt)
                            .build()
                    // The Session2 is only built so its id can be used for the lookup; ids not
                    // found in the loaded list are ignored.
                    val liveSession = Session2(obj)
                    val session = sessions.findById(liveSession.id)
                    session?.let {
                        // Rebuilds the session from its JSON text with stream_status set to 1, and
                        // addOrReplace swaps it into the list.
                        val updateObj = JsonObjectBuilder(JsonHelper.parseObject(session.toString()))
                                .putInt("stream_status", 1)
                                .build()
                        sessions.addOrReplace(Session(updateObj))
                        // The adapter gets the whole list again and every row is redrawn, not just
                        // the changed one.
                        adapter?.setSessions(sessions)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            // A change to a start time does not change the status, because only a child's presence
            // in the node sets it.
            override fun onChildChanged(snapshot: DataSnapshot, s: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                // Mirrors onChildAdded but writes stream_status 0 when a session leaves the node.
                if (snapshot.value != null) {
                    val startedAt = snapshot.value as String
                    val obj = JsonObjectBuilder()
                            .putString("id", snapshot.key!!)
                            .putString("started_at", startedAt)
                            .build()
                    val liveSession = Session2(obj)
                    val session = sessions.findById(liveSession.id)
                    session?.let {
                        val updateObj = JsonObjectBuilder(JsonHelper.parseObject(session.toString()))
                                .putInt("stream_status", 0)
                                .build()
                        sessions.addOrReplace(Session(updateObj))
                        adapter?.setSessions(sessions)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, s: String?) {
            }

            // Errors are dropped, so the list keeps its last known statuses.
            override fun onCancelled(error: DatabaseError) {
            }
        }
        // The path comes from level's organisation id, and orgRef is reassigned on each attach.
        orgRef = database.getReference("orgs/${level.organisationId}")
        liveSessionsRef = orgRef.child("live_sessions")
        liveSessionsRef!!.addChildEventListener(sessionsListener!!)
    }

    override  fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override  fun contentLayoutId(): Int =
            R.layout.sessions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // feature_id and layout must be present or the !! throws. date is optional and parsed as
        // an ISO date, and my_sessions defaults to false.
        arguments!!.let {
            featureId = it.getString("feature_id")!!
            layout      = it.getString("layout")!!
            val dateValue = it.getString("date")
            if (null != dateValue) {
                date = DateUtils.parseIsoDate(dateValue)
            }
            mySessions = it.getBoolean("my_sessions", false)
        }
        sessionsService = SessionsService(requireActivity(), featureId, level)
        // FirebaseApp.getInstance throws IllegalStateException if no app with this name has been
        // initialised.
        app = FirebaseApp.getInstance("lannelix-fb")
        FirebaseAuth.getInstance(app)
        database = Firebase.database(app, "https://sessions-db.example/")
    }

    private fun loadSessions() {
        // The loaded list arrives in onFragmentReady, where the list is narrowed and the adapter
        // is built.
        sessionsService.loadInBackground(object : FragmentGuard<Sessions>(this) {
            override fun onFragmentReady(loadingIndicatorVisible: Boolean, data: Sessions) {
                sessions = data

                layoutManager  = LinearLayoutManager(activity)

                // Matching sessions go into a new Sessions, so the loaded object itself is not
                // filtered.
                date?.let {
                    val filtered = sessions.filterByDate(it)
                    sessions = Sessions().also { filteredSessions ->
                        filteredSessions.addAll(filtered)
                    }
                }

                // Only a logged-in user gets the RSVP narrowing. For example, with sessions A
                // (RSVP yes), B (RSVP no) and C (no RSVP), only A is kept.
                AuthGuard.ifLoggedIn(activity, level) {
                    if (mySessions) {
                        val rsvps = RsvpRepository(requireActivity(), featureId, level)
                        val filtered = Sessions()
                        sessions.forEach {
                            val rsvp = rsvps.findItem(it.identity)
                            if (null != rsvp && rsvp.isStatusYes()) {
                                filtered.add(it)
                            }
                        }
                        sessions = filtered
                    }
                }

                // The adapter is built after both narrowings, and applyFilters then adds the
                // track, location and query filtering on top.
                val sessionAdapter = SessionAdapter(requireActivity(), sessions, level, featureId, layout)
                adapter = sessionAdapter
                // Relies on the fragment's view still existing when the load finishes.
                view!!.findViewById<RecyclerView>(ViewIds.sessionsList).apply {
                    this.layoutManager = this@LiveSessionsFragment.layoutManager
                    setHasFixedSize(true)
                    this.adapter = wrapAdapter(sessionAdapter)
                }
                adapter?.applyFilters(filter, sortOrder, query!!)
                showTooltipIfNeeded()
            }
        })
    }

    override fun cleanUp() {
        // Removes the listener only when both the reference and the listener were set by
        // attachLiveListener.
        liveSessionsRef?.let { ref ->
            sessionsListener?.let ( ref::removeEventListener )
        }
    }

    override fun initViews() {
        // The header is hidden, and change animations are turned off for the list.
        view!!.findViewById<LinearLayout>(ViewIds.headerLayout).visibility = View.GONE

        view!!.findViewById<RecyclerView>(ViewIds.sessionsList).let {
            RecyclerUtils.disableChangeAnimations(it)
        }
    }

    override fun onContentShown() {
        attachLiveListener()
        // After attaching, redraws the rows currently visible in the layout manager.
        RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager)
    }

    override fun onLayoutReady() {
        super.onLayoutReady()
        // Loading starts only once the layout is ready, because onFragmentReady looks up the
        // RecyclerView in it.
        loadContent()
    }

    override fun bindViews() {
    }

    private fun loadContent() {
        loadSessions()
    }

    fun refresh() { }

    fun applyFilters() {
        // Reapplies the current filter, sortOrder and query. Before the adapter exists, this does
        // nothing.
        adapter?.applyFilters(filter, sortOrder, query!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /** Receives tracks and locations settings change event. */
    fun onEvent(event: TracksAndLocations) {
        // Both values are overwritten together, then the adapter re-filters.
        this.filter = event.tracks
        this.sortOrder = event.locations
        applyFilters()
    }

    /** Receives search query. */
    fun onEvent(event: SearchQuery) {
        // The new text replaces the previous query completely.
        this.query = event.searchText
        applyFilters()
    }

    /** Receives item changed event. */
    fun onEvent(event: ItemTypePair) {
        // Only items tagged as Session are handled. The item's JSON string is parsed into a
        // Session that replaces the matching row.
        if (event.type == Session.companion.tag) {
            val session = Session(JsonHelper.parseObject(event.item))
            adapter?.replaceItem(session)
        }
    }


}
