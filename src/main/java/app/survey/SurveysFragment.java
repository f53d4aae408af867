/*
 * Shows the surveys of one feature as a searchable list with pull to refresh, and downloads survey
 * audio in the background. onCreate reads the feature id and builds the SurveysFeature, and once
 * the layout is ready loadSurveys fetches the list, builds the adapter and scroll listener, and
 * then asks for storage permission to fetch audio files. reload fetches the remote list and
 * rebuilds only when that list differs, and for a logged-in user also updates the single survey
 * whose answers came back. ItemTypePair events received while the view exists replace matching
 * surveys in the adapter.
 */
package app.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.Callback;
import app.feature.FragmentGuard;
import app.feature.SurveyRepository;
import app.feature.SurveysFeature;
import app.feed.BaseFilterAdapter;
import app.feed.GroupedScrollListener;
import app.likes.ItemTypePair;
import app.json.JsonHelper;
import app.recycler.RecyclerUtils;
import app.search.SearchBar;
import app.search.SearchCallback;
import app.sync.SyncRepository;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.StorageFiles;
import app.util.ToastUtils;
import app.views.ViewIds;

import com.arasthel.asyncjob.AsyncJob;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import kotlin.text.StringsKt;

import io.aida.plato.models.Survey;
import io.aida.plato.models.SurveyAnswers;
import io.aida.plato.models.IdentityList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.MapsKt;

import de.greenrobot.event.EventBus;

import kotlin.jvm.internal.Intrinsics;

import com.koushikdutta.ion.Ion;

public final class SurveysFragment extends BaseStarterFragment {
    /**
     * Read from the feature_id argument in onCreate, and asserted non-null wherever it is passed
     * on.
     */
    private String featureId;
    /**
     * Created in onCreate, and both loadSurveys and reload assert that it is set.
     */
    private SurveysFeature presenter;

    private LinearLayoutManager layoutManager;
    private SurveyListAdapter adapter;
    /**
     * Starts empty so requestDownloads and the reload comparison have a list before the first
     * load, and each load result replaces it.
     */
    private IdentityList surveys;
    private SearchBar statusHelper;
    /**
     * Kept so setupRecyclerView can remove the previous listener before adding a new one; without
     * that, each rebuild would add another listener to the same list.
     */
    private GroupedScrollListener currentScrollListener;

    public SurveysFragment() {
        super();
        this.surveys = new IdentityList();
    }

    private final void requestDownloads() {
        // Gathers the strings from the loaded surveys, and when there are none no permission
        // prompt appears.
        List allAudioFilesForDownload = this.surveys.flatten();
        if (allAudioFilesForDownload.size() > 0) {
            Dexter.withActivity(this.getActivity()).withPermission("android.permission.WRITE_EXTERNAL_STORAGE").withListener(new BasePermissionListener() {
                // Only a granted permission starts the download, and on denial the base listener's
                // empty handler leaves the list showing.
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    ((LinearLayout) SurveysFragment.this.getView().findViewById(ViewIds.loading_overlay)).setVisibility(View.VISIBLE);
                    ((SwipeRefreshLayout) SurveysFragment.this.getView().findViewById(ViewIds.swipe_refresh)).setVisibility(View.GONE);
                    ((ProgressWheel) SurveysFragment.this.getView().findViewById(ViewIds.progress_wheel)).spin();
                    AsyncJob.AsyncJobBuilder jobBuilder = new AsyncJob.AsyncJobBuilder<>();
                    List list = allAudioFilesForDownload;
                    SurveysFragment fragment = SurveysFragment.this;
                    // Runs in the background and downloads only entries that contain
                    // survey_audio/. The local name is the part from survey_audio/ onward with
                    // slashes turned into underscores, so .../media/survey_audio/q1/a.mp3 is saved
                    // as survey_audio_q1_a.mp3.
                    AsyncJob.AsyncJobBuilder downloadJob = jobBuilder.doInBackground(() -> {
                        Intrinsics.checkNotNullParameter(list, "$allAudioFilesForDownload");
                        Intrinsics.checkNotNullParameter(fragment, "this$0");
                        for (Object s : list) {
                            String file = (String) s;
                            if (!file.contains("survey_audio/")) continue;
                            String string = file.substring(StringsKt.indexOf(file, "survey_audio/", 0, false), file.length());
                            Intrinsics.checkNotNullExpressionValue(string, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                            fragment.downloadToFile(file, StringsKt.replace(string, '/', '_', false));
                        }
                        return null;
                    });
                    SurveysFragment fragmentWhenDone = SurveysFragment.this;
                    // The view and activity checks skip the UI reset when the fragment has left
                    // its screen while the downloads ran.
                    downloadJob.doWhenFinished(o -> {
                        Intrinsics.checkNotNullParameter(fragmentWhenDone, "this$0");
                        if (fragmentWhenDone.getView() != null && fragmentWhenDone.getActivity() != null) {
                        ((SwipeRefreshLayout) fragmentWhenDone.getView().findViewById(ViewIds.swipe_refresh)).setVisibility(View.VISIBLE);
                        ((LinearLayout) fragmentWhenDone.getView().findViewById(ViewIds.loading_overlay)).setVisibility(View.GONE);
                        ((ProgressWheel) fragmentWhenDone.getView().findViewById(ViewIds.progress_wheel)).stopSpinning();
                        ToastUtils.showInfoToast(fragmentWhenDone.getActivity(), "Finished downloading all audio files");
                        }
                    }).create().start();
                }
            }).check();
        }
    }

    /**
     * Saves one file into this feature's surveys directory and skips names already on disk, so
     * repeat loads do not fetch them again. http is rewritten to https before loading, and get
     * blocks until the stream is ready, so this call belongs off the main thread. Any failure is
     * rethrown unchecked and ends the download loop at that file.
     */
    private final void downloadToFile(String url, String fileName) {
        try {
            File file = new File(StorageFiles.getSurveysDir(this.getActivity(), this.getLevel(), this.featureId), fileName);
            if (!file.exists()) {
                StorageFiles.copyStreamToFile(Ion.with(this.getContext()).load(StringsKt.replace(url, "http://", "https://", false)).asInputStream().get(), file);
            }
        } catch (Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    /**
     * Each result delivered through the FragmentGuard replaces the list, rebuilds the list view
     * and may show a tooltip.
     */
    private void loadSurveys() {
        SyncRepository p = this.presenter;
        Intrinsics.checkNotNull(p);
        p.loadInBackground(new FragmentGuard<IdentityList>(this) {
            @Override
            public void onFragmentReady(boolean cached, IdentityList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                SurveysFragment.this.surveys = data;
                SurveysFragment.this.setupRecyclerView();
                SurveysFragment.this.showTooltipIfNeeded();
            }
        });
    }

    /**
     * Does nothing when the fragment has no activity or view. Each call builds a new layout
     * manager, scroll listener and adapter, so a reload replaces them all.
     */
    private void setupRecyclerView() {
        if (this.getActivity() != null && this.getView() != null) {
            FragmentActivity activity = this.getActivity();
            layoutManager = new LinearLayoutManager(activity);
            SurveysFeature feature = presenter;
            GroupedScrollListener scrollListener = new GroupedScrollListener<>(
                    feature,
                    getView(),
                    layoutManager,
                    false,
                    "",
                    MapsKt.emptyMap()
            );
            FragmentActivity host = requireActivity();
            Intrinsics.checkNotNullExpressionValue(host, "requireActivity()");
            IdentityList surveys = this.surveys;
            View requireView = requireView();
            Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
            OrganisationLevel level = this.getLevel();
            String featureId = this.featureId;
            Intrinsics.checkNotNull(featureId);
            this.adapter = new SurveyListAdapter(host, surveys, scrollListener, requireView, level, featureId);
            ((RecyclerView) this.getView().findViewById(ViewIds.list)).setLayoutManager(layoutManager);
            ((RecyclerView) this.getView().findViewById(ViewIds.list)).setHasFixedSize(true);
            RecyclerView list = this.getView().findViewById(ViewIds.list);
            SurveyListAdapter adapter = this.adapter;
            Intrinsics.checkNotNull(adapter);
            // The adapter goes to the list through wrapAdapter from the base fragment, not
            // directly.
            list.setAdapter(wrapAdapter(adapter));
            RecyclerView scrolledList = this.getView().findViewById(ViewIds.list);
            if (this.currentScrollListener != null) {
                scrolledList.removeOnScrollListener(this.currentScrollListener);
            }
            scrolledList.addOnScrollListener(scrollListener);
            this.currentScrollListener = scrollListener;
            // Downloads are checked after every rebuild, and files already on disk are skipped in
            // downloadToFile.
            this.requestDownloads();
        }
    }

    @Override
    protected void onLayoutReady() {
        this.loadSurveys();
    }

    @Override
    public void reload() {
        SyncRepository p = this.presenter;
        Intrinsics.checkNotNull(p);
        p.fetchRemote(new Callback<IdentityList>() {
            @Override
            public void onSuccess(IdentityList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (SurveysFragment.this.isReady() && !(Intrinsics.areEqual(SurveysFragment.this.surveys, data))) {
                    SurveysFragment.this.loadSurveys();
                }
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
        SurveysFragment fragment = this;
        AuthGuard.ifLoggedIn(this.getActivity(), this.getLevel(), () -> {
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            FragmentActivity activity = fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            String featureId = fragment.featureId;
            Intrinsics.checkNotNull(featureId);
            OrganisationLevel level = fragment.getLevel();
            new SurveyRepository(activity, featureId, level).fetchAnswers(new Callback<SurveyAnswers>() {
                @Override
                public void onSuccess(SurveyAnswers data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // The answers' display text is used as the survey identity, and nothing
                    // changes if no survey matches or the adapter is not built yet.
                    Survey survey = fragment.surveys.findByIdentity(data.getDisplayText());
                    if (survey != null && fragment.adapter != null) {
                        BaseFilterAdapter adapter = fragment.adapter;
                        Intrinsics.checkNotNull(adapter);
                        adapter.update(survey);
                    }
                }

                @Override
                public void onError(List<String> errors) {
                }
            });
        });
    }

    @Override
    public void refresh(RefreshAction refreshAction) {
        this.reload();
    }

    @Override
    public void bindViews() {
        this.statusHelper = new SearchBar();
        SearchBar helper = this.statusHelper;
        Intrinsics.checkNotNull(helper);
        helper.bind(this.getActivity(), this.getView(), this.getThemer(), false, null, new SearchCallback() {
            @Override
            protected void onTextChanged(String s) {
                Intrinsics.checkNotNullParameter(s, "s");
                if (SurveysFragment.this.adapter != null) {
                    BaseFilterAdapter adapter = SurveysFragment.this.adapter;
                    Intrinsics.checkNotNull(adapter);
                    adapter.setFilter(s);
                }
            }

            @Override
            protected void onSearchClosed() {
                this.onTextChanged("");
            }

            @Override
            protected void onSearchOpened() {
            }
        });
        SwipeRefreshLayout swipeRefresh = ((SwipeRefreshLayout) this.getView().findViewById(ViewIds.swipe_refresh));
        SurveysFragment fragment = this;
        // Pull to refresh goes to refreshSurveys.
        swipeRefresh.setOnRefreshListener(() -> fragment.refreshSurveys(fragment));
    }

    /**
     * Clears the filter and resets the adapter, then stops the refresh spinner straight away
     * without calling reload. When the adapter is not built yet, only the spinner stops.
     */
    private static final void refreshSurveys(SurveysFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.adapter != null) {
        BaseFilterAdapter adapter = fragment.adapter;
        Intrinsics.checkNotNull(adapter);
        adapter.setFilter("");
        BaseFilterAdapter adapter2 = fragment.adapter;
        Intrinsics.checkNotNull(adapter2);
        adapter2.reset();
        }
        SwipeRefreshLayout swipeRefresh = ((SwipeRefreshLayout) fragment.getView().findViewById(ViewIds.swipe_refresh));
        Intrinsics.checkNotNull(swipeRefresh);
        swipeRefresh.setRefreshing(false);
    }


    public void scrollToTop() {
        View view = this.getView();
        // The list is looked up only when a view exists, and null is passed on otherwise.
        RecyclerUtils.scrollToTop((RecyclerView) (view == null ? null : view.findViewById(ViewIds.list)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        this.featureId = arguments.getString("feature_id");
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        OrganisationLevel level = this.getLevel();
        this.presenter = new SurveysFeature(activity, featureId, level);
    }

    @Override
    public void onDestroyView() {
        // Mirrors the register call in onViewCreated, so together they bracket the view's lifetime.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus calls this for each posted ItemTypePair while the fragment is registered. Only
     * items of the survey type are parsed into a Survey and passed to adapter.update. Other types,
     * and events that arrive before the adapter exists, are ignored.
     */
    public final void onEvent(ItemTypePair event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual(event.getType(), Survey.Companion.getSurveyType())) {
            Survey survey = new Survey(JsonHelper.INSTANCE.parseObject(event.getItem()));
            if (adapter != null) {
                Intrinsics.checkNotNull(adapter);
                adapter.update(survey);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View requireView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        themer.applyCardGradient(requireView);
        ThemeHelper themer2 = this.getThemer();
        View loadingOverlay = this.getView().findViewById(ViewIds.loading_overlay);
        Intrinsics.checkNotNullExpressionValue(loadingOverlay, "loading_overlay");
        List textViews = Arrays.asList(new TextView[]{(TextView)this.getView().findViewById(ViewIds.loading_text)});
        Intrinsics.checkNotNullExpressionValue(textViews, "asList(loading_text)");
        themer2.styleCardWithAccentText(loadingOverlay, textViews, new ArrayList());
        ProgressWheel progressWheel = (ProgressWheel) this.getView().findViewById(ViewIds.progress_wheel);
        progressWheel.setBarColor(this.getThemer().getAccentTextColor());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.surveys;
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates unchanged. The RuntimeException return type exists only so callers can write
        // throw.
        throw (T) thrown;
    }

}
