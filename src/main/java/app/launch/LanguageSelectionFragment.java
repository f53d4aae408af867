/*
 * Screen that lists the languages offered by the cached organisation for the current level and
 * stores the user's pick. onCreate opens the level's repository and string resolver, which
 * setupViews and the click handler rely on later. onLayoutReady then builds the list adapter,
 * seeded with the stored language, and bindViews wires the apply button. Applying saves the
 * language in PreferenceStore, queues push registration if no token was sent yet, asks
 * LaunchRouter for a reload download and finishes the host activity.
 */
package app.launch;
import views.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ItemListener;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.StringUtils;
import app.util.ToastUtils;

import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.models.LanguageList;
import io.aida.plato.models.Network;
import io.aida.plato.app.R;

import kotlin.collections.CollectionsKt;


public final class LanguageSelectionFragment extends BaseStarterFragment implements ItemListener {
    /**
     * Created in setupViews; the apply handler reads the current selection from it, so a click
     * before setupViews fails the non-null check.
     */
    private LanguageAdapter adapter;
    /**
     * Repository for this fragment's level, opened in onCreate; setupViews reads the cached
     * organisation from it.
     */
    private OrganisationRepository session;

    // Stores the chosen language and restarts the content download; without a choice only a hint is shown.
    private static final void onApplyClicked(LanguageSelectionFragment this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        LanguageAdapter languageAdapter = this$0.adapter;
        Intrinsics.checkNotNull(languageAdapter);
        // A null, empty or whitespace-only selection skips the whole block and falls through to
        // the hint toast.
        if (StringUtils.isNotBlank(languageAdapter.getSelectedLanguage())) {
            PreferenceStore preferenceStore = PreferenceStore.instance;
            FragmentActivity context = this$0.requireActivity();
            Intrinsics.checkNotNullExpressionValue(context, "requireActivity()");
            OrganisationLevel level = this$0.getLevel();
            LanguageAdapter languageAdapter2 = this$0.adapter;
            Intrinsics.checkNotNull(languageAdapter2);
            // The language is stored per level, so each organisation level keeps its own choice.
            preferenceStore.setLanguage(context, level, languageAdapter2.getSelectedLanguage());
            FragmentActivity hostActivity = this$0.requireActivity();
            Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
            // Push registration is queued only while the store reports that no token has been sent
            // yet.
            if (!preferenceStore.isPushTokenSent(hostActivity)) {
                Intent intent = new Intent(this$0.getActivity(), RegistrationIntentService.class);
                RegistrationIntentService.enqueueWork(this$0.getActivity(), intent);
            }
            LaunchRouter router = LaunchRouter.instance;
            // For the reload action the router starts the download screen with the reload flag but
            // does not finish the caller, hence the explicit finish below.
            int action = router.getReloadAction();
            FragmentActivity requireActivity = this$0.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            router.navigate(action, requireActivity, this$0.getLevel());
            this$0.requireActivity().finish();
            return;
        }
        ToastUtils.showToast(this$0.getActivity(), this$0.getLocaliser().getString("language_selection.labels.select_language"));
    }

    @Override
    protected void onContentShown() {
    }

    @Override
    protected void onLayoutReady() {
        // setupViews looks up views through getView(), so it can only run once the layout is in
        // place.
        setupViews();
        showTooltipIfNeeded();
    }

    protected final void setupViews() {
        OrganisationRepository organisationRepository = this.session;
        Intrinsics.checkNotNull(organisationRepository);
        Network organisation = organisationRepository.getCachedOrganisation();
        FragmentActivity requireActivity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity);
        PreferenceStore preferenceStore = PreferenceStore.instance;
        FragmentActivity requireActivity2 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
        // The stored language goes to the adapter so the list can start from the current choice.
        String language = preferenceStore.getLanguage(requireActivity2, getLevel());
        FragmentActivity requireActivity3 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity3, "requireActivity()");
        OrganisationLevel level = getLevel();
        // The languages shown come from the organisation cached for this level, so a different
        // level can offer a different list.
        LanguageList appLanguageList = organisation.getAppLanguageList();
        this.adapter = new LanguageAdapter(requireActivity3, level, appLanguageList, language);
        View language_list_view = getView();
        ((RecyclerView) (language_list_view == null ? null : language_list_view.findViewById(ViewIds.language_list))).setLayoutManager(layoutManager);
        View language_list_view2 = getView();
        ((RecyclerView) (language_list_view2 == null ? null : language_list_view2.findViewById(ViewIds.language_list))).setHasFixedSize(true);
        View language_list_view3 = getView();
        RecyclerView recyclerView = (RecyclerView) (language_list_view3 != null ? language_list_view3.findViewById(ViewIds.language_list) : null);
        LanguageAdapter languageAdapter = this.adapter;
        Intrinsics.checkNotNull(languageAdapter);
        recyclerView.setAdapter(wrapAdapter(languageAdapter));
        View languageButton = getView();
        ((Button) (languageButton == null ? null : languageButton.findViewById(ViewIds.apply_button))).setText(getLocaliser().getString("language_selection.labels.apply"));
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.language_selection;
    }

    @Override
    protected void bindViews() {
        View view = getView();
        ((Button) (view == null ? null : view.findViewById(ViewIds.apply_button))).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                LanguageSelectionFragment.onApplyClicked(LanguageSelectionFragment.this, view2);
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<Object> callback) {
        // The callback is checked for null and otherwise ignored; this screen acts by saving the
        // language and navigating instead.
        Intrinsics.checkNotNullParameter(callback, "callback");
    }

    @Override
    public int getActionIconRes() {
        return -1;
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        View view = getView();
        View chooseLanguageLabel = null;
        // A gradient goes on the root, a card background on the container, the filled style on the
        // apply button and body-text style on the heading, then the heading gets its localised
        // text.
        themer.applyCardGradient(view == null ? null : view.findViewById(R.id.language_selection_main));
        ThemeHelper themer2 = getThemer();
        View view3 = getView();
        themer2.setCardBackground(view3 == null ? null : view3.findViewById(R.id.container));
        ThemeHelper themer3 = getThemer();
        View view4 = getView();
        themer3.styleFilledButtons(CollectionsKt.listOf((view4 == null ? null : view4.findViewById(R.id.apply_button))));
        ThemeHelper themer4 = getThemer();
        View view5 = getView();
        View chooseLanguage = view5 == null ? null : view5.findViewById(ViewIds.choose_language);
        // The heading view must exist; if it is missing this check fails with the given name.
        Intrinsics.checkNotNullExpressionValue(chooseLanguage, "choose_language");
        View view7 = getView();
        themer4.styleBodyText(CollectionsKt.listOf((TextView) (view7 == null ? null : view7.findViewById(R.id.choose_language))), CollectionsKt.<TextView>emptyList());
        View view8 = getView();
        if (view8 != null) {
            chooseLanguageLabel = view8.findViewById(ViewIds.choose_language);
        }
        ((TextView) chooseLanguageLabel).setText(getLocaliser().getString("language_selection.labels.choose_language"));
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganisationLevel level = getLevel();
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        // The repository and the localiser are both tied to getLevel(), so the level must already
        // be available when onCreate runs.
        this.session = level.openCache(requireActivity);
        FragmentActivity requireActivity2 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
        setLocaliser(new StringResolver(requireActivity2, getLevel()));
    }
}
