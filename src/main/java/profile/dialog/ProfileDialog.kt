package profile.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import agency.tango.android.avatarview.loader.PicassoLoader
import app.config.AppConfig
import app.feature.ConversationRepository
import app.feature.OrganisationRepository
import app.feature.ResultCallback
import app.feature.UserService
import app.json.JsonHelper
import app.util.StringUtils
import app.ui.base.StarterBottomSheetFragment
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.ToastUtils
import app.util.UiUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.picasso.Picasso
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.models.Conversation
import io.aida.plato.models.Organisation
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import kotlinx.android.synthetic.main.nunify_user_profile_dialog.*

internal class ProfileDialog : StarterBottomSheetFragment() {

    private lateinit var imageLoader: PicassoLoader

    private lateinit var user: User2
    private lateinit var organisation: Organisation
    private lateinit var conversationsService: ConversationRepository

    override val layoutResId: Int
        get() = R.layout.lannelix_user_profile_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dialog requires a "user" argument holding the user as a JSON string; without it the
        // !! throws.
        val attrs = arguments!!
        val s = attrs.getString("user")!!
        val json = JsonHelper.parseObject(s)
        user = User2(json)

        organisation = OrganisationRepository(requireActivity(), level).getCachedOrganisation()
        imageLoader = PicassoLoader()
        conversationsService = ConversationRepository(requireActivity(), level)
    }

    override fun loadItem() {}

    // The user from the arguments is shown at once, then replaced by a fresh copy. The refresh is
    // applied only while isReady, so a late reply never touches released views. On error the
    // argument data stays on screen.
    override fun initViews() {
        bindUser()
        revealContent()
        userService.fetchUserById(user.id, object : ResultCallback<User2>() {
            override fun onSuccess(data: User2) {
                if (isReady) {
                    user = data
                    bindUser()
                }
            }

            override fun onError(errors: List<String>?) {}
        })
    }

    override fun onViewsReady() {
    }

    override fun setupListeners() {
        chatButton.setOnClickListener{ onChatClick(it) }
    }

    override fun applyTheme() {
        val imageUrl = organisation.theme.backgroundImageUrl
        Picasso.get().load(imageUrl).into(bannerImage)

        themer.styleCardWithAccentText(lannelix_profile_dialog_container, listOf<TextView>(designationText, locationText, aboutText), emptyList())
        themer.styleCard(profile_header_container, emptyList(), listOf(nameText))
        accentTop.setBackgroundColor(themer.accentTextColor)
        accentBottom.setBackgroundColor(themer.accentTextColor)
        themer.styleSecondaryButtons(listOf<Button>(chatButton))

        aboutLabel.text = localiser.getString("attendee_card.labels.about")

        chatButton.text = "${localiser.getString("attendee_card.labels.chat_with")} ${user.firstName}"

        // The sheet's parent sits in a CoordinatorLayout. Its behaviour may be null, and then the
        // button is placed only once below.
        val parent = requireView().parent as View
        var params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as BottomSheetBehavior<*>?
        if (behavior != null) {
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Re-placed on every slide so the button follows the sheet's moving edge.
                override fun onSlide(bottomSheet: View, offset: Float) {
                    positionChatButton(bottomSheet)
                }

                override fun onStateChanged(bottomSheet: View, @BottomSheetBehavior.State newState: Int) {}
            })
        }
        positionChatButton(requireView().parent as View)
    }

    // With nobody signed in at the default level, a tap does nothing.
    private fun onChatClick(view: View) {
        if (UserService(requireActivity(), AppConfig.defaultLevel).currentUser() != null) {
            // Disabled and dimmed while the lookup runs so repeated taps don't start parallel
            // requests. Both outcomes restore it.
            chatButton.isEnabled = false
            chatButton.alpha = 0.5f
            conversationsService.getConversationForEntity(user.id, "user", object : ResultCallback<Conversation>() {
                override fun onSuccess(conversation: Conversation) {
                    val intent = Intent(context, ConversationModalActivity::class.java)
                    // The conversation travels as its string form and the default level is used,
                    // not this dialog's level.
                    IntentExtrasBuilder(intent).putLevel(AppConfig.defaultLevel).putString("conversation", conversation.toString()).applyExtras()
                    val context = context
                    context?.startActivity(intent)
                    dismiss()
                    chatButton.isEnabled = true
                    chatButton.alpha = 1f
                }

                override fun onError(errors: List<String>?) {
                    ToastUtils.showToast(requireActivity(), localiser.getString("global.message.error"))
                    chatButton.isEnabled = true
                    chatButton.alpha = 1f
                }
            })
        }
    }

    private fun positionChatButton(view: View) {
        val top = view.top
        val bottom = view.height
        // E.g. height 800, top 300 and button height 100 give translationY 400.
        val offset = bottom - top
        var y = offset - chatButton.height
        chatButton.translationY = y.toFloat()
    }

    private fun bindUser() {
        // INVISIBLE keeps the button's layout space. Every rebind starts hidden, and only
        // showChatButtonIfAllowed reveals it, and only for a signed-in viewer.
        chatButton.visibility = View.INVISIBLE

        AuthGuard.ifLoggedIn(activity, level) { showChatButtonIfAllowed() }

        val imageView = avatar
        imageLoader.loadImage(imageView, user.photoUrl, user.firstName)

        nameText.text = user.fullName

        certificateIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.certificate, themer.accentTextColor))
        if (StringUtils.isEmpty(user.designation) && StringUtils.isEmpty(user.company)) {
            designationText.text = localiser.getString("attendee_card.labels.no_designation")
        } else {
            // The " - " separator appears only when both designation and company are present. E.g.
            // designation "Engineer" with no company shows just "Engineer".
            val separator = if (!StringUtils.isEmpty(user.designation))
                if (!StringUtils.isEmpty(user.company)) " - " else ""
            else
                ""
            designationText.text = user.designation + separator + user.company
        }

        cityIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.city, themer.accentTextColor))
        if (!StringUtils.isEmpty(user.city)) {
            locationText.text = user.city
        } else {
            locationText.text = localiser.getString("attendee_card.labels.no_location")
        }


        val about = user.about
        if (about != null && !StringUtils.isEmpty(about)) {
            aboutContainer.visibility = View.VISIBLE
            aboutText.text = user.about
        } else {
            aboutContainer.visibility = View.GONE
        }
    }

    // Chat is allowed when the organisation permits user chat, or when either the viewer or the
    // viewed user is an admin.
    private fun showChatButtonIfAllowed() {
        if (!organisation.appConfig.isChatEnabled) {
            val currentUser = userService.currentUser()
            if ((currentUser == null || !currentUser.admin) && !user.admin) {
                return
            }
        }

        // Chat with yourself is never offered.
        if (userService.currentUser()?.id != user.id) {
            chatButton.visibility = View.VISIBLE
        }
    }

    override fun sendAnalytics() {}
}
