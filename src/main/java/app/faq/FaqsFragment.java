/*
 * Shows the FAQ feature named by the feature_id argument. onCreate builds a FaqFeature loader from
 * that id and the fragment's level, and onLayoutReady loads the content in the background. Each
 * time the content is shown, or refresh is called, a remote fetch runs and rebuilds the list only
 * when its data changed. The loaded ChoiceList2 is kept in feature, and when its getSingle() is
 * not null a ContentLevel adapter over it is wrapped and set on the list. Static accessors let the
 * anonymous callbacks read and write these fields.
 */
package app.faq;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.config.OrganisationLevel;

import app.events2.RefreshAction;

import feature.Callback;
import app.feature.FaqFeature;
import app.feature.FragmentGuard;

import io.aida.plato.app.R;
import io.aida.plato.models.ChoiceList2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FaqsFragment extends BaseStarterFragment {
    /**
     * Last loaded or fetched list, compared with each remote result to decide whether to rebuild.
     */
    private ChoiceList2 feature;
    private RecyclerView recyclerView;
    private FaqFeature featureLoader;
    /**
     * Adapter built from the loaded list; it is replaced on each load whose getSingle() is not
     * null.
     */
    private ContentLevel chatController;

    // Accessors used by the anonymous callbacks below
    public static final ContentLevel getChatController(FaqsFragment fragment) {
        return fragment.chatController;
    }

    public static final ChoiceList2 getFeature(FaqsFragment fragment) {
        return fragment.feature;
    }

    public static final OrganisationLevel levelOf(FaqsFragment fragment) {
        return fragment.getLevel();
    }

    public static final RecyclerView getRecyclerView(FaqsFragment fragment) {
        return fragment.recyclerView;
    }

    /**
     * Called after every background load, whether or not the list was rebuilt.
     */
    public static final void refreshAfterLoad(FaqsFragment fragment) {
        fragment.showTooltipIfNeeded();
    }

    public static final void setChatController(FaqsFragment fragment, ContentLevel chatController) {
        fragment.chatController = chatController;
    }

    public static final void reloadFeatureContent(FaqsFragment fragment) {
        fragment.loadFeatures();
    }

    public static final void setFeature(FaqsFragment fragment, ChoiceList2 feature) {
        fragment.feature = feature;
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.faqs;
    }

    @Override
    public void initViews() {
        View vRequireView = requireView();
        this.recyclerView = (RecyclerView) vRequireView.findViewById(R.id.list);
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void applyTheme() {
        ThemeHelper themeHelper = this.getThemer();
        View vRequireView = requireView();
        Intrinsics.checkNotNullExpressionValue(vRequireView, "requireView()");
        themeHelper.applyCardGradient(vRequireView);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        // A missing bundle or feature_id makes checkNotNull throw, so the loader cannot be built
        // without them.
        Intrinsics.checkNotNull(arguments);
        String str = arguments.getString("feature_id");
        FragmentActivity requiredActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requiredActivity, "requireActivity()");
        Intrinsics.checkNotNull(str);
        OrganisationLevel level = this.getLevel();
        this.featureLoader = new FaqFeature(requiredActivity, str, level);
    }

    @Override
    protected void onLayoutReady() {
        this.loadFeatures();
    }

    /**
     * Starts a remote fetch each time the content is shown. A changed result is stored and handed
     * on to loadFeatures, which rebuilds the adapter.
     */
    @Override
    protected void onContentShown() {
        FaqFeature faqFeature = this.featureLoader;
        Intrinsics.checkNotNull(faqFeature);
        faqFeature.fetchRemote(new Callback<ChoiceList2>() {
            @Override
            public void onSuccess(ChoiceList2 data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // The rebuild happens only while isReady() holds and the fetched list is not the
                // current one by Intrinsics.areEqual. Errors are ignored, so the list already shown
                // stays.
                if (FaqsFragment.this.isReady() && !Intrinsics.areEqual(FaqsFragment.getFeature(FaqsFragment.this), data)) {
                    FaqsFragment.setFeature(FaqsFragment.this, data);
                    // loadFeatures loads again through loadInBackground rather than using this
                    // data directly, and its result overwrites feature once more.
                    FaqsFragment.reloadFeatureContent(FaqsFragment.this);
                }
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    /**
     * The action itself is not looked at; any refresh starts the same remote fetch as showing the
     * content.
     */
    @Override
    public void refresh(RefreshAction feature) {
        this.onContentShown();
    }

    private final void loadFeatures() {
        FaqFeature faqFeature = this.featureLoader;
        Intrinsics.checkNotNull(faqFeature);
        faqFeature.loadInBackground(new FragmentGuard<ChoiceList2>(this) {
            @Override
            public void onFragmentReady(boolean isOnline, ChoiceList2 data) {
                Intrinsics.checkNotNullParameter(data, "data");
                FragmentActivity activity = FaqsFragment.this.getActivity();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                // The data is stored before the getSingle() check, so feature holds it even when
                // no adapter is built.
                FaqsFragment.setFeature(FaqsFragment.this, data);
                ChoiceList2 chFeature = FaqsFragment.getFeature(FaqsFragment.this);
                Intrinsics.checkNotNull(chFeature);
                // When getSingle() is null the list keeps whatever adapter it already had, and the
                // tooltip check below still runs.
                if (chFeature.getSingle() != null) {
                    FaqsFragment faqsFragment = FaqsFragment.this;
                    FragmentActivity requiredActivity = faqsFragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(requiredActivity, "requireActivity()");
                    ChoiceList2 chFeature2 = FaqsFragment.getFeature(FaqsFragment.this);
                    Intrinsics.checkNotNull(chFeature2);
                    OrganisationLevel level = FaqsFragment.levelOf(FaqsFragment.this);
                    // A new ContentLevel is made on every such load, so the adapter is replaced
                    // rather than updated. It is then set on the list with a vertical
                    // LinearLayoutManager and a fixed size.
                    FaqsFragment.setChatController(faqsFragment, new ContentLevel(requiredActivity, chFeature2, level));
                    RecyclerView recyclerView = FaqsFragment.getRecyclerView(FaqsFragment.this);
                    Intrinsics.checkNotNull(recyclerView);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    RecyclerView recyclerView2 = FaqsFragment.getRecyclerView(FaqsFragment.this);
                    Intrinsics.checkNotNull(recyclerView2);
                    recyclerView2.setHasFixedSize(true);
                    RecyclerView recyclerView3 = FaqsFragment.getRecyclerView(FaqsFragment.this);
                    Intrinsics.checkNotNull(recyclerView3);
                    FaqsFragment faqsFragment2 = FaqsFragment.this;
                    ContentLevel currentChatController = FaqsFragment.getChatController(faqsFragment2);
                    Intrinsics.checkNotNull(currentChatController);
                    recyclerView3.setAdapter(faqsFragment2.wrapAdapter(currentChatController));
                }
                FaqsFragment.refreshAfterLoad(FaqsFragment.this);
            }
        });
    }
}
