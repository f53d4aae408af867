/*
 * Runs the first launch for a level: it saves any stored push token, shows progress, makes sure an
 * organisation is cached, runs EditionDownloadTask2 and then moves to the image rotation screen.
 * startDownload is called on every onResume and by the retry button, so each return to the screen
 * starts the flow again. With reload set, or nothing cached, the organisation is fetched first. A
 * fetch or download error swaps the progress bar for the retry button. A cached organisation at
 * version 30 or above is handed off through an EventBus LevelCarrier event instead.
 */
package io.aida.plato.activities.splash;
import res.ViewIds;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.PreferenceStore;
import de.greenrobot.event.EventBus;
import feature.Callback;
import app.feature.ResultCallback;
import app.feature.OrganisationRepository;
import app.launch.LaunchRouter;
import app.launch.LevelCarrier;
import app.ui.base.LevelActivity;
import app.util.StringUtils;

import io.aida.plato.models.Network;
import io.aida.plato.models.Organisation;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import push.TokenStore;


public final class FirstTimeDownloadActivity extends LevelActivity {
    /**
     * A new task is made for every attempt and replaces the one held here.
     */
    private EditionDownloadTask2 downloadTask;

    /**
     * Read once from the intent's "reload" extra; when true the organisation is fetched even if
     * one is cached.
     */
    private boolean reload;

    /**
     * Ends the progress state with localised retry texts, a hidden progress bar and a visible
     * retry button; reached from the error callbacks.
     */
    private final void showRetry() {
        TextView textView = (TextView) findViewById(ViewIds.download_message);
        Intrinsics.checkNotNull(textView);
        textView.setText(getLocaliser().getString("firsttimedownload.labels.retry"));
        Button retryButton = (Button) findViewById(ViewIds.retry_button);
        Intrinsics.checkNotNull(retryButton);
        retryButton.setText(getLocaliser().getString("firsttimedownload.action.retry"));
        ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        Intrinsics.checkNotNull(progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        Button shownRetryButton = (Button) findViewById(ViewIds.retry_button);
        Intrinsics.checkNotNull(shownRetryButton);
        shownRetryButton.setVisibility(View.VISIBLE);
    }

    private final void startDownload() {
        // The token is stored for this level first, so it is kept even if the download later
        // fails.
        String pushToken = PreferenceStore.instance.getPushToken(this);
        if (StringUtils.isNotEmpty(pushToken)) {
            TokenStore.saveToken(this, getLevel(), pushToken);
        }
        ((TextView) findViewById(R.id.download_message)).setText(getLocaliser().getString("firsttimedownload.message.info"));
        ((Button) findViewById(ViewIds.retry_button)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(ViewIds.progress_bar)).setVisibility(View.VISIBLE);

        OrganisationRepository repository = getLevel().openCache(this);
        // reload forces a network fetch; otherwise only an empty cache does.
        if (this.reload || !repository.hasCachedOrganisations()) {
            repository.fetchOrganisation(new ResultCallback<Network>() {
                @Override
                public void onError(List<String> errors) {
                    showRetry();
                }

                @Override
                public void onSuccess(Network data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // The download task is created and started only once the fetch succeeds; a
                    // failed fetch shows retry instead.
                    downloadTask = new EditionDownloadTask2(FirstTimeDownloadActivity.this, FirstTimeDownloadActivity.this.getLevel(), new ResultCallback() {
                        @Override
                        public void onError(List errors) {
                            showRetry();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            onDownloadFinished(((Boolean) data).booleanValue());
                        }

                        // Navigates whatever the Boolean holds; only onError leads to the retry
                        // state.
                        public void onDownloadFinished(boolean result) {
                            navigateToNext();
                        }
                    });
                    EditionDownloadTask2 task = downloadTask;
                    Intrinsics.checkNotNull(task);
                    task.execute(new Integer[]{0});
                }

            });
        } else {
            Organisation organisation = repository.getCachedOrganisation();
            // At version 30 or above the event is posted and this returns, so neither the refresh
            // nor the download below runs.
            if (organisation.isVersionAtLeast(30)) {
                EventBus.getDefault().post(new LevelCarrier(getLevel()));
                return;
            }
            organisation.supportsPlatoVersion(30);

            // Refreshes the cached organisation in the background; the result is not waited for.
            repository.fetchOrganisation(new ResultCallback<Network>() {
                @Override
                public void onError(List<String> errors) {
                }

                @Override
                public void onSuccess(Network data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                }

            });

            // Older cached organisations still get the download, started at once, not after the
            // refresh above.
            EditionDownloadTask2 editionDownloadTask2 = new EditionDownloadTask2(this, getLevel(), new ResultCallback() {
                @Override
                public void onError(List errors) {
                    showRetry();
                }

                @Override
                public void onSuccess(Object data) {
                    onDownloadFinished(((Boolean) data).booleanValue());
                }

                public void onDownloadFinished(boolean result) {
                    navigateToNext();
                }
            });
            this.downloadTask = editionDownloadTask2;
            Intrinsics.checkNotNull(editionDownloadTask2);
            editionDownloadTask2.execute(new Integer[]{0});
        }
    }

    /**
     * Progress bar and retry button both start hidden; startDownload in onResume then shows the
     * progress bar.
     */
    private final void setupRetryButton() {
        ((ProgressBar) findViewById(ViewIds.progress_bar)).setVisibility(View.INVISIBLE);
        ((Button) findViewById(ViewIds.retry_button)).setVisibility(View.INVISIBLE);
        ((Button) findViewById(ViewIds.retry_button)).setOnClickListener(view -> onRetryClicked(this, view));
    }

    private static final void onRetryClicked(FirstTimeDownloadActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.startDownload();
    }

    /**
     * Starts the main-splash task without a callback and navigates at once, so the next screen
     * does not wait for that download.
     */
    private final void navigateToNext() {
        // The main splash (and its animated overlay) that the login screens show comes with the edition.
        new EditionDownloadTask(this, getLevel(), null).execute(0);
        LaunchRouter launchRouter = LaunchRouter.instance;
        launchRouter.navigate(launchRouter.getImageRotationAction(), this, getLevel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; without them this throws before the layout is set.
        Intrinsics.checkNotNull(extras);
        this.reload = extras.getBoolean("reload", false);
        setContentView(R.layout.first_time_download);
        initState();
        setupRetryButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from another screen repeats the download flow.
        startDownload();
    }

    private final void initState() {
    }
}
