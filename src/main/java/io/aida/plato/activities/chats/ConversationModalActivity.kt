/*
 * Hosts a conversation screen inside a modal. On first creation it builds a ConversationFragment
 * from the launching intent's "conversation" and "conversation_id" extras plus the level. After
 * recreation it reattaches the fragment already restored in the container. Each resume asks the
 * fragment to request its content. The action button is used only when the fragment is an
 * ItemListener, and closing plays a fade-in with a top-to-bottom exit.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import app.feature.ResultCallback
import app.ui.base.ItemListener
import app.util.LevelBundleKt
import com.facebook.R
import io.aida.plato.activities.navigation.ModalActivity

class ConversationModalActivity : ModalActivity() {

    /**
     * Assigned in onCreate before any resume; onResume and the action handlers both read it.
     */
    private var fragment: ConversationFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before createConversationFragment, which reads both conversation extras from
        // it.
        extras = intent.extras
        // Look up the fragment the manager restored after recreation first, so a second copy is
        // not added to the container.
        val restored = supportFragmentManager
            .findFragmentById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container) as? ConversationFragment
        if (restored != null) {
            // setActivity is called on both paths, so the fragment holds this activity whether it
            // is new or restored.
            restored.setActivity(this)
            fragment = restored
        } else {
            fragment = createConversationFragment()
            supportFragmentManager
                .beginTransaction()
                .add(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, fragment!!)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, after onCreate has assigned fragment.
        fragment!!.requestContent()
    }

    override fun getActionIconRes(): Int {
        // -1 means no action icon; only an ItemListener supplies one.
        return if (fragment is ItemListener) (fragment as ItemListener).actionIconRes else -1
    }

    override fun getFeatureTitle(): String {
        return ""
    }

    private fun createConversationFragment(): ConversationFragment {
        val fragment = ConversationFragment()
        val args = Bundle()
        // A missing extra is forwarded as null in the fragment's arguments.
        LevelBundleKt.putLevel(args, level)
        args.putString("conversation", extras!!.getString("conversation"))
        args.putString("conversation_id", extras!!.getString("conversation_id"))
        fragment.arguments = args
        fragment.setActivity(this)
        return fragment
    }

    override fun onActionTriggered() {
        // The button is dimmed to half opacity while the fragment works. Both callback branches
        // restore full opacity and call enableActions, so the button recovers on success and on
        // error. A fragment that is not an ItemListener re-enables actions at once.
        if (fragment is ItemListener) {
            getActionButton()!!.alpha = 0.5f
            (fragment as ItemListener).setResultCallback(object : ResultCallback<Any>() {
                override fun onError(errors: List<String>?) {
                    getActionButton()!!.alpha = 1.0f
                    enableActions()
                }

                override fun onSuccess(result: Any) {
                    getActionButton()!!.alpha = 1.0f
                    enableActions()
                }
            })
        } else {
            enableActions()
        }
    }

    override fun closeModal() {
        finish()
        // The screen underneath fades in while the modal slides out from top to bottom.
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
