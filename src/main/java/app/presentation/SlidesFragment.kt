/*
 * Shows one slide of a presentation at a time, with next and previous buttons, a progress bar and
 * an expand mode. onCreate rebuilds the presentation from its JSON argument and takes the starting
 * index. initViews looks up the views, bindViews wires the clicks, and onLayoutReady shows the
 * first slide. Every move goes through showSlide, which updates the progress and buttons, releases
 * any current YouTube player, and calls bindSlide. Image slides load into contentImage. Video
 * slides get a fresh YouTube child fragment whose listener stores the player and moves to the next
 * slide when a video ends. Reaching the last slide saves a finish record once; moving past it
 * closes the activity.
 */
package app.presentation

import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.feature.PresentationFinishFeature
import app.config.PreferenceStore
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.squareup.picasso.Picasso
import image.loader.ImageLoadTarget
import io.aida.plato.activities.presentations.SlidesModalActivity
import io.aida.plato.models.Presentation
import io.aida.plato.models.ItemReference3 as PresentationFinish
import io.aida.plato.models.Slide
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.ArrayList
import java.util.Arrays
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class SlidesFragment : BaseStarterFragment() {

    /**
     * Rebuilt in onCreate from the "presentation" argument; most methods dereference it with !!.
     */
    private var presentation: Presentation? = null
    private var featureId: String? = null
    private var progressBar: MaterialProgressBar? = null
    private var subtextView: TextView? = null
    private var descriptionView: TextView? = null
    private var contentImage: ImageView? = null
    /**
     * The slide shown now; only the previous and next handlers change it, and showSlide compares
     * it with the last index.
     */
    private var slideIndex: Int = 0
    private var youtubeLayout: FrameLayout? = null
    private var initialPosition: Int = 0
    private var titleView: TextView? = null
    private var nextButton: ImageView? = null
    private var bottomBar: LinearLayout? = null
    private var bottomBarBorder: View? = null
    private var previousButton: ImageView? = null
    /**
     * Set on each successful player initialization; showSlide releases it before showing another
     * slide.
     */
    private var player: YouTubePlayer? = null
    private var expandButton: ImageView? = null
    private var slideContainer: LinearLayout? = null
    private var contentFrame2: RelativeLayout? = null
    private var textContainer: ScrollView? = null

    /**
     * True while the expand mode is on; it controls the collapse toggle and whether the bottom bar
     * auto-hides.
     */
    private var expanded: Boolean = false

    override fun contentLayoutId(): Int {
        return R.layout.slides
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments and the "presentation" string are required; "slide_position" defaults to 0 and
        // seeds both initialPosition and slideIndex.
        val arguments = arguments!!
        featureId = arguments.getString("feature_id")
        val presentationJson = arguments.getString("presentation")!!
        presentation = Presentation(JsonHelper.parseObject(presentationJson))
        initialPosition = arguments.getInt("slide_position", 0)
        slideIndex = initialPosition
    }

    override fun bindViews() {
        // This method dereferences views that initViews assigns, so it relies on initViews having
        // run first. The cast activity is captured once for the expand handler.
        val activity = activity as SlidesModalActivity?
        nextButton!!.setOnClickListener { view -> onNextClicked(view) }
        previousButton!!.setOnClickListener { view -> onPreviousClicked(view) }
        expandButton!!.setOnClickListener { view -> onExpandClicked(activity, view) }
        contentFrame2!!.setOnClickListener { view -> onFrameClicked(view) }
    }

    override fun initViews() {
        nextButton = requireView().findViewById<View>(R.id.next) as ImageView
        previousButton = requireView().findViewById<View>(R.id.previous) as ImageView
        expandButton = requireView().findViewById<View>(R.id.expand) as ImageView
        slideContainer = requireView().findViewById<View>(R.id.container) as LinearLayout
        bottomBar = requireView().findViewById<View>(R.id.bottom_bar) as LinearLayout
        bottomBarBorder = requireView().findViewById<View>(R.id.bottom_bar_border)
        contentFrame2 = requireView().findViewById<View>(R.id.frame) as RelativeLayout
        descriptionView = requireView().findViewById<View>(R.id.description) as TextView
        titleView = requireView().findViewById<View>(R.id.title) as TextView
        subtextView = requireView().findViewById<View>(R.id.subtext) as TextView
        contentImage = requireView().findViewById<View>(R.id.content_image) as ImageView
        youtubeLayout = requireView().findViewById<View>(R.id.youtube_layout) as FrameLayout
        textContainer = requireView().findViewById<View>(R.id.text_container) as ScrollView
        progressBar = requireView().findViewById<View>(R.id.progress) as MaterialProgressBar
        // The image view starts visible and the YouTube frame starts hidden;
        // onInitializationSuccess swaps them for a video slide.
        contentImage!!.visibility = View.VISIBLE
        youtubeLayout!!.visibility = View.GONE
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(
            slideContainer!!,
            Arrays.asList(descriptionView, titleView, subtextView),
            ArrayList()
        )

        themer.applySecondaryStyle(bottomBar!!, ArrayList())
        bottomBarBorder!!.setBackgroundColor(themer.getBodyTextColor())

        nextButton!!.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.forward,
                themer.getSecondaryColor()
            )
        )

        previousButton!!.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.back_ios,
                themer.getSecondaryColor()
            )
        )

        expandButton!!.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.expand,
                themer.getSecondaryColor()
            )
        )
        // Tints the progress drawable with the surface colour.
        progressBar!!.getProgressDrawable().setColorFilter(themer.getSurfaceColor(), PorterDuff.Mode.SRC_IN)
    }

    override fun refresh(action: app.events2.RefreshAction) {

    }

    override fun onLayoutReady() {
        showInitialSlide()
        showTooltipIfNeeded()
    }

    private fun onNextClicked(view: View) {
        goToNextSlide()
    }

    private fun onPreviousClicked(view: View) {
        // At the first slide this does nothing; the button is only dimmed, not disabled.
        if (slideIndex == 0) return
        slideIndex--

        showSlide(slideIndex)
    }

    private fun onExpandClicked(activity: SlidesModalActivity?, view: View) {
        // Expanding forces landscape and hides the progress bar, text and bottom bar, and swaps
        // the icon to collapse. Collapsing reverses each step and forces portrait. The activity is
        // told through onPageSelected or onPageDismissed.
        if (!expanded) {
            activity!!.onPageSelected()
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            progressBar!!.setVisibility(View.GONE)
            textContainer!!.setVisibility(View.GONE)
            bottomBar!!.visibility = View.GONE
            expandButton!!.setImageBitmap(
                UiUtils.getTintedBitmap(
                    requireActivity(),
                    R.drawable.collapse,
                    themer.getSecondaryColor()
                )
            )
            expanded = true
        } else {
            activity!!.onPageDismissed()
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            progressBar!!.setVisibility(View.VISIBLE)
            textContainer!!.setVisibility(View.VISIBLE)
            bottomBar!!.visibility = View.VISIBLE
            expandButton!!.setImageBitmap(
                UiUtils.getTintedBitmap(
                    requireActivity(),
                    R.drawable.expand,
                    themer.getSecondaryColor()
                )
            )
            expanded = false
        }
    }

    private fun onFrameClicked(view: View) {
        bottomBar!!.visibility = View.VISIBLE

        if (expanded) {
            // In expand mode a tap shows the bar for 3000 ms. hideBottomBar checks expanded again,
            // so collapsing during the delay leaves the bar visible.
            bottomBar!!.postDelayed({ hideBottomBar() }, 3000)
        }
    }

    private fun hideBottomBar() {
        if (!expanded) return
        bottomBar!!.visibility = View.GONE
    }

    private fun trackPresentation() {
        // saveTracking is passed as the callback to AuthGuard.ifLoggedIn together with the
        // activity and level.
        AuthGuard.ifLoggedIn(activity, level, { saveTracking() })
    }

    // Stores a finish record for this presentation unless one already exists
    private fun saveTracking() {
        val feature = PresentationFinishFeature(requireActivity(), featureId!!, level)

        if (feature.findItem(presentation!!.identity) == null) {
            // The record pairs the attendee identity from PreferenceStore with the presentation
            // identity.
            val data = JsonObjectBuilder()
                .putString("user_id", PreferenceStore.getAttendeeIdentity(requireActivity(), level))
                .putString("item_id", presentation!!.identity)
                .build()
            feature.saveItem(PresentationFinish(data))
        }
    }

    private fun goToNextSlide() {
        val slideshow = presentation!!.slideshow!!
        // On the last slide Next closes the activity and does not move on. For example, with 4
        // slides, index 3 finishes.
        if (slideIndex == slideshow.slideCount - 1) {
            requireActivity().finish()
        } else {
            slideIndex = slideIndex + 1
            showSlide(slideIndex)
        }
    }

    private fun showInitialSlide() {
        showSlide(initialPosition)
    }

    private fun bindSlide(slide: Slide) {
        descriptionView!!.text = slide.description

        // An empty subtext hides its view, so no blank line is left.
        if (StringUtils.isNotEmpty(slide.subtext)) {
            subtextView!!.visibility = View.VISIBLE
            subtextView!!.text = slide.subtext
        } else {
            subtextView!!.visibility = View.GONE
        }

        titleView!!.text = slide.title

        if (slide.isSlideTypeOne) {
            contentImage!!.visibility = View.VISIBLE
            youtubeLayout!!.visibility = View.GONE

            // With no image URL nothing is loaded, and contentImage keeps whatever it showed
            // before.
            if (StringUtils.isNotEmpty(slide.imageUrl)) {
                Picasso.get().load(slide.imageUrl)
                    .into(ImageLoadTarget(activity, contentImage, false))
            }
        } else if (slide.isSlideTypeZero) {
            val videoId = slide.videoId

            if (StringUtils.isNotEmpty(videoId)) {
                // Each video slide replaces the child fragment in youtube_layout with a new player
                // fragment. The placeholder stays visible until initialization succeeds.
                val startYoutubeFragment = YouTubePlayerSupportFragment.newInstance()
                childFragmentManager.beginTransaction()
                    .replace(R.id.youtube_layout, startYoutubeFragment)
                    .commit()
                contentImage!!.setImageResource(R.drawable.image_loading_placeholder)
                startYoutubeFragment.initialize(
                    "2131822102",
                    PlayerInitListener(videoId)
                )
            } else {
                // A video slide without an id only shows a translated error toast.
                ToastUtils.showToast(activity, localiser.translate("presentation.message.error"))
            }
        }
    }

    /**
     * When onVideoEnded() fires and fullscreen is false, it moves to the next slide. fullscreen is settable
     * only inside this class.
     */
    inner class PlayerInitListener(private val videoId: String) : YouTubePlayer.OnInitializedListener {
        var fullscreen = false
            private set

        inner class PlayerEventListener : YouTubePlayer.PlayerStateChangeListener {
            override fun onLoading() {}

            override fun onLoaded(s: String) {}

            override fun onAdStarted() {

            }

            override fun onVideoStarted() {

            }

            /**
             * When the video ends on the last slide, goToNextSlide closes the activity.
             */
            override fun onVideoEnded() {
                if (!fullscreen) {
                    goToNextSlide()
                }
            }

            override fun onError(errorReason: YouTubePlayer.ErrorReason) {}
        }

        override fun onInitializationSuccess(
            provider: YouTubePlayer.Provider,
            player: YouTubePlayer,
            wasRestored: Boolean
        ) {
            // Stored on the fragment so the next showSlide call can release this player.
            this@SlidesFragment.player = player
            contentImage!!.visibility = View.GONE
            youtubeLayout!!.visibility = View.VISIBLE
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
            // A restored player keeps its state, so the video is loaded and started only on a
            // fresh initialization.
            if (!wasRestored) {
                player.loadVideo(videoId)
                player.play()
            }

            player.setPlayerStateChangeListener(PlayerEventListener())
        }

        override fun onInitializationFailure(provider: YouTubePlayer.Provider, initResult: YouTubeInitializationResult) {
            // Shows the failure result's text as a toast; the placeholder image stays in place.
            ToastUtils.showToast(activity, initResult.toString())
        }
    }

    private fun showSlide(index: Int) {
        val slideshow = presentation!!.slideshow!!
        val slideCount = slideshow.slideCount
        // Integer division happens before ceil. For example, with 3 slides, index 0 gives 100/3 =
        // 33 and index 2 gives 100.
        val percentage = Math.ceil(((index + 1) * 100 / slideCount).toDouble()).toInt()
        progressBar!!.progress = percentage

        if (player != null) {
            player!!.release()
        }

        nextButton!!.alpha = 1f
        previousButton!!.alpha = 1f

        if (index == 0) {
            previousButton!!.alpha = 0.5f
        }

        // On the last slide the Next button shows a finish flag, matching goToNextSlide, which
        // closes the activity from there.
        if (index == slideCount - 1) {
            nextButton!!.setImageBitmap(
                UiUtils.getTintedBitmap(
                    requireActivity(),
                    R.drawable.finish_flag_filled,
                    themer.getSecondaryColor()
                )
            )
        } else {
            nextButton!!.setImageBitmap(
                UiUtils.getTintedBitmap(
                    requireActivity(),
                    R.drawable.forward,
                    themer.getSecondaryColor()
                )
            )
        }

        val slide = slideshow.slides[index]
        bindSlide(slide)

        // This uses slideIndex, not index. Callers set slideIndex before calling, and at start it
        // equals initialPosition, so the two agree.
        if (slideIndex == slideCount - 1) {
            trackPresentation()
        }
    }
}
