/*
 * Presents the create-group screen in a modal, titled by the localised "chats.labels.create_group"
 * string. onCreate requires the "feature_id" and "user_ids" extras. It reuses the restored
 * CreateGroupConversationFragment or adds a new one, passing those values and the level as
 * arguments. It then hides the action button. Each resume asks the fragment to request content.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import app.ui.base.BaseStarterFragment
import app.ui.base.ItemListener
import app.util.LevelBundleKt
import com.facebook.R
import io.aida.plato.activities.navigation.ModalActivity

class CreateGroupConversationModalActivity : ModalActivity() {

    private lateinit var featureId: String
    private lateinit var userIds: String
    private var fragment: BaseStarterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = intent.extras
        // Both extras must be present; !! throws otherwise. user_ids is kept as a single string
        // and passed through unchanged.
        featureId = extras!!.getString("feature_id")!!
        userIds = extras!!.getString("user_ids")!!

        // After recreation the fragment is taken from the container rather than added again; a new
        // one is built only when none is found.
        fragment = supportFragmentManager
            .findFragmentById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container) as? BaseStarterFragment
        if (fragment == null) {
            fragment = createGroupFragment()
            supportFragmentManager
                .beginTransaction()
                .add(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, (fragment!!))
                .commit()
        }

        // Called on both paths, so this screen shows no action button.
        hideActionButton()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after onCreate has guaranteed fragment is set.
        fragment!!.requestContent()
    }

    override fun getActionIconRes(): Int {
        return if (fragment is ItemListener) (fragment as ItemListener).actionIconRes else -1
    }

    override fun getFeatureTitle(): String {
        return localiser.getString("chats.labels.create_group")
    }

    private fun createGroupFragment(): BaseStarterFragment {
        val fragment = CreateGroupConversationFragment()
        val args = Bundle()
        // The arguments carry the level plus the feature_id and user_ids values read in onCreate.
        LevelBundleKt.putLevel(args, level)
        args.putString("feature_id", featureId)
        args.putString("user_ids", userIds)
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
