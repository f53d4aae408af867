package app.puzzle2

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import de.greenrobot.event.EventBus
import app.feature.ItemCallback
import app.feature.PuzzleResultRepository
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import com.squareup.picasso.Picasso
import io.aida.plato.models.Puzzle
import io.aida.plato.models.PuzzlePiece
import io.aida.plato.models.Puzzle2 as PuzzleResult
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Collections

class PuzzleAdapter(
    private val context: Context,
    private val puzzle: Puzzle,
    private val level: OrganisationLevel,
    featureId: String,
    private val fragment: PuzzleListFragment
) : RecyclerView.Adapter<PuzzleAdapter.PieceViewHolder>() {

    private val inflater: LayoutInflater
    private var moveCount: Int = 0
    private var dragSource: PieceViewHolder? = null
    private var pendingSave: PuzzleResult? = null
    private val repository: PuzzleResultRepository
    private var animating: Boolean = false

    init {
        this.inflater = LayoutInflater.from(context)
        ThemeHelper(context, level)
        this.repository = PuzzleResultRepository(context, featureId, level)
        AuthGuard.ifLoggedIn(context, level) { loadPieceOrder() }
        StringResolver(context, level)
    }

    inner class PieceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<View>(R.id.item) as ImageView
        val labelView: TextView = itemView.findViewById<View>(com.facebook.R.id.text) as TextView
        var piece: PuzzlePiece? = null

        init {
            setupViews()
            itemView.setOnClickListener { onPieceClick(this@PuzzleAdapter, this, it) }
        }

        fun setupViews() {}

        fun highlightDrag() {
            dragSource = this
            itemView.alpha = 0.5f
        }

        fun clearDragHighlight() {
            dragSource = null
            itemView.alpha = 1.0f
        }
    }

    private fun clearAnimating() {
        animating = false
    }

    private fun loadPieceOrder() {
        pendingSave = repository.findItem(puzzle.id)
        if (pendingSave != null) {
            fragment.showWinText()
            Collections.sort(puzzle.pieces) { a, b ->
                comparePieces(a, b)
            }
        }
    }

    private fun onSwapFinished() {
        notifyDataSetChanged()
        fragment.showWinText()
        AuthGuard.requireLogin(context, level) { submitResult() }
    }

    private fun onPieceClick(adapter: PuzzleAdapter, piece: PieceViewHolder, view: View) {
        AuthGuard.requireLogin(context, level) { tryDrop(adapter, piece) }
    }

    private fun comparePieces(a: PuzzlePiece, b: PuzzlePiece): Int {
        if (a.correctIndex == b.correctIndex) {
            return 0
        } else {
            return if (a.correctIndex < b.correctIndex) -1 else 1
        }
    }

    private fun submitResult() {
        if (!puzzle.isClosed) {
            val json = JsonObjectBuilder().putString("puzzle_id", puzzle.id).putInt("moves", moveCount).build()
            val result = PuzzleResult(json)

            repository.submit(result, object : ItemCallback<String>() {
                override fun onFailure(code: Int, messages: List<String>) {
                    if (fragment.isReady) {
                        AlertDialog.Builder(context)
                            .setMessage(messages.joinToString("\n"))
                            .setPositiveButton("Retry") { _, _ -> submitResult() }
                            .setNegativeButton(android.R.string.cancel, null)
                            .show()
                    }

                }

                override fun onSuccess(code: Int, data: String) {
                    if (fragment.isReady) {
                        pendingSave = repository.findItem(puzzle.id)
                    }
                }
            })

            EventBus.getDefault().post(ItemTypePair(puzzle.toString(), Puzzle.itemType()))
        }
    }

    private fun swapPieces(from: PieceViewHolder, to: PieceViewHolder) {
        animating = true
        val sourceIndex = from.adapterPosition
        val targetIndex = to.adapterPosition

        puzzle.pieces[sourceIndex].setSortIndex(targetIndex)
        puzzle.pieces[targetIndex].setSortIndex(sourceIndex)
        Collections.sort(puzzle.pieces)
        notifyItemMoved(sourceIndex, targetIndex)
        moveCount++

        // Shift the pieces between the two swapped positions by one step
        if (sourceIndex < targetIndex) {
            notifyItemRangeChanged(sourceIndex, targetIndex - sourceIndex + 1)
            var i = targetIndex - 1
            while (i > sourceIndex) {
                notifyItemMoved(i, i - 1)
                i--
            }
        } else {
            notifyItemRangeChanged(targetIndex, sourceIndex - targetIndex + 1)
            var i = targetIndex + 1
            while (i < sourceIndex) {
                notifyItemMoved(i, i + 1)
                i++
            }
        }

        if (puzzle.pieces.isSolved()) {
            Handler().postDelayed({ onSwapFinished() }, 500)
        }
        Handler().postDelayed({ clearAnimating() }, 500)
    }

    override fun getItemCount(): Int {
        return puzzle.pieces.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieceViewHolder {
        val itemView = inflater.inflate(R.layout.puzzle_piece, parent, false)
        return PieceViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PieceViewHolder, position: Int) {
        if (pendingSave != null) {
            val params = RelativeLayout.LayoutParams(holder.imageView.layoutParams)
            params.setMargins(0, 1, 0, 1)
            holder.imageView.layoutParams = params
        }

        holder.piece = puzzle.pieces[position]
        Picasso.get().load(holder.piece!!.imageUrl).into(holder.imageView)
        holder.labelView.text = holder.piece!!.sortIndex.toString()
    }

    private fun tryDrop(adapter: PuzzleAdapter, to: PieceViewHolder) {
        if (adapter.pendingSave == null && !adapter.animating) {
            if (adapter.dragSource != null) {
                adapter.swapPieces(adapter.dragSource!!, to)
                adapter.dragSource!!.clearDragHighlight()
                adapter.dragSource = null
            } else {
                to.highlightDrag()
            }
        }
    }
}
