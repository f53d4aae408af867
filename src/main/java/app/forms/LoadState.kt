/*
 * Each row's EditText is tied to the list by position. bind fills the field and attaches a new
 * watcher, and the watcher writes edits back at the holder's current adapter position. A swipe
 * removes the entry and notifies the adapter. Drags are refused, so positions shift only through
 * removals.
 */
package app.forms

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.touch.ItemActionListener
import app.ui.base.ThemeHelper
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

/**
 * The texts of a form's list field (FormAdapter's CollectionHolder), one editable row each: an edit writes the text
 * back into the list, a swipe removes it; the list tells the holder, which saves the field's value.
 */
class LoadState(private val context: Context,
                private val values: ObservableArrayList<String>,
                level: OrganisationLevel) : RecyclerView.Adapter<LoadState.ValueHolder>(), ItemActionListener {

    private val themer = ThemeHelper(context, level)

    override fun getItemCount(): Int = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValueHolder =
            ValueHolder(LayoutInflater.from(context).inflate(R.layout.user_field_collection_item, parent, false) as EditText)

    override fun onBindViewHolder(holder: ValueHolder, position: Int) {
        holder.bind(position)
    }

    override fun onItemSwiped(position: Int, direction: Int) {
        // The list shrinks before notifyItemRemoved, so getItemCount already matches the removal
        // the adapter is told about.
        values.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Returning false refuses every drag, so entries keep their order.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean = false

    inner class ValueHolder(private val field: EditText) : RecyclerView.ViewHolder(field) {
        private var watcher: TextWatcher? = null

        init {
            themer.styleCardItems(Arrays.asList(field))
        }

        fun bind(position: Int) {
            // The previous watcher comes off before setText. This keeps setText from running the
            // old watcher, and it keeps only one watcher on a recycled view.
            field.removeTextChangedListener(watcher)
            field.setText(values[position])
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // The current adapter position is used, not the bound one, because a swipe
                    // above this row shifts indexes without rebinding it. For example, a row bound
                    // at 3 writes to 2 once row 1 is removed. NO_POSITION means the holder is
                    // detached, and then nothing is written.
                    val at = bindingAdapterPosition
                    // The equality check skips writes that change nothing, such as the echo of
                    // setText, so the list reports only real edits.
                    if (at != RecyclerView.NO_POSITION && values[at] != s.toString()) values[at] = s.toString()
                }
            }
            this.watcher = watcher
            field.addTextChangedListener(watcher)
        }
    }
}
