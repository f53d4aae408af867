/*
 * Turns a Feature record into the Fragment that shows it. It can also build the Intent that opens
 * a feature in a modal activity and the tinted Bitmap for a feature's icon. createFragment matches
 * the feature's type string and hands off to one private builder per type, and any type it does
 * not list goes to fallbackFragment. Most builders share buildArguments, so the fragments they
 * create read the same keys: the level, "feature_id" and "feature_type". Some builders pick
 * between two fragment classes, based on AppConfig.isEventHomePlatform or on a layout name read
 * from the feature's config. No state is kept between calls, and every builder returns a new
 * fragment instance.
 */
package app.feature2

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import app.adapters.UsersConnectFragment
import app.agenda.SessionsAgendaFragment
import app.agenda.filter.EventCalendarFragment
import app.assessment.AssessmentListFragment
import app.blog.BlogsFragment
import app.briefcase.ProfileFragment
import app.challenge.ChallengeTasksFragment2
import app.config.AppConfig
import app.config.OrganisationLevel
import app.contacts.MyContactsFragment2
import app.countdown.CountdownFragment
import app.engagement.EngagementItemsFragment
import app.events.EventsListingFragment
import app.exhibitor2.ExhibitorsFragment
import app.exhibitors.ExhibitorListFragment
import app.faq.FaqsFragment
import app.feedback.FeedbackFragment
import app.forum.post.FeedOptions
import app.forum.post.MarketplaceHomeFragment
import app.info.InfoFragment
import app.jobs.CustomerWorkforceFragment
import app.jobs.JobSettings
import app.jobs.JobTabsFragment
import app.jobs.WorkforceContainerFragment
import app.lessons.LessonsFragment
import app.lannelix.live.CurrentLiveFragment
import app.myevents.ContainerMyEventsFragment
import app.notifications.MyNotificationsFragment
import app.meltavik.MeltaVikFragment
import app.dranenex.DranenexHomeFragment
import app.polls2.PollsFragment
import app.presentation.PresentationsFragment
import app.puzzle2.ChallengesFragment
import app.ranking.MultiLeaderboardFragment
import app.routes.ui.AttendanceFragment
import app.sessions.FeatureFlags
import app.sessions.SessionsFragment
import app.showcase.ShowcaseFragment
import app.slots.MyCalendarFragment
import app.sponsors.SponsorsFragment
import app.survey.SurveysFragment
import app.ui.base.BaseStarterFragment
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.UiUtils
import app.util.putLevel
import app.web.WebFragment
import albums.AlbumsFragment
import feature.list.FeatureListFragment
import io.aida.plato.activities.chats.ConversationsFragment
import io.aida.plato.activities.forum.ForumPostsFragment2
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.timeline.TimelineFragment
import io.aida.plato.models.Feature
import io.aida.plato.organisation.R as AppR
import social.SocialTabsFragment
import speakers.SpeakersFragment
import workforce.WorkerTargetsFragment
import com.facebook.R
import java.io.File
import java.util.Locale

/**
 * A stateless singleton: each method depends only on its arguments and on global settings such as
 * AppConfig, so it can be called from anywhere in any order.
 */
object FeatureFragmentFactory {
    // The shared factory under the name the Java callers use (FeatureFragmentFactory.instance).
    @JvmField val instance = this


    /**
     * Branches are tried top to bottom and the first one whose isType check is true picks the
     * builder. Context is passed on only to the fallback, which needs it to read a color resource.
     * Both "Profile" and "ContainerProfile" give a ProfileFragment.
     */
    fun createFragment(context: Context, level: OrganisationLevel, feature: Feature) = when {
        feature.isType("Info") -> infoFragment(level, feature)
        feature.isType("Timeline") -> timelineFragment(level, feature)
        feature.isType("Blogs") -> blogsFragment(level, feature)
        feature.isType("Faqs") -> faqsFragment(level, feature)
        feature.isType("Gallery") -> galleryFragment(level, feature)
        feature.isType("Sponsors") -> sponsorsFragment(level, feature)
        feature.isType("Exhibitors") -> exhibitorsFragment(level, feature)
        feature.isType("Polls") -> pollsFragment(level, feature)
        feature.isType("WebViews") -> webViewsFragment(level, feature)
        feature.isType("Profile") -> profileFragment(level, feature)
        feature.isType("FeatureGroup") -> featureGroupFragment(level, feature)
        feature.isType("Agenda") -> agendaFragment(level, feature)
        feature.isType("EventCalendar") -> eventCalendarFragment(level, feature)
        feature.isType("Connect") -> connectFragment(level, feature)
        feature.isType("Speakers") -> speakersFragment(level, feature)
        feature.isType("Assessments") -> assessmentsFragment(level, feature)
        feature.isType("Surveys") -> surveysFragment(level, feature)
        feature.isType("Social") -> socialFragment(level, feature)
        feature.isType("Leaderboard") -> leaderboardFragment(level, feature)
        feature.isType("Presentations") -> presentationsFragment(level, feature)
        feature.isType("LearningModule") -> learningModuleFragment(level, feature)
        feature.isType("Workforce") -> workforceFragment(level, feature)
        feature.isType("Challenges") -> challengesFragment(level, feature)
        feature.isType("Forum") -> forumFragment(level, feature)
        feature.isType("Puzzle") -> puzzleFragment(level, feature)
        feature.isType("Dranenex") -> dranenexFragment(level, feature)
        feature.isType("Showcase") -> showcaseFragment(level, feature)
        feature.isType("ContainerMyEvents") -> myEventsContainerFragment(level, feature)
        feature.isType("ContainerProfile") -> profileFragment(level, feature)
        feature.isType("Attendance") -> attendanceFragment(level, feature)
        feature.isType("MyNotifications") -> myNotificationsFragment(level, feature)
        feature.isType("CountdownTimer") -> countdownTimerFragment(level, feature)
        feature.isType("MyContacts") -> myContactsFragment(level, feature)
        feature.isType("MyCalendar") -> myCalendarFragment(level, feature)
        feature.isType("MeltaVik") -> meltaVikFragment(level, feature)
        feature.isType("Feedback") -> feedbackFragment(level, feature)
        feature.isType("CurrentlyLive") -> currentlyLiveFragment(level, feature)
        feature.isType("Engagement") -> engagementFragment(level, feature)
        // "Chats" is the last known type. Any other value, including one with different spelling
        // or case if isType compares exactly, gets the plain colored fallback fragment rather than
        // an error.
        feature.isType("Chats") -> chatsFragment(level, feature)
        else -> fallbackFragment(context, level, feature)
    }

    /**
     * Returns the Intent without starting it, so the caller decides how to launch it. The extras
     * hold only the level and "feature_id", not "feature_type" as buildArguments does.
     */
    fun openFeatureActivity(context: Context, level: OrganisationLevel,
                            feature: Feature): Intent {
        val intent = Intent(context, FeatureModalActivity::class.java)
        IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("feature_id", feature.getId())
                .applyExtras()
        return intent
    }

    /**
     * Typical builder: new fragment, arguments from buildArguments, no extra keys. The
     * "LearningModule" type maps to LessonsFragment.
     */
    private fun learningModuleFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = LessonsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun myCalendarFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = MyCalendarFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun myContactsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = MyContactsFragment2()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun myNotificationsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = MyNotificationsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun meltaVikFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = MeltaVikFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun dranenexFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = DranenexHomeFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun pollsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = PollsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun presentationsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = PresentationsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun profileFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = ProfileFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * The "Puzzle" type uses ChallengesFragment from the puzzle2 package. The "Challenges" type
     * goes to a different class in challengesFragment, so the two are easy to mix up.
     */
    private fun puzzleFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = ChallengesFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun showcaseFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = ShowcaseFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * The "Social" type maps to SocialTabsFragment with the standard three arguments.
     */
    private fun socialFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = SocialTabsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun speakersFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = SpeakersFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun sponsorsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = SponsorsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun surveysFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = SurveysFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun timelineFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = TimelineFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * The "WebViews" type is shown by WebFragment, which gets only the standard arguments.
     */
    private fun webViewsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = WebFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * Picks WorkerTargetsFragment only when the job layout name equals "layout_target_ach_focus"
     * exactly. String equality is case-sensitive, so any other value, including null or a
     * different case, gives JobTabsFragment. Both branches attach the same standard arguments.
     */
    fun targetAchievementFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        if (JobSettings(feature.config).getLayoutName() == "layout_target_ach_focus") {
            val fragment = WorkerTargetsFragment()
            fragment.arguments = buildArguments(level, feature)
            return fragment
        } else {
            val fragment = JobTabsFragment()
            fragment.arguments = buildArguments(level, feature)
            return fragment
        }
    }

    /**
     * Public builder for the "Workforce" type. It wraps the feature in WorkforceContainerFragment
     * with the standard arguments.
     */
    fun workforceFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = WorkforceContainerFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * Two different classes named SessionsAgendaFragment are used here. On the event-home platform
     * the imported app.agenda one is built and "layout" is forced to "layout_default". Otherwise
     * the app.sessions one is built, and "layout" comes from the feature config's category layout.
     */
    private fun agendaFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        if (AppConfig.isEventHomePlatform) {
            // override - layout default
            val fragment = SessionsAgendaFragment()
            val bundle = buildArguments(level, feature)
            // Added after buildArguments, so this bundle carries four keys: level, "feature_id",
            // "feature_type" and "layout".
            bundle.putString("layout", "layout_default")
            fragment.arguments = bundle
            return fragment
        } else {
            // Fully qualified because the short name already refers to the app.agenda class
            // imported above.
            val fragment = app.sessions.SessionsAgendaFragment()
            val bundle = buildArguments(level, feature)
            bundle.putString("layout", FeatureFlags(feature.config).categoryLayout())
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun assessmentsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = AssessmentListFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun attendanceFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = AttendanceFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun blogsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = BlogsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * Creates a new Bundle on each call, so builders that add keys (agenda, feature group) never
     * change another fragment's arguments. The level goes in through the putLevel extension, next
     * to the feature's id and type strings.
     */
    private fun buildArguments(level: OrganisationLevel, feature: Feature) : Bundle {
        val bundle = Bundle()
        bundle.putLevel(level)
        bundle.putString("feature_id", feature.getId())
        bundle.putString("feature_type", feature.getFeatureType())
        return bundle
    }

    /**
     * Builds its bundle by hand instead of through buildArguments, so the ChallengeTasksFragment2
     * arguments hold the level and "feature_id" but no "feature_type".
     */
    private fun challengesFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = ChallengeTasksFragment2()
        val bundle = Bundle()
        bundle.putLevel(level)
        bundle.putString("feature_id", feature.getId())
        fragment.arguments = bundle
        return fragment
    }

    private fun chatsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = ConversationsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * Loads the drawable resId as a bitmap tinted with the theme's subtle text color. featureIcon
     * uses it whenever it shows a bundled drawable.
     */
    private fun themedBitmap(context: Context, themer: ThemeHelper, resId: Int): Bitmap {
        return UiUtils.getTintedBitmap(context, resId, themer.getSubtleTextColor())
    }

    private fun connectFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = UsersConnectFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * On the event-home platform, "ContainerMyEvents" is shown as EventsListingFragment, otherwise
     * as ContainerMyEventsFragment. Both get the standard arguments.
     */
    private fun myEventsContainerFragment(level: OrganisationLevel, feature: Feature): BaseStarterFragment {
        if (AppConfig.isEventHomePlatform) {
            val fragment = EventsListingFragment()
            fragment.arguments = buildArguments(level, feature)
            return fragment
        } else {
            val fragment = ContainerMyEventsFragment()
            fragment.arguments = buildArguments(level, feature)
            return fragment
        }
    }

    private fun countdownTimerFragment(level: OrganisationLevel, feature: Feature): BaseStarterFragment {
        val fragment = CountdownFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun currentlyLiveFragment(level: OrganisationLevel, feature: Feature): BaseStarterFragment {
        val fragment = CurrentLiveFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * Resolves the icon name, then looks for a file (custom icons) or a drawable resource
     * (built-in icons), and falls back to the info icon when either is missing. For example, icon
     * name "Agenda" with selected true gives "agenda_selected". A custom icon then reads the file
     * "agenda_selected" from the level's icons directory. A built-in icon looks up the drawable
     * named agenda_selected, and if there is none it uses info_selected.
     */
    fun featureIcon(context: Context, level: OrganisationLevel, themer: ThemeHelper,
                    feature: Feature, selected: Boolean): Bitmap {
        // Locale.ROOT keeps the lowercasing the same on every device locale, so a letter such as
        // "I" always becomes "i" and the resource or file name always matches.
        var iconName = feature.icon.name.lowercase(Locale.ROOT)
        if (selected) {
            iconName += "_selected"
        }
        // The selected fallback is chosen ahead of time. Both the custom branch and the built-in
        // branch use it when nothing matches the name.
        val selectedFallback = AppR.drawable.info_selected
        if (feature.icon.isCustom) {
            // Custom icons are read from files named after the icon; missing ones fall back to the info icon
            val file = File(StorageFiles.getIconsDir(context, level), iconName)
            if (file.exists()) {
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                // Colored custom icons are returned as decoded, keeping their own colors. All
                // others are tinted so they match the theme like the built-in icons.
                if (feature.icon.isColored) {
                    return bitmap
                }
                return UiUtils.tintBitmap(context, bitmap, themer.getSubtleTextColor())
            }
            return themedBitmap(context, themer, if (!selected) AppR.drawable.info else selectedFallback)
        }
        // getIdentifier returns 0 when no drawable with that name exists in the app package, and
        // that 0 triggers the info fallback.
        val identifier = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        return themedBitmap(context, themer,
            if (identifier == 0) (if (!selected) AppR.drawable.info else selectedFallback) else identifier)
    }

    /**
     * Public builder that wraps the feature in a CustomerWorkforceFragment with the standard
     * arguments.
     */
    fun plainFragment(level: OrganisationLevel, feature: Feature): BaseStarterFragment {
        val fragment = CustomerWorkforceFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * Used for every type createFragment does not know. It shows a ColorFragment filled with the
     * background_floating_material_light color, read at call time from the context's resources.
     */
    private fun fallbackFragment(context: Context, level: OrganisationLevel, feature: Feature): BaseStarterFragment {
        val fragment = ColorFragment()
        val bundle = Bundle()
        bundle.putInt("color",
            context.resources.getColor(R.color.background_floating_material_light))
        bundle.putLevel(level)
        bundle.putString("feature_id", feature.getId())
        // The feature id is stored twice, under "feature_id" and "item_id". There is no
        // "feature_type" because this bundle is not built with buildArguments.
        bundle.putString("item_id", feature.getId())
        fragment.arguments = bundle
        return fragment
    }

    private fun engagementFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = EngagementItemsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun eventCalendarFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = EventCalendarFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * On the event-home platform the exhibitor2 ExhibitorsFragment is used, otherwise the older
     * ExhibitorListFragment. Both get identical arguments.
     */
    private fun exhibitorsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        if (AppConfig.isEventHomePlatform) {
            val fragment = ExhibitorsFragment()
            fragment.arguments = buildArguments(level, feature)
            return fragment
        } else {
            val fragment = ExhibitorListFragment()
            fragment.arguments = buildArguments(level, feature)
            return fragment
        }
    }

    private fun faqsFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = FaqsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * Besides the standard arguments, FeatureListFragment receives the whole feature as its
     * toString() text under "feature_group". What that string holds depends entirely on
     * Feature.toString.
     */
    private fun featureGroupFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = FeatureListFragment()
        val bundle = buildArguments(level, feature)
        bundle.putString("feature_group", feature.toString())
        fragment.arguments = bundle
        return fragment
    }

    private fun feedbackFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = FeedbackFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * A layout name of exactly "layout_default" gives the marketplace home screen. Any other name,
     * including a missing one if layoutName returns null, gives the ForumPostsFragment2 post list.
     */
    private fun forumFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val options = FeedOptions(feature.config)
        if (options.layoutName() == "layout_default") {
            val fragment = MarketplaceHomeFragment()
            fragment.arguments = buildArguments(level, feature)
            return fragment
        }
        val fragment = ForumPostsFragment2()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * The "Gallery" type is shown by AlbumsFragment with the standard arguments.
     */
    private fun galleryFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = AlbumsFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    private fun infoFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = InfoFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

    /**
     * The "Leaderboard" type maps to MultiLeaderboardFragment with the standard arguments. Like
     * the other simple builders, it adds no keys of its own.
     */
    private fun leaderboardFragment(level: OrganisationLevel, feature: Feature) : BaseStarterFragment {
        val fragment = MultiLeaderboardFragment()
        fragment.arguments = buildArguments(level, feature)
        return fragment
    }

}
