/*
 * Builds the home screen of one event: the organisation's header, its description, and horizontal
 * carousels of upcoming sessions, speakers and exhibitors. When the layout is ready it fetches the
 * organisation and picks out the Agenda, Speakers and Exhibitors features. It then checks the
 * stored user and makes sure the Firebase account matches the app account before refreshAll fills
 * every section. Each loader calls its own repository, caches the result in a field and rebuilds
 * that section's adapter. A Firebase child listener on the organisation's live_sessions node flips
 * the stream status of cached sessions and rebinds them, so the live badge follows the database
 * without a reload.
 */
package app.pair

import agency.tango.android.avatarview.views.AvatarView
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarLoader
import app.config.AppConfig
import app.config.PreferenceStore
import app.base.LevelEvent
import app.events2.RefreshAction
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import presenters.ItemBinding
import de.greenrobot.event.EventBus
import profile.dialog.ProfileDialog
import push.TokenStore
import app.res.ViewIds
import app.feature.ExhibitorFeature
import app.feature.ItemCallback
import app.feature.OrganisationRepository
import app.feature.ResultCallback
import app.feature.SessionsService as SessionsRepository
import app.feature.SpeakersFeed
import app.feature.UserService
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import app.util.DateUtils
import app.util.IntentExtrasBuilder
import app.util.ToastUtils
import app.util.UiUtils
import app.util.putLevel as putLevelInBundle
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.squareup.picasso.Picasso
import io.aida.plato.Plato
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.lannelix.agenda.LannelixBreakoutSessionModalActivity
import io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity
import io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity
import io.aida.plato.activities.lannelix.event_registration.EventRegistrationFormModalActivity
import io.aida.plato.activities.lannelix.exhibitors.ExhibitorModalActivity
import io.aida.plato.activities.lannelix.lounge.LoungeModalActivity
import io.aida.plato.app.R
import io.aida.plato.models.ChoiceList as ExhibitorPage
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.Feature
import io.aida.plato.models.Network
import io.aida.plato.models.Organisation
import io.aida.plato.models.Session
import io.aida.plato.models.Session2
import io.aida.plato.models.Sessions
import io.aida.plato.models.User2
import io.aida.plato.models.UserList

/**
 * Uses the BaseStarterFragment hooks (onLayoutReady, onContentShown, applyTheme, initViews,
 * bindViews, cleanUp). Every view lookup goes through requireView, so the binding methods may only
 * run while the fragment's view exists.
 */
class EventHomeFragment : BaseStarterFragment() {
    companion object {
    }

    /**
     * Assigned only in the organisation fetch's onSuccess. bindHeader and bindDescription read it,
     * so any path that reaches refreshAll before that fetch succeeds throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var organisation: Organisation
    /**
     * All three Firebase handles are created in onCreate from a named FirebaseApp rather than the
     * default one, so auth and database share that app's project.
     */
    private lateinit var firebaseApp: FirebaseApp
    private lateinit var auth: com.google.firebase.auth.FirebaseAuth
    private lateinit var database: com.google.firebase.database.FirebaseDatabase
    /**
     * Holds the listener most recently attached by attachLiveSessionsListener; cleanUp removes
     * this instance from liveSessionsRef.
     */
    private var liveSessionsListener: com.google.firebase.database.ChildEventListener? = null
    private lateinit var orgRef: com.google.firebase.database.DatabaseReference
    /**
     * Stays lateinit until the first attach, which is why cleanUp checks isInitialized before
     * touching it.
     */
    private lateinit var liveSessionsRef: com.google.firebase.database.DatabaseReference
    /**
     * Read once from the fragment arguments in onCreate and cleared as soon as showTooltipIfNeeded
     * acts on it, so the forward happens at most once per fragment instance.
     */
    private var forwardTo: String? = null

    /**
     * Detaches the live-session listener. Both guards are needed: if onContentShown never ran, the
     * reference is uninitialised and the listener is null, and nothing is removed.
     */
    override fun cleanUp() {
        if (::liveSessionsRef.isInitialized && liveSessionsListener != null) {
            liveSessionsRef.removeEventListener(liveSessionsListener!!)
        }
    }

    /**
     * Registers the stored push token for this level only when one exists, then loads the
     * organisation; every later step hangs off that fetch's success.
     */
    override fun onLayoutReady() {
        activity?.let {
            val pushToken = PreferenceStore.getPushToken(it)
            pushToken?.let { it1 -> TokenStore.register(it, level, it1) }
        }
        organisationsService.fetchOrganisation(object : ResultCallback<Network>() {
            override fun onError(errors: List<String>?) {
                // Without the organisation the screen has nothing to show, so a failed fetch shows
                // an error toast and closes the hosting activity.
                ToastUtils.showToast(activity, localiser.getString("global.message.error"))
                activity?.finish()
            }

            override fun onSuccess(data: Network) {
                organisation = data
                // Each feature lookup may give null. A null feature makes its see-all link do
                // nothing and its loader skip the network call (for speakers, show an error
                // toast).
                sessionsFeature = organisation.getFeatureByType("Agenda")
                speakersFeature = organisation.getFeatureByType("Speakers")
                exhibitorsFeature = organisation.getFeatureByType("Exhibitors")
                // Runs only after the organisation and features are set, because the refreshAll
                // calls it leads to depend on both.
                checkUserRegistration()
            }
        })
    }

    /**
     * RefreshAction events are ignored here; data is reloaded through onContentShown and
     * requireLogin instead.
     */
    override fun refresh(action: RefreshAction) {
    }

    /**
     * Attaches a new live listener and reloads every section each time content is shown;
     * bindSessions rebuilds the whole sessions adapter, so repeated loads replace the carousel
     * rather than appending to it.
     */
    override fun onContentShown() {
        attachLiveSessionsListener()
        refreshAll()
    }

    override fun contentLayoutId(): Int {
        return R.layout.lannelix_event_home
    }

    /**
     * Themes the static containers, then sets their localised labels. The last two lists passed to
     * each themer call carry the body texts and the title texts of that container.
     */
    override fun applyTheme() {
        themer.applyBackgroundStyle(
            requireView().findViewById<View>(ViewIds.lannelix_event_home_main),
            emptyList(),
            emptyList()
        )
        themer.applyHighlightStyle(
            requireView().findViewById<View>(ViewIds.header_container),
            listOf(requireView().findViewById<TextView>(ViewIds.date)),
            listOf(requireView().findViewById<TextView>(ViewIds.title))
        )
        themer.applyCardStyle(
            requireView().findViewById<View>(ViewIds.upcoming_sessions_container),
            listOf(
                requireView().findViewById<TextView>(ViewIds.sessions_see_all),
                requireView().findViewById<TextView>(ViewIds.no_upcoming_sessions_text)
            ),
            listOf(requireView().findViewById<TextView>(ViewIds.upcoming_sessions_title))
        )
        themer.applyCardStyle(
            requireView().findViewById<View>(ViewIds.speakers_container),
            listOf(
                requireView().findViewById<TextView>(ViewIds.speakers_see_all),
                requireView().findViewById<TextView>(ViewIds.no_speakers_text)
            ),
            listOf(requireView().findViewById<TextView>(ViewIds.speakers_title))
        )
        themer.applyCardStyle(
            requireView().findViewById<View>(ViewIds.exhibitors_container),
            listOf(requireView().findViewById<TextView>(ViewIds.exhibitors_see_all)),
            listOf(requireView().findViewById<TextView>(ViewIds.exhibitors_title))
        )
        themer.applyCardStyle(
            requireView().findViewById<View>(ViewIds.event_description_container),
            listOf(requireView().findViewById<TextView>(ViewIds.event_description)),
            emptyList()
        )
        // Separators and the see-all links take accent and secondary colours. The header card is
        // made clear so the header image behind it shows through.
        requireView().findViewById<View>(ViewIds.sessions_separator).setBackgroundColor(themer.getAccentTextColor())
        requireView().findViewById<View>(ViewIds.speakers_separator).setBackgroundColor(themer.getAccentTextColor())
        requireView().findViewById<CardView>(ViewIds.header_card).setCardBackgroundColor(themer.getClearColor())
        requireView().findViewById<TextView>(ViewIds.speakers_see_all)
            .setTextColor(themer.getSecondaryColor())
        requireView().findViewById<TextView>(ViewIds.sessions_see_all)
            .setTextColor(themer.getSecondaryColor())
        requireView().findViewById<TextView>(ViewIds.exhibitors_see_all)
            .setTextColor(themer.getSecondaryColor())
        // The register button gets secondary and primary-text colours. bindHeader later changes
        // its label and icon depending on login state.
        themer.styleButtons(
            listOf(requireView().findViewById<Button>(ViewIds.register_button)),
            themer.getSecondaryColor(), themer.getPrimaryTextColor(), themer.getSecondaryColor()
        )
        requireView().findViewById<TextView>(ViewIds.upcoming_sessions_title).text = localiser.getString("events.labels.upcoming")
        requireView().findViewById<TextView>(ViewIds.sessions_see_all).text = localiser.getString("global.labels.see_all")
        requireView().findViewById<TextView>(ViewIds.speakers_title).text = localiser.getString("events.labels.speakers")
        requireView().findViewById<TextView>(ViewIds.speakers_see_all).text = localiser.getString("global.labels.see_all")
        requireView().findViewById<TextView>(ViewIds.exhibitors_title).text = localiser.getString("events.labels.exhibitors")
        requireView().findViewById<TextView>(ViewIds.exhibitors_see_all).text = localiser.getString("global.labels.see_all")
        requireView().findViewById<TextView>(ViewIds.no_upcoming_sessions_text).text = localiser.getString("events.message.no_upcoming")
        requireView().findViewById<TextView>(ViewIds.no_speakers_text).text = localiser.getString("events.message.no_speakers")
    }

    /**
     * PagerSnapHelper.attachToRecyclerView throws IllegalStateException when the RecyclerView
     * already has an OnFlingListener. Checking for null lets initViews run again without crashing
     * and keeps a single snap helper per list.
     */
    override fun initViews() {
        if (requireView().findViewById<RecyclerView>(ViewIds.upcoming_sessions_list).onFlingListener == null) {
            PagerSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.upcoming_sessions_list))
        }
        if (requireView().findViewById<RecyclerView>(ViewIds.speakers_list).onFlingListener == null) {
            PagerSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.speakers_list))
        }
    }

    /**
     * All three see-all links open the same feature modal, each with its own feature id. If the
     * matching feature was not found, the click is ignored.
     */
    override fun bindViews() {
        requireView().findViewById<TextView>(ViewIds.speakers_see_all).setOnClickListener {
            speakersFeature?.let { feature ->
                val featureIntent = Intent(context, FeatureModalActivity::class.java)
                IntentExtrasBuilder(featureIntent)
                    .putLevel(level)
                    .putString("feature_id", feature.id)
                    .applyExtras()
                activity?.startActivity(featureIntent)
            }
        }
        requireView().findViewById<TextView>(ViewIds.sessions_see_all).setOnClickListener {
            sessionsFeature?.let { feature ->
                val featureIntent = Intent(context, FeatureModalActivity::class.java)
                IntentExtrasBuilder(featureIntent)
                    .putLevel(level)
                    .putString("feature_id", feature.id)
                    .applyExtras()
                activity?.startActivity(featureIntent)
            }
        }
        requireView().findViewById<TextView>(ViewIds.exhibitors_see_all).setOnClickListener {
            exhibitorsFeature?.let { feature ->
                val featureIntent = Intent(context, FeatureModalActivity::class.java)
                IntentExtrasBuilder(featureIntent)
                    .putLevel(level)
                    .putString("feature_id", feature.id)
                    .applyExtras()
                activity?.startActivity(featureIntent)
            }
        }
        // The header button does the same as tapping a session while logged out: it opens the
        // lounge or the registration path.
        requireView().findViewById<Button>(ViewIds.register_button).setOnClickListener {
            startLoungeOrRegistration()
        }
    }

    /**
     * Clearing forwardTo before startLoungeOrRegistration means later calls to this hook, from
     * requireLogin after each refresh, do not forward again.
     */
    override fun showTooltipIfNeeded() {
        super.showTooltipIfNeeded()
        if (forwardTo == "Register" || forwardTo == "Lounge") {
            forwardTo = null
            startLoungeOrRegistration()
        }
    }

    /**
     * The arguments may carry forward_to, which showTooltipIfNeeded later reads. The organisation
     * repository is created here because onLayoutReady needs it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        forwardTo = bundle?.getString("forward_to", null)
        organisationsService = OrganisationRepository(requireActivity(), level)
        val outMetrics = DisplayMetrics()
        // Casts the context to Activity to read the display size, so this fragment only works when
        // its context is an Activity.
        val display = (context as Activity).windowManager.defaultDisplay
        display.getMetrics(outMetrics)
        // Speaker cards take 80% of the screen width, for example 1080 px wide gives 864 px, so
        // the next card peeks in from the edge.
        cardWidth = (outMetrics.widthPixels * 0.8).toInt()
        firebaseApp = Firebase.app("lannelix-fb")
        auth = FirebaseAuth.getInstance(firebaseApp)
        database = Firebase.database(firebaseApp, "https://realtime-db.example/")
    }

    /**
     * Listens to live_sessions, where each child key is a session id and its value is read as a
     * String. A value of any other type throws ClassCastException in the cast. Changed and moved
     * children are ignored, so only additions and removals change the live state.
     */
    private fun attachLiveSessionsListener() {
        liveSessionsListener = object : com.google.firebase.database.ChildEventListener {
            override fun onChildAdded(snapshot: com.google.firebase.database.DataSnapshot, prevChild: String?) {
                // isReady guards against events arriving after the view is gone, because
                // bindSessions calls requireView.
                if (isReady() && snapshot.value != null) {
                    val sessionId = snapshot.key!!
                    val startedAt = snapshot.value as String
                    val baseSession = JsonObjectBuilder()
                        .putString("id", sessionId).putString("started_at", startedAt)
                        .build()
                    // The key and value are wrapped in a Session2 only to read the session id the
                    // same way the model does. Only sessions already in the cached list are
                    // updated; others are dropped.
                    val session = Session2(baseSession)
                    sessions.findById(session.id)?.let {
                        // 1 marks the session as streaming live
                        val session_b = JsonObjectBuilder(JsonHelper.parseObject(it.toString()))
                            .putInt("stream_status", 1)
                            .build()
                        sessions.addOrReplace(Session(session_b))
                        bindSessions()
                    }
                }
            }

            override fun onChildChanged(snapshot: com.google.firebase.database.DataSnapshot, prevChild: String?) {
            }

            override fun onChildRemoved(snapshot: com.google.firebase.database.DataSnapshot) {
                if (isReady() && snapshot.value != null) {
                    val sessionId = snapshot.key!!
                    val startedAt = snapshot.value as String
                    val baseSession = JsonObjectBuilder()
                        .putString("id", sessionId).putString("started_at", startedAt)
                        .build()
                    // Mirrors onChildAdded. Removing the child sets stream_status to 0, which
                    // bindSessions shows as a hidden live badge.
                    val session = Session2(baseSession)
                    sessions.findById(session.id)?.let {
                        val session_b = JsonObjectBuilder(JsonHelper.parseObject(it.toString()))
                            .putInt("stream_status", 0)
                            .build()
                        sessions.addOrReplace(Session(session_b))
                        bindSessions()
                    }
                }
            }

            override fun onChildMoved(snapshot: com.google.firebase.database.DataSnapshot, prevChild: String?) {
            }

            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
            }
        }
        // The listener is attached under orgs/<organisation id>/live_sessions. Initial children of
        // that node also come through onChildAdded once the listener attaches.
        orgRef = database.getReference("orgs/${level.organisationId}")
        liveSessionsRef = orgRef.child("live_sessions")
        liveSessionsRef.addChildEventListener(liveSessionsListener!!)
    }

    /**
     * Looks up the user stored for the app's default level, not this event's level. With a stored
     * user the base profile is fetched first. A 404 or a success both continue to requireLogin;
     * any other failure closes the screen.
     */
    private fun checkUserRegistration() {
        val currentUser = UserService(requireActivity(), AppConfig.instance.defaultLevel).currentUser()

        if (currentUser != null) {
            userService.fetchBaseUser(AppConfig.instance.defaultLevel, currentUser, object : ItemCallback<User2>() {
                override fun onFailure(code: Int, errors: List<String>?) {
                    if (code == 404) {
                        requireLogin()
                    } else {
                        ToastUtils.showToast(activity, localiser.getString("global.message.error"))
                        activity?.finish()
                    }
                }

                override fun onSuccess(code: Int, data: User2) {
                    requireLogin()
                }
            })
        } else {
            requireLogin()
        }
    }

    /**
     * The first lambda runs when AuthGuard sees a login for this level, the second when it does
     * not; both paths end in refreshAll and showTooltipIfNeeded. For a logged-in user the Firebase
     * session is first made to belong to the same account.
     */
    private fun requireLogin() {
        AuthGuard.ifLoggedInElse(
            requireActivity(),
            level,
            {
                val fbUser = auth.currentUser
                // For example, Firebase uid "u7" and app user id "u7" skip the token round trip. A
                // missing Firebase user or a different uid fetches a custom token from the backend
                // and signs in with it.
                if (fbUser != null && fbUser.uid == userService.currentUser()?.id) {
                    refreshAll()
                    showTooltipIfNeeded()
                } else {
                    userService.fetchFbToken(object : ResultCallback<String>() {
                        override fun onError(errors: List<String>?) {
                            ToastUtils.showToast(activity, localiser.getString("global.message.error"))
                            activity?.finish()
                        }

                        override fun onSuccess(data: String) {
                            auth.signInWithCustomToken(data)
                                .addOnCompleteListener(object : com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult> {
                                    override fun onComplete(task: com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult>) {
                                        // Sign-in failure closes the screen rather than showing a
                                        // page without a matching Firebase session.
                                        if (task.isSuccessful) {
                                            refreshAll()
                                            showTooltipIfNeeded()
                                        } else {
                                            ToastUtils.showToast(activity, localiser.getString("global.message.error"))
                                            activity?.finish()
                                        }
                                    }
                                })
                        }
                    })
                }
            },
            {
                refreshAll()
                showTooltipIfNeeded()
            }
        )
    }

    /**
     * The header and description are bound at once from the cached organisation. The three loads
     * run in parallel and may finish in any order, each binding only its own section.
     */
    private fun refreshAll() {
        bindHeader()
        bindDescription()
        loadSessions()
        loadSpeakers()
        loadExhibitors()
    }

    /**
     * Skips entirely when there is no Agenda feature or the fragment is detached. The feature id
     * is force-unwrapped, so a feature without an id throws here.
     */
    private fun loadSessions() {
        sessionsFeature?.let {
            activity?.let { activity ->
                val repository = SessionsRepository(activity, it.id!!, level)
                repository.fetch(object : ResultCallback<Sessions>() {
                    override fun onError(errors: List<String>?) {
                        if (isReady()) {
                            ToastUtils.showToast(this@EventHomeFragment.activity, localiser.getString("global.message.error"))
                        }
                    }

                    override fun onSuccess(data: Sessions) {
                        // Rebinds only when the result differs from the cache, by the Sessions
                        // equality, or the cache is empty. An empty result on the first load still
                        // binds, so the no-upcoming placeholder shows; an unchanged list on a
                        // later load keeps the current adapter.
                        if (isReady() && (sessions != data || sessions.isEmpty())) {
                            sessions = data
                            bindSessions()
                        }
                    }
                })
            }
        }
    }

    private fun loadSpeakers() {
        // Copied into locals so both values can be smart-cast to non-null inside the check below.
        val speakersFeedDefinition = speakersFeature
        val activity = activity

        if (speakersFeedDefinition != null && activity != null) {
            val speakersFeed =
                SpeakersFeed(activity, speakersFeedDefinition.id!!, level)
            speakersFeed.fetch(object : ResultCallback<UserList>() {
                override fun onError(errors: List<String>?) {
                    if (isReady()) {
                        ToastUtils.showToast(this@EventHomeFragment.activity, localiser.getString("global.message.error"))
                    }
                }

                override fun onSuccess(data: UserList) {
                    // Same rule as sessions: an equal, non-empty speakers list leaves the carousel
                    // untouched.
                    if (isReady() && (speakers != data || speakers.isEmpty())) {
                        speakers = data
                        bindSpeakers()
                    }
                }
            })
        } else {
            ToastUtils.showToast(this@EventHomeFragment.activity, localiser.getString("global.message.error"))
        }
    }

    private fun bindSpeakers() {
        // Speakers are shown two per card.
        val items = mutableListOf<ModelPair>()
        items.add(ModelPair())

        for (speaker in speakers) {
            val modelPair = items.last()
            if (modelPair.first == null) {
                modelPair.first = speaker
            } else if (modelPair.second == null) {
                modelPair.second = speaker
            } else {
                val pair = ModelPair()
                pair.first = speaker
                items.add(pair)
            }
        }

        val elements = Source.fromList(items, 0)

        // Sets a fresh horizontal layout manager and builds a new adapter on every bind, replacing
        // the previous one.
        requireView().findViewById<RecyclerView>(ViewIds.speakers_list).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        Adapter.Builder(this)
            .addSource(elements)
            .addPresenter(
                ItemBinding<ModelPair>(
                    context!!,
                    R.layout.lannelix_speaker_list_card,
                    0,
                    { holder, _ ->
                        holder.itemView.layoutParams.width = cardWidth
                        // Setup runs once per view holder: fixed card width, styling and click
                        // listeners. The middle callback is empty, because taps are handled
                        // separately for each half.
                        themer.applyCardStyle(
                            holder.itemView.findViewById<RelativeLayout>(ViewIds.speaker_card),
                            listOf(
                                holder.itemView.findViewById<TextView>(ViewIds.first_speaker_designation),
                                holder.itemView.findViewById<TextView>(ViewIds.second_speaker_designation)
                            ),
                            listOf(
                                holder.itemView.findViewById<TextView>(ViewIds.first_speaker_name),
                                holder.itemView.findViewById<TextView>(ViewIds.second_speaker_name)
                            )
                        )
                        themer.applyCardColors(
                            themer.getAccentTextColor(),
                            listOf(
                                holder.itemView.findViewById<CardView>(ViewIds.first_speaker_card),
                                holder.itemView.findViewById<CardView>(ViewIds.second_speaker_card)
                            )
                        )
                        holder.itemView.findViewById<FrameLayout>(ViewIds.first_speaker_card)
                            .setOnClickListener(View.OnClickListener {
                                // The listener is made once per holder, but the pair it shows
                                // changes when the holder is reused. It therefore reads the pair
                                // that the bind callback stored under "element" rather than
                                // capturing one.
                                val modelPair = holder.get("element") as ModelPair
                                val speaker = modelPair.first
                                if (speaker != null) {
                                    showSpeakerSheet(speaker)
                                }
                            })
                        holder.itemView.findViewById<FrameLayout>(ViewIds.second_speaker_card)
                            .setOnClickListener(View.OnClickListener {
                                val modelPair = holder.get("element") as ModelPair
                                val speaker = modelPair.second
                                if (speaker != null) {
                                    showSpeakerSheet(speaker)
                                }
                            })
                    },
                    { _, _, _ ->
                    },
                    { view, holder, modelPair ->
                        holder.set("element", modelPair)
                        val firstSpeaker = modelPair.first
                        if (firstSpeaker != null) {
                            view.findViewById<CardView>(ViewIds.first_speaker_card).visibility = View.VISIBLE
                            avatarLoader.load(
                                view.findViewById<AvatarView>(ViewIds.first_speaker_avatar),
                                firstSpeaker.photoUrl,
                                firstSpeaker.firstName
                            )
                            view.findViewById<TextView>(ViewIds.first_speaker_name).text = firstSpeaker.fullName
                            view.findViewById<TextView>(ViewIds.first_speaker_designation).text = firstSpeaker.designationAndCompany
                        } else {
                            // INVISIBLE rather than GONE keeps the empty half's space, so a lone
                            // last speaker stays in the first slot at the same size.
                            view.findViewById<CardView>(ViewIds.first_speaker_card).visibility = View.INVISIBLE
                        }

                        val secondSpeaker = modelPair.second
                        if (secondSpeaker != null) {
                            view.findViewById<CardView>(ViewIds.second_speaker_card).visibility = View.VISIBLE
                            avatarLoader.load(
                                view.findViewById<AvatarView>(ViewIds.second_speaker_avatar),
                                secondSpeaker.photoUrl,
                                secondSpeaker.firstName
                            )
                            view.findViewById<TextView>(ViewIds.second_speaker_name).text = secondSpeaker.fullName
                            view.findViewById<TextView>(ViewIds.second_speaker_designation).text = secondSpeaker.designationAndCompany
                        } else {
                            view.findViewById<CardView>(ViewIds.second_speaker_card).visibility = View.INVISIBLE
                        }
                    }
                )
            )
            .into(requireView().findViewById<View>(ViewIds.speakers_list) as RecyclerView)

        // Toggles between the carousel and the no-speakers placeholder, based on the speakers list
        // and not on the padded pair list.
        if (speakers.isEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.speakers_list).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ViewIds.no_speakers_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(ViewIds.speakers_list).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(ViewIds.no_speakers_container).visibility = View.GONE
        }
    }

    /**
     * Opens the profile dialog with the level and the speaker serialised as a string, tagged with
     * the speaker id. Nothing happens when the fragment has no activity.
     */
    private fun showSpeakerSheet(speaker: User2) {
        activity?.supportFragmentManager?.let { fragmentManager ->
            val profileDialog = ProfileDialog()
            val args: Bundle = Bundle()
            putLevelInBundle(args, level)
            args.putString("user", speaker.toString())
            profileDialog.arguments = args
            profileDialog.prepareForShow()
            profileDialog.show(fragmentManager, speaker.id)
        }
    }

    /**
     * Same load pattern as sessions, for the Exhibitors feature: skipped without a feature or
     * activity, and rebinds only on changed or empty data.
     */
    private fun loadExhibitors() {
        exhibitorsFeature?.let {
            activity?.let { activity ->
                val service = ExhibitorFeature(activity, level, it.id!!)
                service.fetch(object : ResultCallback<ExhibitorPage>() {
                    override fun onSuccess(data: ExhibitorPage) {
                        if (isReady()) {
                            if (exhibitors != data || exhibitors.isEmpty()) {
                                exhibitors = data
                                bindExhibitors()
                            }
                        }
                    }

                    override fun onError(errors: List<String>?) {
                        if (isReady()) {
                            ToastUtils.showToast(this@EventHomeFragment.activity, localiser.getString("global.message.error"))
                        }
                    }
                })
            }
        }
    }

    /**
     * Unlike the other sections, an empty exhibitor list has no placeholder; the whole container
     * and its separator are hidden.
     */
    private fun bindExhibitors() {
        val elements = Source.fromList(exhibitors)
        requireView().findViewById<RecyclerView>(ViewIds.exhibitors_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        Adapter.Builder(this)
            .addSource(elements)
            .addPresenter(ItemBinding<Exhibitor>(
                context!!,
                R.layout.lannelix_event_home_exhibitors_card,
                0,
                { holder, _ ->
                    themer.applyCardStyle(holder.itemView.findViewById<CardView>(ViewIds.card), listOf(holder.itemView.findViewById<TextView>(ViewIds.exhibitor_name)), emptyList())
                },
                { _, _, element ->
                    val exhibitorFeatureIntent = Intent(context, ExhibitorModalActivity::class.java)
                    // The tapped exhibitor is passed as its serialised data together with the
                    // Exhibitors feature id, and the modal opens without toolbar, status bar or
                    // close control.
                    IntentExtrasBuilder(exhibitorFeatureIntent).putLevel(level).putString("exhibitor", element.data?.toString()).putString("feature_id", exhibitorsFeature?.id).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putBoolean("no_close", true).applyExtras()
                    startActivity(exhibitorFeatureIntent)
                },
                { view, _, exhibitor ->
                    view.findViewById<TextView>(ViewIds.exhibitor_name).text = exhibitor.companyName
                    // When that field is null the logo shows the loading placeholder drawable
                    // instead.
                    if (exhibitor.companyPhone == null) {
                        Picasso.get().load(R.drawable.image_loading_placeholder).into(view.findViewById<ImageView>(ViewIds.exhibitor_logo))
                    } else {
                        val image = exhibitor.companyPhone
                        Picasso.get().load(image).into(view.findViewById<ImageView>(ViewIds.exhibitor_logo))
                    }
                }
            ))
            .into(requireView().findViewById<View>(ViewIds.exhibitors_list) as RecyclerView)
        if (exhibitors.isEmpty()) {
            requireView().findViewById<View>(ViewIds.exhibitors_separator).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ViewIds.exhibitors_container).visibility = View.GONE
        } else {
            requireView().findViewById<View>(ViewIds.exhibitors_separator).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(ViewIds.exhibitors_container).visibility = View.VISIBLE
        }
    }

    /**
     * Only the upcoming subset of the cached sessions is shown. The method is called both by
     * loadSessions and by the live listener, and each call rebuilds the adapter.
     */
    private fun bindSessions() {
        val upcomingSessions = sessions.upcoming
        val elements = Source.fromList(upcomingSessions, 0)
        requireView().findViewById<RecyclerView>(ViewIds.upcoming_sessions_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        Adapter.Builder(this).addSource(elements).addPresenter(ItemBinding<Session>(context!!, R.layout.lannelix_session_list_card, 0, { holder, _ ->
            themer.applyHighlightStyle(holder.itemView.findViewById<CardView>(ViewIds.card), listOf(holder.itemView.findViewById<TextView>(ViewIds.date), holder.itemView.findViewById<TextView>(ViewIds.session_speakers)), listOf(holder.itemView.findViewById<TextView>(ViewIds.title)))
            // The live badge is styled once per holder; each bind only toggles its visibility.
            holder.itemView.findViewById<TextView>(ViewIds.live_badge).setBackgroundColor(themer.getRedColor())
            holder.itemView.findViewById<TextView>(ViewIds.live_badge).setTextColor(themer.getWhiteColor())
            holder.itemView.findViewById<TextView>(ViewIds.live_badge).text = localiser.getString("session.labels.live_now")
        }, { _, _, element ->
            run {
                // A tap while logged out goes to the lounge or registration path instead of
                // opening the session.
                if (AuthGuard.isLoggedIn(activity, level)) {
                    // Sessions with no data count as not isStreamSourceSix and open the regular
                    // session modal; the others open the breakout modal.
                    val isSix = element.data?.isStreamSourceSix ?: false
                    val activityClass = if (isSix) LannelixBreakoutSessionModalActivity::class.java else LannelixSessionModalActivity::class.java
                    val sessionIntent = Intent(context, activityClass)
                    IntentExtrasBuilder(sessionIntent).putLevel(level).putString("item_id", element.data?.identity).putString("feature_id", sessionsFeature?.id).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putBoolean("no_close", true).applyExtras()
                    activity?.startActivity(sessionIntent)
                } else {
                    startLoungeOrRegistration()
                }
            }
        }, { view, _, session ->
            run {
                // Only stream_status 1, set by the live listener, shows the badge. Any other value
                // hides it but keeps its space.
                view.findViewById<TextView>(ViewIds.live_badge).visibility = if (session.streamStatus == 1) View.VISIBLE else View.INVISIBLE
                view.findViewById<TextView>(ViewIds.date).text = "${DateUtils.formatMonthDay(session.duration)}, ${DateUtils.formatAmPmDateTime(session.duration)} - ${DateUtils.formatAmPmDateTime(session.startTime)}"
                view.findViewById<TextView>(ViewIds.title).text = session.title
                view.findViewById<TextView>(ViewIds.session_speakers).text = session.speakers.joinNames(true)
            }
        })).into(requireView().findViewById<View>(ViewIds.upcoming_sessions_list) as RecyclerView)
        if (upcomingSessions.isEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.upcoming_sessions_list).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ViewIds.no_upcoming_sessions_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(ViewIds.upcoming_sessions_list).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(ViewIds.no_upcoming_sessions_container).visibility = View.GONE
        }
    }

    /**
     * Loads the header and logo images and the title. The start date is written only when present;
     * otherwise the layout's existing text stays.
     */
    private fun bindHeader() {
        Picasso.get().load(organisation.storeConfig.imageUrl).into(requireView().findViewById<ImageView>(ViewIds.header_image))
        Picasso.get().load(organisation.theme.imageUrl).into(requireView().findViewById<ImageView>(ViewIds.logo_image))
        requireView().findViewById<TextView>(ViewIds.title).text = organisation.name
        val start = organisation.storeConfig.startDate
        if (start != null) {
            requireView().findViewById<TextView>(ViewIds.date).text = "${DateUtils.formatShortDateYear(start)} ${DateUtils.formatAmPmDateTime(start)}"
        }
        // Logged in, the button reads as the lounge with a leading icon; logged out, it reads as
        // register with no icon.
        AuthGuard.ifLoggedInElse(context, level, {
            requireView().findViewById<Button>(ViewIds.register_button).text = "  ${localiser.getString("home.labels.lounge")}"
            val bitmap = UiUtils.getTintedBitmap(activity, R.drawable.lounge, themer.getPrimaryTextColor())
            val d = BitmapDrawable(resources, bitmap)
            // setCompoundDrawables uses the drawable's own bounds, so they must be set or the icon
            // would not show. 24 dp is 72 px on a density-3 screen.
            d.setBounds(0, 0, UiUtils.dpToPx(activity, 24), UiUtils.dpToPx(activity, 24))
            requireView().findViewById<Button>(ViewIds.register_button).setCompoundDrawables(d, null, null, null)
        }, {
            requireView().findViewById<Button>(ViewIds.register_button).text = localiser.getString("home.labels.register")
            requireView().findViewById<Button>(ViewIds.register_button).setCompoundDrawables(
                null, null, null, null
            )
        })
        // The button is disabled whenever the event has no ticket types, whatever its label.
        requireView().findViewById<Button>(ViewIds.register_button).isEnabled = organisation.ticketTypes.isNotEmpty()
    }

    /**
     * Returns silently when detached. The stored user is looked up on the default level, while the
     * lounge or registration choice uses this event's level.
     */
    private fun startLoungeOrRegistration() {
        val activity = this.activity ?: return

        val currentUser = UserService(activity, AppConfig.instance.defaultLevel).currentUser()
        if (currentUser == null) {
            // With no stored user, the event intent is not started here. It is stored in
            // Plato.pendingIntent with forward_to "Register", the value that showTooltipIfNeeded
            // acts on, and a LevelEvent for the default level is posted on the EventBus.
            val eventHomeIntent = Intent(context, EventHomeModalActivity::class.java)
            IntentExtrasBuilder(eventHomeIntent)
                .putLevel(level)
                .putBoolean("hide_toolbar", true)
                .putBoolean("hide_status_bar", true)
                .putString("forward_to", "Register")
                .applyExtras()
            Plato.pendingIntent = eventHomeIntent
            EventBus.getDefault().post(LevelEvent(AppConfig.instance.defaultLevel))
        } else {
            // A stored user who is logged in for this level goes to the lounge; otherwise the
            // registration form opens.
            AuthGuard.ifLoggedInElse(activity, level, {
                val loungeIntent = Intent(context, LoungeModalActivity::class.java)
                IntentExtrasBuilder(loungeIntent)
                    .putLevel(level)
                    .putString("title", localiser.getString("home.labels.lounge"))
                    .applyExtras()
                activity.startActivity(loungeIntent)
            }, {
                val registrationIntent = Intent(context, EventRegistrationFormModalActivity::class.java)
                IntentExtrasBuilder(registrationIntent)
                    .putLevel(level)
                    .putBoolean("hide_toolbar", true)
                    .putBoolean("hide_status_bar", true)
                    .putString("title", localiser.getString("home.labels.register"))
                    .applyExtras()
                activity.startActivity(registrationIntent)
            })
        }
    }

    /**
     * Binds the description and installs a tap toggle between five lines and no limit.
     */
    private fun bindDescription() {
        requireView().findViewById<TextView>(ViewIds.event_description).text = organisation.storeConfig.description

        requireView().findViewById<TextView>(ViewIds.event_description).setOnClickListener {
            // The flag starts false, so the first tap sets the limit to Int.MAX_VALUE and the next
            // one returns to five lines. Rebinding keeps the flag but not the current maxLines.
            if (descriptionExpanded) {
                requireView().findViewById<TextView>(ViewIds.event_description).maxLines = 5
            } else {
                requireView().findViewById<TextView>(ViewIds.event_description).maxLines =
                    Int.MAX_VALUE
            }

            descriptionExpanded = !descriptionExpanded
        }
    }

    /**
     * Created in onCreate and used once, in onLayoutReady, to fetch the organisation.
     */
    private lateinit var organisationsService: OrganisationRepository
    private var sessionsFeature: Feature? = null
    private var speakersFeature: Feature? = null
    private var exhibitorsFeature: Feature? = null
    /**
     * Set once in onCreate from the screen width; read only by the speaker cards.
     */
    private var cardWidth: Int = 0
    private var descriptionExpanded: Boolean = false
    /**
     * These caches start empty and are replaced by their loaders. The live listener edits the
     * sessions cache in place through addOrReplace.
     */
    private var sessions: Sessions = Sessions()
    private var speakers: UserList = UserList()
    private var exhibitors: ExhibitorPage = ExhibitorPage()
    /**
     * One loader serves both avatar slots of every speaker card.
     */
    private val avatarLoader: AvatarLoader = AvatarLoader()
}
