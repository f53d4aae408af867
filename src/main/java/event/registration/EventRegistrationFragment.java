/*
 * Shows an event registration screen for the organisation read from the repository cache: a header
 * with images, name and start time, a list of form items built from the organisation's additional
 * user fields, and a centred line linking the privacy policy and terms of service. onCreate loads
 * the organisation and closes the activity when it has no ticket types, and the view hooks then
 * bind, wire and style the layout from that organisation. A submit checks mandatory fields,
 * creates a ticket order for the first ticket type, then captures that order, and finishes the
 * activity when both steps succeed. The formFields list is the one state shared by the adapter and
 * the submit path.
 */
package event.registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeColors;
import app.ui.base.ThemeHelper;

import collections.CollectionUtils2;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.config.AppConfig;
import app.config.OrganisationLevel;

import app.events2.RefreshAction;

import app.feature.ItemCallback;
import app.feature.OrganisationRepository;
import app.feature.UserService;

import app.forms.FormAdapter;
import app.forms.FormItem;
import app.forms.FormItemList;

import io.aida.plato.models.IdentifiedName;
import io.aida.plato.models.Network;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.StatusItem;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.collection.CollectionUtil;
import app.collection.Mapper;

import org.json.JSONObject;

import org.threeten.bp.ZonedDateTime;

import kotlin.Pair;

import app.util.DateUtils;
import app.util.ToastUtils;

/**
 * Builds its views from the organisation loaded in onCreate, so every view hook below depends on
 * that field being set first.
 */
public final class EventRegistrationFragment extends BaseStarterFragment {
    /**
     * Set in onCreate from the cache; read by the header, the form fields, the terms line and the
     * ticket order.
     */
    private Network organisation;
    private OrganisationRepository organisationLoader;
    private FormAdapter fieldAdapter;
    /**
     * Starts empty and is replaced by setupFieldList; that same list object goes to the adapter
     * and is later read by the submit path and both order requests.
     */
    private FormItemList formFields = new FormItemList();

    /**
     * Maps each additional user field, in the organisation's order, to a form item carrying its
     * key, name, data type, mandatory flag, options and configured range, prefilled from the
     * stored user.
     */
    private final FormItemList buildFormFields() {
        User2 user = this.getUserService().storedUser();
        List fields = CollectionUtil.map(this.organisation.getAdditionalUserFields(), new Mapper<ProfileField, FormItem>() {
            @Override
            public FormItem map(ProfileField input) {
                // With no stored user each item starts as an empty string; otherwise it starts
                // with the user's saved value for that field id.
                String value = user == null ? "" : user.getAdditionalField(input.getId());
                // the mask 8192 leaves the fourteenth argument at its default
                return new FormItem(input.getAdditionalFieldKey(), input.getFieldName(), input.getDataType(), input.isMandatory(), 0,
                        input.getUserFieldOptions(), input.getConfigEnd(), input.getConfigStart(), value, new FormItemList(), null,
                        CollectionUtils2.emptyList(), new JSONObject(), false, 8192, null);
            }
        });
        // Copies the mapped plain list into a FormItemList, the type the adapter and
        // findMissingRequired work on.
        FormItemList result = new FormItemList();
        result.addAll(fields);
        return result;
    }

    /**
     * Static so the click lambda can pass the fragment in; every UI step in the callbacks goes
     * back through that reference.
     */
    private static void onSubmitClick(EventRegistrationFragment fragment, View view) {
        FormItemList formFields = fragment.formFields;
        // The list is checked against itself; a non-empty result means at least one mandatory item
        // is still blank.
        Collection missingMandatoryFields = formFields.findMissingRequired(formFields);
        // When any mandatory field is missing only a toast is shown, and no request is sent.
        if (!missingMandatoryFields.isEmpty()) {
            ToastUtils.showToast(fragment.getActivity(), "Please fill all mandatory fields");
        } else {
            FragmentActivity activity = fragment.requireActivity();
            AppConfig config = AppConfig.instance;
            OrganisationLevel level = config.getDefaultLevel();
            // The current user is read through a new UserService on the default level, while the
            // requests below go through the fragment's own service.
            User2 user = new UserService(activity, level).currentUser();
            Network organisation = fragment.organisation;
            // Only the first ticket type is ordered; onCreate's empty-list check is what this
            // index relies on.
            IdentifiedName ticketType = organisation.getTicketTypes().get(0);
            // Without a current user an error toast is shown and nothing is sent; the submit
            // button has not been touched yet, so it stays enabled.
            if (user == null) {
                ToastUtils.showErrorToast(fragment.getActivity(), fragment.getLocaliser().getString("register.message.unauthorized"));
                return;
            }
            ((Button) fragment.getView().findViewById(R.id.register_submit)).setEnabled(false);
            ((Button) fragment.getView().findViewById(R.id.register_submit)).setAlpha(0.5F);
            // The button has just been disabled and dimmed to half alpha so a second tap cannot
            // start another order; each failure path and the final success set it back to enabled
            // at full alpha.
            UserService userService = fragment.getUserService();
            // The current user was checked above, before any request is sent.
            Objects.requireNonNull(user);
            // On success the pair's first value (a StatusItem) and second value (a String) are
            // handed to captureTicketOrder as the order's details.
            userService.createTicketOrder(user, config.getDefaultLevel(), fragment.formFields, ticketType, new ItemCallback<Pair<StatusItem, String>>() {
                @Override
                public void onFailure(int code, List<String> items) {
                    // UI work runs only when isReady returns true; otherwise the result is dropped
                    // and the button is left disabled.
                    if (fragment.isReady()) {
                        ((Button) fragment.getView().findViewById(R.id.register_submit)).setEnabled(true);
                        ((Button) fragment.getView().findViewById(R.id.register_submit)).setAlpha(1.0F);
                        // A 401 shows the unauthorized message; any other failure code shows the
                        // generic error text.
                        if (code == 401) {
                            ToastUtils.showErrorToast(fragment.getActivity(), fragment.getLocaliser().getString("register.message.unauthorized"));
                        } else {
                            ToastUtils.showToast(fragment.getActivity(), fragment.getLocaliser().getString("global.message.error"));
                        }
                    }
                }

                @Override
                public void onSuccess(int code, Pair<StatusItem, String> data) {
                    // The capture step starts only while the fragment is ready, so a result
                    // arriving after that never captures the order.
                    if (fragment.isReady()) {
                        // Captures the order with the same user, default level and form fields
                        // used to create it.
                        fragment.getUserService().captureTicketOrder(user, AppConfig.instance.getDefaultLevel(), data.getFirst(), data.getSecond(),
                                fragment.formFields, new ItemCallback<User2>() {
                                    @Override
                                    public void onFailure(int code, List<String> items) {
                                        // A capture failure shows the generic error whatever its
                                        // code is, unlike the 401 case above.
                                        if (fragment.isReady()) {
                                            ((Button) fragment.getView().findViewById(R.id.register_submit)).setEnabled(true);
                                            ((Button) fragment.getView().findViewById(R.id.register_submit)).setAlpha(1.0F);
                                            ToastUtils.showToast(fragment.getActivity(), fragment.getLocaliser().getString("global.message.error"));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int code, User2 data) {
                                        if (fragment.isReady()) {
                                            ((Button) fragment.getView().findViewById(R.id.register_submit)).setEnabled(true);
                                            ((Button) fragment.getView().findViewById(R.id.register_submit)).setAlpha(1.0F);
                                            // After the success toast the host activity is
                                            // finished, but only while it is still attached.
                                            ToastUtils.showInfoToast(fragment.getActivity(), fragment.getLocaliser().getString("register.message.success"));
                                            Activity current = fragment.getActivity();
                                            if (current != null) {
                                                current.finish();
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Fills the header first, then builds the field list.
     */
    private final void bindContent() {
        this.bindHeader();
        this.setupFieldList();
    }

    /**
     * Loads the header image from the store config and the background from the theme with Picasso;
     * if there is no view, the target passed to into is null.
     */
    private final void bindHeader() {
        Picasso picasso = Picasso.get();
        RequestCreator headerRequest = picasso.load(this.organisation.getStoreConfig().getImageUrl());
        View root = this.getView();
        headerRequest.into((ImageView) (root == null ? null : root.findViewById(R.id.header_image)));
        Picasso backgroundPicasso = Picasso.get();
        RequestCreator backgroundRequest = backgroundPicasso.load(this.organisation.getTheme().getBackgroundImageUrl());
        root = this.getView();
        backgroundRequest.into((ImageView) (root == null ? null : root.findViewById(R.id.header_background)));
        TextView eventName = (TextView) this.getView().findViewById(R.id.event_name);
        eventName.setText(this.organisation.getName());
        ZonedDateTime dateTime = this.organisation.getStoreConfig().getStartTime();
        // The start time is optional; when it is null the date view keeps its layout text, and
        // otherwise it shows the short date with year, two spaces, then the am/pm date-time.
        if (dateTime != null) {
            ((TextView) this.getView().findViewById(R.id.event_date_time))
                    .setText(DateUtils.formatShortDateYear(dateTime) + "  " + DateUtils.formatAmPmDateTime(dateTime));
        }
    }

    /**
     * Rebuilds formFields on every call and creates a new adapter over it at depth zero, so
     * earlier items and their values are replaced.
     */
    private final void setupFieldList() {
        FragmentActivity activity = this.getActivity();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        this.formFields = this.buildFormFields();
        FragmentActivity requiredActivity = this.requireActivity();
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        OrganisationLevel level = this.getLevel();
        this.fieldAdapter = new FormAdapter(requiredActivity, childFragmentManager, this.formFields, level);
        this.fieldAdapter.setDepth(0);
        ((RecyclerView) this.getView().findViewById(R.id.fields_list)).setLayoutManager(manager);
        ((RecyclerView) this.getView().findViewById(R.id.fields_list)).setHasFixedSize(true);
        RecyclerView fieldList = (RecyclerView) this.getView().findViewById(R.id.fields_list);
        // The adapter is wrapped by the base class before it is attached.
        fieldList.setAdapter(this.wrapAdapter(this.fieldAdapter));
        // An empty field list shows the "no additional details" label in place of the list;
        // otherwise that label is hidden.
        if (this.formFields.size() == 0) {
            ((TextView) this.getView().findViewById(R.id.no_additional_details_label)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) this.getView().findViewById(R.id.no_additional_details_label)).setVisibility(View.GONE);
        }
    }

    /**
     * Fills content from the organisation, then lets the base class show its tooltip.
     */
    @Override
    public void initViews() {
        this.bindContent();
        this.showTooltipIfNeeded();
    }

    /**
     * Each tap on the register button runs onSubmitClick for this fragment.
     */
    @Override
    public void bindViews() {
        ((Button) this.getView().findViewById(R.id.register_submit)).setOnClickListener(view -> onSubmitClick(this, view));
    }

    /**
     * Styles the header, section and button, then sets every localised label and builds the linked
     * terms line.
     */
    @Override
    public void applyTheme() {
        ThemeHelper headerThemer = this.getThemer();
        View headerContainer = this.getView().findViewById(R.id.header_container);
        View root = this.getView();
        // Styles the date-time view as header text and the event name as header title.
        List textViews = CollectionUtils2.listOf(root == null ? null : root.findViewById(R.id.event_date_time));
        root = this.getView();
        headerThemer.styleHeader(headerContainer, textViews, CollectionUtils2.listOf(root == null ? null : root.findViewById(R.id.event_name)));
        ThemeHelper containerThemer = this.getThemer();
        View registrationContainer = this.getView().findViewById(R.id.lannelix_registration_container);
        // The terms line and the "no details" label are the section's body labels, and the
        // register label is its title.
        TextView[] labels = new TextView[2];
        root = this.getView();
        labels[0] = (TextView) (root == null ? null : root.findViewById(R.id.tos));
        root = this.getView();
        labels[1] = (TextView) (root == null ? null : root.findViewById(R.id.no_additional_details_label));
        List labelList = CollectionUtils2.listOfAll(labels);
        root = this.getView();
        containerThemer.styleSection(registrationContainer, labelList, CollectionUtils2.listOf(root == null ? null : root.findViewById(R.id.register_label)));
        ((TextView) this.getView().findViewById(R.id.register_label)).setText(this.getLocaliser().getString("register.labels.register"));
        ThemeHelper buttonThemer = this.getThemer();
        root = this.getView();
        // The accent colour is passed as both the first and third colour argument, with the accent
        // text colour between them.
        buttonThemer.styleButtons(CollectionUtils2.listOf(root == null ? null : root.findViewById(R.id.register_submit)),
                this.getThemer().getAccentColor(), this.getThemer().getAccentTextColor(), this.getThemer().getAccentColor());
        ((Button) this.getView().findViewById(R.id.register_submit)).setText(this.getLocaliser().getString("register.action"));
        ((TextView) this.getView().findViewById(R.id.no_additional_details_label))
                .setText(this.getLocaliser().getString("register.labels.no_additional_details"));
        TextView tosView = (TextView) this.getView().findViewById(R.id.tos);
        // The six values fill the %s slots in order: text colour, agree text, privacy URL, privacy
        // label, terms URL, terms label.
        Object[] args = new Object[6];
        ThemeColors colors = this.getThemer().getThemeColors();
        args[0] = colors.getTextColor();
        args[1] = this.getLocaliser().getString("tos.message.agree");
        args[2] = this.organisation.getAppConfig().getPrivacyPolicyUrl();
        args[3] = this.getLocaliser().getString("tos.labels.privacy_policy");
        args[4] = this.organisation.getAppConfig().getTermsOfServiceUrl();
        args[5] = this.getLocaliser().getString("tos.labels.tos");
        String tosHtml = String.format("<div style=\"margin: 0px; padding: 0px; text-align: center; color: %s;\">%s <a href=\"%s\">%s</a> & <a href=\"%s\">%s</a></div>",
                Arrays.copyOf(args, 6));
        // Html.fromHtml turns the anchors into link spans, and LinkMovementMethod makes them
        // respond to taps.
        tosView.setText(Html.fromHtml(tosHtml));
        ((TextView) this.getView().findViewById(R.id.tos)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads the organisation before any view exists, so the view hooks can read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        OrganisationLevel level = this.getLevel();
        this.organisationLoader = new OrganisationRepository(activity, level);
        this.organisation = this.organisationLoader.getCachedOrganisation();
        // With no ticket types an error toast is shown and the activity is finished, because
        // submit always orders the first ticket type.
        if (this.organisation.getTicketTypes().isEmpty()) {
            ToastUtils.showErrorToast(this.getActivity(), "The event registration is not yet available");
            Activity current = this.getActivity();
            if (current != null) {
                current.finish();
            }
        }
    }

    /**
     * Resume, clean-up, refresh and content-shown hooks have no work to do on this screen.
     */
    @Override
    public void onScreenResumed() {
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public void refresh(RefreshAction action) {
    }

    @Override
    public void onContentShown() {
    }

    /**
     * Supplies the layout that holds every view id looked up above.
     */
    @Override
    protected int contentLayoutId() {
        return R.layout.lannelix_event_registration_form;
    }
}
