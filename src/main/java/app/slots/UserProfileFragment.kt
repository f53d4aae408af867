/*
 * Shows a user's profile card with photo and name above a list of that user's slot requests.
 * onCreate parses the "user" and "slot_requests" argument strings as JSON into User2 and
 * AppointmentList. initViews looks up the card, name, image and list views. onLayoutReady then
 * fills them and attaches a SlotRequestAdapter built from the parsed data. Refresh callbacks do
 * nothing, so the list shows only what the arguments held when the fragment was created.
 */
package app.slots

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import app.events2.RefreshAction
import app.json.JsonHelper
import app.recycler.RecyclerUtils
import app.ui.base.BaseStarterFragment
import app.util.StringUtils

import io.aida.plato.models.AppointmentList
import io.aida.plato.models.User2
import io.aida.plato.org.R

import java.util.Arrays

class UserProfileFragment : BaseStarterFragment() {

    private lateinit var nameView:TextView;
    private lateinit var profileCard: View;
    private lateinit var imageView: ImageView;
    private lateinit var user: User2;
    private lateinit var slotRequests: AppointmentList;
    private lateinit var list: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: SlotRequestAdapter

    override fun contentLayoutId(): Int {
        return R.layout.slots_with_user
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are required: a missing key throws through the !! while the fragment is
        // being created.
        user = User2(JsonHelper.parseObject(arguments!!.getString("user")!!))
        // This parsed list is given to the adapter as is and is never reloaded later.
        slotRequests = AppointmentList(JsonHelper.parseArray(arguments!!.getString("slot_requests")!!))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindViews() {
    }

    override fun onScreenResumed() {
    }

    private fun populateViews() {
        // A missing or empty photo URL loads the bundled default profile image instead.
        if (StringUtils.isNotEmpty(user.photoUrl)) {
            Picasso.get().load(user.photoUrl).into(imageView)
        } else {
            Picasso.get().load(R.drawable.profile_default).into(imageView)
        }
        nameView.text = user.fullName
        layoutManager = LinearLayoutManager(activity)
        // The adapter gets the hosting activity, which its row click finishes after opening the
        // modal.
        adapter = SlotRequestAdapter(requireActivity(), level, user, slotRequests)
        list.layoutManager = layoutManager
        list.setHasFixedSize(false)
        list.adapter = wrapAdapter(adapter)
        RecyclerUtils.disableChangeAnimations(list)
    }


    override fun onLayoutReady() {
        // populateViews reads the lateinit views, so initializeViews must already have run.
        // The content is shown only after the list is wired up.
        populateViews()
        showTooltipIfNeeded()
    }

    override fun initViews() {
        // The gradient is applied to the root view before the child views are looked up.
        themer.applyCardGradient(requireView())
        profileCard = requireView().findViewById(R.id.profile_card)
        nameView = requireView().findViewById(R.id.profile_name)
        imageView = requireView().findViewById(R.id.profile_image)
        list = requireView().findViewById(R.id.list)
    }

    override fun applyTheme() {
        // Uses profileCard and nameView, so initViews must have assigned them before this runs.
        themer.styleCard(profileCard, Arrays.asList(nameView), ArrayList())
    }

    override fun refresh(refreshAction: RefreshAction) {
        // onScreenResumed is empty, so a refresh neither re-parses the arguments nor rebinds the
        // list.
        onScreenResumed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
