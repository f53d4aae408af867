/*
 * Shows a single gallery image in a modal screen by hosting a GalleryImageFragment in
 * fragment_container. onCreate reads the feature id, album id, album title and a JSON gallery item
 * from the intent extras, then builds the fragment from those fields and keeps it in
 * currentFragment. onResume and the action button both go through currentFragment. The action is
 * forwarded only when the fragment implements the item listener interface imported as
 * ActionableFragment.
 */
package io.aida.plato.activities.galleries

import android.os.Bundle
import app.feature.ResultCallback
import app.json.JsonHelper
import app.ui.base.ItemListener as ActionableFragment
import app.ui.base.BaseStarterFragment
import app.util.putLevel
import albums.GalleryImageFragment
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.GalleryItem
import io.aida.plato.organisation.R

class ImagesPagerModalActivity : ModalActivity() {
    private var currentFragment: BaseStarterFragment? = null
    private var featureId: String? = null
    private var albumId: String? = null
    private var albumTitle: String? = null

    private var galleryItem: GalleryItem? = null

    /**
     * Reads fields that onCreate fills first, so it must run after the extras are parsed, or
     * galleryItem!! throws. The item goes to the fragment as its string form.
     */
    private fun createFragment(): BaseStarterFragment {
        val fragment = GalleryImageFragment()

        val bundle = Bundle()
        bundle.putLevel(level)
        bundle.putString("feature_id", featureId)
        bundle.putString("album_id", albumId)
        bundle.putString("gallery_item", galleryItem!!.toString())

        fragment.arguments = bundle

        return fragment
    }

    /**
     * Throws if the intent carried no "album_title" extra.
     */
    override fun getFeatureTitle() = albumTitle!!

    override fun applyTheme() {

    }

    override fun initViews() {

    }

    override fun onScreenResumed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extras and "gallery_item" must both be present; a missing one throws here. The item
        // extra must be a JSON object string.
        intent.extras!!.let {
            featureId = it.getString("feature_id")
            albumId = it.getString("album_id")
            albumTitle = it.getString("album_title")

            JsonHelper.parseObject(it.getString("gallery_item")!!).let {
                galleryItem = GalleryItem(it)
            }
        }

        // The fragment is stored in currentFragment before commit so that onResume and action
        // handling can reach it.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, createFragment().apply { currentFragment = this }).commit()
    }

    override fun onResume() {
        super.onResume()
        // Relies on onCreate, which runs before onResume, having set currentFragment.
        currentFragment!!.requestContent()
    }

    /**
     * An actionable fragment gets a callback that re-enables actions on success or error. Any
     * other fragment never calls back, so actions are re-enabled right away.
     */
    override fun onActionTriggered() {
        (currentFragment as? ActionableFragment)?.setResultCallback(object : ResultCallback<Any>() {
            override fun onError(errors: List<String>) {
                enableActions()
            }

            override fun onSuccess(data: Any) {
                enableActions()
            }
        })

        if (currentFragment !is ActionableFragment) {
            enableActions()
        }
    }

    /**
     * Returns -1 when the fragment has no action.
     */
    override fun getActionIconRes() = if (currentFragment is ActionableFragment) (currentFragment as ActionableFragment).actionIconRes else -1

    override fun closeModal() {
        finish()
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    override fun getLayoutResId() = R.layout.feature_modal
}
