/*
 * Shows the users who liked one item, fetched from a source chosen by the item's type. onCreate
 * reads the "type", "identity" and "feature_id" arguments and picks the matching
 * LikableRepository. bindViews looks up the list, the overlay and the spinner. When onLayoutReady
 * fires, loadData asks that source for the likes of identity. On success it fills the list through
 * a UserAdapter; on error it reveals the list and toasts the messages. loadData relies on onCreate
 * and bindViews having run first, since it dereferences source, identity and all three views with
 * !!.
 */
package app.likes

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.UserAdapter
import app.feature.BlogEndpoints
import app.feature.LikableRepository
import app.feature.NotificationEndpoints
import app.feature.PostsFeed
import app.feature.PresentationRepository
import app.feature.ResultCallback
import app.ui.base.BaseStarterFragment
import app.ui.base.StringResolver
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.models.Blog
import io.aida.plato.models.Notification2
import io.aida.plato.models.Post
import io.aida.plato.models.Presentation
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class LikesFragment : BaseStarterFragment() {

    /**
     * Compared in onCreate against the type names of Post, Notification2, Presentation and Blog to
     * choose the source.
     */
    private var type: String? = null
    /**
     * Id of the liked item, passed as-is to fetchLikes.
     */
    private var identity: String? = null
    private var source: LikableRepository? = null
    private var recycler: RecyclerView? = null
    private var overlay: View? = null
    private var progress: ProgressWheel? = null
    /**
     * Needed only by the post, presentation and blog sources; the notification source is built
     * without it.
     */
    private var featureId: String? = null
    private var adapter: UserAdapter? = null

    override fun onViewInflated() {
        showTooltipIfNeeded()
    }

    override fun onLayoutReady() {
        loadData()
    }

    private fun loadData() {
        // Show the loading overlay until the likes arrive
        recycler!!.visibility = View.GONE
        overlay!!.visibility = View.VISIBLE
        progress!!.spin()
            // The list stays hidden behind the overlay from here until a result or an error
            // arrives.
            source!!.fetchLikes(identity!!, object : ResultCallback<UserList>() {
                override fun onSuccess(value: UserList) {
                    // The result is applied only while isReady() is true; otherwise it is dropped
                    // and the views are left untouched.
                    if (isReady()) {
                        recycler!!.visibility = View.VISIBLE
                        overlay!!.visibility = View.GONE
                        setupAdapter(value)
                    }
                }

                override fun onError(errors: List<String>?) {
                    if (isReady()) {
                        // The error path stops the wheel explicitly and shows the list, so the
                        // user sees whatever the list already holds.
                        progress!!.stopSpinning()
                        overlay!!.visibility = View.GONE
                        recycler!!.visibility = View.VISIBLE
                        // A null or empty error list shows no toast; errors ["a", "b"] show a
                        // single toast reading "a" and "b" on two lines.
                        if (!errors.isNullOrEmpty()) {
                            Toast.makeText(requireActivity(), errors.joinToString("\n"), Toast.LENGTH_LONG).show()
                        }
                    }

                }
            })
    }

    private fun setupAdapter(users: UserList) {
        val layoutManager = LinearLayoutManager(activity)
        // A fresh adapter is built on every successful load and replaces the field; the recycler
        // receives the result of wrapAdapter, not the bare adapter.
        adapter = UserAdapter(requireActivity(), users, level, null, true)
        recycler!!.layoutManager = layoutManager
        recycler!!.setHasFixedSize(true)
        recycler!!.adapter = wrapAdapter(adapter!!)
    }

    override fun bindViews() {
        recycler = requireView().findViewById<View>(R.id.list) as RecyclerView
        overlay = requireView().findViewById(R.id.overlay)
        progress = requireView().findViewById<View>(R.id.overlay_progress) as ProgressWheel
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The localiser is built from the same level that the chosen source receives below.
        localiser = StringResolver(requireActivity(), level)
        type = args!!.getString("type")
        identity = args.getString("identity")
        featureId = args.getString("feature_id")
        // The first matching type wins; for the post, presentation and blog types featureId must
        // be present, or the !! throws.
        if (type == Post.companion.typeName) {
            source = PostsFeed(requireActivity(), level, featureId!!)
        } else if (type == Notification2.getTypeName()) {
            source = NotificationEndpoints(requireActivity(), level)
        } else if (type == Presentation.typeName()) {
            source = PresentationRepository(requireActivity(), level, featureId!!)
        } else if (type == Blog.companion.typeName) {
            source = BlogEndpoints(requireActivity(), level, featureId!!)
        }
    }

    override fun initViews() { }

    override fun contentLayoutId() = R.layout.likes

}
