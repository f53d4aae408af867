/*
 * Opens a single agenda session as a modal. It resolves the "feature_id" extra against the cached
 * organisation and passes that id, the "item_id" extra and the level to a SessionFragment. When
 * the feature lookup fails, the activity finishes instead. The action button works only while
 * actions are enabled; ModalActivity turns them off on each tap. They come back right away for
 * plain fragments, or through the fragment's ResultCallback when the fragment implements
 * ItemListener. Each onResume reloads the fragment's content.
 */
package io.aida.plato.activities.lannelix.agenda

import android.os.Bundle
import app.agenda.SessionFragment
import app.feature.ResultCallback
import app.ui.base.ItemListener
import app.ui.base.RetryLoadingFragment
import app.util.putLevel
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.Feature
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.ViewIds

class LannelixSessionModalActivity : ModalActivity() {
    private var contentFragment: RetryLoadingFragment? = null
    private var feature: Feature? = null

    override fun applyTheme() {

    }

    override fun initViews() {

    }

    override fun onScreenResumed() {

    }

    /**
     * If this branch is skipped and the fragment never calls its callback, actions stay disabled
     * for the life of the screen.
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
     * Both extras are read without defaults, so this screen must be started with "feature_id" and
     * "item_id" set. A fragment that is not an ItemListener has no action, so the button is
     * hidden.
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

            contentFragment = SessionFragment()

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
        // The guard keeps requestContent from running when onCreate finished early because no
        // feature was found.
        if (feature != null  ) {
            contentFragment!!.requestContent()
        }
    }

    /**
     * An empty string covers the case where the feature lookup failed.
     */
    override fun getFeatureTitle(): String = if (feature != null) feature!!.name!! else ""

    override fun getActionIconRes(): Int = (contentFragment as? ItemListener)?.actionIconRes ?: -1

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

}
