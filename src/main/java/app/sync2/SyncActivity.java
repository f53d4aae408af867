/*
 * Each time the activity resumes, this refreshes the organisation, notifications, analytics
 * upload, push registration and rating prompt. When the organisation has changed, it relaunches
 * the subclass's content. onCreate must open the organisation cache and create the feature syncer
 * first, because the calls made in onResume read both. syncOrganisation and syncAnalytics each
 * keep a last-run time in PreferenceStore and skip if less than a minute has passed. A changed
 * organisation is checked for version, language and profile completeness, and the first failing
 * check posts an EventBus event and stops. Otherwise the organisation is stored, the edition is
 * downloaded and launchContent runs.
 */
package app.sync2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import app.config.AppConfig;
import app.config.PreferenceStore;

import app.sync.SyncRepository;

import de.greenrobot.event.EventBus;

import app.feature.DataPointUploader;
import app.feature.FeatureSyncer;
import app.feature.NotificationRepository;
import app.feature.NotificationsFeature;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.feature.UserService;

import io.aida.plato.activities.splash.EditionDownloadTask2;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Network;
import io.aida.plato.models.NotificationList;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.UnreadStatus;
import io.aida.plato.models.User2;

import io.sentry.Sentry;

import java.util.Date;
import java.util.List;

import app.json.JsonObjectBuilder;

import kotlin.jvm.internal.Intrinsics;

import app.launch.LevelCarrier;
import app.launch.LevelHolder;

import profile.ProfileIncompleteEvent;

import app.ui.base.BaseThemedActivity;

import app.util.IntentExtrasBuilder;
import app.util.SafeRunner;

public abstract class SyncActivity extends BaseThemedActivity {
    /**
     * Created in onCreate; syncOrganisation asks it to sync all features for the level.
     */
    private FeatureSyncer syncWorker;
    /**
     * Set in onCreate from the level's openCache; reading it through the getter earlier throws
     * UninitializedPropertyAccessException.
     */
    public OrganisationRepository levelObjectService;

    /**
     * Called once the edition download succeeds; any exception from it sends the user to the
     * level's home activity instead.
     */
    protected abstract void launchContent();

    // Asks for a rating once the app has been installed for more than three days
    private static void promptIfInstalledLongAgo(SyncActivity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            long installTime = packageInfo.firstInstallTime;
            long now = new Date().getTime();

            // The comparison is strict: an install 4 days old gives 4 days, which is more than 3,
            // so the event is posted; exactly 3 days is not enough.
            if (now - installTime > 3 * DateUtils.DAY_IN_MILLIS) {
                EventBus.getDefault().post(new RateAppEvent());
            } else {
                Log.d("TTNA", "less than 3 days since app install");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The only call runs this through SafeRunner.runSafely in promptIfDue.
            throw new RuntimeException(e);
        }
    }

    private void markNotificationUnread(Feature notificationsFeature) {
        String id = notificationsFeature.getId();
        Intrinsics.checkNotNull(id);
        SyncRepository<UnreadStatus> releaseFeedRepository = new NotificationRepository(this, id, this.getLevel());
        // Builds the JSON object with unread set to true and hands it to the repository's
        // parseJson.
        String unreadStatus = new JsonObjectBuilder().putBoolean("unread", Boolean.TRUE).build().toString();
        Intrinsics.checkNotNullExpressionValue(unreadStatus, "JsonObjectBuilder().add(\"unread\", true).build().toString()");
        releaseFeedRepository.parseJson(unreadStatus);
        EventBus.getDefault().post(new NotificationReadEvent(notificationsFeature.getId()));
    }

    private void syncMyNotifications() {
        Feature notificationsFeature = this.getOrganisation().getFeatureByType("MyNotifications");
        // An organisation with no MyNotifications feature skips the notification sync entirely.
        if (notificationsFeature == null)
            return;

        String id = notificationsFeature.getId();
        Intrinsics.checkNotNull(id);
        SyncRepository<NotificationList> notificationsFeatureRepository = new NotificationsFeature(this, id, getLevel());
        // The cached list is read before the fetch, so the comparison below is between the old and
        // the new data.
        NotificationList cached = notificationsFeatureRepository.readAll();
        notificationsFeatureRepository.fetchRemote(new ResultCallback<NotificationList>() {
            @Override
            public void onSuccess(NotificationList notifications) {
                // Any difference from the cached list, compared with equals, marks the feature
                // unread; a fetch error leaves it untouched.
                if (!Intrinsics.areEqual(cached, notifications)) {
                    markNotificationUnread(notificationsFeature);
                }
            }

            @Override
            public void onError(List<String> errors) {

            }
        });
    }

    public final void promptIfDue() {
        // These rating preferences are read at the app's default level, not at this activity's
        // level.
        if (!PreferenceStore.INSTANCE.isRatingDenied(this, AppConfig.INSTANCE.getDefaultLevel())
                && !PreferenceStore.INSTANCE.isRatingDone(this, AppConfig.INSTANCE.getDefaultLevel())) {

            // acceptable if not delayed recently
            long lastDelay = PreferenceStore.INSTANCE.getRatingDelayedAt(this, AppConfig.INSTANCE.getDefaultLevel());

            // A zero delay time means the prompt was never delayed. A delay made 1 day ago is
            // under 2 days, so nothing is posted.
            if (lastDelay != 0L) {
                long now = new Date().getTime();
                if (now - lastDelay < 2 * DateUtils.DAY_IN_MILLIS) {
                    Log.d("TTNA", "less than 2 days since last delay");
                    return;
                }
            }

            // Five or more significant actions post the prompt directly; fewer fall back to the
            // install-age check.
            if (PreferenceStore.INSTANCE.getSignificantActions(this, AppConfig.INSTANCE.getDefaultLevel()) > 4) {
                EventBus.getDefault().post(new RateAppEvent());
            } else {
                SafeRunner.runSafely(() -> promptIfInstalledLongAgo(this));
            }
        }
    }

    public final OrganisationRepository getLevelObjectService() {
        OrganisationRepository organisationRepository = this.levelObjectService;
        if (organisationRepository != null) {
            return organisationRepository;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("levelObjectService");
            return null;
        }
    }

    public final void setLevelObjectService(OrganisationRepository organisationRepository) {
        Intrinsics.checkNotNullParameter(organisationRepository, "<set-?>");
        this.levelObjectService = organisationRepository;
    }

    public final void registerPushIfNeeded() {
        // Each resume enqueues the registration work again for as long as isPushTokenSent stays
        // false.
        if (!PreferenceStore.INSTANCE.isPushTokenSent(this)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            RegistrationIntentService.enqueueWork(this, intent);
        }
    }

    public final void syncAnalytics() {
        long lastSync = PreferenceStore.INSTANCE.getLastAnalyticsSyncTime(this, getLevel());
        // A zero time means analytics never synced. A sync 30 seconds ago is under 60 seconds and
        // returns here.
        if (lastSync != 0L) {
            long now = new Date().getTime();
            if (now - lastSync < 60 * DateUtils.SECOND_IN_MILLIS) {
                Log.d("TTNA", "less than a minute since last analytics sync");
                return;
            }
        }

        // The time is stamped before the enabled check, so a disabled organisation still restarts
        // the one-minute window.
        PreferenceStore.INSTANCE.setLastAnalyticsSyncTime(this, getLevel(), new Date().getTime());

        if (getOrganisation().getAppConfig().isAnalyticsEnabled()) {
            DataPointUploader uploader = new DataPointUploader(this, getLevel());
            uploader.syncPending();
        }
    }

    // fetch, compare and launch
    public final void syncOrganisation() {
        long lastSync = PreferenceStore.INSTANCE.getLastSyncTime(this, getLevel());
        // Same one-minute throttle as analytics, with its own stored time; for example, a sync 45
        // seconds ago returns at once.
        if (lastSync != 0L) {
            long now = new Date().getTime();
            if (now - lastSync < 60 * DateUtils.SECOND_IN_MILLIS) {
                Log.d("TTNA", "less than a minute since last sync");
                return;
            }
        }

        // Stamped before the fetch, so a failed fetch still blocks another attempt for a minute.
        PreferenceStore.INSTANCE.setLastSyncTime(this, getLevel(), new Date().getTime());

        // The notification sync runs only on a pass that gets past the throttle, not on every
        // resume.
        syncMyNotifications();

        getLevelObjectService().fetchOrganisation(new ResultCallback<Network>() {
            @Override
            public void onSuccess(Network organisation) {
                // An organisation equal to the current one does nothing: it is not stored and
                // content is not relaunched.
                if (!Intrinsics.areEqual(organisation, SyncActivity.this.getOrganisation())) {
                    // Each early return below happens before setOrganisation, so the new
                    // organisation is not stored and no download starts.
                    if (organisation.isVersionAtLeast(30)) {
                        EventBus.getDefault().post(new LevelCarrier(SyncActivity.this.getLevel()));
                        return;
                    }
                    // Applies only when app configs exist; if the stored language for this level
                    // is unsupported, a LevelHolder event is posted instead.
                    if (organisation.hasAppConfigs() && !organisation.supportsLanguage(PreferenceStore.INSTANCE.getLanguage(SyncActivity.this, SyncActivity.this.getLevel()))) {
                        EventBus.getDefault().post(new LevelHolder(SyncActivity.this.getLevel()));
                        return;
                    }
                    // The profile checks run only when an attendee identity is stored; the
                    // additional fields are checked before the default fields.
                    if (PreferenceStore.INSTANCE.getAttendeeIdentity(SyncActivity.this, SyncActivity.this.getLevel()) != null) {
                        User2 user = new UserService(SyncActivity.this, SyncActivity.this.getLevel()).currentUser();
                        if (organisation.hasAdditionalUserFields()) {
                            // Throws if a stored identity has no current user.
                            Intrinsics.checkNotNull(user);
                            if (!user.hasCompleteAdditionalFields(organisation.getAllUserFields())) {
                                EventBus.getDefault().post(new ProfileIncompleteEvent(SyncActivity.this.getLevel()));
                                return;
                            }
                        }
                        if (organisation.hasDefaultUserFields()) {
                            Intrinsics.checkNotNull(user);
                            if (!user.hasCompleteMandatoryFields(organisation.getDefaultUserFieldsCopy())) {
                                EventBus.getDefault().post(new ProfileIncompleteEvent(SyncActivity.this.getLevel()));
                                return;
                            }
                        }
                    }
                    SyncActivity.this.setOrganisation(organisation);
                    // launchContent runs only after the download reports success; the download's
                    // error callback does nothing, so no launch happens on failure.
                    new EditionDownloadTask2(SyncActivity.this, SyncActivity.this.getLevel(), new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            continueStartup(success);
                        }

                        public void continueStartup(boolean success) {
                            try {
                                launchContent();
                            } catch (Exception e) {
                                Sentry.captureException(e);
                                Intent intent = new Intent(SyncActivity.this, AppConfig.INSTANCE.homeActivityFor(SyncActivity.this, SyncActivity.this.getLevel()));
                                new IntentExtrasBuilder(intent)
                                        .putLevel(SyncActivity.this.getLevel())
                                        .applyExtras();
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onError(List errors) {

                        }
                    }).execute(0);
                }
            }

            @Override
            public void onError(List<String> errors) {

            }
        });

        // The feature sync does not depend on the organisation callback's outcome.
        this.syncWorker.syncAll(this, getLevel());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Both fields must be set here, because onResume's sync calls read them through the getter
        // and the syncer.
        setLevelObjectService(this.getLevel().openCache(this));

        this.syncWorker = new FeatureSyncer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The organisation sync runs first; the analytics, push and rating steps run after it on
        // every resume, whatever its result.
        syncOrganisation();
        syncAnalytics();
        registerPushIfNeeded();
        promptIfDue();
    }
}
