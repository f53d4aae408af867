/*
 * Shows a form built from a poll feature's configuration and submits the values through
 * PollFeature. onCreate takes the required feature_id argument, reads the cached organisation and
 * creates the PollFeature service for that id. bindViews finds the feature, turns its config into
 * form items with PollsConfig and shows them in a FormAdapter. The FormItemList object handed to
 * that adapter is the same one submitForm later serialises. A successful submit closes the host
 * activity, while a failure re-enables the button for another try.
 */
package app.features;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.feature.PollFeature;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.forms.FormAdapter;
import app.forms.FormItemList;
import app.polls2.PollsConfig;
import app.ui.base.BaseStarterFragment;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Network;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import app.stdlib.CollectionUtils2;

import app.ids.ViewIds;

public final class NewSlotFragment extends BaseStarterFragment {

    private Network organisation;
    private String featureId;
    private PollFeature pollsService;
    /**
     * Starts as an empty list and is replaced by the config-built list in setUpAdapter.
     */
    private FormItemList formItems = new FormItemList();
    private FormAdapter slotAdapter;
    /**
     * Never assigned in this class, so it keeps its default of 0, and setUpAdapter passes a depth
     * of 0.
     */
    private int slotCount;

    /**
     * Disables and dims the button to 0.5 while the request runs, which blocks repeat submits.
     * onSuccess and onError restore it.
     */
    private static final void submitForm(final NewSlotFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        ((Button)fragment.getView().findViewById(ViewIds.create_button)).setEnabled(false);
        ((Button)fragment.getView().findViewById(ViewIds.create_button)).setAlpha(0.5f);

        // Sends formItems converted by toJson; this is the same list object the FormAdapter was
        // built with.
        fragment.pollsService.updateConfig(fragment.formItems.toJson(), new ResultCallback<Network>() {


            @Override
            public void onError(List<String> errorMessages) {
                ((Button)fragment.getView().findViewById(ViewIds.create_button)).setEnabled(true);
                ((Button)fragment.getView().findViewById(ViewIds.create_button)).setAlpha(1f);
                // The error messages are not shown; the user sees only a generic failure toast.
                ToastUtils.showToast(fragment.getActivity(), "Failed");
            }


            @Override
            public void onSuccess(Network data) {
                Intrinsics.checkNotNullParameter(data, "data");
                ((Button)fragment.getView().findViewById(ViewIds.create_button)).setEnabled(true);
                ((Button)fragment.getView().findViewById(ViewIds.create_button)).setAlpha(1f);
                ToastUtils.showInfoToast(fragment.getActivity(), "Created Poll Successfully");

                // Hides the keyboard, then finishes the host activity if the fragment is still
                // attached to one. When getActivity returns null, nothing more happens.
                UiUtils.hideKeyboard(fragment.getActivity());
                Activity tempAct;
                if ((tempAct = ((Activity)fragment.getActivity())) != null) {
                    tempAct.finish();
                    return;
                }

            }
        });
    }

    private void setUpAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        // A feature_id that is not among the visible features gives a null feature, and so a null
        // config is handed to PollsConfig.
        Feature feature = organisation.getVisibleFeatures().findById(this.featureId);
        JsonConfig config = feature == null ? null : feature.getConfig();

        // Replaces the field, so the list passed to the FormAdapter below is the one submitForm
        // serialises.
        formItems = new PollsConfig(config).buildSettings();

        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");

        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        FormItemList formItemList = formItems;
        OrganisationLevel level = getLevel();

        slotAdapter = new FormAdapter(activity, childFragmentManager, formItemList, level);
        FormAdapter adapter = slotAdapter;
        Intrinsics.checkNotNull(adapter);
        adapter.setDepth(slotCount);
        ((RecyclerView) (getView().findViewById(ViewIds.list))).setLayoutManager(manager);

        ((RecyclerView) (getView().findViewById(ViewIds.list))).setHasFixedSize(true);


        adapter = slotAdapter;
        Intrinsics.checkNotNull(adapter);
        ((RecyclerView) (getView().findViewById(ViewIds.list))).setAdapter(wrapAdapter(adapter));


    }



    @Override
    protected void bindViews() {
        this.setUpAdapter();
        this.showTooltipIfNeeded();
    }

    @Override
    public void onLayoutReady() {
        ((Button)this.getView().findViewById(ViewIds.create_button)).setOnClickListener(v -> submitForm(NewSlotFragment.this, v));

    }

    @Override
    public void applyTheme() {

        ((Button)this.getView().findViewById(ViewIds.create_button)).setText(this.getLocaliser().getString("new_slot.labels.create"));
        // The gradient goes on the bottomsheet container, not on the whole root view.
        this.getThemer().applyCardGradient(this.getView().findViewById(ViewIds.bottomsheet));
        this.getThemer().styleSecondaryButtons(CollectionUtils2.singletonList(this.getView().findViewById(ViewIds.create_button)));
    }

    @Override
    public void initViews() {

    }

    @Override
    protected int contentLayoutId() {
        return R.layout.new_slot;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        String featureId = extras == null ? null : extras.getString("feature_id");
        // feature_id is required: if the arguments are missing, or they lack the key, this fails
        // before any service is built.
        Intrinsics.checkNotNull(featureId);
        this.featureId = featureId;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        OrganisationLevel level = this.getLevel();
        this.organisation = (new OrganisationRepository(activity, level)).getCachedOrganisation();
        FragmentActivity pollActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(pollActivity, "requireActivity()");
        // The poll service is tied to this feature id and level, and every submit goes through it.
        PollFeature cachedService = new PollFeature(pollActivity, this.featureId, this.getLevel());
        this.pollsService = cachedService;
    }



}
