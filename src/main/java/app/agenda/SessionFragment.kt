/*
 * Shows one agenda session as a live screen: it loads the session, signs in to Firebase, picks a
 * player view for the stream type and builds six tabbed sections. Control runs onLayoutReady →
 * loadData → loadSessionData → authenticateOnLoad → ensureFirebaseSignIn → startBroadcaster →
 * onScreenResumed, which opens an ActionCable SessionChannel subscription and attaches Firebase
 * listeners for broadcast start and stop, live users, server clock offset and attendance prompts.
 * Socket messages and Firebase events become updates to LiveData and a PollList shared with the
 * sections, floating reaction animations, and mute or raise-hand calls on the live stream
 * presenter. Main-looper handlers auto-hide the controls, tick the elapsed-time label and dismiss
 * attendance dialogs.
 */
package app.agenda

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.MutableLiveData

import app.agenda.sessiondetail.AgendaWebView
import app.agenda.sessiondetail.AttendeeListPresenter
import app.agenda.sessiondetail.SessionChatController
import app.agenda.sessiondetail.SessionDetailView
import app.agenda.sessiondetail.SessionPollsPresenter
import app.agenda.sessiondetail.SessionQandaView
import com.github.florent37.viewanimator.ViewAnimator as ViewAnimatorHolder
import app.config.AppConfig
import app.config.PreferenceStore
import de.greenrobot.event.EventBus
import app.feature.Analytics
import app.feature.PollFeature
import app.feature.PostFeature
import app.feature.QuestionRepository
import app.feature.RatingRepository
import app.feature.ResultCallback
import app.feature.RsvpRepository
import app.feature.SessionUpVoteEndpoints
import app.feature.SessionsService
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app
import com.google.firebase.FirebaseApp
import com.google.firebase.database.ktx.database
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.polls.PollFragment
import app.polls.PollListener
import profile.dialog.ProfileDialog as UserProfileDialog
import app.sessions.FeatureFlags
import app.storage.LocalStorage
import app.time.DateTime
import app.ui.base.RetryLoadingFragment
import app.util.AuthGuard
import app.util.SafeRunner
import app.util.ToastUtils
import app.util.UiUtils
import app.util.putLevel

import com.addisonelliott.segmentedbutton.SegmentedButton
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.ActionCableException
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import com.hosopy.actioncable.Subscription

import io.aida.plato.activities.navigation.ModalActivity
import app.feature.player.IframeSessionView
import app.feature.player.LoadingModalView
import app.feature.player.PlayerViewContract
import app.feature.player.StreamSessionPresenter as SessionLiveStreamAgora
import app.feature.player.SpeakerPlayerView
import app.feature.player.VideoPlayerView
import io.aida.plato.models.HandRaise
import io.aida.plato.models.Session2 as LiveSession
import io.aida.plato.models.LiveUserList
import io.aida.plato.models.Network
import io.aida.plato.models.Poll
import io.aida.plato.models.PollList
import io.aida.plato.models.Post
import io.aida.plato.models.PostList
import io.aida.plato.models.Question
import io.aida.plato.models.QuestionList
import io.aida.plato.models.Session
import io.aida.plato.models.Notification3 as SessionAttendance
import io.aida.plato.models.User2 as User
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import io.sentry.SentryLevel

import java.net.URI

/**
 * Hosts the session screen on top of RetryLoadingFragment's loading and retry overlays. As a
 * PollListener it can open a poll in its own PollFragment. The session, section and per-session
 * Firebase fields stay unset until loading and sign-in finish, so code that can run earlier checks
 * isInitialized first.
 */
class SessionFragment : RetryLoadingFragment(), PollListener {

    // instance data
    private lateinit var organisation: Network
    /**
     * Set only when the fetch in loadSessionData succeeds; cleanUp and onScreenResumed use its
     * isInitialized flag as the sign that a session is loaded.
     */
    private lateinit var session: Session
    private lateinit var sessionRatingService: RatingRepository
    private lateinit var sessionsService: SessionsService
    private lateinit var sessionRsvpService: RsvpRepository
    private lateinit var pollsService: PollFeature
    private lateinit var postsService: PostFeature
    private lateinit var sessionQuestionsService: QuestionRepository
    private lateinit var sessionQuestionsUpVotesService: SessionUpVoteEndpoints
    private lateinit var posthogService: Analytics
    /**
     * Feature configuration that switches the chat, Q&A, polls and people tabs on or off, and
     * gates the matching socket message kinds in handleChannelMessage.
     */
    private lateinit var agendaConfig: FeatureFlags
    /**
     * Tinted viewers icon made in onCreate and placed next to the viewer count in applyTheme, so
     * onCreate must run before applyTheme.
     */
    private lateinit var viewers: Bitmap

    // Active broadcast view
    private var broadcaster: PlayerViewContract? = null

    // timed handlers
    private var timerHandler: Handler? = null
    /**
     * Posts the delayed dismissal of an attendance dialog; each new dialog replaces this handler
     * with a fresh one.
     */
    private var popupHandler: Handler? = null

    // Firebase
    private lateinit var app: FirebaseApp
    private lateinit var auth: FirebaseAuth
    private lateinit var database: FirebaseDatabase
    private lateinit var orgRef: DatabaseReference
    private lateinit var liveSessionsRef: DatabaseReference
    private lateinit var timeOffsetRef: DatabaseReference
    private lateinit var sessionLiveUsersRef: DatabaseReference
    private lateinit var sessionAttendanceRef: DatabaseReference
    /**
     * The listener instances are kept so unsubscribeListeners can detach exactly the ones that
     * were attached.
     */
    private var liveSessionsListener: ChildEventListener? = null
    private var liveUsersListener: ValueEventListener? = null
    private var liveUsersChildListener: ChildEventListener? = null
    private var attendanceListener: ChildEventListener? = null
    /**
     * Server clock offset in milliseconds, read from the Firebase .info/serverTimeOffset node;
     * while it is null, updateElapsedTime leaves the label untouched.
     */
    private var serverTimeOffset: Long? = null
    /**
     * Start of the current broadcast, set when this session appears under live_sessions and
     * cleared when it leaves; the elapsed timer stops rescheduling itself once this is null.
     */
    private var sessionStartTime: org.threeten.bp.ZonedDateTime? = null

    // Liveness data
    private var reactionCount = 0
    /**
     * Hides the reactions bar three seconds after it was last shown.
     */
    private var reactionHandler: Handler? = null
    /**
     * Drives the five-second hide of the controls bar scheduled by scheduleReactionBarHide.
     */
    private var pollsHandler: Handler? = null

    // Now time
    private var now = DateTime.now()

    // UI Sections
    private var uiHandler = Handler(Looper.getMainLooper())
    private lateinit var reactionsIcon: Bitmap
    private lateinit var closeIcon: Bitmap

    // Actioncable data
    private lateinit var uri: URI
    /**
     * Socket consumer, rebuilt by connectConsumer on every resume; null until then, or when
     * createConsumer returns null.
     */
    private var consumer: Consumer? = null
    /**
     * Shared options object; connectConsumer turns reconnection on before each consumer is
     * created.
     */
    private val consumerOptions: Consumer.Options = Consumer.Options()
    /**
     * Subscription to SessionChannel for the loaded session, removed from the consumer again in
     * disconnectChannel.
     */
    private var channelSubscription: Subscription? = null

    // Live data shared with the sections
    private var liveUsers: LiveUserList = LiveUserList()
    /**
     * Current live users with their raise-hand state, fed by the Firebase live-user listeners and
     * handed to the people section and the live stream presenter.
     */
    private var reactionsLiveData: MutableLiveData<List<HandRaise>> = MutableLiveData()
    /**
     * Chat posts, newest first; handleChannelMessage publishes a fresh PostList copy for each
     * incoming post, so observers always receive a new object.
     */
    private var chatLiveData: MutableLiveData<List<Post>> = MutableLiveData()
    /**
     * Questions shown in the Q&A section, replaced by an updated copy each time a socket question
     * arrives.
     */
    private var qandaLiveData: MutableLiveData<List<Question>> = MutableLiveData()
    /**
     * Poll list shared by reference with the polls section; handleChannelMessage upserts into it
     * in place and then tells the section which row changed.
     */
    private var pollsStore: PollList = PollList()

    // UI Sections
    private lateinit var sessionSectionInfo: SessionDetailView
    private lateinit var sessionSectionChat: SessionChatController
    private lateinit var sessionSectionQandA: SessionQandaView
    private lateinit var sessionSectionPolls: SessionPollsPresenter
    private lateinit var sessionSectionPeople: AttendeeListPresenter
    private lateinit var sessionSectionTranslation: AgendaWebView

    // Lifecycle overrides
    override fun contentLayoutId(): Int = R.layout.lannelix_session

    /**
     * Sets up everything that does not need the session: services, tinted icons, Firebase handles,
     * the keep-screen-on flag and the socket URI. The session itself is fetched later, from
     * onLayoutReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // get organisation information
        organisation = level.openCache(requireActivity()).getOrganisation()

        // Get feature specific information
        val feature = organisation.getFeatureById(getFeatureId())
        // Services are built only when the organisation has this feature, and its config becomes
        // agendaConfig.
        if (feature != null) {
            // session config
            agendaConfig = FeatureFlags(feature.getConfig())

            // initialize service store
            sessionsService = SessionsService(requireActivity(), getFeatureId(), level)
            sessionRsvpService = RsvpRepository(requireActivity(), getFeatureId(), level)
            LocalStorage(activity)
            sessionRatingService = RatingRepository(requireActivity(), getFeatureId(), level)
            postsService = PostFeature(requireActivity(), getFeatureId(), level)
            pollsService = PollFeature(requireActivity(), getFeatureId(), level)
            posthogService = Analytics(requireActivity(), level)

            UiUtils.setIconColor(
                    activity,
                    R.drawable.location_black_filled,
                    themer.textOnCardColor
            )

            UiUtils.setIconColor(
                    activity,
                    R.drawable.faqs_more,
                    themer.textOnCardColor
            )
        } else {
            // Without the feature the host activity is finished; the rest of onCreate still runs.
            activity?.finish()
        }

        UiUtils.setIconColor(
                activity,
                R.drawable.enlarge,
                themer.whiteColor()
        )

        UiUtils.setIconColor(
                activity,
                R.drawable.compress,
                themer.whiteColor()
        )

        // Of the setIconColor calls in onCreate, only this one keeps its returned bitmap, later
        // shown as the viewer count icon.
        viewers = UiUtils.setIconColor(
                activity,
                R.drawable.view,
                themer.whiteColor()
        )

        // Initialize firebase
        app = Firebase.app("lannelix-fb")

        // Auth and database both come from the named Firebase app rather than the default one, so
        // the sign-in in ensureFirebaseSignIn and the database listeners share one app instance.
        auth = FirebaseAuth.getInstance(app)
        database = Firebase.database(
                app,
                "https://sample-rtdb.example/"
        )

        // All live data sits under the organisation node: live_sessions here, plus the per-session
        // live-user and attendance nodes derived in startBroadcaster.
        orgRef = database.getReference("orgs/${level.organisationId}")
        liveSessionsRef = orgRef.child("live_sessions")

        // Server clock offset
        timeOffsetRef = database.getReference("/.info/serverTimeOffset")

        // Keep screen alive
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Initialise socket Uri; the token is the part after the last ':' up to the first '"'
        val attendeeToken = PreferenceStore.getAttendeeToken(
                requireActivity(),
                level
        )!!

        // Example: a stored value of user:abc123"x splits on ':' to abc123"x, then on the quote to
        // abc123. A null stored token throws at the !! above.
        val token = attendeeToken
                .split(":").last().split('"').first()

        // The socket URL carries the current user id and the token as query parameters; with no
        // current user, the uid part becomes the text null.
        uri = URI("${AppConfig.cableUrl}?uid=${userService.currentUser()?.getId()}&token=$token")

        // Setup actionbar
        val activity = activity
        // Inside a ModalActivity the activity's toolbar and close button are hidden, and the
        // layout's own session_close_button finishes the activity instead.
        if (activity is ModalActivity) {
            activity.showCloseNoToolbar()
            activity.hideCloseButton()
        }
    }

    /**
     * Wires the close button, the video tap that reveals the controls, the six tab buttons, the
     * four reaction buttons and the button that only opens the reactions bar.
     */
    override fun bindViews() {
        requireView().findViewById<ImageView>(R.id.session_close_button).setOnClickListener { activity?.finish() }
        requireView().findViewById<ConstraintLayout>(R.id.session_video_container).setOnClickListener { showControls() }
        requireView().findViewById<SegmentedButton>(R.id.session_info_button).setOnClickListener(::onSessionInfoClicked)
        requireView().findViewById<SegmentedButton>(R.id.session_chat_button).setOnClickListener(::onChatClicked)
        requireView().findViewById<SegmentedButton>(R.id.session_qanda_button).setOnClickListener(::onQandAClicked)
        requireView().findViewById<SegmentedButton>(R.id.session_polls_button).setOnClickListener(::onPollsClicked)
        requireView().findViewById<SegmentedButton>(R.id.session_people_button).setOnClickListener(::onPeopleClicked)
        requireView().findViewById<SegmentedButton>(R.id.session_translate_button).setOnClickListener(::onTranslationClicked)
        requireView().findViewById<ImageView>(R.id.reaction_clap).setOnClickListener(::onClapClicked)
        requireView().findViewById<ImageView>(R.id.reaction_laugh).setOnClickListener(::onLaughClicked)
        requireView().findViewById<ImageView>(R.id.reaction_love).setOnClickListener(::onLoveClicked)
        requireView().findViewById<ImageView>(R.id.reaction_thumbs_up).setOnClickListener(::onThumbsUpClicked)
        requireView().findViewById<ImageView>(R.id.session_reactions_button).setOnClickListener(::onReactionsClicked)
    }

    /**
     * Runs only when a session was loaded, because the player, socket, listeners and timers are
     * created after that.
     */
    override fun cleanUp() {
        // Release resources
        if (::session.isInitialized) {
            // Tears down in order: the player, the socket subscription and consumer, the Firebase
            // listeners, pending control hides, the elapsed timer and finally the translation
            // view.
            broadcaster?.release()
            stopBroadcaster()
            disconnectChannel()
            unsubscribeListeners()
            // Drops every pending hide of the overlay controls queued by showControls.
            uiHandler.removeCallbacksAndMessages(null)
            cancelElapsedTimer()
            // The translation section exists only once createSections has run, which happens after
            // sign-in and can lag the session load.
            if (::sessionSectionTranslation.isInitialized) {
                sessionSectionTranslation.clear()
            }
        }
    }

    /**
     * Runs on every resume and is also called directly by ensureFirebaseSignIn once the player
     * exists; it refreshes now, reconnects the socket and reattaches the Firebase listeners.
     */
    override fun onScreenResumed() {
        // set now
        now = DateTime.now()

        // Before a session loads there is nothing to connect; the call after sign-in covers that
        // case.
        if (::session.isInitialized) {
            // Notify broadcaster of activity
            broadcaster?.show()

            // Connect socket
            connectConsumer()

            // Connect firebase
            observeFirebase()

            // Activate controls
            showControls()

            if (::sessionSectionTranslation.isInitialized) {
                sessionSectionTranslation.show()
            }
        }
    }

    /**
     * Section views are built in createSections after the session loads, so nothing is needed
     * here.
     */
    override fun initViews() {}

    // Style helpers
    override fun applyTheme() {
        // Styles the static chrome and creates reactionsIcon and closeIcon, which exist only after
        // this runs.
        super.applyTheme()

        themer.applyBackground(
                requireView().findViewById(R.id.lannelix_session_main)
        )

        themer.applyCardStyle(
                requireView().findViewById(R.id.session_details_container),
                emptyList(),
                emptyList()
        )

        themer.applyPanelStyle(
                requireView().findViewById(R.id.session_camera_preview_container),
                emptyList(),
                emptyList()
        )

        themer.applyPanelStyle(
                requireView().findViewById(R.id.session_tab_switcher),
                emptyList(),
                emptyList()
        )

        themer.applyToolbarStyle(
                requireView().findViewById(R.id.lannelix_session_top_bar),
                listOf(requireView().findViewById<TextView>(R.id.session_elapsed_time)),
                emptyList()
        )

        requireView().findViewById<TextView>(R.id.session_live_label).setTextColor(themer.whiteColor())
        requireView().findViewById<TextView>(R.id.session_not_broadcasting_text).setTextColor(themer.whiteColor())
        requireView().findViewById<TextView>(R.id.session_connecting_text).setTextColor(themer.whiteColor())

        requireView().findViewById<TextView>(R.id.session_viewers_count).setTextColor(
                UiUtils.withAlpha(
                        themer.whiteColor(),
                        0.7F
                )
        )

        requireView().findViewById<ImageView>(R.id.session_viewers_icon).setImageBitmap(viewers)

        // The controls bar uses one fixed dark colour for two of its three colour slots, while the
        // reactions bar uses white for all three.
        themer.applyButtonColors(
                listOf(requireView().findViewById<LinearLayout>(R.id.session_controls_bar)),
                themer.parseColor("#24243a"),
                themer.whiteColor(),
                themer.parseColor("#24243a")
        )

        themer.applyButtonColors(
                listOf(requireView().findViewById<LinearLayout>(R.id.session_reactions_bar)),
                themer.whiteColor(),
                themer.whiteColor(),
                themer.whiteColor()
        )

        reactionsIcon = UiUtils.setIconColor(
                activity,
                R.drawable.happy_selected,
                themer.whiteColor()
        )

        closeIcon = UiUtils.setIconColor(
                activity,
                R.drawable.modal_close,
                themer.textOnPrimaryColor
        )

        requireView().findViewById<ImageView>(R.id.session_reactions_button).setImageBitmap(reactionsIcon)
        requireView().findViewById<ImageView>(R.id.session_close_button).setImageBitmap(closeIcon)

        // A one-dp border and one-dp dividers in the primary colour separate the tab buttons.
        requireView().findViewById<SegmentedButtonGroup>(R.id.session_tab_group).setBorder(
                UiUtils.dpToPx(requireActivity(), 1),
                themer.primaryColor(),
                0,
                0
        )

        requireView().findViewById<SegmentedButtonGroup>(R.id.session_tab_group).setDivider(
                themer.primaryColor(),
                UiUtils.dpToPx(requireActivity(), 1),
                0,
                0
        )

        styleTabButton(
                requireView().findViewById(R.id.session_info_button),
        )

        styleTabButton(
                requireView().findViewById(R.id.session_chat_button),
        )

        styleTabButton(
                requireView().findViewById(R.id.session_qanda_button),
        )

        styleTabButton(
                requireView().findViewById(R.id.session_polls_button)
        )

        styleTabButton(
                requireView().findViewById(R.id.session_people_button)
        )

        styleTabButton(
                requireView().findViewById(R.id.session_translate_button)
        )

        requireView().findViewById<SegmentedButton>(R.id.session_info_button).setDrawable(
                resources.getDrawable(R.drawable.lannelix_info, null)
        )
        requireView().findViewById<SegmentedButton>(R.id.session_chat_button).setDrawable(
                resources.getDrawable(R.drawable.lannelix_chat, null)
        )
        requireView().findViewById<SegmentedButton>(R.id.session_qanda_button).setDrawable(
                resources.getDrawable(R.drawable.question, null)
        )
        requireView().findViewById<SegmentedButton>(R.id.session_polls_button).setDrawable(
                resources.getDrawable(R.drawable.lannelix_polls, null)
        )
        requireView().findViewById<SegmentedButton>(R.id.session_people_button).setDrawable(
                resources.getDrawable(R.drawable.person, null)
        )
        requireView().findViewById<SegmentedButton>(R.id.session_translate_button).setDrawable(
                resources.getDrawable(R.drawable.translate, null)
        )

        // Overlay texts come from localiser keys rather than string resources.
        requireView().findViewById<TextView>(R.id.session_not_broadcasting_text).text =
                localiser.translate("session.message.not_broadcasting")

        requireView().findViewById<TextView>(R.id.session_connecting_text).text =
                localiser.translate("session.message.connecting")

        requireView().findViewById<TextView>(R.id.session_live_label).text =
                localiser.translate("session.labels.live_now")
    }

    // Transitions and UI renders
    private fun styleTabButton(sb: SegmentedButton) {
        // Unselected tabs use the tab colours, while the selected tab gets the primary background
        // and the selected-tab text colour; the text and icon tint always match.
        sb.setBackgroundColor(themer.tabBackgroundColor())
        sb.setTextColor(themer.tabTextColor())
        sb.setDrawableTint(themer.tabTextColor())

        sb.setSelectedBackgroundColor(themer.primaryColor())
        sb.setSelectedTextColor(themer.selectedTabTextColor())
        sb.setSelectedDrawableTint(themer.selectedTabTextColor())
    }

    /**
     * Called once the session is parsed: each disabled feature hides its tab, and the translation
     * tab depends on the session itself rather than on agendaConfig.
     */
    fun configureTabs() {
        if (!agendaConfig.isChatEnabled()) {
            requireView().findViewById<SegmentedButton>(R.id.session_chat_button).visibility = View.GONE
        }
        if (!agendaConfig.isQandaEnabled()) {
            requireView().findViewById<SegmentedButton>(R.id.session_qanda_button).visibility = View.GONE
        }
        if (!agendaConfig.isPollsEnabled()) {
            requireView().findViewById<SegmentedButton>(R.id.session_polls_button).visibility = View.GONE
        }
        if (!agendaConfig.isPeopleEnabled()) {
            requireView().findViewById<SegmentedButton>(R.id.session_people_button).visibility = View.GONE
        }

        // Translations
        if (!session.isTranslationEnabled()) {
            requireView().findViewById<SegmentedButton>(R.id.session_translate_button).visibility = View.GONE
        }

        // Hide the tab switcher if no tab is available
        if (
            !agendaConfig.isChatEnabled() &&
            !agendaConfig.isQandaEnabled() &&
            !agendaConfig.isPollsEnabled() &&
            !agendaConfig.isPeopleEnabled() &&
            !session.isTranslationEnabled()
        ) {
            // With every optional tab hidden, the whole switcher goes, leaving only the info
            // section, which createSections shows by default.
            requireView().findViewById<LinearLayout>(R.id.session_tab_switcher).visibility = View.GONE
        }
    }

    // Callbacks
    private fun onSessionInfoClicked(v: View?) {
        // Every tab tap goes through setSection, which hides the other five sections and starts
        // the chosen one again.
        setSection("SessionInfo")
    }

    private fun onChatClicked(v: View?) {
        setSection("SessionChat")
    }

    private fun onQandAClicked(v: View?) {
        setSection("SessionQandA")
    }

    private fun onPollsClicked(v: View?) {
        setSection("SessionPolls")
    }

    private fun onPeopleClicked(v: View?) {
        setSection("SessionPeople")
    }

    private fun onTranslationClicked(v: View?) {
        setSection("SessionTranslation")
    }

    private fun onClapClicked(v: View?) {
        // The four reaction buttons share onReactionsClickedCommon and differ only in the kind
        // string, which is sent to the server and picks the icon.
        onReactionsClickedCommon("clap")
    }

    private fun onLaughClicked(v: View?) {
        onReactionsClickedCommon("laugh")
    }

    private fun onLoveClicked(v: View?) {
        onReactionsClickedCommon("love")
    }

    private fun onThumbsUpClicked(v: View?) {
        onReactionsClickedCommon("thumbs-up")
    }

    private fun onReactionsClicked(v: View?) {
        // This button only opens the bar and sends nothing.
        showReactionBar()
    }

    /**
     * Keeps the bar open for three more seconds, animates the reaction locally at once, then
     * reports it to the server.
     */
    private fun onReactionsClickedCommon(kind: String) {
        showReactionBar()
        showReaction(kind)
        sessionsService.react(
                session.getIdentity(),
                kind,
                object : ResultCallback<Void>() {
                    // The call's outcome is ignored; the local animation has already run, and the
                    // socket echo of this reaction is dropped for its sender in
                    // handleChannelMessage.
                    override fun onSuccess(data: Void?) {}
                    override fun onError(errors: List<String>?) {}
                }
        )
    }

    // Controller methods
    fun showUserDetails(user: User) {
        // Show information modal
        activity?.supportFragmentManager?.let { supportFragmentManager ->
            val profileDialogFragment = UserProfileDialog()
            // The dialog gets the level and the user's toString form, and uses the user id as its
            // fragment tag.
            val arguments = Bundle()
            putLevel(arguments, level)
            arguments.putString("user", user.toString())
            profileDialogFragment.setArguments(arguments)
            profileDialogFragment.prepare()
            profileDialogFragment.show(supportFragmentManager, user.getId())
        }
    }

    /**
     * Opens a poll in its own PollFragment; it runs as a PollListener callback and also for each
     * new poll that arrives on the socket.
     */
    override fun onPollChanged(item: Poll) {
        activity?.supportFragmentManager?.let { supportFragmentManager ->
            // Create Poll fragment
            val pollFragment = PollFragment()
            val arguments = Bundle()
            putLevel(arguments, level)
            arguments.putString("feature_id", getFeatureId())
            arguments.putString("item", item.toString())
            pollFragment.setArguments(arguments)
            // Show poll fragment
            pollFragment.prepare()
            // The poll identity becomes the fragment tag.
            pollFragment.show(supportFragmentManager, item.getIdentity())
        }
    }

    /**
     * Returns the current socket consumer; null before the first resume, or when ActionCable did
     * not create one.
     */
    fun currentConsumer(): Consumer? {
        return consumer
    }

    // Private methods
    private fun loadSessionData() {
        // Fetches the session by item id. Both callbacks touch the view only if it is still
        // active, since the answer can arrive after the screen has closed.
        sessionsService.fetchItem(
            getItemId(),
            object : ResultCallback<String>() {
                override fun onSuccess(data: String) {
                    if (isViewActive()) {
                        // hide loading overlay
                        loadingOverlay.visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.lannelix_session_top_bar).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.session_content_container).visibility = View.VISIBLE

                        // The session must be set before configureTabs and the sign-in, because
                        // both read it.
                        session = Session(JsonHelper.parseObject(data))

                        configureTabs()

                        // authenticate firebase
                        authenticateOnLoad()
                    }
                }

                // On failure the loading overlay gives way to the retry overlay, and the load is
                // marked finished.
                override fun onError(errors: List<String>?) {
                    if (isViewActive()) {
                        ToastUtils.showToast(activity, localiser.translate("session.message.error"))
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                        onLoadFinished()
                    }
                }
            }
        )
    }

    /**
     * systemUiVisibility is deprecated on newer Android versions, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun applyOrientationLayout() {
        // Rebuilds the constraints of the video and details containers for the current
        // orientation; the numeric sides are ConstraintSet constants: 3 top, 4 bottom, 6 start, 7
        // end.
        if (requireActivity().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            posthogService.trackEvent(getSessionId(), "orientation-change-landscape")

            // Remove header view
            requireView().findViewById<RelativeLayout>(R.id.lannelix_session_top_bar).visibility = View.GONE

            // Hide status bar
            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

            // Hide toolbar
            val actionBar = requireActivity().actionBar
            actionBar?.hide()

            // set layout: video fills the content area
            val set = ConstraintSet()
            // In landscape the video container is pinned to all four sides of the content
            // container, so it fills it.
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id, 6, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 6)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id, 7, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 7)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id, 3, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 3)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id, 4, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 4)
            // The details container stays attached below the video's bottom edge and to the
            // content container's sides and bottom.
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 3, requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id, 4)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 6, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 6)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 7, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 7)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 4, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 4)
            set.applyTo(requireView().findViewById(R.id.session_content_container))

        } else {
            // Portrait brings back the status bar, the action bar and the top bar.
            posthogService.trackEvent(getSessionId(), "orientation-change-portrait")
            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            val actionBar = requireActivity().actionBar
            actionBar?.show()

            requireView().findViewById<RelativeLayout>(R.id.lannelix_session_top_bar).visibility = View.VISIBLE

            // set layout: 4:3 video above the details
            val set = ConstraintSet()
            set.connect(
                    requireView().findViewById<ConstraintLayout>(
                            R.id.session_video_container
                    ).id,
                    6,
                    requireView().findViewById<ConstraintLayout>(
                            R.id.session_content_container
                    ).id,
                    6
            )
            set.connect(
                    requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id,
                    7,
                    requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id,
                    7
            )
            set.connect(
                    requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id,
                    3,
                    requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id,
                    3
            )
            // For the video only start, end and top are connected, and the 4:3 ratio derives its
            // height from its width; the details then run from the video's bottom to the content's
            // bottom.
            set.setDimensionRatio(requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id, "4:3")
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 3, requireView().findViewById<ConstraintLayout>(R.id.session_video_container).id, 4)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 6, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 6)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 7, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 7)
            set.connect(requireView().findViewById<ConstraintLayout>(R.id.session_details_container).id, 4, requireView().findViewById<ConstraintLayout>(R.id.session_content_container).id, 4)
            set.applyTo(requireView().findViewById(R.id.session_content_container))
        }
    }

    /**
     * Used by cleanUp to tell the player that the speaker has stopped.
     */
    private fun stopBroadcaster() {
        broadcaster?.onSpeakerStopped()
    }

    /**
     * Creates a new consumer on every resume. The subscription is created before connect, so it is
     * registered when the socket opens.
     */
    private fun connectConsumer() {
        consumerOptions.reconnection = true
        val consumer = ActionCable.createConsumer(uri, consumerOptions)
        this.consumer = consumer
        if (consumer != null) {
            subscribeToChannel()
            consumer.connect()
        }
    }

    /**
     * The live-user and attendance refs used here are set in startBroadcaster, so this must run
     * after it.
     */
    private fun observeFirebase() {
        observeLiveSessions()
        observeSessionUsers()
        observeTimeOffset()
        observeAttendance()
    }

    /**
     * Runs after Firebase sign-in succeeds: it builds the sections, derives the per-session
     * Firebase refs and picks the player for the stream type.
     */
    private fun startBroadcaster() {
        createSections()
        // Both refs are keyed by session identity under the organisation node;
        // observeSessionUsers, observeAttendance and unsubscribeListeners depend on them being
        // set.
        sessionLiveUsersRef = orgRef.child("slive_users/${session.getIdentity()}")
        sessionAttendanceRef = orgRef.child("session_attendance/${session.getIdentity()}")
        // Pick the broadcast view for the session's stream type
        when {
            // Branches are tried in order, so a session matching several stream types gets the
            // first one. Live streams get SessionLiveStreamAgora, which the mute and raise-hand
            // code casts broadcaster to.
            session.isLiveStream() -> broadcaster = SessionLiveStreamAgora(
                    requireActivity(),
                    level,
                    this,
                    requireView(),
                    themer,
                    localiser,
                    sessionsService,
                    userService,
                    session,
                    reactionsLiveData
            )
            // Unlike the other players, the speaker player also receives orgRef and the themer.
            session.isSpeakerStream() -> broadcaster = SpeakerPlayerView(
                    requireActivity(),
                    requireView(),
                    sessionsService,
                    userService,
                    session,
                    orgRef,
                    themer
            )
            session.isVideoStream() -> broadcaster = VideoPlayerView(
                    requireActivity(),
                    requireView(),
                    sessionsService,
                    userService,
                    session
            )
            session.isIframeStream() -> broadcaster = IframeSessionView(
                    requireActivity(),
                    requireView(),
                    sessionsService,
                    userService,
                    session
            )
            else -> broadcaster = LoadingModalView(
                    requireActivity(),
                    requireView()
            )
        }
    }

    /**
     * Shows the overlay controls for five seconds after the latest tap. Clearing all callbacks
     * first makes each tap restart the countdown instead of stacking hides.
     */
    private fun showControls() {
        if (isViewActive()) {
            // Sessions without overlay controls skip the reveal, but the hide timer and the
            // controls bar still run.
            if (session.hasOverlayControls()) {
                requireView().findViewById<LinearLayout>(R.id.session_overlay_controls).visibility = View.VISIBLE
            }
            uiHandler.removeCallbacksAndMessages(null)
            uiHandler.postDelayed({ hideControls() }, 5000)
            // Also reveals the controls bar on its own five-second timer.
            scheduleReactionBarHide()
        }
    }

    /**
     * Runs from uiHandler five seconds after the last showControls.
     */
    private fun hideControls() {
        if (isViewActive()) {
            requireView().findViewById<LinearLayout>(R.id.session_overlay_controls).visibility = View.GONE
        }
    }

    /**
     * The old handler's pending hide is removed before a new handler replaces it, so only the
     * latest three-second hide stays queued.
     */
    private fun showReactionBar() {
        if (isViewActive()) {
            reactionHandler?.removeCallbacksAndMessages(null)
            reactionHandler = Handler(Looper.getMainLooper())
            reactionHandler?.postDelayed({ hideReactionBar() }, 3000)
            requireView().findViewById<LinearLayout>(R.id.session_reactions_bar).visibility = View.VISIBLE
        }
    }

    private fun hideReactionBar() {
        if (isViewActive()) {
            requireView().findViewById<LinearLayout>(R.id.session_reactions_bar).visibility = View.GONE
        }
    }

    /**
     * Shows the controls bar and queues hideReactionBarTimed five seconds later; the mute handlers
     * call it too, so the bar appears briefly when the audio state changes.
     */
    private fun scheduleReactionBarHide() {
        if (isViewActive()) {
            pollsHandler?.removeCallbacksAndMessages(null)
            pollsHandler = Handler(Looper.getMainLooper())
            pollsHandler?.postDelayed({ hideReactionBarTimed() }, 5000)
            requireView().findViewById<LinearLayout>(R.id.session_controls_bar).visibility = View.VISIBLE
        }
    }

    /**
     * Example: a reaction opened at t=1 s hides at 4 s, so the check at 5 s hides the controls
     * bar. A reaction opened at t=4 s is still open at 5 s, so the check moves five seconds later.
     */
    private fun hideReactionBarTimed() {
        if (isViewActive()) {
            // Keep the controls bar while the reactions bar is open
            if (requireView().findViewById<LinearLayout>(R.id.session_reactions_bar).visibility == View.VISIBLE) {
                scheduleReactionBarHide()
            } else {
                requireView().findViewById<LinearLayout>(R.id.session_controls_bar).visibility = View.GONE
            }
        }
    }

    /**
     * Socket callbacks arrive off the main thread; these relays move the work to the UI thread and
     * do nothing once the fragment has no activity.
     */
    private fun onChannelFailed(e: ActionCableException) {
        activity?.runOnUiThread(::onChannelFailedUi)
    }

    private fun onChannelRejected() {
        activity?.runOnUiThread(::onChannelRejectedUi)
    }

    private fun onChannelConnected() {
        activity?.runOnUiThread(::reportChannelConnected)
    }

    private fun onChannelDisconnected() {
        activity?.runOnUiThread(::reportDisconnectedPost)
    }

    /**
     * Animates one emoji moving along a curved path across the reactions area for two seconds
     * while fading, then removes it.
     */
    private fun showReaction(kind: String) {
        // reactionCount counts animations in flight. The check passes at 20 and raises the count
        // to 21, so at most 21 run at once and further reactions are dropped.
        if (reactionCount > 20) {
            return
        }
        // Unknown kinds and love both use the love icon.
        var reactionIcon = R.drawable.emoji_love
        when (kind) {
            "clap" -> reactionIcon = R.drawable.emoji_clap
            "laugh" -> reactionIcon = R.drawable.emoji_laugh
            "thumbs-up" -> reactionIcon = R.drawable.emoji_thumbs_up
        }

        reactionCount++

        val imageView = ImageView(activity)
        // The icon is 32 dp square, and the width passed to the path generator is the area's width
        // minus the same 32 dp.
        imageView.layoutParams = RelativeLayout.LayoutParams(
                UiUtils.dpToPx(activity, 32),
                UiUtils.dpToPx(activity, 32)
        )

        imageView.setImageResource(reactionIcon)
        requireView().findViewById<RelativeLayout>(R.id.session_reactions_area).addView(imageView)

        val animate = ViewAnimatorHolder.animate(imageView)
        animate.path(
                CurvedPathGenerator.createPath(
                        requireView().findViewById<RelativeLayout>(R.id.session_reactions_area).width - UiUtils.dpToPx(activity, 32),
                        requireView().findViewById<RelativeLayout>(R.id.session_reactions_area).height,
                )
        )
        animate.fadeOut()
        animate.duration(2000)
        animate.repeatCount(0)
        animate.interpolator(LinearInterpolator())
        // onStop frees the slot and detaches the view; the as? cast skips removal when the view
        // has no ViewGroup parent.
        animate.onStop {
            decrementReactionCount()
            (imageView.parent as? ViewGroup)?.removeView(imageView)
        }
        animate.start()
    }

    /**
     * Called only from the animation's stop callback.
     */
    private fun decrementReactionCount() {
        reactionCount--
    }

    /**
     * Clears any pending tick before replacing the handler, so one tick is queued at a time; the
     * 900 ms period is shorter than a second.
     */
    private fun scheduleElapsedTimer() {
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = Handler(Looper.getMainLooper())
        timerHandler?.postDelayed(::updateElapsedTime, 900)
    }

    /**
     * Formats the time since sessionStartTime as HH:MM:SS, and queues the next tick while a start
     * time exists.
     */
    private fun updateElapsedTime() {
        val startTime = sessionStartTime
        if (startTime != null) {
            val offset = serverTimeOffset
            // Without an offset no text is written, but the next tick is still queued, so the
            // label starts as soon as the offset arrives. The offset is in milliseconds and is
            // divided down to seconds; adding it to local now approximates server now.
            if (offset != null) {
                // Elapsed time corrected by the server clock offset
                var elapsedSeconds = DateTime.now().toEpochSecond() - startTime.toEpochSecond() + offset / 1000
                var elapsedHours: Long? = null
                var elapsedMinutes: Long? = null

                // Example: 3725 s since the start, with a zero offset, gives 1 hour and leaves 125
                // s, then 2 minutes and 5 s, shown as 01:02:05.
                if (elapsedSeconds >= 3600) {
                    elapsedHours = elapsedSeconds / 3600
                    elapsedSeconds %= 3600
                }
                if (elapsedSeconds >= 60) {
                    elapsedMinutes = elapsedSeconds / 60
                    elapsedSeconds %= 60
                }

                // Hours and minutes stay null below one unit and print as 00; values under ten get
                // a leading zero, and hours of 100 or more print in full.
                val hours = elapsedHours?.let { if (it < 10) "0$it" else it.toString() } ?: "00"
                val minutes = elapsedMinutes?.let { if (it < 10) "0$it" else it.toString() } ?: "00"
                val seconds = if (elapsedSeconds < 10) "0$elapsedSeconds" else elapsedSeconds.toString()

                // Show the elapsed time to the user
                requireView().findViewById<TextView>(R.id.session_elapsed_time).text = "$hours:$minutes:$seconds"
            }

            // The reschedule sits outside the offset check, so the loop keeps running until
            // sessionStartTime is cleared or the timer is cancelled.
            scheduleElapsedTimer()
        }
    }

    /**
     * Used when the broadcast stops and from cleanUp.
     */
    private fun cancelElapsedTimer() {
        timerHandler?.removeCallbacksAndMessages(null)
    }

    // Channels
    private fun subscribeToChannel() {
        // Subscribes to SessionChannel with the session identity as its session_id parameter.
        val channel = Channel("SessionChannel")
        channel.addParam("session_id", session.getIdentity())

        // With a null consumer the subscription stays null, and none of the callbacks below are
        // registered.
        channelSubscription = consumer?.getSubscriptions()?.create(channel)

        channelSubscription?.onConnected(::onChannelConnected)
        channelSubscription?.onReceived(::onChannelReceived)
        channelSubscription?.onDisconnected(::onChannelDisconnected)
        channelSubscription?.onFailed(::onChannelFailed)
        channelSubscription?.onRejected(::onChannelRejected)
    }

    /**
     * Incoming data is handled on the UI thread because it touches views and updates LiveData with
     * setValue.
     */
    private fun onChannelReceived(data: JsonElement) {
        activity?.runOnUiThread { handleChannelMessage(data) }
    }

    /**
     * Dispatches on the message kind in field k: c chat, q question, p poll, e emote, ma mute
     * everyone but the sender, am mute one user, au unmute one user. The kinds are distinct, so at
     * most one branch acts and unknown kinds do nothing; a message without k throws.
     */
    private fun handleChannelMessage(data: JsonElement) {
        val kind = data
                .asJsonObject
                .getAsJsonPrimitive("k")
                .asString

        // Chat message
        if (kind == "c" && isViewActive()) {
            // Chat posts are handled only while chat is enabled. The payload in d is turned back
            // into text for JsonHelper.
            if (agendaConfig.isChatEnabled()) {
                val element = data.asJsonObject.getAsJsonObject("d").toString()

                val parseObject = JsonHelper.parseObject(element)

                // Posts flagged is_deleted are skipped outright.
                if (!JsonHelper.getBooleanOr(parseObject, "is_deleted", false)) {
                    val post = Post(parseObject)
                    val user = userService.currentUser()
                    // Posts by the current user are not added here, and with no current user
                    // nothing is added.
                    if (user != null && user.getId() != post.getUser().getId()) {
                        // Add to list
                        var chatPosts = PostList()
                        // Copies the current list so LiveData gets a new object; an empty value
                        // starts a new list.
                        chatLiveData.value?.let { chatPostsList ->
                            chatPosts = PostList(chatPostsList)
                        }

                        // The newest post goes first, which is why the section scrolls to the top
                        // afterwards.
                        chatPosts.add(0, post)

                        chatLiveData.setValue(chatPosts)

                        // notify chat was updated
                        sessionSectionChat.scheduleScrollToTop()
                    }
                }
            }
        }

        // Question
        if (kind == "q" && isViewActive()) {
            // Questions are handled only while Q&A is enabled, and the question is parsed from the
            // payload in d.
            if (agendaConfig.isQandaEnabled()) {
                val element = data.asJsonObject.getAsJsonObject("d").toString()

                val parseObject = JsonHelper.parseObject(element)
                val question = Question(parseObject)
                // With no current user the question is dropped, since addOrReplace needs the user.
                userService.currentUser()?.let { user ->
                    var questions = QuestionList()

                    qandaLiveData.value?.let { questionsList ->
                        questions = QuestionList(questionsList)
                    }

                    // addOrReplace reports whether the list changed; the copy is published either
                    // way, but only a change scrolls the Q&A section.
                    val changed = questions.addOrReplace(question, user)
                    qandaLiveData.setValue(questions)

                    if (changed) {
                        // notify questions were updated
                        sessionSectionQandA.scrollToTopDelayed()
                    }
                }
            }
        }

        // Poll
        if (kind == "p" && isViewActive()) {
            if (agendaConfig.isPollsEnabled()) {
                val element = data.asJsonObject.getAsJsonObject("d").toString()

                val parseObject = JsonHelper.parseObject(element)
                val poll = Poll(parseObject)
                // upsert returns -1 when the poll was new, and the existing index otherwise. A new
                // poll is added to the polls section and also opened straight away in a
                // PollFragment. An updated poll refreshes its row and is posted on the EventBus so
                // other screens showing it can update.
                val index = pollsStore.upsert(poll)
                when (index) {
                    -1 -> {
                        sessionSectionPolls.onPollAdded()
                        onPollChanged(poll)
                    }
                    else -> {
                        sessionSectionPolls.onPollChanged(
                                index
                        )
                        EventBus.getDefault().post(
                                ItemTypePair(
                                        poll.toString(),
                                        Poll.itemType()
                                )
                        )
                    }
                }
            }
        }

        // Emote from another user
        if (kind == "e" && isViewActive()) {
            // An emote carries the reaction kind in t and the sender's id in u.
            val target = data.asJsonObject.getAsJsonPrimitive("t").asString
            val uid = data.asJsonObject.getAsJsonPrimitive("u").asString
            val user = userService.currentUser()
            // With no signed-in user every emote is shown; otherwise the sender's own emote is
            // skipped, because onReactionsClickedCommon already animated it.
            if (user == null) {
                showReaction(target)
            } else {
                if (user.getId() != uid) {
                    showReaction(target)
                }
            }
        }

        // Mute everyone except the sender
        if (kind == "ma") {
            // Here u is the sender: every user other than the sender is muted.
            val user = data.asJsonObject.getAsJsonPrimitive("u").asString
            if (isViewActive()) {
                val currentUser = userService.currentUser()
                if (currentUser != null && currentUser.getId() != user) {
                    // Only the live stream presenter handles remote muting; other player types
                    // ignore these messages. The controls bar is then shown for five seconds.
                    if (broadcaster != null && broadcaster is SessionLiveStreamAgora) {
                        posthogService.trackEvent(getSessionId(), "remote-mute")

                        (broadcaster as SessionLiveStreamAgora).onAdminMuteAudio()
                        scheduleReactionBarHide()
                    }
                }
            }
        }

        // Mute the addressed user
        if (kind == "am") {
            // Here u is the target, so only the matching user is muted.
            val user = data.asJsonObject.get("u").asString
            if (isViewActive()) {
                val currentUser = userService.currentUser()
                if (currentUser != null && currentUser.getId() == user) {
                    if (broadcaster != null && broadcaster is SessionLiveStreamAgora) {
                        posthogService.trackEvent(getSessionId(), "remote-mute")

                        (broadcaster as SessionLiveStreamAgora).onAdminMuteAudio()
                        scheduleReactionBarHide()
                    }
                }
            }
        }

        // Unmute the addressed user
        if (kind == "au") {
            // Mirrors am: the addressed user gets confirmUnmuteAudio.
            val user = data.asJsonObject.getAsJsonPrimitive("u").asString
            if (isViewActive()) {
                val currentUser = userService.currentUser()
                if (currentUser != null && currentUser.getId() == user) {
                    if (broadcaster != null && broadcaster is SessionLiveStreamAgora) {
                        posthogService.trackEvent(getSessionId(), "remote-unmute")

                        (broadcaster as SessionLiveStreamAgora).confirmUnmuteAudio()
                        scheduleReactionBarHide()
                    }
                }
            }
        }
    }

    /**
     * Removes the subscription from the consumer, then disconnects the consumer; each step is
     * skipped when its object is null.
     */
    private fun disconnectChannel() {
        channelSubscription?.let {
            currentConsumer()?.getSubscriptions()?.remove(it)
        }

        consumer?.disconnect()
    }

    // Listeners
    private fun observeSessionUsers() {
        // Child listener that follows each live user after the first snapshot; every event
        // rebuilds the list posted to reactionsLiveData and the viewer count.
        liveUsersChildListener = object : ChildEventListener {
            // A changed child carries the user's new raise-hand state.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                snapshot.value?.let {
                    if (isViewActive()) {
                        // Gson turns the raw Firebase value back into JSON text so HandRaise can
                        // parse it through JsonHelper.
                        val user = HandRaise(JsonHelper.parseObject((Gson()).toJson(it).toString()))
                        liveUsers.upsert(user)
                        val editList = liveUsers.withUsers()

                        // The same list from withUsers is posted to observers and counted for the
                        // viewer label.
                        reactionsLiveData.postValue(editList)

                        // Update viewer count
                        requireView().findViewById<TextView>(
                                R.id.session_viewers_count
                        ).text = "${editList.size}"

                        // Raise-hand status: 0 lowered, 2 allowed, 3 ended
                        if (session.isLiveStream() && (user.getRaiseHandCount() == 0 || user.getRaiseHandCount() == 2 || user.getRaiseHandCount() == 3)) {
                            // Raise-hand changes apply only to the current user's own entry in a
                            // live stream session; the cast relies on startBroadcaster choosing
                            // SessionLiveStreamAgora for live streams.
                            user.getUser()?.let {
                                val currentUser = userService.currentUser()
                                if (currentUser != null && currentUser.getId() == it.getId()) {
                                    // 0 means the admin lowered the hand, 2 retries the media
                                    // permissions and 3 lowers the hand because the admin ended
                                    // it; other values only refresh the list.
                                    when {
                                        user.getRaiseHandCount() == 0 -> {
                                            posthogService.trackEvent(getSessionId(), "raise-hand-lower-recd")

                                            (broadcaster as SessionLiveStreamAgora).lowerHandFromAdmin()
                                        }
                                        user.getRaiseHandCount() == 2 -> {
                                            posthogService.trackEvent(getSessionId(), "raise-hand-allow-recd")

                                            (broadcaster as SessionLiveStreamAgora).retryPermissions()
                                        }
                                        user.getRaiseHandCount() == 3 -> {
                                            posthogService.trackEvent(getSessionId(), "raise-hand-end-recd")

                                            (broadcaster as SessionLiveStreamAgora).lowerHandIfAdminEnded()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Firebase replays existing children through onChildAdded when the listener attaches,
            // so users from the first snapshot pass through upsert again.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (isViewActive()) {
                    snapshot.value?.let {
                        val user = HandRaise(JsonHelper.parseObject((Gson()).toJson(it).toString()))
                        liveUsers.upsert(user)
                        val editList = liveUsers.withUsers()
                        reactionsLiveData.postValue(editList)

                        // Update viewer count
                        requireView().findViewById<TextView>(
                                R.id.session_viewers_count
                        ).text = "${editList.size}"

                        if (session.isLiveStream() && (user.getRaiseHandCount() == 0 || user.getRaiseHandCount() == 2 || user.getRaiseHandCount() == 3)) {
                            user.getUser()?.let {
                                val currentUser = userService.currentUser()
                                if (currentUser != null && currentUser.getId() == it.getId()) {
                                    // On add only 2 is handled on its own; both 0 and 3 go to
                                    // lowerHandIfAdminEnded.
                                    if (user.getRaiseHandCount() == 2) {
                                        posthogService.trackEvent(getSessionId(), "raise-hand-allow-recd")

                                        (broadcaster as SessionLiveStreamAgora).retryPermissions()
                                    } else {
                                        posthogService.trackEvent(getSessionId(), "raise-hand-end-recd")

                                        (broadcaster as SessionLiveStreamAgora).lowerHandIfAdminEnded()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

            // A removed child takes the user out of the list, and the viewer count follows.
            override fun onChildRemoved(snapshot: DataSnapshot) {
                if (isViewActive()) {
                    snapshot.value?.let {
                        val user = HandRaise(JsonHelper.parseObject((Gson()).toJson(it).toString()))
                        liveUsers.remove(user)
                        val editList = liveUsers.withUsers()
                        reactionsLiveData.postValue(editList)

                        // Update viewer count
                        requireView().findViewById<TextView>(
                                R.id.session_viewers_count
                        ).text = "${editList.size}"
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }

        // One-shot load of the full live-user list. The child listener is attached only after it,
        // and only if the view is still active.
        liveUsersListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (isViewActive()) {
                    if (snapshot.value != null) {
                        // The list is replaced wholesale. When the node is empty the previous list
                        // is kept, and the child listener still attaches.
                        liveUsers = LiveUserList(
                                snapshot.children.map { child ->
                                    HandRaise(JsonHelper.parseObject((Gson()).toJson(child.value).toString()))
                                }
                        )

                        // The viewer count label is not updated here, only in the child callbacks.
                        reactionsLiveData.postValue(liveUsers)
                    }

                    // Follow individual changes once the initial list is loaded
                    sessionLiveUsersRef.addChildEventListener(liveUsersChildListener!!)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }

        // A single-value read, so this listener fires once.
        sessionLiveUsersRef.addListenerForSingleValueEvent(liveUsersListener!!)
    }

    /**
     * Children of live_sessions are keyed by session id, with the start time string as value; only
     * the entry for this session starts or stops the player.
     */
    private fun observeLiveSessions() {
        liveSessionsListener = object : ChildEventListener {
            // Also fires on attach for sessions already live, so opening the screen mid-broadcast
            // still starts the player and the timer.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (isViewActive() && snapshot.value != null) {
                    val id = snapshot.key!!
                    val value = snapshot.value as String
                    // Wraps the key and value in a small JSON object so LiveSession can parse
                    // started_at into a time.
                    val streamSession = LiveSession(
                            JsonObjectBuilder()
                                    .putString("id", id)
                                    .putString("started_at", value)
                                    .build()
                    )

                    val sessionId = streamSession.getId()
                    if (sessionId == session.getIdentity()) {
                        posthogService.trackEvent(getSessionId(), "session-started")

                        broadcaster?.onSpeakerStarted()

                        // The start time feeds the elapsed timer, whose first tick comes 900 ms
                        // later.
                        sessionStartTime = streamSession.getStartedAt()

                        // Start elapsed time
                        scheduleElapsedTimer()

                        // Show elapsed time
                        requireView().findViewById<TextView>(R.id.session_elapsed_time).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.session_live_label).visibility = View.VISIBLE
                    }
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

            // Removal means the broadcast ended: the player is stopped, the timer is cancelled and
            // the labels are hidden.
            override fun onChildRemoved(snapshot: DataSnapshot) {
                if (isViewActive() && snapshot.value != null) {
                    val id = snapshot.key!!
                    val value = snapshot.value as String
                    val streamSession = LiveSession(
                            JsonObjectBuilder()
                                    .putString("id", id)
                                    .putString("started_at", value)
                                    .build()
                    )

                    val sessionId = streamSession.getId()
                    if (sessionId == session.getIdentity()) {
                        posthogService.trackEvent(getSessionId(), "session-stopped")

                        broadcaster?.onSpeakerStopped()

                        // Remove session data
                        sessionStartTime = null

                        // stop timer
                        cancelElapsedTimer()

                        // Hide elapsed time
                        requireView().findViewById<TextView>(R.id.session_elapsed_time).visibility = View.INVISIBLE
                        // The elapsed time goes INVISIBLE, keeping its space, while the live label
                        // is taken out of the layout.
                        requireView().findViewById<TextView>(R.id.session_live_label).visibility = View.GONE
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {}
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
        }
        liveSessionsRef.addChildEventListener(liveSessionsListener!!)
    }

    /**
     * Each new child under the session's attendance node becomes an attendance prompt; removed and
     * changed children trigger no action.
     */
    private fun observeAttendance() {
        attendanceListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (isViewActive()) {
                    snapshot.value?.let {
                        val attendance = SessionAttendance(JsonHelper.parseObject((Gson()).toJson(it).toString()))
                        // showAttendanceDialog drops prompts created before the last resume, so
                        // old children replayed on attach show nothing.
                        showAttendanceDialog(attendance)
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                isViewActive()
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                snapshot.value
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
        sessionAttendanceRef.addChildEventListener(attendanceListener!!)
    }

    /**
     * Each ref is checked because startBroadcaster may not have run yet; listeners that were never
     * created are null and skipped.
     */
    private fun unsubscribeListeners() {
        if (::sessionLiveUsersRef.isInitialized) {
            liveUsersListener?.let { listener ->
                sessionLiveUsersRef.removeEventListener(listener)
            }
        }

        if (::sessionLiveUsersRef.isInitialized) {
            liveUsersChildListener?.let { listener ->
                sessionLiveUsersRef.removeEventListener(listener)
            }
        }

        if (::liveSessionsRef.isInitialized) {
            liveSessionsListener?.let { listener ->
                liveSessionsRef.removeEventListener(listener)
            }
        }

        if (::sessionAttendanceRef.isInitialized) {
            attendanceListener?.let { listener ->
                sessionAttendanceRef.removeEventListener(listener)
            }
        }
    }

    // handlers
    private fun onChannelFailedUi() {
        SafeRunner.runSafely { reportChannelFailed() }
    }

    private fun onChannelRejectedUi() {
        SafeRunner.runSafely { reportChannelRejected() }
    }

    /**
     * Records the failure both in analytics and as a Sentry warning naming the session identity.
     */
    private fun reportChannelFailed() {
        posthogService.trackEvent(
            getSessionId(),
            "session-channel-failed"
        )

        Sentry.captureMessage(
            "Session Channel Subscription Failed - ${session.getIdentity()}",
            SentryLevel.WARNING
        )
    }

    private fun reportChannelRejected() {
        posthogService.trackEvent(
            getSessionId(),
            "session-channel-rejected"
        )

        Sentry.captureMessage(
            "Session Channel Subscription Rejected - ${session.getIdentity()}",
            SentryLevel.WARNING
        )
    }

    /**
     * A successful connect is counted only in analytics, not sent to Sentry.
     */
    private fun reportChannelConnected() {
        posthogService.trackEvent(
            getSessionId(),
            "session-channel-connected"
        )
    }

    /**
     * Stays attached, so serverTimeOffset follows later changes of the offset.
     */
    private fun observeTimeOffset() {
        timeOffsetRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Firebase delivers this offset as a Long number of milliseconds.
                snapshot.value?.let {
                    serverTimeOffset = it as Long
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    // Firebase authentication helpers
    private fun authenticateOnLoad() {
        // A logged-in user continues to Firebase sign-in; otherwise the screen closes with a
        // toast.
        AuthGuard.ifLoggedInElse(
                requireActivity(),
                level,
                { ensureFirebaseSignIn() },
                { onNoRegisteredUser() }
        )
    }

    /**
     * Makes sure Firebase is signed in as the app's current user before the player and listeners
     * start; both success paths run the same three steps.
     */
    private fun ensureFirebaseSignIn() {
        // Reuse the signed-in Firebase user when it is the current user
        val user = auth.currentUser
        if (user != null) {
            // A Firebase user for someone else, or no app user at all, falls through to a sign-in
            // with a fresh token.
            if (user.uid == userService.currentUser()?.getId()) {
                posthogService.trackEvent(getSessionId(), "fire-token-exists")

                // startBroadcaster must come before onScreenResumed, because the socket and
                // Firebase listeners use the refs and sections it creates.
                startBroadcaster()

                // When isReady holds, the resume work runs now, so the socket and listeners attach
                // without waiting for the next resume.
                if (isReady()) {
                    onScreenResumed()
                }

                // Loading ends only after the player exists.
                onLoadFinished()

                // Returning here skips the token fetch below.
                return
            }
        }

        // fetch a new Firebase token and sign in with it
        userService.fetchFbToken(object : ResultCallback<String>() {
            // The token from the server is used with signInWithCustomToken; a failed sign-in
            // closes the screen.
            override fun onSuccess(data: String) {

                posthogService.trackEvent(getSessionId(), "fire-token-init")

                auth.signInWithCustomToken(data).addOnCompleteListener { userTask ->
                    if (userTask.isSuccessful) {

                        posthogService.trackEvent(getSessionId(), "fire-token-success")

                        startBroadcaster()

                        if (isReady()) {
                            onScreenResumed()
                        }

                        onLoadFinished()
                    } else {

                        posthogService.trackEvent(getSessionId(), "fire-token-fail")

                        ToastUtils.showToast(activity, "Error signing into firebase")
                        activity?.finish()
                    }
                }
            }

            // Without a token the screen closes.
            override fun onError(errors: List<String>?) {

                ToastUtils.showToast(activity, "Error getting firebase token")

                posthogService.trackEvent(getSessionId(), "new-token-fail")

                activity?.finish()
            }
        })
    }

    /**
     * Closes the screen when no registered user is logged in.
     */
    private fun onNoRegisteredUser() {
        ToastUtils.showToast(activity, "No registered user")
        activity?.finish()
    }

    /**
     * Entry point of loading: the layout for the current orientation comes first, then a forced
     * load.
     */
    override fun onLayoutReady() {
        applyOrientationLayout()

        // show screen
        loadData(true)
    }

    /**
     * Hides the top bar, the content and the retry overlay, and spins the loading overlay until
     * loadSessionData answers.
     */
    override fun loadData(forceRefresh: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.lannelix_session_top_bar).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.session_content_container).visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()
        loadSessionData()
    }

    /**
     * Called only when the activity handles configuration changes itself; the layout is rebuilt
     * here and the player is told its orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientationLayout()
        // setActive receives true in landscape and false otherwise.
        broadcaster?.setActive(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    // Attendance support
    private fun showAttendanceDialog(attendance: SessionAttendance) {
        // Only prompts created after now, the time of the last resume, are shown; older ones are
        // ignored.
        if (attendance.getCreatedAt().isAfter(now)) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                    .setMessage(attendance.getMessage())
                    .setTitle("")

            // A blank action text falls back to the localised yes label.
            var buttonTitle = attendance.getAction()
            if (buttonTitle.isBlank()) {
                buttonTitle = localiser.translate("session.labels.attending_yes")
            }

            val dialog = builder
                    .setPositiveButton(buttonTitle) { dialogInterface, which ->
                        recordAttendance(attendance, dialogInterface, which)
                    }
                    .create()

            dialog.show()

            // Close the dialog when the attendance window expires
            popupHandler = Handler(Looper.getMainLooper())
            // Milliseconds until expiry. Example: an expiry 90 s ahead gives 90000, so the dialog
            // is cancelled 90000 ms of uptime later; a past expiry gives a negative delay, which
            // runs at once.
            val expiryTime = (attendance.getExpiry().toEpochSecond() - DateTime.now().toEpochSecond()) * 1000
            popupHandler?.postAtTime(
                    { dismissAttendanceLater(dialog) },
                    SystemClock.uptimeMillis() + expiryTime
            )
        }
    }

    /**
     * The positive button closes the dialog by itself; this only reports attendance for the
     * session and prompt id, then shows the matching toast.
     */
    private fun recordAttendance(sessionAttendance: SessionAttendance, dialog: DialogInterface?, which: Int) {
        sessionsService.attend(
                session.getIdentity(),
                sessionAttendance.getId(),
                object : ResultCallback<Void>() {
                    override fun onSuccess(data: Void?) {
                        if (isViewActive()) {
                            ToastUtils.showInfoToast(requireActivity(), localiser.translate(
                                    "session.message.attendance_capture_success"
                            ))
                        }
                    }

                    override fun onError(errors: List<String>?) {
                        if (isViewActive()) {
                            ToastUtils.showToast(requireActivity(), localiser.translate(
                                    "global.message.error"
                            ))
                        }
                    }

                })
    }

    private fun dismissAttendanceLater(dialog: androidx.appcompat.app.AlertDialog) {
        SafeRunner.runSafely { dismissDialog(dialog) }
    }

    private fun dismissDialog(dialog: androidx.appcompat.app.AlertDialog) {
        // The dialog may already be gone after the button tap, so it is cancelled only while still
        // showing.
        if (dialog.isShowing) {
            dialog.cancel()
        }
    }

    /**
     * Disconnects are reported to Sentry and analytics; reconnection was enabled on the consumer
     * in connectConsumer.
     */
    private fun reportDisconnectedPost() {
        SafeRunner.runSafely { onSessionChannelDisconnected() }
    }

    /**
     * The Sentry message names the session identity, so reports can be matched to a session.
     */
    private fun onSessionChannelDisconnected() {
        Sentry.captureMessage(
            "Session Channel Subscription Disconnected - ${session.getIdentity()}",
            SentryLevel.WARNING
        )

        posthogService.trackEvent(
            getSessionId(),
            "session-channel-disconnected"
        )
    }

    /**
     * Builds the two question services and all six section controllers around the shared live
     * data, then opens the info tab; runs inside startBroadcaster after sign-in.
     */
    private fun createSections() {
        // Question services
        sessionQuestionsService = QuestionRepository(
                requireActivity(),
                getFeatureId(),
                session.getIdentity(),
                level
        )
        sessionQuestionsUpVotesService = SessionUpVoteEndpoints(
                requireActivity(),
                level,
                getFeatureId(),
                session.getIdentity()
        )

        // Every section gets the same view root and services; the info section also gets the RSVP
        // and rating services and agendaConfig.
        sessionSectionInfo = SessionDetailView(
                requireActivity(),
                this,
                level,
                getFeatureId(),
                requireView(),
                themer,
                localiser,
                sessionsService,
                userService,
                sessionRsvpService,
                sessionRatingService,
                agendaConfig,
                session
        )

        // Chat shares chatLiveData, so socket posts reach it through handleChannelMessage.
        sessionSectionChat = SessionChatController(
                requireActivity(),
                this,
                level,
                requireView(),
                themer,
                localiser,
                agendaConfig,
                sessionsService,
                userService,
                postsService,
                session,
                chatLiveData
        )

        // Q&A shares qandaLiveData plus the question and up-vote services built above.
        sessionSectionQandA = SessionQandaView(
                requireActivity(),
                this,
                level,
                requireView(),
                themer,
                localiser,
                sessionsService,
                userService,
                sessionQuestionsService,
                sessionQuestionsUpVotesService,
                session,
                qandaLiveData
        )

        // Polls share pollsStore by reference, which handleChannelMessage changes in place.
        sessionSectionPolls = SessionPollsPresenter(
                requireActivity(),
                this,
                level,
                requireView(),
                getFeatureId(),
                themer,
                localiser,
                sessionsService,
                userService,
                pollsService,
                session,
                pollsStore
        )

        // People share reactionsLiveData, the live-user list kept by the Firebase listeners.
        sessionSectionPeople = AttendeeListPresenter(
                requireActivity(),
                this,
                level,
                requireView(),
                themer,
                localiser,
                agendaConfig,
                sessionsService,
                userService,
                session,
                reactionsLiveData
        )

        sessionSectionTranslation = AgendaWebView(
                requireActivity(),
                this,
                level,
                getFeatureId(),
                requireView(),
                themer,
                localiser,
                agendaConfig,
                session
        )

        // Info is the default tab.
        setSection("SessionInfo")
    }

    /**
     * Hides all six section containers, then shows and starts the one matching kind; an unknown
     * kind leaves every section hidden.
     */
    private fun setSection(kind: String) {
        requireView().findViewById<LinearLayout>(R.id.session_info_section).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.session_chat_section).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.session_qanda_section).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.session_polls_section).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.session_people_section).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.session_translate_section).visibility = View.GONE

        if (kind == "SessionInfo") {
            requireView().findViewById<LinearLayout>(R.id.session_info_section).visibility = View.VISIBLE
            // Each visit binds or starts the section again, not only the first visit.
            sessionSectionInfo.bind()
        }

        if (kind == "SessionChat") {
            requireView().findViewById<LinearLayout>(R.id.session_chat_section).visibility = View.VISIBLE
            sessionSectionChat.start()
        }

        if (kind == "SessionQandA") {
            requireView().findViewById<LinearLayout>(R.id.session_qanda_section).visibility = View.VISIBLE
            sessionSectionQandA.initialize()
        }

        if (kind == "SessionPolls") {
            requireView().findViewById<LinearLayout>(R.id.session_polls_section).visibility = View.VISIBLE
            sessionSectionPolls.start()
        }

        if (kind == "SessionPeople") {
            requireView().findViewById<LinearLayout>(R.id.session_people_section).visibility = View.VISIBLE
            sessionSectionPeople.start()
        }

        if (kind == "SessionTranslation") {
            requireView().findViewById<LinearLayout>(R.id.session_translate_section).visibility = View.VISIBLE
            sessionSectionTranslation.show()
        }
    }
}
