package app.launch

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.UiUtils
import io.aida.plato.models.Language
import io.aida.plato.models.LanguageList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

/**
 * Lists the languages and ticks the one matching selectedLanguage; tapping a row moves the tick
 * there.
 */
internal class LanguageAdapter(
    private val context: Context, private val level: OrganisationLevel, private val languages: LanguageList, selectedLanguage: String
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer: ThemeHelper = ThemeHelper(context, level)
    private val selectedBitmap: Bitmap = UiUtils.getTintedBitmap(context, R.drawable.modal_ok, themer.getAccentTextColor())
    /**
     * Set from the constructor in init, so it is initialised before any bind. Outside code can
     * read the current choice but only a row tap changes it.
     */
    lateinit var selectedLanguage: String
        private set

    init {
        this.selectedLanguage = selectedLanguage
    }

    override fun getItemCount(): Int {
        return languages.count()
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.language = languages[position]
        holder.title.text = holder.language!!.name
        themer.styleCardWithAccentText(holder.view, Arrays.asList(holder.title), ArrayList())
        // Every language whose matchesCode accepts the selected code shows the tick, not just the
        // first.
        if (holder.language!!.matchesCode(selectedLanguage)) {
            holder.selectedIcon.visibility = View.VISIBLE
            holder.selectedIcon.setImageBitmap(selectedBitmap)
        } else {
            // Holders are recycled, so an unselected row must hide the tick or it keeps one from
            // an earlier binding.
            holder.selectedIcon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = inflater.inflate(R.layout.language_thumbnail, parent, false)
        return LanguageViewHolder(view)
    }

    inner class LanguageViewHolder(view: View) : BaseViewHolder(view), View.OnClickListener {

        var language: Language? = null

        var view: View = view
        val title: TextView = view.findViewById(R.id.title) as TextView
        val selectedIcon: ImageView = view.findViewById(R.id.selected) as ImageView

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // language is assigned in onBindViewHolder before a tap can happen. Rebinding every
            // row is what clears the old tick.
            selectedLanguage = language!!.code
            notifyDataSetChanged()
        }

    }
}
