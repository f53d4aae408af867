/*
 * Shows a list of puzzle cards for one feature: onCreate reads the feature id and builds the
 * PuzzlesFeature presenter, and onLayoutReady then asks it to load the list in the background.
 * Each loaded result is kept and used to build a fresh PuzzleListAdapter, which is wrapped into
 * the RecyclerView. reload fetches remote data and rebuilds the list only when it differs from
 * what is shown. Between onViewCreated and onDestroyView the fragment listens on the EventBus and
 * swaps single updated puzzles into the adapter.
 */
package app.puzzle2

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events2.RefreshAction
import app.feature.FragmentGuard
import app.feature.PuzzlesFeature
import app.feature.ResultCallback
import app.json.JsonHelper
import app.likes.ItemTypePair
import app.ui.base.BaseStarterFragment
import de.greenrobot.event.EventBus
import io.aida.plato.models.CardList
import io.aida.plato.models.Puzzle
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class ChallengesFragment : BaseStarterFragment() {

    private var adapter: PuzzleListAdapter? = null
    private lateinit var presenter: PuzzlesFeature
    private lateinit var recyclerView: RecyclerView

    private lateinit var featureId: String

    /**
     * Last list shown, kept so reload can tell whether remote data actually changed.
     */
    private var challengeData: CardList? = null

    override fun contentLayoutId(): Int
        = R.layout.challenges

    override fun onLayoutReady() {
        fetchChallenges()
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
    }

    private fun fetchChallenges() {
        presenter.loadInBackground(object : FragmentGuard<CardList>(this@ChallengesFragment) {
            override fun onFragmentReady(refreshed: Boolean, result: CardList) {
                val context = activity
                val layoutManager = LinearLayoutManager(context)
                // Stored before the adapter is built so a later reload compares against this
                // result.
                challengeData = result
                val adapter = PuzzleListAdapter(requireActivity(), result, level, featureId)
                this@ChallengesFragment.adapter = adapter
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = wrapAdapter(adapter)
                showTooltipIfNeeded()
            }
        })
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment must be created with a "feature_id" argument; without one these non-null
        // assertions throw.
        val args = arguments!!
        featureId = args.getString("feature_id")!!

        val context = requireActivity()
        presenter = PuzzlesFeature(context, featureId, level)
    }

    override fun refresh(action: RefreshAction) {
        reload()
    }

    override fun reload() {
        presenter.fetchRemote(object : ResultCallback<CardList>() {
            override fun onSuccess(remoteChallengesData: CardList) {
                // Compares with CardList equality, so an identical remote result leaves the
                // current list untouched; isReady() guards against updating a fragment whose views
                // are gone.
                if (isReady() && challengeData != remoteChallengesData) {
                    challengeData = remoteChallengesData
                    fetchChallenges()
                }
            }

            // Errors are ignored and the current list stays on screen.
            override fun onError(errors: List<String>?) {

            }
        })
    }

    override fun onDestroyView() {
        // Unregisters before super, mirroring the registration done after super in onViewCreated.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }


    /**
     * EventBus delivers ItemTypePair posts here by the onEvent method name; only puzzle items are
     * parsed, and before the first load the adapter is null so the event is dropped.
     */
    fun onEvent(pair: ItemTypePair) {
        if (pair.type == Puzzle.TAG) {
            val puzzle = Puzzle(JsonHelper.parseObject(pair.getItem()))
            adapter?.replaceItem(puzzle)
        }
    }

    override fun bindViews() {}
}
