/*
 * Singleton that turns a launch action code into the next activity for an organisation level.
 * navigate compares the code with each action and hands off to private helpers. The home action
 * runs a chain through routeSignedIn, routeInitialScreen, the terms step and the profile step
 * before reaching the main screen, and each step may stop instead at a login, terms, profile
 * editing or download screen. The decisions read the organisation cached for the level,
 * PreferenceStore flags and the current user.
 */
package app.launch;

import android.app.Activity;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.OrganisationRepository;
import app.feature.UserService;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import io.aida.plato.Plato;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.ImageRotationActivity;
import io.aida.plato.activities.splash.TOSActivity;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import io.sentry.Sentry;

import de.greenrobot.event.EventBus;

public final class LaunchRouter {
    /**
     * Each action code is a distinct integer read through the getters, and navigate compares the
     * given action with each one.
     */
    private static int downloadAction = 1;
    private static int imageRotationAction = 2;
    private static int homeAction = 3;
    private static int reloadAction = 4;
    private static int termsAction = 5;
    private static int profileAction = 6;
    private static int mainAction = 7;
    public static final LaunchRouter instance = new LaunchRouter();

    private LaunchRouter() {
    }

    public final int getProfileAction() {
        return profileAction;
    }

    public final int getMainAction() {
        return mainAction;
    }

    public final int getImageRotationAction() {
        return imageRotationAction;
    }

    public final int getHomeAction() {
        return homeAction;
    }

    public final int getTermsAction() {
        return termsAction;
    }

    public final int getReloadAction() {
        return reloadAction;
    }

    public final int getDownloadAction() {
        return downloadAction;
    }

    public final void navigate(int action, Activity context, OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        // The checks are separate ifs, not else-if; only the download and image-rotation branches
        // finish the calling activity.
        if (action == downloadAction) {
            startDownloadScreen(context, level);
            context.finish();
        }
        if (action == imageRotationAction) {
            startImageRotation(context, level);
            context.finish();
        }
        if (action == homeAction) {
            // A sub-organisation opened from a primary app skips the sign-in checks
            AppConfig appConfig = AppConfig.INSTANCE;
            // Any level other than the default counts as a sub-organisation.
            boolean isSubOrg = !Intrinsics.areEqual(level, appConfig.getDefaultLevel());
            OrganisationRepository sourceRepository = new OrganisationRepository(context, appConfig.getDefaultLevel());
            // Whether the app is a primary one is read from the default level's cached
            // organisation, not the target level's.
            boolean isParent = sourceRepository.getCachedOrganisation().isPrimaryAppType();
            if (isSubOrg && isParent) {
                startMainActivity(context, level);
            } else {
                routeSignedIn(context, level);
            }
        }
        if (action == reloadAction) {
            startReloadDownload(context, level);
        }
        // The level's repository is opened for every action, including those that do not use it.
        OrganisationRepository repo = level.openCache(context);
        if (action == termsAction) {
            routeTermsOrRedirect(context, level, repo.getCachedOrganisation());
        }
        if (action == profileAction) {
            routeUserProfile(context, level, repo.getCachedOrganisation());
        }
        if (action == mainAction) {
            startMainActivity(context, level);
        }
    }

    private final void routeTermsOrRedirect(Activity activity, OrganisationLevel level, Network organisation) {
        // The terms screen opens only when the organisation forces acceptance and no accepted
        // policy is stored for this level; otherwise routing continues with the profile step.
        if (organisation.getAppConfig().isForceAcceptTerms() && !PreferenceStore.instance.getAcceptPolicy(activity, level)) {
            Intent intent = new Intent(activity, TOSActivity.class);
            new IntentExtrasBuilder(intent).putLevel(level).applyExtras();
            activity.startActivity(intent);
        } else {
            navigate(profileAction, activity, level);
        }
    }

    private final void routeInitialScreen(Activity activity, OrganisationLevel level, Network organisation) {
        PreferenceStore preferenceStore = PreferenceStore.instance;
        String attendee_identity = preferenceStore.getAttendeeIdentity(activity, level);
        // The attendee identity for the level is checked first, and the author identity only when
        // it is null; either one, or a forced login skip, moves the flow on to the terms step.
        if ((attendee_identity == null ? preferenceStore.getAuthorIdentity(activity) : attendee_identity) != null || organisation.getAppConfig().isForceSkipLogin()) {
            LaunchRouter router = instance;
            router.navigate(router.getTermsAction(), activity, level);
            return;
        }
        String authMode = organisation.getAppConfig().getLoginType();
        // The login activity class is picked from the organisation and its login type.
        Intent loginIntent = new Intent(activity, AppConfig.loginActivityFor(organisation, authMode));
        new IntentExtrasBuilder(loginIntent).putLevel(level).applyExtras();
        activity.startActivity(loginIntent);
    }

    private final void startImageRotation(Activity activity, OrganisationLevel level) {
        Intent intent = new Intent(activity, ImageRotationActivity.class);
        new IntentExtrasBuilder(intent).putLevel(level).applyExtras();
        activity.startActivity(intent);
    }

    private final void startDownloadScreen(Activity activity, OrganisationLevel level) {
        Intent intent = new Intent(activity, FirstTimeDownloadActivity.class);
        new IntentExtrasBuilder(intent).putLevel(level).applyExtras();
        activity.startActivity(intent);
    }

    private final void routeUserProfile(Activity activity, OrganisationLevel level, Network organisation) {
        UserService session = new UserService(activity, level);
        User2 user = session.currentUser();
        // With no current user, skipping login, forced or allowed, opens the main screen;
        // otherwise the missing user is reported, the session data cleared and the download screen
        // started again.
        if (user == null) {
            if (organisation.getAppConfig().isForceSkipLogin() || organisation.getAppConfig().isCanSkipLogin()) {
                startMainActivity(activity, level);
                return;
            }
            Sentry.captureException(new RuntimeException("no user but user id is in preferences"));
            ToastUtils.showToast(activity, "Unable to find a user");
            session.clearSessionData();
            startDownloadScreen(activity, level);
            return;
        }
        // The main screen opens only when no profile completion is flagged and both the additional
        // and the mandatory user fields are complete; any gap opens the profile editor with
        // post_login set.
        if (!
                PreferenceStore.instance.getShouldCompleteProfile(activity, level) &&
                user.hasCompleteAdditionalFields(organisation.getAllUserFields()) &&
                user.hasCompleteMandatoryFields(organisation.getDefaultUserFieldsCopy())) {

            startMainActivity(activity, level);
        } else {
            Intent intent = new Intent(activity, EditProfileModalActivity.class);
            new IntentExtrasBuilder(intent).putLevel(level).putBoolean("post_login", true).applyExtras();
            activity.startActivity(intent);
        }
    }

    private final void routeSignedIn(Activity activity, OrganisationLevel level) {
        OrganisationRepository sourceRepository = level.openCache(activity);
        Network organisation = sourceRepository.getCachedOrganisation();
        PreferenceStore preferenceStore = PreferenceStore.instance;
        String lang = preferenceStore.getLanguage(activity, level);
        // The language check only runs when the organisation has app configs; without them routing
        // goes straight on.
        if (organisation.hasAppConfigs()) {
            if (!organisation.supportsLanguage(lang)) {
                // The stored language is no longer offered: clear it and ask for a new one
                preferenceStore.setLanguage(activity, level, null);
                // Routing stops here; subscribers to LevelHolder events on the default EventBus
                // take over for this level.
                EventBus.getDefault().post(new LevelHolder(level));
                return;
            }
        }
        routeInitialScreen(activity, level, organisation);
    }

    private final void startMainActivity(Activity activity, OrganisationLevel level) {
        // A pending intent takes the place of the home screen
        Plato.Companion companion = Plato.Companion;
        Intent pendingIntent = companion.getPendingIntent();
        // The pending intent is cleared before it is started, so it is used at most once.
        if (pendingIntent != null) {
            Intent it = pendingIntent;
            companion.setPendingIntent(null);
            activity.startActivity(it);
        } else {
            Intent intent = new Intent(activity, AppConfig.homeActivityFor(activity, level));
            new IntentExtrasBuilder(intent).putLevel(level).applyExtras();
            activity.startActivity(intent);
        }
    }

    private final void startReloadDownload(Activity activity, OrganisationLevel level) {
        Intent intent = new Intent(activity, FirstTimeDownloadActivity.class);
        // Same screen as the first-time download, but with the reload extra set to true.
        new IntentExtrasBuilder(intent).putLevel(level).putBoolean("reload", true).applyExtras();
        activity.startActivity(intent);
    }
}
