/*
 * Shows a conversation's settings in a modal titled "Settings". onCreate reads the required
 * "feature_id" and "conversation" extras. It then reuses the fragment already in the container, or
 * adds a new ConversationSettingsFragment carrying those values and the level. It hides the action
 * button, so triggering the action only re-enables actions. Each resume asks the fragment to
 * request content.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import app.ui.base.BaseStarterFragment
import app.ui.base.ItemListener
import app.util.LevelBundleKt
import com.facebook.R
import io.aida.plato.activities.navigation.ModalActivity

class ConversationSettingsModalActivity : ModalActivity() {

    private lateinit var featureId: String
    private lateinit var conversation: String
    private var fragment: BaseStarterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = intent.extras
        // Both extras are required: !! throws if either is absent. They are stored for
        // createSettingsFragment.
        featureId = extras!!.getString("feature_id")!!
        conversation = extras!!.getString("conversation")!!

        // After recreation the manager has already restored the fragment, so a new one is built
        // only when the container is empty.
        fragment = supportFragmentManager
            .findFragmentById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container) as? BaseStarterFragment
        if (fragment == null) {
            fragment = createSettingsFragment()
            supportFragmentManager
                .beginTransaction()
                .add(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, (fragment!!))
                .commit()
        }

        // Runs on both the restored and the new path.
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        // Requested on every resume, including the first after onCreate.
        fragment!!.requestContent()
    }

    override fun getActionIconRes(): Int {
        return if (fragment is ItemListener) (fragment as ItemListener).actionIconRes else -1
    }

    override fun getFeatureTitle(): String {
        return "Settings"
    }

    private fun createSettingsFragment(): BaseStarterFragment {
        val fragment = ConversationSettingsFragment()
        val args = Bundle()
        // The level and both extras become the fragment's arguments under the same keys the intent
        // used.
        LevelBundleKt.putLevel(args, level)
        args.putString("feature_id", featureId)
        args.putString("conversation", conversation)
        fragment.arguments = args
        return fragment
    }

    override fun onActionTriggered() {
        // The action button is hidden, so there is no work here beyond re-enabling actions.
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
