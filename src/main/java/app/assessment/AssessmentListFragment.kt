/*
 * Shows a feature's assessments in a list that first fills from the repository's background load
 * and is then kept current by remote fetches, stored answer results and bus events. onCreate
 * builds the repository from the required feature_id argument, so it must run before onLayoutReady
 * and onContentShown use it. Each background load replaces the held list and builds a fresh
 * adapter. Remote answer results and posted ItemTypePair events only patch rows of whichever
 * adapter is current. The fragment listens on the default EventBus only between onViewCreated and
 * onDestroyView.
 */
package app.assessment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.greenrobot.event.EventBus
import app.events2.RefreshAction
import app.feature.AssessmentRepository
import app.feature.AssessmentResultRepository
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feed.GroupedScrollListener
import app.json.JsonHelper
import app.likes.ItemTypePair
import app.recycler.RecyclerUtils
import app.sync.SyncRepository
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import app.util.OnCompleteListener
import io.aida.plato.models.Assessment
import io.aida.plato.models.Assessment2
import io.aida.plato.models.IdentityList2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class AssessmentListFragment: BaseStarterFragment() {
    // Feature Vars
    private lateinit var featureId: String

    // View Controls
    private var recyclerView: RecyclerView? = null
    private var loadingContainer: View? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var adapter: AssessmentAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    // Data
    private var assessments = IdentityList2()
    private var loader: AssessmentRepository? = null

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        loadingContainer = requireView().findViewById(R.id.loading_container)
        // The loading container starts hidden, and nothing in this class shows it again.
        loadingContainer!!.visibility = View.GONE
        RecyclerUtils.disableChangeAnimations(recyclerView)

        swipeRefresh = requireView().findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes a missing feature_id argument fail here with a NullPointerException rather
        // than later, when the repository is used.
        featureId = requireArguments().getString("feature_id")!!
        loader = AssessmentRepository(requireActivity(), featureId, level)
    }

    override fun contentLayoutId(): Int {
        return R.layout.assesssments
    }

    override fun onLayoutReady() {
        loadAssessments()
    }

    override fun onContentShown() {
        var repository = loader as SyncRepository<IdentityList2>?

        repository!!.fetchRemote(object : ResultCallback<IdentityList2>() {
            override fun onSuccess(data: IdentityList2) {
                // The remote answer can arrive after the view is gone, so it is dropped unless the
                // fragment is still ready.
                if (!isReady()) return

                // This is an equals comparison: an unchanged remote list triggers nothing, while a
                // changed one reruns loadAssessments, which swaps the list and rebuilds the
                // adapter.
                if (assessments != data) {
                    loadAssessments()
                }
            }

            override fun onError(errors: List<String>?) {}
        })

        // Runs only for a signed-in user: the stored answer result is fetched, and the matching
        // row is redrawn if the current list holds that assessment and an adapter already exists.
        AuthGuard.ifLoggedIn(activity, level, OnCompleteListener {
            val repository = AssessmentResultRepository(requireActivity(), featureId, level)
            repository.fetch(object : ResultCallback<Assessment2>() {
                override fun onSuccess(data: Assessment2) {
                    val assessment = assessments.findByIdentity(data.assessmentId)

                    if (assessment != null && adapter != null) {
                        adapter!!.update(assessment)
                    }
                }

                override fun onError(errors: List<String>?) {}
            })
        })
    }

    override fun refresh(action: RefreshAction) {
        // A refresh action repeats the remote check and the answer fetch rather than reading the
        // local list directly.
        onContentShown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in onDestroyView ties onEvent to the view's lifetime,
        // so events posted while there is no view are not delivered to this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun onEvent(event: ItemTypePair) {
        // Only assessment events are handled. The item string is JSON, as posted by
        // AssessmentOptionAdapter after an answer is saved, and the parsed copy replaces its row.
        if (event.getType() == Assessment.TYPE) {
            val assessment = Assessment(JsonHelper.parseObject(event.item))

            if (adapter != null) {
                adapter!!.update(assessment)
            }
        }
    }

    override fun bindViews() {
        swipeRefresh!!.setOnRefreshListener {
            // Pulling to refresh only resets the adapter and stops the spinner at once; no
            // repository fetch runs here.
            adapter!!.reset()
            swipeRefresh!!.isRefreshing = false
        }
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    private fun loadAssessments() {
        var repository = loader as SyncRepository<IdentityList2>?

        repository!!.loadInBackground(object : FragmentGuard<IdentityList2>(this) {
            override fun onFragmentReady(ready: Boolean, data: IdentityList2) {
                // The list is swapped before the adapter is rebuilt, so later remote results and
                // events look up rows in the new data.
                assessments = data

                setupRecyclerView()
                showTooltipIfNeeded()
            }
        })
    }

    private fun setupRecyclerView() {
        // A load that finishes after the fragment has detached or lost its view builds nothing.
        if (activity == null || view == null) {
            return
        }

        layoutManager = LinearLayoutManager(activity)

        // One listener instance is passed both to the adapter and to the RecyclerView.
        val scrollListener = GroupedScrollListener(loader, view, layoutManager, false, "", emptyMap<String, List<String>>())

        adapter = AssessmentAdapter(requireActivity(), assessments, scrollListener, requireView(), level, featureId)
        // The base adapter starts empty: the loaded assessments are its first data.
        adapter!!.setPendingItems(assessments)

        recyclerView!!.setLayoutManager(layoutManager)
        // setHasFixedSize tells RecyclerView that item changes don't alter its own size, so row
        // updates can skip a full relayout.
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.setAdapter(wrapAdapter(adapter!!))
        recyclerView!!.addOnScrollListener(scrollListener)
    }
}
