/*
 * Shows one poll chosen by getItemId. loadData first looks in the PollList loaded in the
 * background. If the poll is there it is shown at once and a fresh copy is fetched quietly; if
 * not, the fetch runs behind a loading overlay. fetch rebinds only when the fetched poll differs
 * from the one shown. bindPoll fills in the question image and text, the options list and the
 * relative creation time.
 */
package app.polls2;
import views.ViewIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.RetryLoadingFragment;
import app.config.AppConfig;
import feature.Callback;
import app.feature.FragmentGuard;
import app.feature.PollFeature;
import app.json.JsonHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;
import org.ocpsoft.prettytime.PrettyTime;

import com.squareup.picasso.Picasso;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class PollFragment extends RetryLoadingFragment {
    private Poll poll;
    private PollOptionAdapter optionsAdapter;
    private PollFeature pollsService;
    private PrettyTime prettyTime;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pollsService = new PollFeature(requireActivity(), getFeatureId(), getLevel());

        prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(requireActivity(), getLevel()));
        // findById returns null when the feature is not visible for this organisation; the host
        // activity is then finished.
        final Feature feature = getLevel().openCache(requireActivity()).getCachedOrganisation().getVisibleFeatures().findById(getFeatureId());
        if (feature != null) {
            final io.aida.plato.models.JsonConfig featureConfig = feature.getConfig();
            new PollsConfig(featureConfig);
        } else {
            final Activity activity = getActivity();
            if (activity != null)   {
                activity.finish();
            }
        }

    }

    @Override
    protected int contentLayoutId() {
        return R.layout.poll;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected void loadData(final boolean forceRefresh) {
        pollsService.loadInBackground(new FragmentGuard<PollList>(this) {
            @Override
            public void onFragmentReady(final boolean restarted, final PollList list) {
                // Null when the cached list has no poll with this item id, so the loading overlay
                // is shown until the network copy arrives.
                poll = list.findByItemId(getItemId());
                if (poll == null) fetch(true);
                else {
                    bindPoll();
                    fetch(false);
                }
                showTooltipIfNeeded();
            }
        });
    }

    /**
     * With showLoading true it hides the content behind a spinner, and the callbacks undo this
     * only in that case.
     */
    private void fetch(final boolean showLoading) {
        if (showLoading) {
            ((LinearLayout) getView().findViewById(ViewIds.content_layout)).setVisibility(View.GONE);
            getRetryOverlay().setVisibility(View.GONE);
            getLoadingOverlay().setVisibility(View.VISIBLE);

            getProgressWheel().spin();
        }

        pollsService.fetchItem(getItemId(), new Callback<String>() {
            @Override
            public void onSuccess(final String payload) {
                // The result may arrive after the fragment has gone, so isReady guards every view
                // access below.
                if (!isReady()) return;

                final Poll newItem = new Poll(JsonHelper.INSTANCE.parseObject(payload));
                // Rebinding rebuilds the options adapter, so it is skipped when Poll.equals
                // reports the fetched copy the same as the shown one.
                if (!(Objects.equals(newItem, poll))) {
                    poll = newItem;
                    bindPoll();
                }

                if (showLoading) {
                    getLoadingOverlay().setVisibility(View.GONE);
                    ((LinearLayout) getView().findViewById(ViewIds.content_layout)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(final List<String> errors) {
                if (!isReady()) return;
                ToastUtils.showToast(getActivity(), getLocaliser().getString("poll.message.error"));
                if (showLoading) {
                    getLoadingOverlay().setVisibility(View.GONE);
                    // The retry overlay replaces the spinner only in the loading case; a quiet
                    // refresh failure leaves the cached poll visible.
                    getRetryOverlay().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        getThemer().applyCardGradient(requireView());
        getThemer().styleCardWithAccentText(getView().findViewById(ViewIds.question_container), Arrays.asList((TextView) getView().findViewById(ViewIds.question), (TextView) getView().findViewById(ViewIds.poll_label), (TextView) getView().findViewById(ViewIds.time)), new ArrayList<TextView>());
        getThemer().setCardSurface(getView().findViewById(ViewIds.options));

        ((AspectImageView) getView().findViewById(ViewIds.poll_icon)).setImageBitmap(UiUtils.getTintedBitmap(getActivity(), R.drawable.polls, getThemer().getAccentTextColor()));
    }


    /**
     * Does nothing when poll is null; each call sets a new layout manager and a new options
     * adapter for the current poll.
     */
    private void bindPoll() {
        if (poll != null) {
            final FragmentActivity activity = getActivity();
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

            if (StringUtils.isNotEmpty(poll.getQuestionImageUrl())) {
                ((AspectImageView) getView().findViewById(ViewIds.question_image)).setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(poll.getQuestionImageUrl())
                        .placeholder(R.drawable.image_loading_placeholder)
                        .into((ImageView) getView().findViewById(ViewIds.question_image));
            } else {
                ((AspectImageView) getView().findViewById(ViewIds.question_image)).setVisibility(View.GONE);
            }

            ((TextView) getView().findViewById(ViewIds.question)).setText(poll.getQuestionText());

            optionsAdapter = new PollOptionAdapter(requireActivity(), getLevel(), getFeatureId(), poll, this);
            ((RecyclerView) getView().findViewById(ViewIds.options)).setLayoutManager(layoutManager);
            ((RecyclerView) getView().findViewById(ViewIds.options)).setHasFixedSize(true);
            ((RecyclerView) getView().findViewById(ViewIds.options)).setAdapter(wrapAdapter(optionsAdapter));
            ((TextView) getView().findViewById(R.id.time)).setText(prettyTime.format(poll.getCreatedAt2()));
        }
    }
}
