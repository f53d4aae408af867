/*
 * Shows the puzzle pieces of a ChallengeTask in a RecyclerView grid and lets a logged-in user swap
 * two pieces by tapping one and then another. During construction it loads a stored result through
 * CheckInPresenter. If that result is complete, it orders the pieces by correctIndex and tells the
 * fragment to show its win state. PieceViewHolder keeps the pending tap in the adapter's
 * selectedHolder, and swapPieces exchanges sort indexes, re-sorts the list and reports the moves
 * to the RecyclerView. The animating flag drops taps for 500 ms after each swap, and a solved list
 * leads to a refresh, the win state and a submitted result carrying the move count.
 */
package app.puzzle

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.CheckInPresenter
import app.util.AuthGuard
import app.ui.base.StringResolver
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.config.OrganisationLevel
import com.squareup.picasso.Picasso
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.ChallengeTaskResult
import io.aida.plato.models.Puzzle
import io.aida.plato.models.PuzzlePiece
import io.aida.plato.organisation.R
import java.util.Date
import app.json.JsonObjectBuilder

class PuzzleAdapter(private val context: Context, private val challengeTask: ChallengeTask, private val level: OrganisationLevel, featureId: String, challengeId: String, private val fragment: PuzzleFragment) : RecyclerView.Adapter<PuzzleAdapter.PieceViewHolder>() {
    /**
     * This is the stored result or the one just submitted. Once it is complete, taps are ignored
     * and bound pieces get 1-pixel top and bottom margins.
     */
    private var completedTask: ChallengeTaskResult? = null
    /**
     * Holds the holder tapped first that still waits for a second tap, and is null when nothing is
     * selected. Every holder reads and writes it through the inner class.
     */
    private var selectedHolder: PieceViewHolder? = null
    /**
     * Construction throws if the task carries no puzzle.
     */
    private val pieces: Puzzle = challengeTask.puzzle!!
    private val challengeService: CheckInPresenter = CheckInPresenter(context, featureId, challengeId, level)
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Set by swapPieces and cleared by the delayed reset 500 ms later. While it is set, onClicked
     * does nothing.
     */
    private var animating: Boolean = false
    /**
     * Counts swaps for the completion payload, and is never reset.
     */
    private var moves: Int = 0;

    init {
        val theme = ThemeHelper(context, level)

        // Only a non-null result whose isComplete is true changes anything. The comparator then
        // orders pieces by ascending correctIndex, so indexes 2, 0, 1 become 0, 1, 2.
        fun refreshCompletion() {
            completedTask = challengeService.findOrCreate(challengeTask.id)
            if (completedTask != null) {
                if (completedTask!!.isComplete) {
                    fragment.showWinState()

                    pieces.pieces.sortWith(Comparator { a, b ->
                        if (a.correctIndex == b.correctIndex) {
                            0
                        } else if (a.correctIndex < b.correctIndex) {
                            -1
                        } else {
                            1
                        }
                    })
                }
            }
        }

        AuthGuard.ifLoggedIn(context, level, { refreshCompletion() })
        StringResolver(context, level)
    }

    override fun getItemCount(): Int {
        return pieces.pieces.size
    }

    override fun onBindViewHolder(holder: PieceViewHolder, i: Int) {
        if (completedTask != null) {
            if (completedTask!!.isComplete) {
                // Copies the image's current params so that only the margins change.
                val layoutParams = RelativeLayout.LayoutParams(holder.image.layoutParams)
                layoutParams.setMargins(0, 1, 0, 1)
                holder.image.layoutParams = layoutParams
            }
        }

        holder.piece = pieces.pieces[i]
        val item = holder.piece
        // Picasso loads asynchronously, and calling into() on a recycled ImageView replaces any
        // earlier request for that view.
        Picasso.get().load(item!!.imageUrl).into(holder.image)
        holder.label.text = item.sortIndex.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PieceViewHolder {
        return PieceViewHolder(inflater.inflate(R.layout.puzzle_piece, parent, false))
    }

    /**
     * Works from both holders' adapter positions, then re-sorts with PuzzlePiece's own ordering.
     * For example, indexA=1 and indexB=4 give piece 1 sortIndex 4 and piece 4 sortIndex 1, move 1
     * to 4, mark positions 1 to 4 as changed (4 items), then move 3 to 2 and 2 to 1.
     */
    private fun swapPieces(a: PieceViewHolder, b: PieceViewHolder) {
        animating = true

        val indexA = a.adapterPosition
        val indexB = b.adapterPosition

        pieces.pieces[indexA].setSortIndex(indexB)
        pieces.pieces[indexB].setSortIndex(indexA)

        pieces.pieces.sort()
        notifyItemMoved(indexA, indexB)
        moves += 1

        if (indexA < indexB) {
            notifyItemRangeChanged(indexA, indexB - indexA + 1)

            for (i in indexB - 1 downTo indexA + 1) {
                notifyItemMoved(i, i - 1)
            }

        } else {
            // Mirror case: indexA=4 and indexB=1 mark positions 1 to 4, then move 2 to 3 and 3 to
            // 4. Equal indexes mark one item and skip the loop.
            notifyItemRangeChanged(indexB, indexA - indexB + 1)

            for (i in indexB + 1 until indexA) {
                notifyItemMoved(i, i + 1)
            }
        }

        if (pieces.pieces.isSolved()) {
            // Win handling waits the same 500 ms as the animation reset.
            Handler().postDelayed({ notifyChanged() }, 500L)
        }

        Handler().postDelayed({ resetAnimating() }, 500L)
    }

    private fun resetAnimating() {
        animating = false
    }

    /**
     * Rebinds every item, shows the win state, then submits only through the login guard.
     */
    private fun notifyChanged() {
        notifyDataSetChanged()
        fragment.showWinState()

        AuthGuard.requireLogin(context, level, this::submitCompletion)
    }

    /**
     * Builds the payload from the task id, is_complete true, the swap count and the current time
     * in whole seconds: Date().time of 5,250 ms gives 5. Setting completedTask before submitting
     * makes later taps return early.
     */
    private fun submitCompletion() {
        val builder = JsonObjectBuilder()
        builder.putString("challenge_task_id", challengeTask.id)
        builder.putBoolean("is_complete", true)
        builder.putInt("moves", moves)
        builder.putLong("timestamp", Date().time / 1000)
        val result = ChallengeTaskResult(builder.build())
        completedTask = result
        challengeService.submit(result)
    }

    /**
     * Declared as an inner class so that taps can reach the adapter's selection, animation and
     * completion state.
     */
    inner class PieceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item)!!
        val label: TextView = itemView.findViewById(com.facebook.R.id.text)!!
        var piece: PuzzlePiece? = null

        fun deselect() {
            selectedHolder = null
            itemView.alpha = 1f
        }

        /**
         * The first tap selects this holder. The next tap on any holder, this one included, swaps
         * the selected holder with this one and clears the selection. A tap during the 500 ms
         * window neither selects nor swaps.
         */
        private fun onClicked(view: View) {
            AuthGuard.requireLogin(context, level, {
                if (completedTask != null && completedTask!!.isComplete) {
                    return@requireLogin
                }

                if (!animating) {
                    val selected = selectedHolder

                    if (selected != null) {
                        swapPieces(selected, this)
                        // Restores full opacity on the holder that was tapped first.
                        selectedHolder!!.deselect()
                        selectedHolder = null
                        return@requireLogin
                    }

                    select()
                }
            })
        }

        fun select() {
            selectedHolder = this
            // Half opacity marks the pending selection until deselect.
            itemView.alpha = 0.5f
        }

        fun bindExtra() {}

        init {
            bindExtra()
            // The listener is set once for each created view, not on each bind.
            itemView.setOnClickListener { this.onClicked(it) }
        }
    }
}
