/*
 * Hosts a WebView for one feature: onCreate builds a WebViewFeature from the "feature_id"
 * argument, and loadPage asks it for a StopList and opens the URL of that list's single entry. A
 * remote fetch in onContentShown or refresh reloads only when the fetched list differs from the
 * stored item. The progress bar starts at 30 in applyTheme, reaches 100 when a page finishes, and
 * is then hidden.
 */
package app.web

import android.content.res.ColorStateList
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature.WebViewFeature
import app.events2.RefreshAction
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import io.aida.plato.models.StopList
import io.aida.plato.app.R
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.util.Locale

class WebFragment : BaseStarterFragment() {

    private var presenter: WebViewFeature? = null
    private var item: StopList? = null
    private var webView: WebView? = null
    private var progressBar: MaterialProgressBar? = null

    /**
     * Must run before applyTheme, which dereferences progressBar with !!. The
     * BlockingWebViewClient set here is replaced by a LinkWebViewClient once loadPage finds an
     * entry to show.
     */
    override fun initViews() {
        webView = requireView().findViewById(R.id.web_browser)
        webView!!.webViewClient = BlockingWebViewClient()
        webView!!.webChromeClient = GeolocationChromeClient(requireActivity())
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.setGeolocationEnabled(true)
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.builtInZoomControls = true
        webView!!.settings.displayZoomControls = false
        progressBar = requireView().findViewById(R.id.progress)
    }

    /**
     * Drives the progress bar from page events and hands non-web links to other apps; it keeps the
     * fragment so it can reach progressBar and startActivity.
     */
    private class LinkWebViewClient(private val fragment: WebFragment) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            fragment.progressBar!!.progress = 100
            Handler().postDelayed({ hideProgressBar(fragment) }, 500)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Links with other schemes are handed to whichever app can open them.
            if (!url.lowercase(Locale.getDefault()).startsWith("http") && !url.lowercase(Locale.getDefault()).startsWith("https") && !url.lowercase(Locale.getDefault()).startsWith("file")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    // A failure, such as no app handling the link, is only logged, and the WebView
                    // still does not navigate.
                    Log.d("JSLogs", "Webview Error:" + e.message)
                }

                Handler().postDelayed({ hideProgressBarLater(fragment) }, 2000)

                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        private fun hideProgressBar(webFragment: WebFragment) {
            webFragment.progressBar!!.visibility = View.GONE
        }

        private fun hideProgressBarLater(webFragment: WebFragment) {
            webFragment.progressBar!!.visibility = View.GONE
        }
    }

    override fun applyTheme() {
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_pressed))

        val colors = intArrayOf(themer.primaryColor, themer.primaryColor, themer.primaryColor, themer.primaryColor)

        val colorStateList = ColorStateList(states, colors)

        progressBar!!.progressTintList = colorStateList
        progressBar!!.progress = 30
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter has to exist before onContentShown or loadPage run, since both dereference
        // it with !!; a missing "feature_id" throws here.
        val featureId = arguments!!.getString("feature_id")
        presenter = WebViewFeature(requireActivity(), featureId!!, level)
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }

    override fun bindViews() {}

    override fun contentLayoutId(): Int {
        return R.layout.web_view
    }


    override fun onLayoutReady() {
        loadPage()
    }

    override fun onContentShown() {
        presenter!!.fetchRemote(object : ResultCallback<StopList>() {
            override fun onSuccess(data: StopList) {
                // Skips the reload when the fragment is not ready or the fetched list equals the
                // stored item, so a refresh with unchanged data leaves the page alone; fetch
                // errors are ignored.
                if (!isReady() || item == data) {
                    return
                }
                item = data
                loadPage()
            }

            override fun onError(errors: List<String>?) {
            }
        })
    }

    private fun loadPage() {
        // The page shown comes from the data delivered to onFragmentReady, which overwrites item,
        // not from the list that onContentShown stored.
        presenter!!.loadInBackground(object : FragmentGuard<StopList>(this@WebFragment) {
            override fun onFragmentReady(isLoaded: Boolean, data: StopList) {
                item = data
                // When single() gives null nothing loads, but the tooltip check below still runs;
                // entries flagged isUserUrl open only inside AuthGuard.requireLogin's callback.
                item!!.single()?.let {
                    webView!!.webViewClient = LinkWebViewClient(this@WebFragment)

                    if (it.isUserUrl) {
                        AuthGuard.requireLogin(activity, level) {
                            webView!!.loadUrl(it.url!!)
                        }
                    } else {
                        webView!!.loadUrl(it.url!!)
                    }
                }

                showTooltipIfNeeded()
            }
        })
    }

    override fun refresh(action: RefreshAction) {
        onContentShown()
    }
}
