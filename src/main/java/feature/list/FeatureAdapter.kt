package feature.list

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.NotificationRepository
import app.feature2.FeatureFragmentFactory
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import io.aida.plato.models.Feature
import io.aida.plato.models.FeatureList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

/**
 * Shows sub-features as cards with an icon, a name and a notification badge. Tapping a card opens
 * that feature's activity.
 */
internal class FeatureAdapter(private val context: Context,
                              level: OrganisationLevel,
                              private val subFeatures: FeatureList) : RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    private val level: OrganisationLevel = level
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val theme: ThemeHelper = ThemeHelper(context, level)

    override fun getItemCount(): Int {
        return subFeatures.count()
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.feature = subFeatures[position]
        val factory = FeatureFragmentFactory
        // The bitmap is rebuilt on every bind rather than cached per feature.
        val bitmap = factory.featureIcon(context, level, theme, holder.feature!!, true)
        holder.image.setImageBitmap(bitmap)
        holder.title.text = holder.feature!!.name
        holder.applyTheme()

        val id = holder.feature!!.id

        // A feature without an id throws here. Settings are read fresh on each bind, so the badge
        // reflects state at bind time, not at adapter creation.
        val notificationSettings = NotificationRepository(context, id!!, level).readAll()
        if (notificationSettings.isUnread()) {
            holder.badge.visibility = View.VISIBLE
        } else {
            // Recycled holders may still show a badge from a previous feature, so hiding it must
            // be explicit.
            holder.badge.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val view = inflater.inflate(R.layout.feature_thumbnail, parent, false)
        return FeatureViewHolder(view)
    }

    inner class FeatureViewHolder(view: View) : BaseViewHolder(view), View.OnClickListener {

        var view: View = view
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        val badge: View = view.findViewById(R.id.badge)

        /**
         * feature is set in onBindViewHolder; a click on a holder that was never bound would
         * throw.
         */
        override fun onClick(v: View) {
            val factory = FeatureFragmentFactory
            val intent = factory.openFeatureActivity(context, level, feature!!)
            context.startActivity(intent)
        }

        var feature: Feature? = null

        fun applyTheme() {
            theme.styleCard(view, ArrayList(), Arrays.asList(title))
            // The badge background in the layout must be a GradientDrawable, otherwise this cast
            // throws.
            val badgeDrawable = badge.background as GradientDrawable
            badgeDrawable.setColor(theme.getSubtleTextColor())
        }

        init {
            view.setOnClickListener(this)
        }
    }

}
