/*
 * Builds tappable admin tiles from the features of the cached organisation. A fixed Notifications
 * tile comes first. After it comes one tile per name in taskMap for each feature whose type is a
 * key there, searched recursively through feature groups. Binding draws each tile's icon tinted
 * with the theme's subtle text colour. A click opens the activity mapped to the tile's name,
 * passing the level and, except for Notifications, the feature id. Preview and Check-In are
 * handled before that lookup.
 */
package app.adapters2

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.ToastUtils
import app.util.UiUtils
import io.aida.plato.activities.admin.AdminNotificationsModalActivity
import io.aida.plato.activities.admin.AdminPollsModalActivity
import io.aida.plato.activities.splash.FirstTimeDownloadActivity
import io.aida.plato.models.Feature
import io.aida.plato.models.FeatureList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

class FeatureThumbnailAdapter(private val context: Context, private val level: OrganisationLevel): RecyclerView.Adapter<FeatureThumbnailAdapter.FeatureViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val themer = ThemeHelper(context, level)

    /**
     * Built once in init from the cache; later cache changes are not reflected until a new adapter
     * is made.
     */
    private val items: List<FeatureItem>

    companion object {
        class PollsOnlyList : ArrayList<String>() {
            init {
                add("Polls")
            }
        }
        // Maps a feature type to the tile names it produces; a "Polls" feature yields one "Polls"
        // tile, and any other type yields none.
        private val taskMap = object : HashMap<String, List<String>>() {
            init {
                put("Polls", PollsOnlyList())
            }
        }
        // Tile name to target activity; the lookup happens in onClick after the Preview and
        // Check-In early returns.
        private val activityMap = object : HashMap<String, Class<*>>() {
            init {
                put("Notifications", AdminNotificationsModalActivity::class.java)
                put("Polls", AdminPollsModalActivity::class.java)
            }
        }
        // Tile name to drawable; onBindViewHolder unwraps the icon with !!, so any tile name
        // without an entry here throws on bind.
        private val iconMap = object : HashMap<String, Int>() {
            init {
                put("Notifications", R.drawable.notifications)
                put("Polls", R.drawable.polls)
                put("Preview", R.drawable.admin_preview)
                put("Check-In", R.drawable.admin_checkin)
            }
        }
    }

    /**
     * Walks depth-first and appends in list order: [Polls A, FeatureGroup{Polls B}] gives tiles
     * Polls(A), Polls(B); a group adds no tile of its own because its type is not in taskMap.
     */
    private fun addFeatures(fs: FeatureList, list: MutableList<FeatureItem>) {
        for (f in fs) {
            if (taskMap.keys.contains(f.featureType)) {
                for (name in taskMap[f.featureType]!!) {
                    list.add(FeatureItem(name, f, iconMap[name]))
                }
            }
            // feature groups hold further features, walk them too
            if (f.featureType == "FeatureGroup") {
                addFeatures(f.subFeatures, list)
            }
        }
    }

    private fun buildItems(fl: FeatureList): List<FeatureItem> {
        val items = ArrayList<FeatureItem>()
        // Notifications is not tied to any feature, so it gets an empty Feature, and onClick never
        // reads that feature's id.
        items.add(FeatureItem("Notifications", Feature.empty(), iconMap["Notifications"]))
        addFeatures(fl, items)
        return items
    }

    init {
        // The organisation must already be in the level's cache when the adapter is constructed.
        val app = level.openCache(context).cachedOrganisation
        items = buildItems(app.features)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        // The holder keeps the bound item because its click listener reads it later.
        holder.item = items[position]

        val bmp = UiUtils.getTintedBitmap(context, holder.item!!.icon!!, themer.subtleTextColor)
        holder.image.setImageBitmap(bmp)
        holder.title.text = holder.item!!.name

        holder.applyTheme()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val view = inflater.inflate(R.layout.feature_thumbnail, parent, false)
        return FeatureViewHolder(view)
    }

    inner class FeatureItem(val name: String, val feature: Feature, val icon: Int?)

    inner class FeatureViewHolder(private val view: View) : BaseViewHolder(view), View.OnClickListener {

        var item: FeatureItem? = null

        val image = view.findViewById<View>(R.id.image) as ImageView

        val title = view.findViewById<View>(R.id.title) as TextView

        /**
         * The listener is set once per holder; recycling only swaps the item it reads.
         */
        init {
            view.setOnClickListener(this)
        }

        fun applyTheme(){
            themer.styleCard(view, Arrays.asList(title), arrayListOf())
        }

        override fun onClick(v: View){
            // Preview starts the download screen with "reload" set and returns before activityMap,
            // which has no Preview entry.
            if (item!!.name == "Preview") {
                val c = context
                val prevIntent = Intent(c, FirstTimeDownloadActivity::class.java)
                IntentExtrasBuilder(prevIntent).putLevel(level).putBoolean("reload", true).applyExtras()
                c.startActivity(prevIntent)
                return
            }
            if (item!!.name == "Check-In") {
                ToastUtils.showToast(context, "Coming Soon!")
                return
            }
            val intent = if (item!!.name == "Notifications") {
                Intent(context, activityMap[item!!.name])
            } else {
                Intent(context, activityMap[item!!.name])
            }
            // Feature-backed tiles pass their feature id so the target screen can load that
            // feature; Notifications passes only the level.
            if (item!!.name != "Notifications") {
                IntentExtrasBuilder(intent).putLevel(level).putString("feature_id", item!!.feature.getId()).applyExtras()
            } else {
                IntentExtrasBuilder(intent).putLevel(level).applyExtras()
            }
            context.startActivity(intent)
        }
    }
}
