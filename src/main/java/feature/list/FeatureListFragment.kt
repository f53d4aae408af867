package feature.list

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.json.Json
import app.ui.base.BaseStarterFragment
import io.aida.plato.models.Feature
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * The screen of a feature group (type "FeatureGroup"): its sub-features as a grid of cards, each
 * opening its feature in FeatureModalActivity. The group arrives whole, as the JSON text of the
 * Feature under "feature_group" (FeatureFragmentFactory.featureGroupFragment).
 * (Written from its callers: the class was missing.)
 */
class FeatureListFragment : BaseStarterFragment() {
    private var group: Feature? = null
    private var list: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        group = Feature(Json.INSTANCE.parseObject(requireArguments().getString("feature_group")!!))
    }

    override fun contentLayoutId(): Int = R.layout.feature_list

    override fun initViews() {
        list = requireView().findViewById(R.id.list)
    }

    override fun bindViews() {
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun onLayoutReady() {
        list!!.layoutManager = GridLayoutManager(activity, 3)
        list!!.adapter = wrapAdapter(FeatureAdapter(requireActivity(), level, group!!.subFeatures))
        showTooltipIfNeeded()
    }
}
