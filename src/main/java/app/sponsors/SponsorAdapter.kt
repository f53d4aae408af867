/*
 * Shows sponsors in a RecyclerView as cards grouped under sticky category headers. Every position
 * is read from a filtered copy of the category list given at construction. CategoryList2 maps each
 * position to an item for card binding and to a category index for header ids and titles, so cards
 * and headers come from the same list. filter rebuilds that copy from the chosen categories, or
 * from all categories when none are chosen, narrows it by search text and rebinds everything.
 * Tapping a card opens SponsorModalActivity with the bound Person passed as a string extra.
 */
package app.sponsors

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.OrganisationRepository
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import com.squareup.picasso.Picasso
import image.loader.ImageLoadTarget
import io.aida.plato.activities.sponsors.SponsorModalActivity
import io.aida.plato.models.CategoryList2
import io.aida.plato.models.Network
import io.aida.plato.models.Person
import io.aida.plato.app.R
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import java.util.Arrays

class SponsorAdapter(private val context: Context,
                     private val sponsorCategories: CategoryList2,
                     private val level: OrganisationLevel) : RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder>(), StickyHeaderAdapter<SponsorAdapter.HeaderViewHolder> {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Replaced as a whole by filter, never edited in place. Item counts, card bindings and header
     * lookups all read it, so it must be swapped before notifyDataSetChanged runs.
     */
    private var filteredCategories: CategoryList2
    private val themer = ThemeHelper(context, level)
    /**
     * The cached organisation, loaded once in init. Its store config image URL is the fallback
     * logo when a sponsor has no companyPhone value.
     */
    private val event : Network

    init {
        event = OrganisationRepository(context, level).getCachedOrganisation()
        // Starts as a copy of all categories, so the adapter shows everything before filter is
        // first called.
        filteredCategories = CategoryList2(sponsorCategories)
    }

    /**
     * The header id is the hash of the category id, so every item of one category shares one
     * sticky header. A category whose id is null maps to 0.
     */
    override fun getHeaderId(position: Int): Long {
        val categoryIndex = this.filteredCategories.findCategoryIndex(position)
        val category = this.filteredCategories.get(categoryIndex)
        var result: Long = 0

        if (category.getId() != null) {
            result = category.getId().hashCode().toLong()
        }

        return result
    }

    /**
     * An empty selection means "no category filter", so all categories are copied. The search then
     * runs on that copy, and the result of CategoryList2.filter(searchText) becomes the new list.
     * For example, no categories chosen with search "ab" gives all categories narrowed by "ab".
     */
    fun filter(filtered: CategoryList2, searchText: String) {

        //if no filters then take all categories
        if (filtered.isEmpty()) {
            this.filteredCategories = CategoryList2(this.sponsorCategories)
        } else {
            this.filteredCategories = CategoryList2(filtered)
        }

        //next apply text search filter
        this.filteredCategories = this.filteredCategories.filter(searchText)

        //refresh the adapter!
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Counts items across all filtered categories; headers are not adapter rows.
        return this.filteredCategories.totalItemCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorAdapter.SponsorViewHolder {
        val v = inflater.inflate(R.layout.sponsor_item, parent, false)
        val holder = SponsorViewHolder(v)

        return holder
    }

    override fun onBindViewHolder(holder: SponsorViewHolder, position: Int) {
        // Holders are recycled, so the sponsor is stored on each bind; the click handler reads it
        // later.
        val sponsor = this.filteredCategories.getItemAt(position)
        holder.setSponsor(sponsor)
        var url : String?

        if (sponsor.companyContact.getItems().size > 0) {
            holder.cardWithCover.visibility = View.VISIBLE
            url = sponsor.companyContact.getItems().get(0)
            Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder).into(holder.coverImage)
        } else {
            holder.cardWithCover.visibility = View.GONE
        }

        holder.cardWithNoCover.visibility = View.VISIBLE

        // companyPhone is loaded as the logo image URL. Without it, the organisation image goes
        // through ImageLoadTarget instead, with no placeholder.
        if (StringUtils.isNotEmpty(sponsor.companyPhone)) {
            url = sponsor.companyPhone!!
            Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder).into(holder.logoImageNoCover)

        } else {
            url = event.getStoreConfig().imageUrl
            Picasso.get().load(url).into(ImageLoadTarget(context, holder.logoImageNoCover, false))
        }

        holder.titleNoCover.text = sponsor.companyName
    }

    override fun onBindHeaderViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
        // Uses the same position-to-category mapping as getHeaderId, so the title matches the
        // header's group.
        val index = this.filteredCategories.findCategoryIndex(position)
        val category = this.filteredCategories.get(index)

        headerViewHolder.title.text = category.getTitle()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val v = inflater.inflate(R.layout.text_header_item, parent, false)
        val holder = HeaderViewHolder(v)

        return holder
    }

    /**
     * The click listener and theme are set once when the holder is created. Per-position data
     * arrives through setSponsor and the public views written in onBindViewHolder.
     */
    inner class SponsorViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val cardWithCover : RelativeLayout
        val coverImage : ImageView
        val cardWithNoCover : RelativeLayout
        val titleNoCover : TextView
        val logoImageNoCover : ImageView
        /**
         * Set only by setSponsor. A click before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var sponsor : Person
        private val container : CardView

        init {
            this.cardWithCover = itemView.findViewById(R.id.card_with_cover)
            this.coverImage = itemView.findViewById(R.id.cover_image)
            this.cardWithNoCover = itemView.findViewById(R.id.card_with_no_cover)
            this.titleNoCover = itemView.findViewById(R.id.title_no_cover)
            this.logoImageNoCover = itemView.findViewById(R.id.logo_image_no_cover)
            this.container = itemView.findViewById(com.karumi.dexter.R.id.container)

            itemView.setOnClickListener(View.OnClickListener {
                onSponsorClick(this@SponsorAdapter, this@SponsorViewHolder, it)
            })

            applyTheme()
        }

        fun setSponsor(sponsor : Person) {
            this.sponsor = sponsor
        }

        /**
         * Sends the Person as its toString form under the key "sponsor", together with the
         * adapter's organisation level.
         */
        private fun onSponsorClick(adapter : SponsorAdapter, holder : SponsorViewHolder, itemView: View) {
            val intent = Intent(context, SponsorModalActivity::class.java)

            IntentExtrasBuilder(intent)
                    .putLevel(adapter.level)
                    .putString("sponsor", holder.sponsor.toString())
                    .applyExtras()

            adapter.context.startActivity(intent)
        }

        /**
         * Runs once from init, so existing holders keep the colours the themer gave at creation.
         */
        fun applyTheme() {
            this.container.setCardBackgroundColor(themer.getClearColor())
            themer.styleCardWithAccentText(this.cardWithNoCover, arrayListOf(), Arrays.asList(this.titleNoCover))
        }
    }

    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val title: TextView

        init {
            // The header gets its colours once, when the holder is created.
            title = itemView.findViewById(com.facebook.R.id.title)
            applyThemeColors()
        }

        fun applyThemeColors() {
            themer.styleSecondaryWithText(this.itemView, arrayListOf(), Arrays.asList(title))
        }
    }
}
