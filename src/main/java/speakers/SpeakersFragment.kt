/*
 * Lists one feature's speakers, filters them through a search bar and, on the event-home platform,
 * opens a profile dialog for a tapped speaker. onCreate builds the SpeakersFeed from the required
 * feature_id argument. Once the layout is ready, loadSpeakers shows what loadInBackground yields,
 * and reloadContent asks fetchRemote for server data, rebuilding only when it differs from
 * speakerList. Each rebuild creates a fresh adapter and layout manager, so search and refresh act
 * on whichever adapter is current. bindViews must have set recyclerView before a load callback
 * runs.
 */
package speakers

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.UserAdapter
import app.config.AppConfig
import app.events2.RefreshAction
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature.SpeakersFeed
import profile.dialog.ProfileDialog
import app.recycler.RecyclerUtils
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import app.util.putLevel
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.aida.plato.app.R

class SpeakersFragment: BaseStarterFragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: UserAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    private var presenter: SpeakersFeed? = null
    private var searchController: SearchBar? = null

    /**
     * Starts empty and holds the last list shown; reloadContent compares the fetched list against
     * it with !=, that is equals, so an unchanged server list causes no rebuild.
     */
    private var speakerList: UserList = UserList()


    protected override fun contentLayoutId() = R.layout.speakers



    private fun showSpeakerDialog(user: User2) {


        // Does nothing when no activity is attached; the user's id serves as the dialog tag, and
        // the user itself travels as its toString() text.
        activity?.supportFragmentManager?.let {
            val speakerDialog = ProfileDialog()
            val dialogArgs = Bundle()
            putLevel(dialogArgs, level)
            dialogArgs.putString("user", user.toString())
            speakerDialog.arguments = dialogArgs
            speakerDialog.prepare()
            speakerDialog.show(it, user.id)
        }
    }

    private fun loadSpeakers() {

        presenter!!.loadInBackground(object: FragmentGuard<UserList>(this) {
            override fun onFragmentReady(expired: Boolean, result: UserList) {
                // The result replaces speakerList before the adapter is built, so later remote
                // comparisons run against what is on screen.
                speakerList = result
                layoutManager = LinearLayoutManager(activity)
                // Null goes to UserAdapter on other platforms; only the event-home case wires taps
                // to the profile dialog.
                var itemClickListener: ResultCallback<User2>? = null
                if(AppConfig.isEventHomePlatform) {
                    itemClickListener = object: ResultCallback<User2>() {
                        override fun onSuccess(result: User2) {
                            showSpeakerDialog(result)
                        }

                        override fun onError(errors: List<String>) {}
                    }
                }
                adapter = UserAdapter(requireActivity(), speakerList, level, itemClickListener,true)
                recyclerView!!.layoutManager = layoutManager
                recyclerView!!.setHasFixedSize(true)

                // The list shows the wrapped adapter, while search filtering acts on the unwrapped
                // adapter field.
                recyclerView!!.adapter = wrapAdapter(adapter!!)
                showTooltipIfNeeded()
            }
        })
    }
    override fun onLayoutReady() {
        super.onLayoutReady()
        // The cached speakers show first; the fetch then replaces them when the server's differ.
        loadContent()
        reloadContent()
    }
    private fun loadContent() {
        loadSpeakers()
    }
    private fun reloadContent() {

        // Works on the adapter and layout manager from the last load; on the first call they may
        // still be null.
        RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager)
        presenter!!.fetchRemote(object: ResultCallback<UserList>() {
            override fun onSuccess(result: UserList) {
                // For example, a fetched list equal to speakerList changes nothing, while a
                // different one triggers loadSpeakers, which reloads through the presenter rather
                // than using result directly; errors leave the current list.
                if(isReady() && speakerList!= result) {
                    loadSpeakers()
                }
            }

            override fun onError(errors: List<String>) {}
        })

    }

    override fun refresh(action: RefreshAction) {
        // A refresh repeats the second half of onLayoutReady: notify the visible rows, then fetch
        // from the server.
        reloadContent()
    }
    override fun initViews() {

        searchController = SearchBar()
        searchController!!.bind(activity, requireView(), themer,false,null,object:SearchCallback(){
            override fun onSearchOpened() {}

            // Closing search sends an empty query to the filter.
            override fun onSearchClosed() {
                onTextChanged("")
            }

            override fun onTextChanged(s: String) {
                // Before the first load, adapter is null, so typed text is dropped.
                adapter?.let{
                    it.filter(s)
                }
            }
        })

    }

    override fun bindViews() {

        recyclerView = requireView().findViewById(R.id.list)
        RecyclerUtils.disableChangeAnimations(recyclerView)

        val appBarLayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        AppBarHelper.setup(appBarLayout)

    }

    override fun applyTheme() {

        themer.applyCardGradient(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! require the fragment to be created with arguments holding feature_id; without
        // it, creation throws a NullPointerException.
        val featureId = arguments!!.getString("feature_id")!!
        presenter = SpeakersFeed(requireActivity(), featureId, level)
    }


}
