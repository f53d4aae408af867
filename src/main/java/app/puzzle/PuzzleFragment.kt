/*
 * Hosts the puzzle screen. In onCreate it reads the feature id and the task and challenge JSON
 * from its arguments. Once layout is ready, it builds a grid with puzzle.width columns backed by
 * PuzzleAdapter. The adapter calls showWinState to reveal the win text and the close button, and
 * the button finishes the activity.
 */
package app.puzzle

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.Puzzle
import io.aida.plato.organisation.R
import java.util.Arrays

class PuzzleFragment : BaseStarterFragment() {
    private lateinit var closeButton: Button
    private lateinit var winText: TextView
    private lateinit var grid: RecyclerView
    private var challenge: Challenge? = null
    private var puzzle: Puzzle? = null
    private var challengeTask: ChallengeTask? = null
    /**
     * Assigned in setupRecycler, so reading it before onLayoutReady throws.
     */
    private lateinit var adapter: PuzzleAdapter
    private var featureId: String? = null

    override fun contentLayoutId() = R.layout.challenge_task_puzzle

    /**
     * Needs onCreate to have filled puzzle, challengeTask, featureId and challenge. Each is
     * force-unwrapped, so a missing value throws here. The adapter is attached through
     * wrapAdapter.
     */
    private fun setupRecycler() {
        // Columns equal the puzzle width, so width 3 lays out 9 pieces as 3 rows of 3.
        val layoutManager = GridLayoutManager(activity, puzzle!!.width)
        adapter = PuzzleAdapter(requireActivity(), challengeTask!!, level, featureId!!, challenge!!.identity, this@PuzzleFragment)
        grid.layoutManager = layoutManager
        grid.setHasFixedSize(false)
        grid.adapter = wrapAdapter(adapter)
    }

    private fun onCloseClicked(view: View) {
        requireActivity().finish()
    }

    override fun onLayoutReady() {
        setupRecycler()
        showTooltipIfNeeded()
    }

    fun refresh() {

    }

    override fun initViews() {
        grid = requireView().findViewById<View>(R.id.grid) as RecyclerView
        winText = requireView().findViewById<View>(R.id.win_text) as TextView
        closeButton = requireView().findViewById(R.id.close)
    }

    override fun bindViews() {
        closeButton.setOnClickListener { onCloseClicked(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments, or a missing challenge_task or challenge string, throw at once. A
        // missing feature_id only fails later, in setupRecycler.
        val arguments = arguments!!
        featureId = arguments.getString("feature_id")
        challengeTask = ChallengeTask(JsonHelper.parseObject(arguments.getString("challenge_task")!!))
        challenge = Challenge(JsonHelper.parseObject(arguments.getString("challenge")!!))
        puzzle = challengeTask!!.puzzle
    }

    /**
     * The adapter calls this both when it finds a stored complete result and after a solving swap.
     * closeButton and winText must already be set by initViews.
     */
    fun showWinState() {
        closeButton.visibility = View.VISIBLE
        winText.visibility = View.VISIBLE
    }

    override fun applyTheme() {
        themer.styleOutlinedButtons(Arrays.asList(closeButton))
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
