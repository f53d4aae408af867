/*
 * Builds a form for creating a poll and sends it to PollFeature when the create button is tapped.
 * onCreate needs a "feature_id" argument and sets pollsConfig. onLayoutReady then builds the form
 * items, which read the default view-results value from that config. The same FormItemList is
 * shared by the adapter, which edits it, and by the create handler, which reads values back by
 * item id. Image selection runs through EventBus: a FormItemFlag event opens an ImagePicker, and
 * the camera, gallery and crop results come back through onActivityResult, where the cropped file
 * path is written into the stored image item.
 */
package app.polls2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import de.greenrobot.event.EventBus;
import feature.Callback;
import app.feature.OrganisationRepository;
import app.feature.PollFeature;
import app.forms.AspectRatio;
import app.forms.FormAdapter;
import app.forms.FormItem;
import app.forms.FormItemList;
import app.forms.ImagePicker;
import app.jobs.FormItemFlag;
import app.json.JsonArrayBuilder;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;
import views.ViewIds;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.models.Group2;
import io.aida.plato.models.GroupList2;
import io.aida.plato.models.Organisation;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class NewPollFragment extends BaseStarterFragment {
    private PollFeature pollsService;
    private String featureId;
    private PollsConfig pollsConfig;

    private FormAdapter formAdapter;
    /**
     * Passed to the adapter as its depth; nothing in this class assigns it, so it keeps the int
     * default of 0.
     */
    private int mode;

    /**
     * Set only by onEvent, so onActivityResult checks both this and imageItem for null before
     * using them.
     */
    private ImagePicker imagePicker;
    private FormItem imageItem;
    /**
     * Starts as an empty list so the field is never null, and setupRecycler replaces it with the
     * built form.
     */
    private FormItemList formItems = new FormItemList();

    private Organisation organisation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Bundle extras = getArguments();
        // requireNonNull throws if the fragment has no arguments or they lack "feature_id", so
        // this screen cannot start without one.
        featureId = Objects.requireNonNull(extras == null ? null : extras.getString("feature_id"));
        organisation = new OrganisationRepository(requireActivity(), getLevel()).getCachedOrganisation();
        pollsService = new PollFeature(requireActivity(), featureId, getLevel());
        // Must run before onLayoutReady, because buildFormItems reads pollsConfig.getViewResults()
        // as the view_results default.
        pollsConfig = new PollsConfig(organisation.getVisibleFeatures().findById(featureId).getConfig());

    }

    @Override
    protected int contentLayoutId() {
        return R.layout.new_poll;
    }

    @Override
    protected void onLayoutReady() {
        // Builds the form before the tooltip is shown, so the list is populated by then.
        setupRecycler();

        showTooltipIfNeeded();
    }

    @Override
    public void bindViews() {
        ((Button) getView().findViewById(ViewIds.create_button)).setOnClickListener(view -> {
            // The options item holds a JSON array string of option texts; its initial value is an
            // array of two empty strings.
            final String result = formItems.valueFor("options");
            final JSONArray array = JsonHelper.INSTANCE.parseArray(result);
            final List<String> allOptions = new ArrayList<String>();
            try {
                for (int i = 0, length = array.length(); i < length; i++) {
                    allOptions.add(array.getString(i));
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // The question is checked before the options, so a blank question is reported even
            // when the options are also invalid.
            final String content = formItems.valueFor("question");
            //validate
            if (StringUtils.isBlank(content)) {
                ToastUtils.showToast(getActivity(), "Question is mandatory");
                return;
            }

            // Entries rejected by StringUtils.isPresent are dropped before counting, so ["Yes",
            // "No", ""] gives 2 options and passes, while ["Yes", ""] gives 1 and is refused.
            final List<String> options = new ArrayList<>();
            for (final String i :  allOptions) {
                if (StringUtils.isPresent(i)) {
                    options.add(i);
                }
            }

            if (options.size() < 2) {
                ToastUtils.showToast(getActivity(), "Atleast 2 valid options are needed");
                return;
            }

            final String sendNotificationString = formItems.valueFor("send_notification");
            // A missing value means false, and Boolean.parseBoolean gives true only for "true" in
            // any letter case; the form default is "true".
            final boolean sendNotification = sendNotificationString == null ? false :  Boolean.parseBoolean(sendNotificationString);

            final String defaultViewResults = pollsConfig.getViewResults();
            final String viewResultsConfigValue = formItems.valueFor("view_results");
            // Falls back to the feature config value when the form has none for view_results.
            final String viewResults = viewResultsConfigValue == null ? defaultViewResults : viewResultsConfigValue;

            final File file;
            final String imageUrlPath = formItems.valueFor("image");
            // With no image value, or a path for which StringsKt.isBlank returns true, the poll is sent
            // without a file.
            if (imageUrlPath != null) {
                file = StringsKt.isBlank(imageUrlPath) ? null : new File(imageUrlPath);
            } else {
                file = null;
            }

            // Disables and dims the button so a second tap cannot send a duplicate poll while the
            // request is running; both callbacks restore it.
            getView().findViewById(ViewIds.create_button).setEnabled(false);
            getView().findViewById(ViewIds.create_button).setAlpha(0.5f);

            pollsService.createPoll(content, options, file, sendNotification, viewResults, new Callback() {
                @Override
                public void onSuccess(Object obj) {
                    handleSuccess((Boolean) obj);
                }

                @Override
                public void onError(final List message) {
                    // The view may already be destroyed when the callback arrives, so the button
                    // is touched only if getView() is non-null.
                    View root = getView();
                    if (root != null) {
                        root.findViewById(ViewIds.create_button).setEnabled(true);
                        root.findViewById(ViewIds.create_button).setAlpha(1.0f);
                    }
                    ToastUtils.showToast(getActivity(), "Failed");
                }

                // On success it restores the button, shows a toast, hides the keyboard and
                // finishes the host activity, which closes this screen.
                private void handleSuccess(final boolean created) {
                    View root = getView();
                    if (root != null) {
                        root.findViewById(ViewIds.create_button).setEnabled(true);
                        root.findViewById(ViewIds.create_button).setAlpha(1.0f);
                    }

                    ToastUtils.showInfoToast(getActivity(), "Created Poll Successfully");
                    UiUtils.hideKeyboard(getActivity());
                    Activity bsf = getActivity();
                    if (bsf != null) {
                        bsf.finish();
                    }
                }
            });

        });
    }

    @Override
    public void refresh(app.events2.RefreshAction action) {

    }

    @Override
    public void applyTheme() {
        Button button = (Button) getView().findViewById(ViewIds.create_button);
        button.setText(getLocaliser().getString("new_slot.labels.create"));
        getThemer().applyCardGradient(getView().findViewById(ViewIds.bottomsheet));
        getThemer().styleSecondaryButtons(CollectionsKt.listOf(getView().findViewById(ViewIds.create_button)));
    }




    /**
     * Hands the same FormItemList instance to the adapter and keeps it in formItems, so values
     * edited in the list are what the create handler reads through valueFor.
     */
    private void setupRecycler() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        formItems = buildFormItems();
        formAdapter = new FormAdapter(requireActivity(), getChildFragmentManager(), formItems, getLevel());
        formAdapter.setDepth(mode);
        ((RecyclerView) getView().findViewById(ViewIds.form_list)).setLayoutManager(layoutManager);
        ((RecyclerView) getView().findViewById(ViewIds.form_list)).setHasFixedSize(true);
        ((RecyclerView) getView().findViewById(ViewIds.form_list)).setAdapter(wrapAdapter(formAdapter));
    }

    // Data creation
    private FormItemList buildFormItems() {
        // Each item's first argument is the key that valueFor uses later: question, image,
        // options, send_notification and view_results; the "blank" item is never read back.
        FormItem question = new FormItem("question", "Question", FormItem.Companion.NONE(), false, 0, new GroupList2(), -1L, -1L, "", null, null, null, null, false, 15872, null);
        FormItem image = new FormItem("image", "Question Image", FormItem.Companion.DATE(), false, 0, new GroupList2(), -1L, -1L, "", null, null, null, null, false, 15872, null);
        FormItem options = new FormItem("options", "Options", FormItem.Companion.URL(), false, 0, new GroupList2(), -1L, -1L, new JsonArrayBuilder().addString("").addString("").build().toString(), null, null, null, null, false, 15872, null);
        FormItem sendNotification = new FormItem("send_notification", "Send Notification", FormItem.Companion.BOOLEAN(), false, 0, new GroupList2(), -1L, -1L, "true", null, null, null, null, false, 15872, null);
        FormItem empty = new FormItem("blank", "", FormItem.Companion.PHONE(), false, 0, new GroupList2(), -1L, -1L, "", null, null, null, null, false, 15872, null);

        // The view_results choices; each Group2 id is the value stored when that choice is picked.
        final List<Group2> viewResultsGroups = CollectionsKt.listOf(
                new Group2(new JsonObjectBuilder().putString("id", "always").putString("name", "Always").build()),
                new Group2(new JsonObjectBuilder().putString("id", "after_voting").putString("name", "After Voting").build()),
                new Group2(new JsonObjectBuilder().putString("id", "after_poll_closed").putString("name", "After Poll Closed").build()));
        FormItem viewResults = new FormItem("view_results", "View Results", FormItem.Companion.PASSWORD(), false, 0, new GroupList2(viewResultsGroups), -1L, -1L, pollsConfig.getViewResults(), null, null, null, null, false, 15872, null);

        // The order of this list is the order in which the items are handed to the adapter.
        FormItemList formItems = new FormItemList(CollectionsKt.listOf(question, image, options, empty, sendNotification, viewResults));
        return formItems;

    }


    /**
     * Called by EventBus while the fragment is registered, which is from onViewCreated to
     * onDestroyView. It keeps the item so the crop result can be written back into it, and it
     * builds a new picker each time with a 9:16 aspect ratio.
     */
    public final void onEvent(FormItemFlag event) {
        imageItem = event.getFormItem();
        imagePicker = new ImagePicker(getLevel(), requireActivity(), (BottomSheetLayout) getView().findViewById(ViewIds.bottomsheet), new AspectRatio(9.0F, 16.0F));
        imagePicker.showImageSourceSheet(event.isEnabled());
    }


    @Override
    public void onDestroyView() {
        // Unregisters with the view, matching the register call in onViewCreated, so no events
        // reach a fragment that has no view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onActivityResult(int requestCode, int result, Intent intent) {
        super.onActivityResult(requestCode, result, intent);
        switch (requestCode) {
            // photo taken with the camera
            case 1000:
                // -1 is Activity.RESULT_OK; a cancelled capture shows the failure toast.
                if (result == -1) {
                    if (imagePicker != null) {
                        imagePicker.cropCapturedImage();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getLocaliser().getString("global.message.image_setting_failure"));
                }
                break;

            // image picked from the gallery
            case 1001:
                // A gallery result needs the returned intent to carry the chosen image, so a
                // missing intent counts as a failure.
                if (result == -1 && intent != null) {
                    if (imagePicker != null) {
                        imagePicker.onImagePicked(intent);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getLocaliser().getString("global.message.image_setting_failure"));
                }
                break;

            // cropped image
            case 69:
                if (result == -1) {
                    Uri resultUri = UCrop.getOutput(intent);
                    // The cropped file's path becomes the image item's value, which the create
                    // handler turns into the File it uploads; notifyDataSetChanged redraws the
                    // form to show it.
                    if (imageItem != null && resultUri != null) {
                        imageItem.setValue(resultUri.getPath());
                        if (formAdapter != null) {
                            formAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getLocaliser().getString("global.message.image_setting_failure"));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getLocaliser().getString("global.message.image_setting_failure"));
                }
                break;
        }
    }
}
