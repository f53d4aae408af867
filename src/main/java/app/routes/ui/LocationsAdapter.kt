/*
 * Lists venues as cards, marking venues found in selectedLocations with a check icon and showing a
 * select button on the others unless hideSelect is set. Tapping select checks location permission
 * and GPS, asks for confirmation, then requests a high-priority location fix while a progress bar
 * replaces the button. A fix posts RouteLocationFix for the venue on EventBus, while a null fix or
 * a 20-second timeout shows a failure toast and restores the button. The holder's selected flag
 * links the two paths: the timeout clears it, so a fix that arrives later posts nothing.
 */
package app.routes.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.container.AppContainer
import de.greenrobot.event.EventBus
import app.feature.ResultCallback
import app.location.LocationPriority
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.ConfirmDialogs
import app.util.LocationDialogs
import androidx.core.content.ContextCompat
import app.util.ToastUtils
import app.util.UiUtils
import io.aida.plato.models.LocationList5 as LocationList
import io.aida.plato.models.Venue
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

class LocationsAdapter(
    private val context: Context,
    private val locations: LocationList,
    private val level: OrganisationLevel,
    private val selectedLocations: LocationList?,
    private val hideSelect: Boolean
) : RecyclerView.Adapter<LocationsAdapter.LocationViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Created by the first check-in that needs it and kept for the rest of the adapter's life.
     */
    private var handler: Handler? = null
    private val cardHelper = ThemeHelper(context, level)
    private val locationHelper = StringResolver(context, level)
    /**
     * Built once per adapter and shared by every holder's check icon.
     */
    private val bitmap: Bitmap = UiUtils.getTintedBitmap(
        context,
        R.drawable.modal_ok,
        cardHelper.getAccentTextColor()
    )

    override fun getItemCount(): Int {
        return locations.size
    }

    override fun onBindViewHolder(
        holder: LocationViewHolder,
        position: Int
    ) {
        // Every element must be a Venue, or this cast throws ClassCastException.
        val location = locations[position] as Venue

        holder.location = location
        holder.title.setText(location.title)

        // Matching depends on how the list compares venues in contains, not on position.
        if (selectedLocations != null && selectedLocations.contains(location)) {
            holder.selectedIcon.visibility = View.VISIBLE
            holder.selectButton.visibility = View.GONE
        } else {
            holder.selectedIcon.visibility = View.GONE
            holder.selectButton.visibility = View.VISIBLE
        }


        // Hides the button even for unselected venues, but a selected venue's check icon still
        // shows.
        if (hideSelect) {
            holder.selectButton.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LocationViewHolder {
        val view = inflater.inflate(
            R.layout.routes_card,
            parent,
            false
        )
        return LocationViewHolder(view)
    }

    /**
     * Styling and the click listener are set once when the holder is created; the data for each
     * row is set in onBindViewHolder.
     */
    inner class LocationViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val title: TextView = itemView.findViewById(com.facebook.R.id.title)
        val card: View = itemView.findViewById(R.id.card)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selected)
        val selectButton: Button = itemView.findViewById(R.id.select)
        val progress: ProgressBar = itemView.findViewById(R.id.progress)

        /**
         * Reset on every bind; selected stays true while a check-in waits for a location fix.
         */
        public var location: Venue? = null
        public var selected: Boolean = false

        init {
            progress.visibility = View.GONE
            selectButton.setOnClickListener { this@LocationsAdapter.onSelectClick(this@LocationsAdapter, this, it) }
            bind()
        }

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

    private fun onSelectClick(
        locationsAdapter: LocationsAdapter,
        holder: LocationViewHolder,
        view: View
    ) {
        val context = locationsAdapter.context
        val locationFinePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val locationCoarsePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Either permission is enough; the dialog appears only when both are missing.
        if (locationFinePermission != PackageManager.PERMISSION_GRANTED && locationCoarsePermission != PackageManager.PERMISSION_GRANTED) {
            LocationDialogs.showGrantPermissionDialog(
                context,
                locationsAdapter.locationHelper
            )
            return
        }

        if (!AppContainer.from(context).gps().status().isEnabled) {
            LocationDialogs.showEnableGpsDialog(
                context,
                locationsAdapter.locationHelper
            )
            return
        }

        val title = locationsAdapter.locationHelper.getString("attendance.labels.confirm_checkin_title")
        val message = locationsAdapter.locationHelper.getString("attendance.labels.confirm_checkin_message")

        // holder.location is set in onBindViewHolder, so this assumes the row was bound before it
        // was tapped.
        ConfirmDialogs.showConfirmDialog(
            context,
            locationsAdapter.level,
            title,
            message + " " + holder.location!!.title,
            object : ResultCallback<Boolean>() {

                // Captured when the dialog opens, so the event names this venue even if the holder
                // is later recycled for another row.
                private val venue: Venue? = holder.location
                // One Runnable per dialog, so removeCallbacks cancels only this check-in's timeout
                // and leaves the others pending.
                private val timeout = Runnable { onLocationTimeout(holder, locationsAdapter) }

                override fun onSuccess(selected: Boolean) {
                    startLocationWait(selected)
                }

                override fun onError(errors: List<String>) {
                }

                private fun startLocationWait(selected: Boolean) {
                    // Marks the row as waiting, which lets onLocationResult post the fix unless
                    // the timeout clears the flag first.
                    holder.selected = true
                    holder.progress.visibility = View.VISIBLE
                    holder.selectButton.visibility = View.GONE
                    ToastUtils.showErrorToast(
                        context,
                        locationsAdapter.locationHelper.getString("attendance.labels.location_wait")
                    )

                    AppContainer.from(context).gps().fixes()
                        .request(LocationPriority.HIGH)
                        .onResult { location -> onLocationResult(locationsAdapter, holder, location) }

                    // Give up waiting for a location fix after 20 seconds.
                    if (locationsAdapter.handler == null) locationsAdapter.handler = Handler()
                    // The adapter holds one handler shared by every check-in, and
                    // onLocationResult cancels only this check-in's timeout.
                    locationsAdapter.handler!!.postDelayed(
                        timeout,
                        20000L
                    )
                }

                private fun onLocationResult(
                    locationsAdapter: LocationsAdapter,
                    holder: LocationViewHolder,
                    location: Location?
                ) {
                    // Cancels the timeout first, so a result arriving before 20 seconds never also
                    // triggers the timeout's failure toast.
                    locationsAdapter.handler?.removeCallbacks(timeout)
                    if (location != null) {
                        // False only after the timeout has run, so a late fix is dropped.
                        if (holder.selected) {
                            EventBus.getDefault().post(RouteLocationFix(venue!!, location))
                        }
                    } else {
                        // On a successful fix the progress bar stays; only this null-fix path and
                        // the timeout restore the select button.
                        ToastUtils.showToast(
                            locationsAdapter.context,
                            locationsAdapter.locationHelper.getString("attendance.labels.location_fail")
                        )
                        holder.progress.visibility = View.GONE
                        holder.selectButton.visibility = View.VISIBLE
                    }
                }

                private fun onLocationTimeout(
                    holder: LocationViewHolder,
                    locationsAdapter: LocationsAdapter
                ) {
                    // Clearing the flag makes a location that arrives afterwards post no event.
                    holder.selected = false
                    ToastUtils.showToast(
                        locationsAdapter.context,
                        locationsAdapter.locationHelper.getString("attendance.labels.location_fail")
                    )
                    holder.progress.visibility = View.GONE
                    holder.selectButton.visibility = View.VISIBLE
                }
            }
        )
    }
}
