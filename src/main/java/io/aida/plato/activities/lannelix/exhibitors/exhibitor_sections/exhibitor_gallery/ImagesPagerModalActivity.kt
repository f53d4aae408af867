/*
 * Shows one exhibitor gallery item in a modal that hosts an ImageGalleryFragment. onCreate reads
 * the feature id, exhibitor id, exhibitor name and a JSON gallery item from the intent extras. It
 * parses the item and installs the fragment built from these values into R.id.fragment_container.
 * The action icon and action handling go to the fragment when it implements ItemListener. Actions
 * are re-enabled once its callback reports success or error, and the exhibitor name serves as the
 * modal title.
 */
package io.aida.plato.activities.lannelix.exhibitors.exhibitor_sections.exhibitor_gallery

import android.os.Bundle

import app.feature.ResultCallback
import app.gallery.ImageGalleryFragment
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import app.ui.base.ItemListener
import app.util.putLevel

import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.GalleryItem2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class ImagesPagerModalActivity : ModalActivity() {

    private var galleryItem: GalleryItem2? = null
    private var exhibitorName: String? = null
    private var exhibitorId: String? = null
    private var featureId: String? = null
    private var fragment: BaseStarterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras and the gallery_item string are required; either missing throws
        // NullPointerException here.
        val bundle = intent.extras!!
        featureId = bundle.getString("feature_id")
        exhibitorId = bundle.getString("exhibitor_id")
        exhibitorName = bundle.getString("exhibitor_name")
        val galleryItemString = bundle.getString("gallery_item")!!
        // The parsed item is turned back into a string in buildFragment, so the fragment receives
        // it through toString().
        galleryItem = GalleryItem2(JsonHelper.parseObject(galleryItemString))
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Must come after the fields above are set, because buildFragment copies them into the
        // fragment's arguments.
        fragment = buildFragment()
        fragmentTransaction
                .replace(R.id.fragment_container, fragment!!).commit()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, so content is requested
        // again each time.
        fragment!!.requestContent()
    }

    override fun initViews() {

    }

    override fun onScreenResumed() {

    }

    override fun applyTheme() {
        
    }

    override fun onActionTriggered() {
        // For a fragment that is not an ItemListener, actions are re-enabled at once, since no
        // callback will arrive.
        if(fragment is ItemListener) {
            (fragment as ItemListener).setResultCallback(object : ResultCallback<Any>() {
                override fun onSuccess(data: Any) {
                    enableActions()
                }

                override fun onError(errors: List<String>?) {
                    enableActions()
                }

            })
        } else {
            enableActions()
        }
    }

    private fun buildFragment(): BaseStarterFragment {
        val fragment = ImageGalleryFragment()
        val bundle = Bundle()
        bundle.putLevel(level)
        bundle.putString("feature_id", featureId)
        bundle.putString("exhibitor_id", exhibitorId)
        bundle.putString("gallery_item", galleryItem!!.toString())
        fragment.arguments = bundle
        return fragment
    }

    override fun closeModal()  {
        finish()
        // Pairs a fade-in for the screen underneath with a top-to-bottom exit for this modal.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

    override fun getActionIconRes(): Int {
        if(fragment is ItemListener) {
            return (fragment as ItemListener).getActionIconRes()
        }
        // -1 is returned when the fragment is not an ItemListener, which includes before onCreate
        // has built it.
        return -1
    }

    override fun getFeatureTitle(): String {
        // A missing exhibitor_name extra makes this throw NullPointerException when the title is
        // requested.
        return exhibitorName!!
    }
}
