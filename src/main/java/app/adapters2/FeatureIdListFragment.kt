/*
 * Shows one feature's polls in a list, fetched from the server for the published or unpublished
 * state. onCreate reads the fragment arguments and builds the loader. The base-class hooks then
 * run: initViews finds the list and loading views, and onLayoutReady fills the list from the
 * current data. onContentShown refreshes the visible rows and starts a fetch. Each successful
 * fetch with changed data rebuilds the adapter. The adapter's callback calls onContentShown again,
 * so an action on an item leads to a reload.
 */
package app.adapters2

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.PollFeature
import app.feature.ResultCallback
import app.recycler.RecyclerUtils
import app.ui.base.BaseStarterFragment
import app.util.ToastUtils
import io.aida.plato.models.PollList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class FeatureIdListFragment: BaseStarterFragment() {

    private var published: Boolean = false

    private var data: PollList = PollList()

    private var loader: PollFeature? = null

    private var recyclerView: RecyclerView? = null

    private var loadingView: View? = null

    private var adapter: PollsAdapter? = null

    private var layoutManager: LinearLayoutManager? = null

    private var featureId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set before creation or the !! throws; a missing "is_published" flag
        // counts as published.
        published = arguments!!.getBoolean("is_published", true)
        featureId = arguments!!.getString("feature_id")
        // A missing "feature_id" argument makes featureId!! throw here, before any view exists.
        loader = PollFeature(requireActivity(), featureId!!, level)
    }

    override fun contentLayoutId(): Int {
        return R.layout.simple_list
    }

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        loadingView = requireView().findViewById(R.id.loading_container)
        // The spinner stays hidden until onContentShown starts a fetch.
        loadingView!!.visibility = View.GONE
        RecyclerUtils.disableChangeAnimations(recyclerView)
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun bindViews() {

    }

    override fun onLayoutReady() {
        setupList()
        showTooltipIfNeeded()
    }

    override fun onContentShown() {
        RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager)
        loadingView!!.visibility = View.VISIBLE
        // Both callbacks hide the spinner before the isReady check, so it never stays visible
        // after a late response.
        loader!!.setPublished(published, object : ResultCallback<PollList>(){
            override fun onSuccess(newData: PollList){
                loadingView!!.visibility = View.GONE
                if (!isReady()) return
                // Equal data skips the rebuild, which would otherwise replace the adapter and
                // layout manager.
                if (data == newData) return
                data = newData
                setupList()
            }
            override fun onError(errors: MutableList<String>?){
                loadingView!!.visibility = View.GONE
                if (!isReady()) return
                ToastUtils.showToast(activity, localiser.getString("connection.message.error"))
            }
        })
    }

    private fun setupList() {
        // Each call builds a fresh layout manager and adapter around the current data, so the
        // first call shows the empty PollList.
        layoutManager = LinearLayoutManager(activity)
        val callback = object : PollsAdapter.PollsCallback {
            override fun apply(){
                onContentShown()
            }
        }
        adapter = PollsAdapter(requireActivity(), data, published, level, featureId!!, callback)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.adapter = wrapAdapter(
            adapter!!
        )
    }
}
