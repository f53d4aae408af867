/*
 * Builds the agenda filter screen. onCreate reads the feature id and a JSON filter argument into
 * location and category lists, and creates the loader. Once the layout is ready, the loader
 * fetches sessions in the background, and its callback builds the adapter, the list and the reset
 * button. The apply button posts an EventFilter with the adapter's current selections on the
 * default EventBus, so other screens get the choice as an event. View fields are set in initViews
 * and dereferenced with !!, so they must be bound before the other callbacks use them.
 */
package app.agenda.filter

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import app.feature.FragmentGuard
import app.json.JsonHelper
import app.feature.EventRsvpFeature as SyncRepository
import app.ui.base.BaseStarterFragment
import app.util.UiUtils
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.models.EventList
import io.aida.plato.models.LocationList5 as LocationList
import io.aida.plato.models.SessionList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import de.greenrobot.event.EventBus
import java.util.Arrays

class EventFilterFragment : BaseStarterFragment() {

    private var recyclerView: RecyclerView? = null
    private var applyButton: Button? = null
    private var background: View? = null
    private var filterButton: FloatingActionButton? = null

    /**
     * Holds the filter selections, and also supplies the headers for the sticky header decoration.
     */
    private var controller: EventFilterAdapter? = null
    private var featureId: String? = null

    /**
     * Created in onCreate from the feature id and level. setupRecyclerView dereferences it with
     * !!, so onCreate must have run first.
     */
    private var loader: SyncRepository? = null
    private var locations: LocationList? = null
    private var categories: EventList? = null

    override fun contentLayoutId(): Int {
        return R.layout.event_filter
    }

    override fun onLayoutReady() {
        setupRecyclerView()
    }

    override fun refresh(action: app.events2.RefreshAction) {

    }

    protected fun setupRecyclerView() {
        loader!!.loadInBackground(object : FragmentGuard<SessionList>(this) {
            override fun onFragmentReady(fromCache: Boolean, data: SessionList) {

                val llm = LinearLayoutManager(activity)
                // The adapter combines the loaded sessions with the location and category lists
                // that onCreate parsed from the filter argument.
                controller = EventFilterAdapter(requireActivity(), data, level, featureId!!, locations!!, categories!!)
                recyclerView!!.layoutManager = llm
                recyclerView!!.setHasFixedSize(true)
                recyclerView!!.adapter = wrapAdapter(controller!!)
                // The decoration reads its headers from the controller itself, while the list
                // shows whatever wrapAdapter returns for it.
                recyclerView!!.addItemDecoration(StickyHeaderDecoration(controller!!))

                // This is wired here and not in bindViews because the controller only exists once
                // the data has loaded.
                filterButton!!.setOnClickListener { controller!!.resetFilters() }
                showTooltipIfNeeded()
            }

        })
    }

    override fun bindViews() {
        applyButton!!.setOnClickListener {
            // The controller is set only inside the load callback, so this handler does nothing until
            // data has loaded.
            val current = controller ?: return@setOnClickListener
            // The category selection must be non-null here, while the location selection is passed
            // on as it is.
            EventBus.getDefault().post(EventFilter(current.selectedCategories!!, current.selectedLocations))
        }

    }

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        background = requireView().findViewById(R.id.background)
        filterButton = requireView().findViewById<View>(R.id.filter_btn) as FloatingActionButton
        applyButton = requireView().findViewById<View>(R.id.apply) as Button

    }

    override fun applyTheme() {
        themer.applyCardGradient(background!!)
        filterButton!!.setColorNormal(themer.secondaryColor)
        filterButton!!.setIconDrawable(BitmapDrawable(resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_clear_filter, themer.primaryTextColor)))
        themer.styleSecondaryButtons(Arrays.asList(applyButton!!))


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        featureId = args.getString("feature_id")

        val event = args.getString("filter")
        val attributes = JsonHelper.parseObject(event!!)
        // The filter JSON must yield non-null strings for both locations and eventCategories, or
        // the !! throws during onCreate.
        this.locations = LocationList(JsonHelper.parseArray(JsonHelper.getStringOrNull(attributes, "locations")!!))
        this.categories = EventList(JsonHelper.parseArray(JsonHelper.getStringOrNull(attributes, "eventCategories")!!))
        loader = SyncRepository(requireActivity(), featureId!!, level)
    }


}
