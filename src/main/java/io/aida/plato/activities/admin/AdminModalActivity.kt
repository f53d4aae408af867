/*
 * Shows the admin feature thumbnails as a three-column grid inside a modal screen whose action
 * button is hidden in onCreate. initViews finds the list and the container, and applyTheme paints
 * the gradient only when the container exists. Each onScreenResumed call builds a new
 * FeatureThumbnailAdapter and attaches its wrapped form.
 */
package io.aida.plato.activities.admin

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.FeatureThumbnailAdapter
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class AdminModalActivity : ModalActivity() {

    private var recycler: RecyclerView? = null
    private var adapter: FeatureThumbnailAdapter? = null
    private var container: View? = null

    override fun onActionTriggered() { enableActions() }

    override fun onScreenResumed() {
        // The 3 sets three thumbnails per row.
        val layoutManager = GridLayoutManager(this, 3)
        adapter = FeatureThumbnailAdapter(this, level)
        recycler!!.layoutManager = layoutManager
        recycler!!.setHasFixedSize(true)
        recycler!!.adapter = wrapAdapter(adapter!!)
    }

    override fun initViews() {
        recycler = findViewById<View>(R.id.list) as RecyclerView
        container = findViewById(com.karumi.dexter.R.id.container)
    }

    override fun applyTheme() {
        // Skipped when the container id is absent from this layout.
        if (container != null) themer.applyCardGradient(container!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
    }

    override fun getLayoutResId(): Int {
        return R.layout.feature_groups_grid
    }

    override fun getFeatureTitle(): String {
        return "Admin"
    }

}
