/*
 * Shows one item of a feature in a modal screen. onCreate reads feature_id and item_id from the
 * intent extras, looks up the feature in the cached organisation, and hosts the item fragment that
 * FeatureItemFactory builds for it. When that fragment is an ItemListener, it supplies the action
 * icon and receives a callback that re-enables the modal's actions after success or error; any
 * other fragment type leaves actions disabled. The activity finishes when either the feature or
 * the fragment cannot be found.
 */
package io.aida.plato.activities.navigation

import android.os.Bundle
import app.feature.ResultCallback
import app.ui.base.ItemListener
import app.ui.base.RetryLoadingFragment
import app.feature2.FeatureItemFactory
import io.aida.plato.models.Feature
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class FeatureItemModalActivity : ModalActivity() {

    private var fragment: RetryLoadingFragment? = null
    private var item: Feature? = null

    /**
     * The title is the feature's name, or empty while no feature is loaded.
     */
    override fun getFeatureTitle(): String {
        if (item != null) {
            return item!!.name!!
        }
        return ""
    }

    /**
     * Returns -1 when the hosted fragment does not handle actions.
     */
    override fun getActionIconRes(): Int {
        if (fragment is ItemListener) {
            return (fragment as ItemListener).getActionIconRes()
        }
        return -1
    }

    /**
     * For a listener fragment, enableActions runs only when the fragment reports success or an
     * error through the callback. For any other fragment, it runs at once.
     */
    override fun onActionTriggered() {
        val frag = fragment
        if (frag is ItemListener) {
            frag.setResultCallback(object: ResultCallback<Any>() {
                override fun onError(error: List<String>?) {
                    enableActions()
                }

                override fun onSuccess(data: Any) {
                    enableActions()
                }
            })
        } else {
            enableActions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras, feature_id and item_id are required, and a missing one throws here.
        // force_feature_type may be absent.
        val bundle = intent.extras!!
        val featureId = bundle.getString("feature_id")
        val itemId = bundle.getString("item_id")!!
        val forceFeatureType = bundle.getString("force_feature_type")
        val organisation = level.openCache(this).cachedOrganisation
        item = organisation.getFeatureById(featureId!!)
        if (item != null) {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val itemFragment = FeatureItemFactory.instance.createItemFragment(this, level, item!!, itemId, forceFeatureType)
            fragment = itemFragment
            if (itemFragment == null) {
                finish()
            } else {
                fragmentTransaction.replace(R.id.fragment_container, itemFragment).commit()
                if (fragment !is ItemListener) {
                    disableActions()
                }
                title = getFeatureTitle()
            }
        } else {
            finish()
        }
    }

    override fun initViews() {}

    override fun onScreenResumed() {}

    override fun onResume() {
        super.onResume()
        // The fragment reloads its content on every resume.
        if (item != null) {
            fragment!!.requestContent()
        }
    }

    override fun applyTheme() {}

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }
}
