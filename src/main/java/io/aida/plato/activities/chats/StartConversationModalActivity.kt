/*
 * Hosts the new-chat screen in a modal, titled by the localised "chats.labels.new_chat" string.
 * onCreate requires only the "feature_id" extra. It reuses the StartConversationFragment restored
 * in the container or adds a new one carrying that id and the level. It then hides the action
 * button. Each resume asks the fragment to request content.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import app.ui.base.BaseStarterFragment
import app.ui.base.ItemListener
import app.util.LevelBundleKt
import com.facebook.R
import io.aida.plato.activities.navigation.ModalActivity

class StartConversationModalActivity : ModalActivity() {

    private lateinit var featureId: String
    private var fragment: BaseStarterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = intent.extras
        // Required: !! throws if the intent lacks feature_id.
        featureId = extras!!.getString("feature_id")!!

        // After recreation the manager already holds the fragment, so a new one is created only
        // when the container is empty.
        fragment = supportFragmentManager
            .findFragmentById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container) as? BaseStarterFragment
        if (fragment == null) {
            fragment = createStartFragment()
            supportFragmentManager
                .beginTransaction()
                .add(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, (fragment!!))
                .commit()
        }

        // Applies on both paths, leaving this screen without an action button.
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after onCreate has set fragment.
        fragment!!.requestContent()
    }

    override fun getActionIconRes(): Int {
        return if (fragment is ItemListener) (fragment as ItemListener).actionIconRes else -1
    }

    override fun getFeatureTitle(): String {
        return localiser.getString("chats.labels.new_chat")
    }

    private fun createStartFragment(): BaseStarterFragment {
        val fragment = StartConversationFragment()
        val args = Bundle()
        LevelBundleKt.putLevel(args, level)
        // Unlike the other chat modals, only the level and feature_id are passed.
        args.putString("feature_id", featureId)
        fragment.arguments = args
        return fragment
    }

    override fun onActionTriggered() {
        // With the button hidden, triggering only re-enables actions.
        enableActions()
    }

    override fun closeModal() {
        finish()
        overridePendingTransition(
            R.anim.abc_fade_in,
            io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit
        )
    }

    override fun getLayoutResId(): Int {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal
    }

    override fun initViews() {}

    override fun applyTheme() {}

    override fun onScreenResumed() {}
}
