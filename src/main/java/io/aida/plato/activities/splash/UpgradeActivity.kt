/*
 * Shows a message that an upgrade is needed and a button that opens this app's Play Store listing
 * through an ACTION_VIEW intent. The layout is set in onCreate, and the base activity's overrides
 * fill in the views, theme and click listener.
 */
package io.aida.plato.activities.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import app.ui.base.BaseThemedActivity

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

import java.util.ArrayList
import java.util.Arrays

class UpgradeActivity : BaseThemedActivity() {
    private lateinit var messageView: TextView
    private lateinit var upgradeButton: Button
    private lateinit var container: View

    /**
     * Only the layout is set here. Views, styling and listeners are set through the initViews,
     * applyTheme and bindViews overrides.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upgrade)
    }

    private fun openPlayStore(view: View?) {
        // The listing is found by the running app's package name, so it matches whatever package
        // the build produces.
        val appPackageName: String = getApplicationContext().getPackageName()
        val url =
            "https://play.google.com/store/apps/details?id=$appPackageName"
        // startActivity throws ActivityNotFoundException if no app on the device can handle this
        // view intent.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun bindViews() {
        // upgradeButton is lateinit, so this must run after initViews assigns it. Otherwise access
        // throws.
        upgradeButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@UpgradeActivity.openPlayStore(view)
            }
        })
    }

    override fun initViews() {
        messageView = findViewById(R.id.message)
        upgradeButton = findViewById(R.id.upgrade)
        container = findViewById(R.id.container)
    }

    override fun applyTheme() {
        // Reads container, messageView and upgradeButton, which are lateinit, so this also depends
        // on initViews having run first.
        themeHelper!!.styleCardWithAccentText(container, Arrays.asList<TextView>(messageView), ArrayList())
        themeHelper!!.styleSecondaryButtons(Arrays.asList<Button>(upgradeButton))
    }
}
