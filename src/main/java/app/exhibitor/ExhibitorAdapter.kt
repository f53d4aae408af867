/*
 * Binds exhibitors from a filterable list into cards that show company name, hall, stall and a
 * logo, and opens a detail screen for the tapped card. Rows come from the base adapter's
 * filtered(), so positions refer to the filtered list and not to the full list passed in. Each
 * holder records the exhibitor it shows, so that its click handler can pass that exhibitor's
 * string form and the feature id to the next activity.
 */
package app.exhibitor

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import app.config.OrganisationLevel
import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import image.loader.ImageLoadTarget
import io.aida.plato.models.ChoiceList
import io.aida.plato.models.Exhibitor
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class ExhibitorAdapter(
    context: Context,
    exhibitors: ChoiceList,
    listener: EndlessScrollListener,
    layout: View,
    private val level: OrganisationLevel,
    private val featureId: String
) : BaseFilterAdapter<Exhibitor, ExhibitorAdapter.ExhibitorViewHolder>(context, level, exhibitors, listener, layout) {
    /**
     * The organisation is read from the repository once, when the adapter is built, so its store
     * image URL stays the same for the adapter's whole life.
     */
    private val context: Context
    private val inflater: LayoutInflater
    private val styler: ThemeHelper
    private val config: io.aida.plato.models.Organisation

    init {
        this.context = context
        this.inflater = LayoutInflater.from(context)
        this.styler = ThemeHelper(context, this.level)
        this.config = app.feature.OrganisationRepository(context, this.level).cachedOrganisation
    }

    override fun onBindViewHolder(holder: ExhibitorViewHolder, position: Int) {
        // Positions index the filtered view. For example, if filtering leaves 2 of 10 exhibitors,
        // position 1 is the second match.
        val item = this.filtered()[position]
        val heading = item.companyName
        holder.title.text = heading
        holder.exhibitor = item
        holder.title.text = item.companyName
        // Hall and stall are shown only when StringUtils.hasText accepts them; otherwise they are
        // set to GONE so the card closes up.
        if (StringUtils.hasText(item.hall)) {
            holder.hall.visibility = View.VISIBLE
            holder.hall.text = item.hall
        } else {
            holder.hall.visibility = View.GONE
        }
        if (StringUtils.hasText(item.stall)) {
            holder.stall.visibility = View.VISIBLE
            holder.stall.text = item.stall
        } else {
            holder.stall.visibility = View.GONE
        }
        if (StringUtils.hasText(item.companyPhone)) {
            Picasso.get().load(item.companyPhone).placeholder(R.drawable.image_loading_placeholder).into(holder.logo)
        } else {
            // The fallback logo is the organisation's store image, loaded into an ImageLoadTarget
            // bound to this holder's logo view.
            val thumbTarget = ImageLoadTarget(
                this.context,
                holder.logo,
                true
            )
            Picasso.get()
                .load(this.config.getStoreConfig().imageUrl)
                .into(thumbTarget)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExhibitorViewHolder {
        val view = this.inflater.inflate(R.layout.exhibitor_item, parent, false)
        return ExhibitorViewHolder(view)
    }

    /**
     * exhibitor is set on every bind, so it is non-null by the time a bound card is tapped;
     * openExhibitorDetails relies on this with !!.
     */
    inner class ExhibitorViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {
        private val card: View
        val hall: TextView
        val logo: ImageView
        val stall: TextView
        private val separator: View
        val title: TextView
        var exhibitor: Exhibitor? = null

        init {
            this.title = itemView.findViewById(R.id.title)
            this.card = itemView.findViewById(R.id.card)
            this.hall = itemView.findViewById(R.id.hall)
            this.stall = itemView.findViewById(R.id.stall)
            this.logo = itemView.findViewById(R.id.logo_image)
            this.separator = itemView.findViewById(R.id.separator)
            itemView.setOnClickListener { view: View -> this.openExhibitorDetails(view) }

            this.setupTransitions()
        }

        /**
         * The level, the exhibitor string and the feature id are collected on the builder, and
         * applyExtras() writes them to the intent before the activity starts.
         */
        private fun openExhibitorDetails(view: View) {
            val intent = Intent(this@ExhibitorAdapter.context, FeatureModalActivity2::class.java)

            val extras = IntentExtrasBuilder(intent)
                .putLevel(this@ExhibitorAdapter.level)
            extras.putString("exhibitor", this.exhibitor!!.toString())
                .putString("feature_id", this@ExhibitorAdapter.featureId)
                .applyExtras()

            this@ExhibitorAdapter.context.startActivity(intent)
        }

        /**
         * The separator uses the accent text colour at 30% opacity, so it shows as a faint line in
         * the card's colours.
         */
        fun setupTransitions() {
            styler.styleCardWithAccentText(card, listOf(title, hall, stall), ArrayList())
            separator.setBackgroundColor(styler.getAccentTextColor())
            separator.setAlpha(0.3f)
        }
    }
}
