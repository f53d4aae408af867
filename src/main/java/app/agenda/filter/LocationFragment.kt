/*
 * Shows one venue from a JSON location argument as a card with a title, an address and a small
 * map. onCreate parses the argument into a Venue. initViews binds the text views and reuses or
 * attaches a map fragment in the map container, and onLayoutReady fills them in. Tapping the map
 * container sends a view intent for a maps URL with the venue's coordinates as the destination.
 */
package app.agenda.filter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import io.aida.plato.models.Venue
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.util.Arrays

class LocationFragment : BaseStarterFragment() {

    private var titleView: TextView? = null
    private var addressView: TextView? = null
    private var mapFragment: SupportMapFragment? = null
    private var location: Venue? = null
    private var mapContainer: View? = null

    override fun onLayoutReady() {
        populateLocation()
        showTooltipIfNeeded()
    }

    override fun reload() {

    }

    /**
     * There are three outcomes. If both coordinates are present, it sets the text and a fixed map.
     * If there is an address but no coordinates, it sets the text only and hides the map.
     * Otherwise nothing is set, and the views keep their layout contents.
     */
    protected fun populateLocation() {

        if (location != null && location!!.lat != null && location!!.lng != null) {
            // These are copied into vals so the click and map callbacks capture fixed numbers. For
            // lat 12.5 and lng 77.1, the destination parameter becomes 12.5,77.1.
            val lat = location!!.lat!!
            val lng = location!!.lng!!
            titleView!!.text = location!!.title
            addressView!!.text = location!!.address
            mapContainer!!.setOnClickListener{ v: View? ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng))
                startActivity(intent)
            }

            // The map arrives asynchronously. The camera centres on the point at zoom 16 with all
            // gestures off, so the map serves as a still preview with one marker.
            mapFragment!!.getMapAsync { googleMap ->
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f))
                googleMap.uiSettings.setAllGesturesEnabled(false)
                googleMap.addMarker(MarkerOptions().position(LatLng(lat, lng)))
            }
        } else if (location != null && location!!.hasAddress() && !location!!.hasCoordinates()) {
            // Address without coordinates: show the text only and hide the map
            titleView!!.text = location!!.title
            addressView!!.text = location!!.address
            mapContainer!!.visibility = View.GONE
        }
    }

    override fun initViews() {
        titleView = requireView().findViewById<View>(R.id.location_name) as TextView
        addressView = requireView().findViewById<View>(R.id.location_address) as TextView
        mapContainer = requireView().findViewById(R.id.map_container)

        // An IllegalStateException from the lookup or the transaction is reported to Sentry and
        // not rethrown.
        try {
            val fm = childFragmentManager
            // Reuse an attached map fragment, otherwise attach a new one
            mapFragment = fm.findFragmentById(R.id.map_container) as SupportMapFragment?
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance()
                fm.beginTransaction().replace(R.id.map_container, mapFragment!!).commit()
            }
        } catch (e: IllegalStateException) {
            Sentry.captureException(e)
        }

    }

    override fun applyTheme() {
        themer.styleCardWithAccentText(requireView(), Arrays.asList<TextView>(titleView, addressView), ArrayList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The location argument must be present. The Venue is built once here and read later by
        // populateLocation.
        location = Venue(JsonHelper.parseObject(args!!.getString("location")!!))
    }

    override fun contentLayoutId(): Int {
        return R.layout.location
    }

    override fun bindViews() {

    }
}
