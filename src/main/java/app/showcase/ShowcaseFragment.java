/*
 * Shows a showcase card image chosen by the logged-in user's standing. onCreate builds the
 * ShowcaseFeed presenter from the feature_id argument, and onLayoutReady loads data in the
 * background and sets the image. onContentShown and refresh fetch remote data and reload only when
 * it differs from the data already held. Images are loaded with Picasso into the view found in
 * initViews.
 */
package app.showcase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.R;
import com.squareup.picasso.Picasso;

import app.config.OrganisationLevel;

import app.feature.FragmentGuard;
import app.feature.ResultCallback;
import app.feature.ShowcaseFeed;

import app.events2.RefreshAction;

import io.aida.plato.models.Showcase;
import io.aida.plato.models.ChoiceList3;
import io.aida.plato.models.ShowcaseItem;
import io.aida.plato.models.User2;

import java.util.List;
import java.util.Objects;

import app.sync.SyncRepository;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.util.AuthGuard;

public final class ShowcaseFragment extends BaseStarterFragment {
    /**
     * Created in onCreate; every load goes through it.
     */
    private ShowcaseFeed presenter;
    private ImageView imageView;
    /**
     * Last data received, compared against remote results to skip reloads when nothing changed.
     */
    private ChoiceList3 showcase;

    private final void loadShowcase() {
        // The guard passes the data to the callback; the ready flag is not checked here.
        this.presenter.loadInBackground(new FragmentGuard<ChoiceList3>(this) {
            @Override
            public void onFragmentReady(boolean ready, ChoiceList3 data) {
                ShowcaseFragment.this.showcase = data;
                Showcase single = data.getSingle();
                // Data without a single showcase sets no image, but the tooltip check still runs.
                if (single != null) {
                    FragmentActivity activity = ShowcaseFragment.this.getActivity();
                    OrganisationLevel level = ShowcaseFragment.this.getLevel();
                    ShowcaseFragment fragment = ShowcaseFragment.this;
                    // Logged-in users see the image for their standing, everyone else the default one.
                    AuthGuard.ifLoggedInElse(activity, level, () -> loadLevelImage(fragment, single), () -> loadFallbackImage(single, fragment));
                }
                ShowcaseFragment.this.showTooltipIfNeeded();
            }
        });
    }

    /**
     * Uses the item that matches the current user's standing; if no item matches, the image is
     * left unchanged.
     */
    private static final void loadLevelImage(ShowcaseFragment fragment, Showcase showcase) {
        User2 currentUser = fragment.getUserService().currentUser();
        ShowcaseItem showcaseItem = showcase.findShowcaseItem(currentUser.getStanding());
        if (showcaseItem != null) {
            Picasso.get().load(showcaseItem.getImageUrl()).into(fragment.imageView);
        }
    }

    private static final void loadFallbackImage(Showcase showcase, ShowcaseFragment fragment) {
        // A null standing requests the default item.
        ShowcaseItem showcaseItem = showcase.findShowcaseItem(null);
        if (showcaseItem != null) {
            Picasso.get().load(showcaseItem.getImageUrl()).into(fragment.imageView);
        }
    }

    @Override
    protected void onLayoutReady() {
        loadShowcase();
    }

    @Override
    public void onContentShown() {
        this.presenter.fetchRemote(new ResultCallback<ChoiceList3>() {
            @Override
            public void onSuccess(ChoiceList3 data) {
                // Remote data replaces the held copy only when the fragment is ready and the data
                // differs by equals; equal data causes no reload.
                if (ShowcaseFragment.this.isReady() && !Objects.equals(ShowcaseFragment.this.showcase, data)) {
                    ShowcaseFragment.this.showcase = data;
                    ShowcaseFragment.this.loadShowcase();
                }
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    @Override
    public void refresh(RefreshAction where) {
        // Every refresh repeats the remote fetch, whatever the action.
        onContentShown();
    }

    @Override
    public void initViews() {
        this.imageView = (ImageView) requireView().findViewById(R.id.image);
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        View view = requireView();
        themer.applyCardGradient(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments must be present and carry feature_id, which tells the presenter which
        // feature to load.
        String id = arguments.getString("feature_id");
        FragmentActivity activity = requireActivity();
        this.presenter = new ShowcaseFeed(activity, id, getLevel());
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected int contentLayoutId() {
        return io.aida.plato.app.R.layout.showcase;
    }
}
