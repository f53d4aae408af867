/*
 * Shows the users of one connect group, built from the arguments UsersConnectFragment supplies:
 * feature id, connect id and the group as JSON text. onCreate parses the group and creates its
 * repository; once the layout is ready the users are loaded in the background and shown in a list.
 * When shown again, the list's rows are updated, and for groups that are not search-only the
 * server is checked and the users reloaded if they changed.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.ConnectGroupUsersRepository
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.json.JsonHelper
import app.recycler.RecyclerUtils
import app.ui.base.BaseStarterFragment
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.models.Section
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class UsersListFragment : BaseStarterFragment() {

    private var usersList: RecyclerView? = null
    private var loadingContainer: View? = null
    private var adapter: UserAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced on every load; readable from outside, but only this class can assign it.
     */
    var users = UserList()
        private set
    private var groupService: ConnectGroupUsersRepository? = null
    private var group: Section? = null

    override fun initViews() {
        usersList = requireView().findViewById<View>(R.id.list) as RecyclerView
        layoutManager = LinearLayoutManager(activity)
        val bottomSheet = requireView().findViewById<View>(R.id.bottomsheet) as BottomSheetLayout
        loadingContainer = requireView().findViewById(R.id.loading_container)
        // The loading container is hidden from the start.
        loadingContainer!!.setVisibility(View.GONE)
        RecyclerUtils.disableChangeAnimations(usersList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments holding "feature_id", "connect_id" and "group"; a missing one throws.
        arguments!!.let {
            val featureId = it.getString("feature_id")
            val connectId = it.getString("connect_id")
            val json_group = it.getString("group")
            // The "group" text must be JSON, as produced by the parent's createGroupFragment.
            val jsonObject = JsonHelper.parseObject(json_group!!)
            group = Section(jsonObject)
            groupService = ConnectGroupUsersRepository(requireActivity(), level, featureId!!, connectId!!, group!!.getId())
            // One layout manager is kept for each created view and reattached on every
            // reload.
            layoutManager = LinearLayoutManager(activity)
        }
    }

    private fun loadUsers() {
        groupService!!.loadInBackground(object : FragmentGuard<UserList>(this) {

            override fun onFragmentReady(refreshing: Boolean, data: UserList) {
                // Each load builds a new adapter over the new list instead of updating the old
                // one.
                users = data
                var moduleAdapter = UserAdapter(requireActivity(), users, level, null, true)
                adapter = moduleAdapter
                usersList!!.setLayoutManager(layoutManager)
                val wrappedAdapter = wrapAdapter(moduleAdapter)
                usersList!!.setHasFixedSize(true)
                usersList!!.setAdapter(wrappedAdapter)
                showTooltipIfNeeded()
            }
        })

    }

    override fun contentLayoutId(): Int {
        return R.layout.users
    }

    override fun onLayoutReady() {
        loadUsers()
    }

    override fun onContentShown() {
        RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager)
        // Search-only groups skip the remote check, since their users come from the parent's
        // search.
        if (!group!!.isSearchOnly()) {
            groupService!!.fetchRemote(object : ResultCallback<UserList>() {
                override fun onSuccess(data: UserList) {
                    // A differing result triggers loadUsers, which reads through loadInBackground
                    // again instead of using data directly.
                    if (isReady() && users != data) {
                        loadUsers()
                    }
                }

                override fun onError(errors: MutableList<String>?) {}
            })
        }
    }

    override fun bindViews() {}
    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }
}
