/*
 * Shows one user's profile with a time slot and offers to delete the slot or invite someone else
 * to it. The arguments must hold a "user" JSON string, together with either a "slot" or a
 * "slot_request" JSON string. Only a parsed "slot" is kept in the slot field, and that field
 * decides whether the time row is filled and whether the invite card is visible. onLayoutReady
 * fills the views, bindViews wires the three taps, and applyTheme styles the cards and sets the
 * visibility and text of the delete button. The invite tap hands the current user and the slot to
 * the invite screen and then closes this one.
 */
package app.slots

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.feature.ResultCallback
import app.feature.SlotRepository
import app.ids.ViewIds
import app.json.JsonHelper
import app.time.DateTime
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import app.util.ConfirmDialogs
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.utils.CollectionUtils2
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.my_calendar.AddUserToSlotModalActivity
import io.aida.plato.models.Appointment
import io.aida.plato.models.TimeOff
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import app.feature.UserService
import java.util.Arrays

/**
 * A simple [Fragment] subclass.
 */
class MySlotFragment : BaseStarterFragment() {

    private var user: User2? = null
    /**
     * Stays null when only "slot_request" was passed, which leaves the time row unfilled and the
     * invite card hidden.
     */
    private var slot: TimeOff? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments bundle and its "user" entry are required, and the !! throws if either is
        // absent.
        val intent: Bundle = arguments!!


        val userEncoded = intent.getString("user")!!
        val userJsonObject = JsonHelper.parseObject(userEncoded)
        user = User2(userJsonObject)


        val slotEncoded = intent.getString("slot")
        val fromDeclinedInvitation = intent.getBoolean("cancel", false)

        // With no "slot", the "slot_request" entry must be present or the !! throws, and the slot
        // field stays null.
        if (slotEncoded != null) {
            val slotJsonObject = JsonHelper.parseObject(slotEncoded)
            slot = TimeOff(slotJsonObject)
        } else {
            val slotRequestEncoded = intent.getString("slot_request")!!
            val slotRequestJsonObject = JsonHelper.parseObject(slotRequestEncoded)
            Appointment(slotRequestJsonObject)
        }

        val activity: FragmentActivity = requireActivity()
        userService = UserService(activity, level)
    }


    private fun populateViews() {
        val txtTitle = view?.findViewById<TextView>(ViewIds.profile_name)!!
        txtTitle.text = user!!.fullName

        val imgProfile = view?.findViewById<ImageView>(ViewIds.profile_image)
        // Without a photo URL the default profile drawable is loaded into the image view instead.
        if (StringUtils.isNotEmpty(user!!.photoUrl)) {
            Picasso.get().load(user!!.photoUrl).into(imgProfile)
        } else {
            Picasso.get().load(R.drawable.profile_default).into(imgProfile)
        }

        // The time text and the tinted agenda icon are set only when a slot was parsed.
        if (this.slot != null) {
            view!!.findViewById<TextView>(ViewIds.time).text = slot!!.displayRange
            view!!.findViewById<ImageView>(ViewIds.time_icon).setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.agenda, themer.secondaryColor))
        }



        // Inviting is only offered for slots that start in the future
        val today = DateTime.today()
        val btnInviteFriend = view!!.findViewById<RelativeLayout>(ViewIds.add_user_card)
        // With a slot starting tomorrow, tomorrow > today and the card is visible; with no slot,
        // the fallback is today, and today > today is false, so the card is hidden.
        btnInviteFriend.visibility = if ((slot?.startTime ?: today) > today) View.VISIBLE else View.GONE
    }

    override fun onLayoutReady() {
        populateViews()
        this.showTooltipIfNeeded()
    }

    override fun bindViews() {
        val imgProfile = view!!.findViewById<CircleImageView>(ViewIds.profile_image)
        // Each view gets its own private handler; the View parameter each handler receives is not
        // used.
        imgProfile.setOnClickListener({ onImageClick(it) })

        val btnDelete = view!!.findViewById<Button>(ViewIds.delete_btn)
        btnDelete.setOnClickListener({ onDeleteClick(it) })


        val btnInviteFriend = view!!.findViewById<RelativeLayout>(ViewIds.add_user_card)
        btnInviteFriend.setOnClickListener({ onAddUserClick(it) })

    }


    private fun onDeleteClick(@Suppress("UNUSED_PARAMETER")  view: View) {
        ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("appointment.labels.delete"), localiser.getString("appointment.message.confirm_delete"),
                object : ResultCallback<Boolean>() {
                    override fun onSuccess(ignored: Boolean) {
                        // This runs only after the user confirms, and it needs an attached
                        // context, which the !! enforces.
                        val slotRepository = SlotRepository(this@MySlotFragment.context!!, level)
                        // The slot must be non-null here. On success a delete-success toast is
                        // shown and the host activity finishes, and on error a generic error toast
                        // is shown.
                        slotRepository.getSlot(slot!!, object : ResultCallback<TimeOff>() {
                            override fun onSuccess(ignored: TimeOff) {
                                ToastUtils.showInfoToast(activity, localiser.getString("appointment.message.delete_success"))
                                val activity = getActivity()
                                activity?.finish()
                            }

                            override fun onError(errors: MutableList<String>?) {
                                ToastUtils.showToast(activity, localiser.getString("global.message.error"))
                            }
                        })
                    }

                    override fun onError(errors: MutableList<String>?) {

                    }
                })
    }


    private fun onImageClick(@Suppress("UNUSED_PARAMETER")  view: View) {
        // Tapping the avatar does nothing when the user has no photo URL; otherwise the image URL
        // is sent to a modal viewer.
        if (StringUtils.isNotEmpty(user!!.photoUrl)) {
            val intent = Intent(activity, ShowImageModalActivity::class.java)
            val extrasBuilder = IntentExtrasBuilder(intent).putLevel(level)
            extrasBuilder.putString("url", user!!.photoUrl)
                    .applyExtras()

            startActivity(intent)
        }
    }


    private fun onAddUserClick(@Suppress("UNUSED_PARAMETER")  view: View) {
        val intent = Intent(activity, AddUserToSlotModalActivity::class.java)
        val extrasBuilder = IntentExtrasBuilder(intent).putLevel(level)

        val activity: FragmentActivity = requireActivity()
        // Both values travel as their toString() text under the keys "user" and "slot", and
        // AddUserToSlotFragment parses the "slot" key as JSON.
        extrasBuilder.putString("user", UserService(activity, level).currentUser().toString())
                .putString("slot", this@MySlotFragment.slot.toString())
                .applyExtras()

        // The invite screen is started first and this screen is then finished, so going back from
        // the invite screen does not return here.
        getActivity()?.startActivity(intent)
        getActivity()?.finish()
    }

    override fun initViews() {
        val appbarLayout = requireView().findViewById<ViewGroup>(R.id.appbarlayout)
        AppBarHelper.setup(appbarLayout)
    }

    override fun applyTheme() {

        themer.applyCardGradient(requireView())

        // Each styled card is paired with the text views inside it, and the empty ArrayList is
        // passed for the styling call's second list.
        themer.styleCard(view!!.findViewById(ViewIds.appbarlayout), Arrays.asList(view!!.findViewById<TextView>(ViewIds.profile_name)), ArrayList())
        themer.styleCardWithAccentText(view!!.findViewById(ViewIds.time_card), Arrays.asList(view!!.findViewById<TextView>(ViewIds.time)), ArrayList())
        themer.styleCardWithAccentText(view!!.findViewById(ViewIds.add_user_card), Arrays.asList(view!!.findViewById<TextView>(ViewIds.add_user)), ArrayList())


        themer.applySecondaryStyle(view!!.findViewById(ViewIds.delete_btn), CollectionUtils2.singleton(view!!.findViewById<View>(ViewIds.delete_btn)))


        val today = DateTime.today()
        val btnDelete = view!!.findViewById<Button>(ViewIds.delete_btn)
        // Visibility compares the slot's duration with today. When the slot is null, the fallback
        // is today, today > today is false, and the delete button is hidden.
        btnDelete.visibility = if ((slot?.duration ?: today) > today) View.VISIBLE else View.GONE
        btnDelete.text = localiser.getString("appointment.labels.delete")



        // The invite label and its icon both use the theme's secondary colour, matching the tinted
        // time icon set in populateViews.
        view!!.findViewById<TextView>(ViewIds.add_user).setTextColor(themer.secondaryColor)
        view!!.findViewById<TextView>(ViewIds.add_user).text = localiser.getString("appointment.labels.invite")
        view!!.findViewById<ImageView>(ViewIds.add_user_icon).setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.invite, themer.secondaryColor))

    }

    override fun contentLayoutId(): Int = R.layout.my_slot

    override fun onScreenResumed() {

    }
}
