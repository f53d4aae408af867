package app.sync2

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import de.greenrobot.event.EventBus
import app.feature.NotificationRepository
import app.feature2.FeatureFragmentFactory
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.TabLayoutFonts
import io.aida.plato.models.FeatureList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class TopTabAdapter(
    private val context: Context,
    private val features: FeatureList,
    private val level: OrganisationLevel
) : RecyclerView.Adapter<TopTabAdapter.TabViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val tabHelper = ThemeHelper(context, level)
    private var selectedPosition = 0

    inner class TabViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(com.facebook.R.id.text)
        val iconView: ImageView = itemView.findViewById(com.facebook.R.id.icon)
        val badgeView: View = itemView.findViewById(R.id.badge)
        var tabPosition: Int = 0

        init {
            itemView.setOnClickListener { onTabClick(this) }
            applyColors()
        }

        fun applyColors() {
            itemView.setBackgroundColor(tabHelper.surfaceColor)
            val bg = badgeView.background as GradientDrawable
            bg.setColor(tabHelper.subtleTextColor)

            textView.setTextColor(tabHelper.subtleTextColor)
            textView.typeface = TabLayoutFonts.loadRobotoBold(context)
        }
    }

    override fun getItemCount(): Int = features.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val view = inflater.inflate(R.layout.nav_item_top_tab, parent, false)
        return TabViewHolder(view)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val feature = features.get(position)
        holder.tabPosition = position
        holder.textView.text = feature.name

        val isSelected = position == selectedPosition
        val icon = FeatureFragmentFactory.featureIcon(
            context, level, tabHelper, feature, isSelected
        )
        holder.iconView.setImageBitmap(icon)

        val notifyRepo = NotificationRepository(context, feature.id!!, level)
        if (notifyRepo.readAll().isUnread()) {
            holder.badgeView.visibility = View.VISIBLE
        } else {
            holder.badgeView.visibility = View.GONE
        }
    }

    private fun onTabClick(holder: TabViewHolder) {
        selectedPosition = holder.tabPosition
        notifyDataSetChanged()
        EventBus.getDefault().post(ValueHolder(holder.tabPosition))
    }
}
