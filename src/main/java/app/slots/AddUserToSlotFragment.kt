/*
 * Lets the user search for people and invite one of them to a time slot that arrives as JSON in
 * the "slot" argument. onCreate parses the slot. onLayoutReady builds the result list with a tap
 * callback, and bindViews wires the search bar so that typed text refills that list. Tapping a
 * user asks for confirmation and then sends the invite through SlotRepository; success closes the
 * host activity, and failure shows a toast whose text depends on the status code. The search bar,
 * adapter and slot are lateinit fields shared by these callbacks, so each must be assigned before
 * the code that reads it runs.
 */
package app.slots

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.UserAdapter
import app.events2.RefreshAction
import app.feature.ItemCallback
import app.feature.ResultCallback
import app.feature.SlotRepository
import app.feature.UserService
import app.ids.ViewIds
import app.json.JsonHelper
import app.recycler.RecyclerUtils
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import app.util.ConfirmDialogs
import app.util.ToastUtils
import io.aida.plato.models.Appointment
import io.aida.plato.models.TimeOff
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class AddUserToSlotFragment : BaseStarterFragment() {

    private lateinit var searchableComponent: SearchBar
    private lateinit var usersAdapter: UserAdapter
    /**
     * Parsed once in onCreate and sent unchanged with every invite made from this screen.
     */
    private lateinit var slot: TimeOff

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        searchableComponent = SearchBar()

        // The "slot" argument is required: if it is missing, the !! throws a NullPointerException
        // while the fragment is being created.
        val slotEncoded = arguments?.getString("slot")!!
        val slotJsonObject = JsonHelper.parseObject(slotEncoded)
        this.slot = TimeOff(slotJsonObject)
    }

    override fun onLayoutReady() {
        val layoutManager = LinearLayoutManager(this.activity)

        val activity: FragmentActivity = requireActivity()


        // The list starts empty; rows appear only after a search returns.
        val users = UserList()


        val onItemActionCallback = object : ResultCallback<User2>() {
            override fun onSuccess(user: User2) {
                // The confirm callback's Boolean is never read, so reaching onSuccess alone starts
                // the invite.
                ConfirmDialogs.showConfirmDialog(getActivity(), level, localiser.getString("appointment.labels.invite"),
                        localiser.getString("appointment.message.confirm_invite") + " " + user.fullName + "?",
                        object : ResultCallback<Boolean>() {
                            override fun onSuccess(result: Boolean) {
                                val activity: FragmentActivity = requireActivity()
                                val slotRepository = SlotRepository(activity, level)
                                // The request carries the parsed slot and the tapped user's id.
                                slotRepository.inviteUser(slot, user.id, null, object : ItemCallback<Appointment>() {
                                    override fun onSuccess(statusCode: Int, result: Appointment) {
                                        ToastUtils.showInfoToast(getActivity(), localiser.getString("appointment.message.invite_success"))
                                        // The activity is fetched again because the callback can
                                        // arrive after the fragment has detached; finishing it
                                        // closes the invite screen.
                                        val activity = getActivity()
                                        if (activity != null) {
                                            activity.finish()
                                        }
                                    }

                                    override fun onFailure(statusCode: Int, errors: MutableList<String>?) {
                                        // The failure may arrive after the fragment has detached;
                                        // nothing is shown then.
                                        val activity: FragmentActivity = getActivity() ?: return
                                        // The organisation is read from the cache to check whether
                                        // invite validation is enabled in its app config.
                                        val network = level.openCache(activity).getOrganisation()
                                        // A 400 means the invite was rejected by validation, when the app config enables it
                                        if (statusCode == 400 && network.appConfig.isInviteValidationEnabled) {
                                            ToastUtils.showToast(getActivity(), localiser.getString("appointment.message.validation_error_invite"))

                                        } else {
                                            ToastUtils.showToast(getActivity(), localiser.getString("appointment.message.error"))

                                        }
                                    }
                                })
                            }

                            override fun onError(errors: MutableList<String>?) {

                            }
                        })
            }

            override fun onError(errors: MutableList<String>?) {
                TODO("not implemented")
            }
        }


        // This is the only place the lateinit usersAdapter is assigned, and the search callback in
        // bindViews reads it on every text change.
        usersAdapter = UserAdapter(activity, users, level, onItemActionCallback, true)

        // The same RecyclerView gets the layout manager, fixed sizing and the adapter, which is
        // wrapped by the base class's wrapAdapter.
        view!!.findViewById<RecyclerView>(ViewIds.users_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(ViewIds.users_list).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(ViewIds.users_list).adapter = wrapAdapter(usersAdapter)

        this.showTooltipIfNeeded()
    }

    override fun bindViews() {
        searchableComponent.bind(activity, view, themer, false, 1000, object : SearchCallback() {
            // Holds the most recent text so that search responses for older text can be recognised
            // and dropped.
            private var latestQuery = ""

            override fun onSearchOpened() {

            }

            override fun onTextChanged(string: String) {
                latestQuery = string

                // The old results are cleared on every change, even when the new text is too short
                // to search, so the list never shows matches for text that has since been edited.
                usersAdapter.setUsers(UserList())
                usersAdapter.notifyDataSetChanged()

                // Search only once more than two characters are typed
                if (string.length > 2) {
                    val activity: FragmentActivity = requireActivity()
                    val userService = UserService(activity, level)
                    userService.searchUsers(string, object : ResultCallback<UserList>() {
                        override fun onSuccess(users: UserList) {
                            // Drops stale responses: if "abc" is searched, then "abcd" is typed,
                            // and the "abc" reply arrives later, "abc" != "abcd" and the list is
                            // left alone.
                            if (string != latestQuery) return
                            usersAdapter.setUsers(users)
                            usersAdapter.notifyDataSetChanged()
                        }

                        override fun onError(errors: MutableList<String>?) {

                        }
                    })
                }
            }

            override fun onSearchClosed() {
                // Closing the search empties the list, and setting latestQuery to "" also causes
                // any reply still in flight to be discarded.
                this.onTextChanged("")
            }
        })
    }

    override fun initViews() {
        // Change animations are turned off, so replacing the whole list does not animate each row.
        RecyclerUtils.disableChangeAnimations(view?.findViewById<RecyclerView>(ViewIds.users_list))
        val appbarLayout = requireView().findViewById<ViewGroup>(R.id.appbarlayout)

        AppBarHelper.setup(appbarLayout)
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun contentLayoutId(): Int = R.layout.add_user_to_slot

    override fun onScreenResumed() {

    }

    override fun refresh(refreshAction: RefreshAction) {
        // Any refresh is handled the same way as a resume, and the resume handler does nothing.
        this.onScreenResumed()
    }
}
