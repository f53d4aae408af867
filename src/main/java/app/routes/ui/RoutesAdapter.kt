/*
 * Lists routes as cards, showing a check icon on the route whose id matches selectedRoute and a
 * select button on every other route. Each holder is styled once when it is created, and
 * onBindViewHolder sets only its route, title and which of the icon or button shows. Tapping
 * select posts a RouteHolder that wraps the holder's current route on the default EventBus, so
 * what the choice does is left to the event's subscribers.
 */
package app.routes.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import de.greenrobot.event.EventBus
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.UiUtils
import io.aida.plato.models.Region as Route
import io.aida.plato.models.RouteList2 as RouteList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

class RoutesAdapter(
    private val context: Context,
    private val routes: RouteList,
    private val level: OrganisationLevel,
    private val selectedRoute: Route?
) : RecyclerView.Adapter<RoutesAdapter.RouteViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val cardHelper = ThemeHelper(context, level)
    private val locationHelper = StringResolver(context, level)
    private val bitmap: Bitmap = UiUtils.getTintedBitmap(
        context,
        R.drawable.modal_ok,
        cardHelper.getAccentTextColor()
    )

    override fun getItemCount(): Int {
        return routes.size
    }

    override fun onBindViewHolder(
        holder: RouteViewHolder,
        position: Int
    ) {
        // Every element must be a Route (the Region model), or this cast throws
        // ClassCastException.
        val route = routes[position] as Route

        holder.route = route
        holder.title.setText(route.name)

        // Compares ids, so a different Route object with the same id still counts as selected.
        if (selectedRoute != null && route.id == selectedRoute.id) {
            holder.selectedIcon.visibility = View.VISIBLE
            holder.selectButton.visibility = View.GONE
        } else {
            holder.selectedIcon.visibility = View.GONE
            holder.selectButton.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RouteViewHolder {
        val view = inflater.inflate(
            R.layout.routes_card,
            parent,
            false
        )
        return RouteViewHolder(view)
    }

    inner class RouteViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val title: TextView = itemView.findViewById(com.facebook.R.id.title)
        val card: View = itemView.findViewById(R.id.card)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selected)
        val selectButton: Button = itemView.findViewById(R.id.select)
        val progress: ProgressBar = itemView.findViewById(R.id.progress)
        /**
         * Must be set by onBindViewHolder before a click reaches onSelectClick, or reading it
         * throws.
         */
        public lateinit var route: Route

        init {
            // Nothing in this adapter shows the progress bar again, so it stays hidden.
            progress.visibility = View.GONE
            selectButton.setOnClickListener { this.onSelectClick(this, it) }
            bind()
        }

        private fun onSelectClick(holder: RouteViewHolder, view: View) {
            // Sends the route most recently bound to this holder, which changes when RecyclerView
            // reuses the holder for another row.
            EventBus.getDefault().post(RouteHolder(holder.route))
        }

        /**
         * Applies only the theme and label; the check icon uses the adapter's shared tinted
         * bitmap.
         */
        fun bind() {
            cardHelper.styleCardWithAccentText(
                card,
                ArrayList(),
                Arrays.asList(title)
            )

            selectedIcon.setImageBitmap(bitmap)

            cardHelper.styleSecondaryButtons(Arrays.asList(selectButton))

            selectButton.setText(locationHelper.getString("attendance.labels.select"))
        }
    }
}
