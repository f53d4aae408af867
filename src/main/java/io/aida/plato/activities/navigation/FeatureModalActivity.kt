/*
 * Hosts whichever fragment FeatureFragmentFactory builds for a feature in a modal. The feature is
 * found from the "feature_id" extra in the cache's cachedOrganisation. The fragment then fills the
 * modal frame, and the screen finishes if no feature matches. An action tap reaches
 * onActionTriggered with actions already disabled. They are re-enabled at once unless the fragment
 * is an ItemListener whose tooltip is showing; then they wait for the fragment's result callback.
 * Activity results are passed to the fragment before the base class sees them.
 */
package io.aida.plato.activities.navigation
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.ViewIds

import android.content.Intent
import android.os.Bundle
import app.feature.ResultCallback
import app.feature2.FeatureFragmentFactory
import app.ui.base.BaseStarterFragment
import app.ui.base.ItemListener
import io.aida.plato.models.Feature
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class FeatureModalActivity : ModalActivity() {
    private var contentFragment: BaseStarterFragment? = null
    private var feature: Feature? = null
    override fun applyTheme() {

    }

    override fun initViews() {

    }

    override fun onScreenResumed() {

    }

    /**
     * Example: an ItemListener fragment with isTooltipShown() false gets actions back straight
     * away. Only when that call returns true does re-enabling wait for onSuccess or onError.
     */
    override fun onActionTriggered() {
        var finishNow = true

        contentFragment?.let { contentFragment ->
            if (contentFragment is ItemListener && (contentFragment as ItemListener).isTooltipShown()) {
                finishNow = false
            }
        }

        if (finishNow) {
            enableActions()

        } else {
           // Actions come back once the fragment reports a result
           (contentFragment as ItemListener).setResultCallback(object: ResultCallback<Any>(){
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
     * The fragment was added with replace and not started for a result itself, so forwarding here
     * is how it receives results from activities it launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        contentFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras!!
        val featureId = extras.getString("feature_id")
        val cache = level.openCache(this)

        val org = cache.cachedOrganisation
        feature = org.getFeatureById(featureId!!)
       if (feature != null) {
           val ft = supportFragmentManager.beginTransaction()

           // Which fragment class comes back depends on the factory and the feature. Only an
           // ItemListener keeps the action button visible.
           contentFragment = FeatureFragmentFactory.createFragment(this, level, feature!!)

           ft.replace(ViewIds.fragment_container,contentFragment!!).commit()



           if (contentFragment !is ItemListener) {
               hideActionButton()
           }
           title = getFeatureTitle()
       } else {
           finish()
       }
    }

    override fun onResume() {
        super.onResume()
        // Runs after ModalActivity.onResume has set the toolbar title, so the fragment's content
        // is fetched after the title is in place.
        contentFragment!!.requestContent()
    }

    override fun getFeatureTitle(): String = feature!!.name!!

    override fun getActionIconRes(): Int = (contentFragment as? ItemListener)?.actionIconRes ?: -1

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

}
