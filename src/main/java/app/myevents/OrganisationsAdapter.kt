/*
 * Lists organisations with an icon, name, short description and one button per row. The button
 * reads OPEN for organisations found in joinedOrganisations and JOIN otherwise. Pressing it stores
 * and caches an organisation that is not yet joined, resets the search bar, and starts
 * PreSplashActivity with that organisation's storage key as JSON. joinedOrganisations is taken
 * from membership once, when the adapter is built, and both binding and clicks consult it.
 */
package app.myevents

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.OrganisationFeature
import app.feature.OrganisationRepository
import app.search.SearchBar
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import com.squareup.picasso.Picasso
import io.aida.plato.activities.container.splash.PreSplashActivity
import io.aida.plato.models.Network
import io.aida.plato.models.OrganisationList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class OrganisationsAdapter(private val context: Context, private val organisations: OrganisationList, private val level: OrganisationLevel, featureId: String, private val searchableComponent: SearchBar) : RecyclerView.Adapter<OrganisationsAdapter.OrganisationViewHolder>() {


    private val inflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)
    private val localiser = StringResolver(context, level)
    private val membership = OrganisationFeature(context, level.organisationId, level)
    /**
     * This reference is read once at construction. onBindViewHolder and onJoinClicked both check
     * it with hasOrganisation.
     */
    private val joinedOrganisations = membership.joinedOrganisations

    /**
     * Provides accessor methods to UI components within each row
     */
    inner class OrganisationViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * This is assigned in onBindViewHolder. onJoinClicked dereferences it with !!, so the
         * holder must be bound before its button is pressed.
         */
        var organisation: Network? = null
        val title = itemView.findViewById<TextView>(R.id.title)
        val shortDescription = itemView.findViewById<TextView>(R.id.short_desc)
        private val titleCard = itemView.findViewById<View>(R.id.title_card)
        val joinButton = itemView.findViewById<Button>(R.id.join)
        private val card = itemView.findViewById<View>(R.id.card)
        val appIcon = itemView.findViewById<ImageView>(R.id.app_icon)

        init
        {
            // The listener is attached once per holder and reads organisation at click time, so it
            // acts on the row currently bound.
            joinButton.setOnClickListener { onJoinClicked(this, this@OrganisationsAdapter, it) }
            applyStyle()
        }

        private fun onJoinClicked(holder: OrganisationViewHolder, adapter: OrganisationsAdapter, view: View) {
            val organisation = holder.organisation!!
            // This local level is the tapped organisation's storageKey, not the adapter's level.
            // It goes to the repository and to the launched intent.
            val level = organisation.storageKey
            val joinedOrganisations = adapter.joinedOrganisations
            // Store and cache happen only when the organisation is missing from the joined set. An
            // organisation that is already joined goes straight to launch.
            if (!joinedOrganisations.hasOrganisation(organisation)) {
                adapter.membership.storeItemWithFlag(organisation, false)
                val organisationRepository = OrganisationRepository(adapter.context, level)
                organisationRepository.cacheOrganisation(organisation)
            }
            // The search bar is reset before PreSplashActivity is started.
            adapter.searchableComponent.reset()
            val intent = Intent(adapter.context, PreSplashActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putString("level", level.toJson())
                    .applyExtras()
            adapter.context.startActivity(intent)
        }


        fun applyStyle()
        {
            styler.styleCardWithAccentText(card, listOf(title, shortDescription), ArrayList())
            (joinButton.background as GradientDrawable).setColor(styler.secondaryColor)
            joinButton.setTextColor(styler.primaryTextColor)
            // This is only the initial label; onBindViewHolder overwrites it for every row.
            joinButton.text = "JOIN"
        }
    }

    override fun onBindViewHolder(holder: OrganisationsAdapter.OrganisationViewHolder, position: Int) {
        val organisation = organisations[position]
        Picasso.get().load(organisation.storeConfig.iconUrl).into(holder.appIcon)
        holder.title.text = organisation.name
        holder.shortDescription.text = organisation.storeConfig.shortDescription
        holder.organisation = organisation
        // Both branches set the label because a recycled holder would otherwise keep the previous
        // row's text.
        if (joinedOrganisations.hasOrganisation(organisation)) {
            holder.joinButton.text = "OPEN"
        } else {
            holder.joinButton.text = "JOIN"
        }
    }


    override fun getItemCount() = organisations.size


    // Creates a new view for each row of content
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganisationViewHolder {
        val rowView = inflater.inflate(R.layout.sub_organisation_card, parent, false)
        return OrganisationViewHolder(rowView)
    }

}
