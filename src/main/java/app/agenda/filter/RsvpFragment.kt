/*
 * Lists the people who RSVP'd to an event, with a search bar that filters the list and overlays
 * for loading and retry. onCreate parses the event from the arguments and creates the RSVP
 * feature. initViews finds the views and hides both overlays. bindViews wires the search callbacks
 * and the retry button. onLayoutReady builds the list from whatever rsvps holds, which starts
 * empty. Fetching happens only in loadRsvps, which is reached from reload, refresh and the retry
 * button. A successful fetch rebuilds the list only when the data differs, and a failure swaps the
 * loading overlay for the retry overlay.
 */
package app.agenda.filter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.UserAdapter
import app.events2.RefreshAction
import app.feature.Callback
import app.feature.EventRsvpFeature
import app.recycler.RecyclerUtils
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.models.Event2
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.ArrayList
import java.util.Arrays
import app.json.JsonHelper

class RsvpFragment : BaseStarterFragment() {

    private lateinit var rsvpRepo: EventRsvpFeature
    /**
     * Starts as an empty list so setupList can run before any fetch, and so the first fetch result
     * has something to compare against.
     */
    private lateinit var rsvps: UserList
    /**
     * Null until setupList runs. The search callbacks use safe calls, so typing before then
     * filters nothing.
     */
    private var adapter: UserAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var event: Event2
    private var list: RecyclerView? = null
    private var loadingOverlay: View? = null
    private var retryOverlay: View? = null
    private var progressWheel6: ProgressWheel? = null
    private lateinit var searchHelper: SearchBar

    private var loadingContainer: View? = null
    private var loadingText: TextView? = null
    private var retryContainer: View? = null
    private var retryText: TextView? = null
    private var retryButton: Button? = null

    init {
        rsvps = UserList()
    }

    override fun contentLayoutId(): Int {
        return R.layout.event_rsvps
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val id = args.getString("feature_id")
        val j = args.getString("event")!!
        val eventObject = JsonHelper.parseObject(j)
        event = Event2(eventObject)
        // The feature is keyed only by the feature id; the event identity is passed with each
        // fetch instead.
        rsvpRepo = EventRsvpFeature(requireActivity(), id!!, level)
    }

    /**
     * The action is ignored; every refresh goes through reload.
     */
    override fun refresh(action: RefreshAction) {
        reload()
    }

    override fun bindViews() {
        searchHelper = SearchBar()
        searchHelper.bind(activity, requireView(), themer, false, null, object : SearchCallback() {
            override fun onSearchOpened() {}
            // Closing search filters with an empty string, and each text change filters by the
            // typed text.
            override fun onSearchClosed() {
                adapter?.filter("")
            }

            override fun onTextChanged(text: String) {
                adapter?.filter(text)
            }

        })
        retryButton!!.setOnClickListener { onRetryClicked(it) }
    }

    override fun initViews() {
        list = requireView().findViewById<View>(R.id.list) as RecyclerView
        loadingOverlay = requireView().findViewById(R.id.loading_overlay)
        retryOverlay = requireView().findViewById(R.id.retry_overlay)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingText = requireView().findViewById<View>(R.id.loading_text) as TextView
        retryContainer = requireView().findViewById(R.id.retry_container)
        retryText = requireView().findViewById<View>(R.id.retry_text) as TextView
        retryButton = requireView().findViewById<View>(R.id.retry) as Button
        // Both overlays start hidden; loadRsvps and its callback decide which one shows.
        loadingOverlay!!.setVisibility(View.GONE)
        retryOverlay!!.setVisibility(View.GONE)
        progressWheel6 = requireView().findViewById<View>(R.id.progress_wheel) as ProgressWheel
        RecyclerUtils.disableChangeAnimations(list)
        AppBarHelper.setup(requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(retryContainer!!, Arrays.asList<TextView>(retryText!!), ArrayList<TextView>())
        themer.styleCardWithAccentText(loadingContainer!!, Arrays.asList<TextView>(loadingText!!), ArrayList<TextView>())
        progressWheel6!!.setBarColor(themer.getAccentTextColor())
    }


    open override fun onLayoutReady() {
        // This builds the list from the current rsvps without fetching anything.
        setupList()
        showTooltipIfNeeded()
    }

    open override fun reload() {
        // Works on the current adapter and layout manager before the fetch replaces them.
        RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager)
        loadRsvps()
    }

    private fun loadRsvps() {
        // The retry overlay is hidden before the loading overlay is shown, so at most one of them
        // is visible while a request runs.
        retryOverlay!!.setVisibility(View.GONE)
        loadingOverlay!!.setVisibility(View.VISIBLE)
        progressWheel6!!.spin()
        rsvpRepo.fetchRsvps(event.getIdentity(), object : Callback<UserList>() {
            override fun onSuccess(data: UserList) {
                // Results are dropped when the fragment is not ready, so no views are touched
                // then.
                if (this@RsvpFragment.isReady()) {
                    // When the fetched list equals the held one, the current adapter stays in
                    // place and only the loading overlay is hidden.
                    if (rsvps != data) {
                        rsvps = data
                        setupList()
                    }
                    loadingOverlay!!.setVisibility(View.GONE)
                }
            }

            override fun onError(errors: List<String?>?) {
                // On error the loading overlay gives way to the retry overlay. The list keeps its
                // earlier contents.
                if (this@RsvpFragment.isReady()) {
                    loadingOverlay!!.setVisibility(View.GONE)
                    retryOverlay!!.setVisibility(View.VISIBLE)
                }
            }

        })
    }

    private fun setupList() {
        // Each call replaces both the layout manager and the adapter, and reload uses these fields
        // on its next call. A filter applied to the old adapter is not re-applied to the new one
        // here.
        layoutManager = LinearLayoutManager(activity)
        adapter = UserAdapter(requireActivity(), rsvps, level, null, true)
        list!!.setLayoutManager(layoutManager)
        list!!.setHasFixedSize(true)
        list!!.setAdapter(wrapAdapter(adapter!!))
    }

    protected fun getLoadingOverlay(): View? {
        // Null until initViews has run.
        return loadingOverlay
    }

    /**
     * View listeners
     */
    private fun onRetryClicked(view: View) {
        // The clicked view is unused; retry goes through the same loading path as reload, without
        // the row notification.
        loadRsvps()
    }
}
