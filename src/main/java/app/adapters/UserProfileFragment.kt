package app.adapters

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.agenda.filter.EventsAdapter
import app.feature.BadgeRepository
import app.feature.Callback
import app.feature.ConversationRepository
import app.json.JsonHelper
import app.likes.ItemTypePair
import app.ui.base.BaseStarterFragment
import app.ui.base.StringResolver
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.avatar.AvatarLoader
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.models.Conversation
import io.aida.plato.models.EventList2
import io.aida.plato.models.BadgeList
import io.aida.plato.models.LocationList5
import io.aida.plato.models.EventList as Section2
import io.aida.plato.models.User2
import io.aida.plato.models.AppointmentList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import de.greenrobot.event.EventBus
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso

/**
 * Shows one user's profile. onCreate parses the "user" argument, bindProfile copies its fields
 * into the views, and the profile is then refreshed both by a fetch by id in onLayoutReady and by
 * EventBus ItemTypePair events for the same id. Each optional field's card is hidden when the
 * value is missing. The action cards open modal activities or system intents, passing the user as
 * its toString text together with level.
 */
class UserProfileFragment : BaseStarterFragment() {
    /**
     * Set in onCreate from the JSON argument and later replaced by the fetch result or by a
     * matching event; every click handler reads the current value, so any replacement must be
     * followed by bindProfile to keep the views consistent with it.
     */
    private lateinit var user: User2

    /**
     * Created empty once and never filled by this class, so openMeetings always sends its
     * serialized form as created.
     */
    private val slotRequests = AppointmentList()

    /**
     * Created in onCreate and used only by onAssignBadgeClick to fetch the full badge list.
     */
    private lateinit var badgeLoader: BadgeRepository

    /**
     * Rebuilt on every bindProfile call that finds at least one badge, so it always reflects the
     * latest user object.
     */
    private lateinit var badgeAdapter: BadgeThumbnailAdapter

    private lateinit var name: TextView
    private lateinit var status: TextView
    private lateinit var designation: TextView
    private lateinit var company: TextView
    private lateinit var profileImage: AvatarView
    /**
     * A fresh instance is created on each bindProfile call before loading the avatar.
     */
    private lateinit var avatarLoader: AvatarLoader
    private lateinit var profileCard: View
    private lateinit var emailCard: View
    private lateinit var emailLabel: TextView
    private lateinit var emailIcon: ImageView
    private lateinit var email: TextView
    private lateinit var chatCard: View
    private lateinit var chatLabel: TextView
    private lateinit var chatIcon: ImageView
    private lateinit var sessions: TextView
    private lateinit var sessionsCard: View
    private lateinit var sessionsList: RecyclerView
    private lateinit var phoneCard: View
    private lateinit var phone: TextView
    private lateinit var phoneLabel: TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var assistantPhoneCard: View
    private lateinit var assistantPhone: TextView
    private lateinit var assistantPhoneIcon: ImageView
    private lateinit var assistantPhoneLabel: TextView
    private lateinit var upcomingMeetingsCard: View
    private lateinit var upcomingMeetings: TextView
    private lateinit var upcomingMeetingsIcon: ImageView
    private lateinit var requestMeetingCard: View
    private lateinit var assignBadge: TextView
    private lateinit var assignBadgeCard: View
    private lateinit var assignBadgeIcon: ImageView
    private lateinit var requestMeeting: TextView
    private lateinit var requestMeetingIcon: ImageView
    private lateinit var aboutCard: View
    private lateinit var aboutLabel: TextView
    private lateinit var about: TextView
    private lateinit var badgeCard: View
    private lateinit var badge: TextView
    private lateinit var badgeList: RecyclerView
    /**
     * Tapping it opens the badge overlay with this user's own badges (see onBadgeClick).
     */
    private lateinit var badgeClickView: View
    private lateinit var standingContainer: RelativeLayout
    private lateinit var standingImage: ImageView
    private lateinit var standingTitle: TextView
    private lateinit var standingImageCard: View
    private lateinit var upcomingMeetingFetching: ProgressWheel
    private lateinit var loadingContainer: View
    private lateinit var meetingSeparator: View
    private lateinit var upcomingMeetingSeparator: View
    private lateinit var loadingText: TextView
    private lateinit var emailSeparator: View
    private lateinit var chatSeparator: View
    private lateinit var phoneSeparator: View
    private lateinit var assistantPhoneSeparator: View
    private lateinit var aboutSeparator: View
    private lateinit var badgeSeparator: View
    /**
     * Starts hidden in initViews and is shown only while onAssignBadgeClick waits for the badge
     * fetch; both fetch callbacks hide it again.
     */
    private lateinit var loadingOverlay: View
    private lateinit var progressWheel: ProgressWheel

    /**
     * mask, badgesView and closeView form one overlay: every method here shows or hides all three
     * together, and badgeGrid inside it is refilled on each opening.
     */
    private lateinit var mask: View
    private lateinit var badgesView: RelativeLayout
    private lateinit var badgesContainer: View
    private lateinit var badgesLabel: TextView
    private lateinit var badgeGrid: RecyclerView
    private lateinit var closeView: ImageView

    /**
     * Attaches the click handlers, so it must run after initViews has assigned these lateinit
     * views; reading one earlier throws UninitializedPropertyAccessException.
     */
    override fun bindViews() {

        phoneCard.setOnClickListener { onPhoneClick(it) }
        assistantPhoneCard.setOnClickListener { onAssistantPhoneClick(it) }
        emailCard.setOnClickListener { onEmailClick(it) }

        requestMeetingCard.setOnClickListener { onRequestMeetingClick(it) }
        upcomingMeetingsCard.setOnClickListener { onUpcomingMeetingsClick(it) }
        profileImage.setOnClickListener { onAvatarClick(it) }
        badgeClickView.setOnClickListener { onBadgeClick(it) }

        assignBadgeCard.setOnClickListener { onAssignBadgeClick(it) }
        chatCard.setOnClickListener { onChatClick(it) }
        closeView.setOnClickListener { onCloseBadgesClick(it) }
    }

    /**
     * Recomputes the assign-badge card on every resume, because the login state can change while
     * the screen is away: when logged in the badge rules decide, otherwise the card is hidden.
     */
    override fun onScreenResumed() {
        user.groups.canRequestMeeting()
        AuthGuard.ifLoggedInElse(
            activity,
            level,
            { refreshAssignBadgeVisibility() },
            { hideAssignBadge() }
        )
    }

    /**
     * Looks up every view from the inflated layout into the lateinit fields; requireView throws if
     * called before the view exists.
     */
    override fun initViews() {
        profileCard = requireView().findViewById(R.id.profile_card)
        emailCard = requireView().findViewById(R.id.email_card)
        email = requireView().findViewById(R.id.email)

        chatCard = requireView().findViewById(R.id.chat_card)
        chatLabel = requireView().findViewById(R.id.chat_label)
        sessionsCard = requireView().findViewById(R.id.sessions_card)
        sessions = requireView().findViewById(R.id.sessions)
        sessionsList = requireView().findViewById(R.id.sessions_list)
        phoneCard = requireView().findViewById(R.id.phone_card)
        phone = requireView().findViewById(R.id.phone)
        phoneIcon = requireView().findViewById(R.id.phone_icon)

        assistantPhoneCard = requireView().findViewById(R.id.assistant_phone_card)
        assistantPhone = requireView().findViewById(R.id.assistant_phone)
        assistantPhoneIcon = requireView().findViewById(R.id.assistant_phone_icon)
        upcomingMeetingsCard = requireView().findViewById(R.id.upcoming_meetings_card)
        upcomingMeetings = requireView().findViewById(R.id.upcoming_meetings)
        upcomingMeetingsIcon = requireView().findViewById(R.id.upcoming_meetings_icon)
        requestMeetingCard = requireView().findViewById(R.id.request_meeting_card)
        requestMeeting = requireView().findViewById(R.id.request_meeting)
        assignBadgeCard = requireView().findViewById(R.id.assign_badge_card)
        assignBadge = requireView().findViewById(R.id.assign_badge)

        aboutCard = requireView().findViewById(R.id.about_card)
        aboutLabel = requireView().findViewById(R.id.about_label)
        about = requireView().findViewById(R.id.about)

        badgeCard = requireView().findViewById(R.id.badge_card)
        badge = requireView().findViewById(R.id.badge)

        badgeList = requireView().findViewById(R.id.badge_list)
        badgeClickView = requireView().findViewById(R.id.badge_click_view)

        name = requireView().findViewById(R.id.profile_name)
        status = requireView().findViewById(R.id.profile_status)
        designation = requireView().findViewById(R.id.profile_designation)
        company = requireView().findViewById(R.id.profile_company)
        profileImage = requireView().findViewById(R.id.profile_image)
        emailIcon = requireView().findViewById(R.id.email_icon)
        chatIcon = requireView().findViewById(R.id.chat_icon)

        assignBadgeIcon = requireView().findViewById(R.id.assign_badge_icon)
        requestMeetingIcon = requireView().findViewById(R.id.request_meeting_icon)
        standingImageCard = requireView().findViewById<View>(R.id.standing_image_card)
        standingContainer = requireView().findViewById(R.id.standing_container)
        standingImage = requireView().findViewById(R.id.standing_image)
        standingTitle = requireView().findViewById(R.id.standing_title)
        meetingSeparator = requireView().findViewById(R.id.card_separator_meeting)
        upcomingMeetingSeparator =
            requireView().findViewById(R.id.card_separator_upcoming_meeting)
        emailSeparator = requireView().findViewById(R.id.card_separator_email)
        chatSeparator = requireView().findViewById(R.id.card_separator_chat)
        phoneSeparator = requireView().findViewById(R.id.card_separator_phone)
        assistantPhoneSeparator = requireView().findViewById(R.id.card_separator_assistant_phone)
        aboutSeparator = requireView().findViewById(R.id.card_separator_about)
        badgeSeparator = requireView().findViewById(R.id.card_separator_badge)
        emailLabel = requireView().findViewById(R.id.email_label)
        phoneLabel = requireView().findViewById(R.id.phone_label)
        assistantPhoneLabel = requireView().findViewById(R.id.assistant_phone_label)

        mask = requireView().findViewById(R.id.mask)
        badgesView = requireView().findViewById(R.id.badges_view)
        badgesContainer = requireView().findViewById(R.id.badges_container)
        badgeGrid = requireView().findViewById(R.id.list)
        badgesLabel = requireView().findViewById(R.id.badges_label)
        closeView = requireView().findViewById(R.id.close_view)
        upcomingMeetingFetching = requireView().findViewById(R.id.upcoming_meeting_fetching)
        // The badge overlay starts hidden so only the profile shows at first; onBadgeClick and
        // onAssignBadgeClick reveal it.
        mask.visibility = View.GONE
        badgesView.visibility = View.GONE
        closeView.visibility = View.GONE

        loadingOverlay = requireView().findViewById(R.id.loading_overlay)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingText = requireView().findViewById(R.id.loading_text)
        // Kept hidden until onAssignBadgeClick starts a fetch.
        loadingOverlay.visibility = View.GONE

        progressWheel = requireView().findViewById(R.id.progress_wheel)
    }

    /**
     * Colours the cards, separators and labels from themer, tints the icon bitmaps with the
     * secondary colour, and sets the label texts from localiser, which onCreate must already have
     * created.
     */
    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(emailCard, listOf(email, emailLabel), ArrayList())
        themer.styleCardWithAccentText(chatCard, listOf(chatLabel), ArrayList())
        themer.styleCardWithAccentText(phoneCard, listOf(phone, phoneLabel), ArrayList())
        themer.styleCardWithAccentText(
            assistantPhoneCard,
            listOf(assistantPhone, assistantPhoneLabel),
            ArrayList()
        )
        themer.styleCardWithAccentText(upcomingMeetingsCard, listOf(upcomingMeetings), ArrayList())
        themer.styleCardWithAccentText(assignBadgeCard, listOf(assignBadge), ArrayList())
        themer.styleCardWithAccentText(aboutCard, listOf(aboutLabel, about), ArrayList())
        themer.styleCardWithAccentText(badgeCard, listOf(badge), ArrayList())
        themer.styleCardWithAccentText(
            requestMeetingCard,
            listOf(requestMeeting),
            ArrayList()
        )

        themer.styleCardWithText(sessionsCard, listOf(sessions), ArrayList())
        themer.styleCard(
            profileCard,
            listOf(status, designation, company),
            listOf(name)
        )
        upcomingMeetingFetching.setBarColor(themer.getSecondaryColor())


        // Each action icon is a drawable resource redrawn in the secondary colour; the phone and
        // assistant phone icons share the same drawable.
        assistantPhoneIcon.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.phone_black_filled,
                themer.getSecondaryColor()
            )
        )
        phoneIcon.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.phone_black_filled,
                themer.getSecondaryColor()
            )
        )
        upcomingMeetingsIcon.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.today,
                themer.getSecondaryColor()
            )
        )
        emailIcon.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.email_black_filled,
                themer.getSecondaryColor()
            )
        )
        chatIcon.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.chat_black_filled,
                themer.getSecondaryColor()
            )
        )
        requestMeetingIcon.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.agenda_selected,
                themer.getSecondaryColor()
            )
        )
        assignBadgeIcon.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.sponsors_selected,
                themer.getSecondaryColor()
            )
        )

        meetingSeparator.setBackgroundColor(themer.getAccentTextColor())
        upcomingMeetingSeparator.setBackgroundColor(themer.getAccentTextColor())
        phoneSeparator.setBackgroundColor(themer.getAccentTextColor())
        assistantPhoneSeparator.setBackgroundColor(themer.getAccentTextColor())
        aboutSeparator.setBackgroundColor(themer.getAccentTextColor())
        badgeSeparator.setBackgroundColor(themer.getAccentTextColor())
        emailSeparator.setBackgroundColor(themer.getAccentTextColor())
        chatSeparator.setBackgroundColor(themer.getAccentTextColor())

        (standingImageCard.background as GradientDrawable).setColor(themer.getWhiteColor())
        // At alpha 0.2 the white-filled card shows as a faint light patch over whatever is behind
        // it.
        standingImageCard.alpha = 0.2f
        standingTitle.setTextColor(themer.getWhiteColor())
        emailLabel.setTextColor(themer.getSecondaryColor())
        badge.setTextColor(themer.getSecondaryColor())
        phoneLabel.setTextColor(themer.getSecondaryColor())
        assistantPhoneLabel.setTextColor(themer.getSecondaryColor())
        themer.setCardBackground(badgesContainer)
        themer.styleCardWithAccentText(badgesLabel, listOf(badgesLabel), ArrayList())

        closeView.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.close_filled,
                themer.getSubtleTextColor()
            )
        )


        themer.styleCardWithAccentText(loadingContainer, listOf(loadingText), ArrayList())

        progressWheel.setBarColor(themer.getAccentTextColor())
        // Labels come from localiser keys rather than layout strings, so they follow the level's
        // language.
        assignBadge.text = localiser.getString("profile.labels.assign_badge")
        sessions.text = localiser.getString("profile.labels.sessions")
        emailLabel.text = localiser.getString("global.labels.email")
        chatLabel.text = localiser.getString("global.labels.chat")
        phoneLabel.text = localiser.getString("global.labels.phone")
        assistantPhoneLabel.text = localiser.getString("global.labels.assistant_phone")
        aboutLabel.text = localiser.getString("about.action")
        badge.text = localiser.getString("user_badges.action")
        requestMeeting.text = localiser.getString("profile.labels.request_meeting")

    }

    /**
     * Sends level and the user's toString text under the "user" key to the slot picker.
     */
    private fun openSlotSelector() {
        val intent = Intent(activity, SelectSlotModalActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("user", user.toString())
            .applyExtras()
        startActivity(intent)
    }

    /**
     * The slot picker is opened only through the lambda given to AuthGuard.requireLogin with this
     * level.
     */
    private fun onRequestMeetingClick(view: View) {
        AuthGuard.requireLogin(activity, level) { openSlotSelector() }
    }

    /**
     * Sends level, the user text and the slotRequests text under "slot_requests" to the meetings
     * screen.
     */
    private fun openMeetings() {
        val intent = Intent(activity, MeetingsWithUserModalActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("user", user.toString())
            .putString("slot_requests", slotRequests.toString())
            .applyExtras()
        startActivity(intent)
    }

    /**
     * Like onRequestMeetingClick, the screen opens only through AuthGuard.requireLogin.
     */
    private fun onUpcomingMeetingsClick(view: View) {
        AuthGuard.requireLogin(activity, level) { openMeetings() }
    }

    /**
     * Loads the network from the level cache and asks the logged-in user whether its badge rules,
     * checked against this profile's user, allow assigning a badge. The !! throws if
     * getCurrentUser returns null; it is reached only from the logged-in branch of
     * onScreenResumed.
     */
    private fun refreshAssignBadgeVisibility() {
        val currentUser = userService.getCurrentUser()
        val network = this.level.openCache(requireActivity()).getNetwork()
        if (currentUser!!.matchesBadgeRules(user, network.getUserBadgeRules())) {
            assignBadgeCard.visibility = View.VISIBLE
        } else assignBadgeCard.visibility = View.GONE
    }

    /**
     * Used for the logged-out branch so a signed-out viewer never sees the assign action.
     */
    private fun hideAssignBadge() {
        assignBadgeCard.visibility = View.GONE
    }

    /**
     * Opens the full-size image only when a photo URL is present; without one the tap does
     * nothing.
     */
    private fun onAvatarClick(view: View) {
        if (StringUtils.isPresent(user.photoUrl)) {
            val intent = Intent(activity, ShowImageModalActivity::class.java)
            IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("url", user.photoUrl)
                .applyExtras()
            startActivity(intent)
        }
    }

    /**
     * Opens the overlay in view mode: the grid lists the profile user's own badges, and the
     * adapter is built without the extra flag and user that assign mode passes. Each tap builds a
     * new layout manager and adapter.
     */
    private fun onBadgeClick(view: View) {
        mask.visibility = View.VISIBLE
        badgesView.visibility = View.VISIBLE
        closeView.visibility = View.VISIBLE
        badgesLabel.text = localiser.getString("user_badges.action")

        // init adapter
        val badges = user.badges
        // Three columns: for example 7 badges fill rows of 3, 3 and 1.
        val layoutManager =
            GridLayoutManager(activity, 3)
        val adapter =
            BadgeAdapter(requireActivity(), badges, level)
        badgeGrid.setLayoutManager(layoutManager)
        badgeGrid.setHasFixedSize(true)
        badgeGrid.setAdapter(wrapAdapter(adapter))
    }

    /**
     * Opens the overlay in assign mode. It shows the loading overlay, fetches all badges through
     * badgeLoader, and on success fills the same grid as onBadgeClick but with the fetched list
     * and an adapter given true and the profile user. On error it shows a toast; either way the
     * loading overlay is hidden again.
     */
    private fun onAssignBadgeClick(view: View) {
        getLoadingOverlay().visibility = View.VISIBLE
        badgeLoader.fetchBadges(object : Callback<BadgeList>() {
            override fun onSuccess(data: BadgeList) {
                getLoadingOverlay().visibility = View.GONE
                mask.visibility = View.VISIBLE
                badgesView.visibility = View.VISIBLE
                closeView.visibility = View.VISIBLE
                badgesLabel.text = localiser.getString("user_badges.action")

                // init adapter
                val badges = data
                val layoutManager =
                    GridLayoutManager(activity, 3)
                val adapter =
                    BadgeAdapter(requireActivity(), badges, level, true, user)
                badgeGrid.setLayoutManager(layoutManager)
                badgeGrid.setHasFixedSize(true)
                badgeGrid.setAdapter(wrapAdapter(adapter))
            }

            override fun onError(errors: List<String>) {
                getLoadingOverlay().visibility = View.GONE
                ToastUtils.showToast(activity, "Loading badges failed, please try again")
            }
        })
    }

    /**
     * Returns the same view that initViews stored in loadingOverlay.
     */
    protected fun getLoadingOverlay(): View {
        return loadingOverlay
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call itself. The card
     * is visible only when bindProfile found a phone value.
     */
    private fun onPhoneClick(view: View) {
        val uri: Uri = Uri.parse("tel:${user.phone}")
        val intent = Intent(Intent.ACTION_DIAL, uri);
        requireActivity().startActivity(intent);
    }

    /**
     * Same as onPhoneClick for the assistant number, whose card shows only when the user's groups
     * allow it and a value is present.
     */
    private fun onAssistantPhoneClick(view: View) {
        val uri: Uri = Uri.parse("tel:${user.assistantPhone}")
        val intent = Intent(Intent.ACTION_DIAL, uri);
        requireActivity().startActivity(intent);
    }

    private fun onChatClick(view: View) {
        AuthGuard.requireLogin(activity, level) { startChat() }
    }

    /**
     * Looks up the conversation for this user id with entity type "user". The chat card is
     * disabled and dimmed to half opacity while the lookup is pending, which blocks repeat taps;
     * both callbacks restore it to enabled and full opacity.
     */
    private fun startChat() {
        val conversationRepository = ConversationRepository(requireActivity(), level)
        chatCard.isEnabled = false
        chatCard.alpha = 0.5f
        conversationRepository.getConversationForEntity(
            user.id,
            "user",
            object : Callback<Conversation>() {
                override fun onSuccess(conversation: Conversation) {
                    val intent = Intent(context, ConversationModalActivity::class.java)
                    IntentExtrasBuilder(intent)
                        .putLevel(level)
                        .putString("conversation", conversation.toString())
                        .applyExtras()
                    startActivity(intent)
                    chatCard.isEnabled = true
                    chatCard.alpha = 1f
                }

                override fun onError(errors: List<String>) {
                    ToastUtils.showToast(
                        context,
                        localiser.getString("global.message.error")
                    )
                    chatCard.isEnabled = true
                    chatCard.alpha = 1f
                }
            })
    }

    /**
     * Hides the three overlay views; the grid keeps its adapter until the next opening replaces
     * it.
     */
    private fun onCloseBadgesClick(view: View) {
        mask.visibility = View.GONE
        badgesView.visibility = View.GONE
        closeView.visibility = View.GONE
    }

    /**
     * Builds a send intent with type message/rfc822; the recipient is also carried in the EMAIL
     * extra as a one-element array.
     */
    private fun onEmailClick(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("mailto:${user.email}")
        intent.type = "message/rfc822"

        // A null email becomes an empty string in the array, and the subject and body extras start
        // empty.
        IntentExtrasBuilder(intent)
            .putStringArray("android.intent.extra.EMAIL", arrayOf(user.email ?: ""))
            .putString("android.intent.extra.SUBJECT", "")
            .putString("android.intent.extra.TEXT", "")
            .applyExtras()

        requireActivity().startActivity(intent)
    }

    override fun trackFeatureEvent() {

    }

    /**
     * Binds first from the argument data so the screen is filled at once, then fetches a fresh
     * copy by id and rebinds with it. On error the argument-based display stays as it is.
     */
    override fun onLayoutReady() {
        bindProfile()
        showTooltipIfNeeded()
        userService.fetchUserById(user.id, object : Callback<User2>() {
            override fun onSuccess(data: User2) {
                user = data
                bindProfile()
            }

            override fun onError(errors: List<String>) {
            }
        })
    }


    /**
     * Rebinds every part of the profile from the current user and can run many times: each
     * optional field toggles its view both ways, so a refresh that empties a field hides its card
     * again.
     */
    private fun bindProfile() {
        name.text = user.fullName
        if (StringUtils.isPresent(user.status)) {
            status.visibility = View.VISIBLE
            status.text = user.status
        } else {
            status.visibility = View.GONE
        }

        if (StringUtils.isPresent(user.designation)) {
            designation.visibility = View.VISIBLE
            designation.text = user.designation
        } else {
            designation.visibility = View.GONE
        }

        if (StringUtils.isPresent(user.company)) {
            company.visibility = View.VISIBLE
            company.text = user.company
        } else {
            company.visibility = View.GONE
        }

        if (StringUtils.isPresent(user.phone)) {
            phoneCard.visibility = View.VISIBLE
            phone.text = user.phone
        } else {
            phoneCard.visibility = View.GONE
        }


        if (StringUtils.isPresent(user.email)) {
            emailCard.visibility = View.VISIBLE
            email.text = user.email
        } else {
            emailCard.visibility = View.GONE
        }

        // The chat card depends on the canChat flag, not on any text field being present.
        if (user.canChat) {
            chatCard.visibility = View.VISIBLE
        } else {
            chatCard.visibility = View.GONE
        }

        // The assistant phone needs both the group permission and a present value; failing either
        // hides the card.
        if (user.groups.showsAssistantPhone()) {
            if (StringUtils.isPresent(user.assistantPhone)) {
                assistantPhoneCard.visibility = View.VISIBLE
                assistantPhone.text = user.assistantPhone
            } else {
                assistantPhoneCard.visibility = View.GONE
            }
        } else {
            assistantPhoneCard.visibility = View.GONE
        }

        if (StringUtils.isPresent(user.about)) {
            aboutCard.visibility = View.VISIBLE
            about.text = user.about
        } else {
            aboutCard.visibility = View.GONE
        }

        // The badge strip scrolls horizontally and gets a new BadgeThumbnailAdapter on each bind.
        if (user.badges.size != 0) {
            badgeCard.visibility = View.VISIBLE
            val linearLayoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            badgeAdapter = BadgeThumbnailAdapter(requireActivity(), user.badges, level)
            badgeList.setLayoutManager(linearLayoutManager)
            badgeList.setAdapter(wrapAdapter(badgeAdapter))
        } else {
            badgeCard.visibility = View.GONE
        }

        avatarLoader = AvatarLoader()
        avatarLoader.loadAvatar(profileImage, user.photoUrl, user.firstName)

        // Whether the request-meeting card shows depends only on the user's groups.
        if (user.groups.canRequestMeeting()) {
            requestMeetingCard.visibility = View.VISIBLE
            upcomingMeetingsCard.visibility = View.GONE
        } else {
            requestMeetingCard.visibility = View.GONE
            upcomingMeetingsCard.visibility = View.GONE
        }

        // The Kotlin or operator evaluates both sides; the card shows if either list has entries.
        // Sessions are added before events, so 2 sessions and 1 event give a 3-item list with the
        // sessions first.
        if (user.sessions.isNotEmpty() or user.events.isNotEmpty()) {
            sessionsCard.visibility = View.VISIBLE
            val userSessions = EventList2()
            user.sessions.forEach { userSessions.add(it) }
            user.events.forEach { userSessions.add(it) }

            // The adapter gets the merged list together with an empty LocationList5 and an empty
            // Section2.
            var sessionsAdapter = EventsAdapter(
                requireActivity(),
                userSessions,
                level,
                null,
                LocationList5(),
                Section2(),
                true
            )
            sessionsList.setLayoutManager(LinearLayoutManager(activity))
            sessionsList.setHasFixedSize(true)
            sessionsList.setAdapter(sessionsAdapter)

            // Existing decorations are removed before adding the new one because bindProfile can
            // run several times; without this, sticky headers from earlier binds would stack on
            // the list.
            var sectionDecoration = StickyHeaderDecoration(sessionsAdapter)
            while (sessionsList.itemDecorationCount > 0) {
                sessionsList.removeItemDecorationAt(0)
            }
            sessionsList.addItemDecoration(sectionDecoration)
        } else {
            sessionsCard.visibility = View.GONE
        }

        // standing
        val standing = user.standing
        // The standing badge shows only when the app config enables standings and the user has
        // one. Picasso loads the image asynchronously, and the container's background, which must
        // be a GradientDrawable, is filled with the parsed standing colour.
        val network = this.level.openCache(requireActivity()).getNetwork()
        val appConfig = network.appConfig
        if (appConfig.isStandingEnabled() && standing != null) {
            standingContainer.visibility = View.VISIBLE
            Picasso
                .get()
                .load(standing.imageUrl)
                .into(standingImage)
            standingTitle.text = standing.title
            val color = standing.color
            val drawable = standingContainer.background as GradientDrawable
            drawable.setColor(themer.parseColor(color))
        } else {
            standingContainer.visibility = View.GONE
        }
    }

    /**
     * Requires a "user" JSON string in the fragment arguments; the !! operators throw if the
     * arguments or the string are missing. localiser and badgeLoader are created here, before any
     * view work that uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user =
            User2(JsonHelper.parseObject(arguments!!.getString("user")!!))
        localiser = StringResolver(requireActivity(), level)
        badgeLoader = BadgeRepository(requireActivity(), level)
    }

    /**
     * Supplies the layout that initViews searches for its views.
     */
    override fun contentLayoutId(): Int {
        return R.layout.user_profile
    }

    /**
     * Unregisters in step with onViewCreated's register, so onEvent only runs while the views it
     * touches exist.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Registers after the view is created so events can rebind the profile.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus delivers ItemTypePair events to this method by its onEvent name. Only events of the
     * User2 item type are parsed, and the profile is replaced and rebound only when the parsed id
     * equals the shown user's id; an update for any other user is ignored.
     */
    fun onEvent(event: ItemTypePair) {
        if (event.getType() == User2.CREATOR.itemType()) {
            val user = User2(JsonHelper.parseObject(event.getItem()))
            if (this.user.id == user.id) {
                this.user = user
                bindProfile()
            }
        }
    }

}
