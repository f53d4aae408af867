/*
 * Shows one breakout session in the modal frame. onCreate looks up the feature named by the
 * "feature_id" extra in the organisation from the level's cache, then gives a
 * BreakoutSessionFragment that feature's id, the "item_id" extra and the level. If no feature
 * matches, the activity finishes. ModalActivity builds the toolbar around the fragment and
 * disables actions before each onActionTriggered. Here they are re-enabled at once, unless the
 * fragment is an ItemListener, in which case its result callback re-enables them. onResume asks
 * the fragment for its content every time the screen returns.
 */
package io.aida.plato.activities.lannelix.agenda

import android.os.Bundle
import app.agenda.BreakoutSessionFragment
import app.feature.ResultCallback
import app.ui.base.ItemListener
import app.ui.base.RetryLoadingFragment
import app.util.putLevel
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.Feature
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.ViewIds

class LannelixBreakoutSessionModalActivity: ModalActivity() {
    private var contentFragment: RetryLoadingFragment? = null
    private var feature: Feature? = null

    override fun applyTheme() {

    }

    override fun initViews() {

    }

    override fun onScreenResumed() {

    }

    /**
     * The base class has already disabled actions before calling this. With an ItemListener
     * fragment, further taps on the action button are ignored until the fragment reports success
     * or an error.
     */
    override fun onActionTriggered() {
        var finishNow = true

        contentFragment?.let { contentFragment ->
            if (contentFragment is ItemListener) {
                finishNow = false
            }
        }

        if (finishNow) {
           enableActions()

        } else {
            // Actions come back once the fragment reports a result
            (contentFragment as ItemListener).setResultCallback(object: ResultCallback<Any>() {
                override fun onSuccess(data: Any) {
                   enableActions()
                }

                override fun onError(error: MutableList<String>?) {
                    enableActions()
                }
            })

        }
    }

    /**
     * super.onCreate must run first, because it inflates feature_modal into the modal frame and
     * finds the action button that hideActionButton changes. The assignment to title sets the
     * Activity's own title, not the toolbar text, which ModalActivity.onResume fills from
     * getFeatureTitle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras!!
        val featureId = extras.getString("feature_id")
        val itemId = extras.getString("item_id")!!
        val cache = level.openCache(this)

        val org = cache.organisation
        feature = org.getFeatureById(featureId!!)
        if (feature != null) {
            val ft = supportFragmentManager.beginTransaction()

            contentFragment = BreakoutSessionFragment()

            val b = Bundle()
            b.putLevel(level)
            b.putString("feature_id", feature!!.id)
            b.putString("item_id", itemId)

            contentFragment?.arguments = b
            contentFragment?.let {
                ft.replace(ViewIds.fragment_container, it).commit()
                if (it !is ItemListener) {
                    hideActionButton()
                }
                title = getFeatureTitle()
            } ?: finish()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (feature != null  ) {
            contentFragment!!.requestContent()
        }
    }

    override fun getFeatureTitle(): String = if (feature != null) feature!!.name!! else ""

    /**
     * A return of -1 makes setupToolbar skip setting an action icon.
     */
    override fun getActionIconRes(): Int = (contentFragment as? ItemListener)?.actionIconRes ?: -1

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

}
