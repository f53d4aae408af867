/*
 * Shows an editable form for one ticket's attendee fields and sends the edited values to the
 * ticket service. initialize reads the organisation id and the ticket JSON from the intent extras,
 * picks the matching organisation, and creates the ticket service for it. The first onResume
 * builds the form items from the organisation's field definitions, seeded with the ticket's stored
 * values. Save turns the form into JSON, calls update, and on success returns the updated ticket
 * as the activity result and closes. The formItems field is shared between form setup and submit,
 * so submit depends on onResume having run first.
 */
package io.aida.plato.activities.ticket_master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import app.feature.AuthorRepository;
import app.feature.OrganisationFeature;
import app.feature.ResultCallback;
import app.feature.TicketLogManager;
import app.feature.TicketService;
import app.forms.FormAdapter;
import app.forms.FormItem;
import app.forms.FormItemList;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import app.ui.base.ThemeHelper;
import app.util.ToastUtils;
import app.util.UiUtils;

import text.StringUtils;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.models.GroupList2;
import io.aida.plato.models.Attendee2;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.ProfileField2;
import io.aida.plato.models.RegistrationField;
import io.aida.plato.models.TicketLogList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ticketing.ThemedActivity;

import views.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class TMEditTicketActivity extends ThemedActivity {

    /**
     * Null until the first onResume builds the form. Submit treats null as an uninitialised
     * property and throws.
     */
    private FormItemList formItems;
    private TicketService tmTicketsService;
    private Organisation organisation;
    private Attendee2 tmTicket;
    private FormAdapter adapter;
    private OrganisationFeature organisationService;
    
    /**
     * Builds the form in display order from three sources. First come the organisation's default
     * registration fields, each given the plain field type, no options and no date limits. Next
     * come its profile user fields. Last, each additional field group adds a header item followed
     * by that group's mandatory fields. Initial values come from the ticket: by the field itself
     * for registration fields, and by profile field id for the others. Every item is created at
     * depth 0 with the same trailing constructor arguments.
     */
    private final FormItemList buildFormItems() {
        ArrayList<RegistrationField> userFields = (organisation.getDefaultUserFields().getFields());
        FormItemList formItemList = new FormItemList();
        for (RegistrationField registrationField : userFields) {
            String name = registrationField.getName();
            String label = StringUtils.format(registrationField.getLabel());
            int inputType = FormItem.TYPES.getFieldType();
            // For default registration fields, the mandatory flag fills the slot that
            // isRegistrationEnabled fills for profile fields.
            boolean active = registrationField.isRegistrationMandatory();
            GroupList2 options = new GroupList2();
            // -1 in both date slots is what this method passes for items that carry no date range.
            long minDate = -1L;
            long maxDate = -1L;
            // The stored value is looked up with the field object itself, while profile fields
            // further down are looked up by their id.
            String initialValue =tmTicket.getFieldValue(registrationField);
            FormItem formItem = new FormItem(name, label, inputType, active, 0, options, minDate, maxDate, initialValue, null, null, null, null, false, 15872, null);
            formItemList.add(formItem);
        }
        // Profile fields supply their own data type, options and config dates, so their form items
        // can differ from the plain default fields.
        for (ProfileField profileField : organisation.getUserFieldsCopy()) {
            String name = profileField.getAdditionalFieldKey();
            String label = StringUtils.format(profileField.getFieldName());
            int inputType = profileField.getDataType();
            boolean active2 = profileField.isRegistrationEnabled();
            GroupList2 options = profileField.getUserFieldOptions();
            long minDate = profileField.getConfigEnd();
            long maxDate = profileField.getConfigStart();
            String initialValue =  tmTicket.getUserValue(profileField.getId());
            FormItem formItem2 = new FormItem(name, label, inputType, active2, 0, options, minDate, maxDate, initialValue, null, null, null, null, false, 15872, null);
            formItemList.add(formItem2);
        }
        // Each group adds one header item and then its fields, so a header always comes directly
        // before its own fields in the list.
        for (ProfileField2 profileField2Group : organisation.getAdditionalFieldGroups().getGroups()) {
            String id = profileField2Group.getId();
            String label = StringUtils.format(profileField2Group.getName());
            // The group type makes this item a header rather than an input. It carries the group
            // id in place of a field key.
            int inputType = FormItem.TYPES.getGroupType();
            // Headers are never marked active, have no options or dates, and start with an empty
            // value.
            boolean active3 = false;
            GroupList2 options = new GroupList2();
            long minDate = -1L;
            long maxDate = -1L;
            String initialValue =  "";
            FormItem formItem3 = new FormItem(id, label, inputType, active3, 0, options, minDate, maxDate, initialValue, null, null, null, null, false, 15872, null);
            formItemList.add(formItem3);

            // Only the group's mandatory fields are added. Any other fields in the group do not
            // appear in the form.
            for (ProfileField registrationField : profileField2Group.getMandatoryFields()) {
                String name = registrationField.getAdditionalFieldKey();
                String fieldLabel = StringUtils.format(registrationField.getFieldName());
                int fieldInputType = registrationField.getDataType();
                boolean active4 = registrationField.isRegistrationEnabled();
                GroupList2 fieldOptions = registrationField.getUserFieldOptions();
                long fieldMinDate = registrationField.getConfigEnd();
                long fieldMaxDate = registrationField.getConfigStart();
                String fieldInitialValue = tmTicket.getUserValue(registrationField.getId());
                FormItem formItem4 = new FormItem(name, fieldLabel, fieldInputType, active4, 0, fieldOptions, fieldMinDate, fieldMaxDate, fieldInitialValue, null, null, null, null, false, 15872, null);
                formItemList.add(formItem4);
            }
        }
        return formItemList;
    }


    /**
     * Closes without calling setResult, so the caller receives Android's default cancelled result.
     */
    private  static final void onCloseClicked(TMEditTicketActivity this$0, View it){
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    /**
     * Replaces the save button with a spinning progress wheel before sending. With the button
     * gone, a second tap cannot start another update while this one is pending.
     */
    private  static final void onSubmitClicked(TMEditTicketActivity this$0, View it){
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((ProgressWheel) this$0.findViewById(ViewIds.progressWheel)).setVisibility(View.VISIBLE);
        ((TextView) this$0.findViewById(ViewIds.saveButton)).setVisibility(View.GONE);
        ((ProgressWheel) this$0.findViewById(ViewIds.progressWheel)).spin();
        // Throws if the form was never built, which happens when onResume has not run before a
        // save tap.
        FormItemList formItems = this$0.formItems;
        if (formItems == null) {
            Intrinsics.throwUninitializedPropertyAccessException("formItems");
            throw null;
        }
        TMEditTicketActivity lambda = this$0;
        // The payload starts from a builder that already holds the ticket's id and ticket type id.
        // fillJson receives that builder along with the current form items.
        JSONObject json = formItems.fillJson(
          new JsonObjectBuilder().putString("id",this$0.tmTicket.getId())
                  .putString("ticket_type_id", this$0.tmTicket.getTicketType().getId()));

        // The ticket id is also passed separately as the update target. Both callbacks restore the
        // button and stop the wheel, so after a failure the user can retry with the edited form.
        lambda.tmTicketsService.update(lambda.tmTicket.getId(), json, new ResultCallback<Attendee2>() {

            @Override
            public void onError(List<String> errors) {
                ((ProgressWheel)lambda.findViewById(ViewIds.progressWheel)).setVisibility(View.GONE);
                ((TextView)lambda.findViewById(ViewIds.saveButton)).setVisibility(View.VISIBLE);
                ((ProgressWheel)lambda.findViewById(ViewIds.progressWheel)).stopSpinning();
                // The returned error list is not displayed; the user sees a fixed message and the
                // form keeps its values.
                ToastUtils.showToast(lambda, "Update failed");
            }

            @Override
            public void onSuccess(Attendee2 tmTicket) {
                // The parameter shadows the field. The result below is built from the server's
                // updated ticket, not the one loaded from the extras.
                Intrinsics.checkNotNullParameter(tmTicket, "data");
                ProgressWheel objectRef = (ProgressWheel)lambda.findViewById(ViewIds.progressWheel);
                objectRef.setVisibility(View.GONE);
                ((TextView)lambda.findViewById(ViewIds.saveButton)).setVisibility(View.VISIBLE);
                ((ProgressWheel)lambda.findViewById(ViewIds.progressWheel)).stopSpinning();
                ToastUtils.showInfoToast(lambda, "Updated successfully");
                Intent resultData = new Intent();
                // The caller receives the updated ticket as its toString text under the key
                // "ticket", together with RESULT_OK.
                resultData.putExtra("ticket", tmTicket.toString());
                lambda.setResult(Activity.RESULT_OK, resultData);
                lambda.finish();
            }

        });
    }

    /**
     * Wires close to finish without a result and save to the update flow.
     */
    @Override
    public void setupListeners() {
        ((ImageView)findViewById(ViewIds.closeButton)).setOnClickListener((v)->{
            onCloseClicked(this, v);
        });

        ((TextView)findViewById(ViewIds.saveButton)).setOnClickListener((v)->{
            onSubmitClicked(this, v);
        });

    }


    /**
     * Needs the extras organisation_id, location_id, tm_ticket and tm_ticket_logs. The last three
     * must be non-null, or the checkNotNull calls throw before the activity is usable.
     */
    @Override
    public void initialize() {
        setContentView(R.layout.tm_edit_ticket);
        AuthorRepository apiService = new AuthorRepository(this, getOrganisationLevel());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);

        String organisationId = extras.getString("organisation_id");

        Bundle locationExtras = this.getExtras();
        Intrinsics.checkNotNull(locationExtras);

        String locationId = locationExtras.getString("location_id");
        Intrinsics.checkNotNull(locationId);
        Intrinsics.checkNotNullExpressionValue(locationId, "extras!!.getString(\"location_id\")!!");

        new AuthorRepository(this, getOrganisationLevel());
        this.organisationService = new OrganisationFeature(this, getOrganisationLevel().getLevelId(), getOrganisationLevel());

        // The organisation is chosen from the list the organisation service returns here, not
        // fetched separately.
        OrganisationList organisations = organisationService.getOrganisations();

        // Pick the organisation whose id was passed in the extras
        Iterator iterator = organisations.iterator();
        Object found;
        // Walks the list until an organisation's id equals the requested one; areEqual also
        // accepts a null id. If nothing matches, found ends as null and the following check
        // throws, so the requested id must be in this list.
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }

            found = iterator.next();
        } while (!Intrinsics.areEqual(((Organisation) found).getId(), organisationId));

        Intrinsics.checkNotNull(found);
        this.organisation = (Organisation) found;
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        Bundle ticketExtras = getExtras();
        Intrinsics.checkNotNull(ticketExtras);
        String ticketJson = ticketExtras.getString("tm_ticket");
        Intrinsics.checkNotNull(ticketJson);
        Intrinsics.checkNotNullExpressionValue(ticketJson, "extras!!.getString(\"tm_ticket\")!!");
        // The ticket arrives as JSON text and is rebuilt into an Attendee2. Its values later seed
        // the form and supply the id used by update.
        JSONObject ticketObject = jsonHelper.parseObject(ticketJson);
        this.tmTicket = new Attendee2(ticketObject);
        ticketExtras = getExtras();
        Intrinsics.checkNotNull(ticketExtras);
        ticketJson = ticketExtras.getString("tm_ticket_logs");
        Intrinsics.checkNotNull(ticketJson);
        Intrinsics.checkNotNullExpressionValue(ticketJson, "extras!!.getString(\"tm_ticket_logs\")!!");
        // tm_ticket_logs must hold valid JSON array text, because parseArray runs on it here.
        JSONArray logsArray = jsonHelper.parseArray(ticketJson);
        new TicketLogList(logsArray);

        // Bound to the organisation found above, so this must come after the lookup; submit relies
        // on it being set.
        tmTicketsService = new TicketService(organisation, this, getOrganisationLevel());

        new TicketLogManager(organisation, this, getOrganisationLevel());
    }

    /**
     * Styles the card and title. The progress wheel and the save text take the secondary colour,
     * and the close icon is tinted with the body text colour.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeHelper themeHelper =  getThemeHelper();
        RelativeLayout container = (RelativeLayout) findViewById(ViewIds.container);
        Intrinsics.checkNotNullExpressionValue(container, "container");
        themeHelper.styleCardWithText((View)container, new ArrayList(), CollectionsKt.listOf((TextView)findViewById(ViewIds.titleText)));
        ProgressWheel progressWheel = (ProgressWheel) findViewById(ViewIds.progressWheel);
        progressWheel.setBarColor(getThemeHelper().getSecondaryColor());
        ((ImageView)findViewById(ViewIds.closeButton)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.modal_close,  getThemeHelper().getBodyTextColor()));
        ((TextView)findViewById(ViewIds.saveButton)).setTextColor( getThemeHelper().getSecondaryColor());
    }


    /**
     * Builds the items and hands that same list to a FormAdapter at depth 0. Submit later reads
     * values from this list, so the adapter and submit share one object. The adapter is shown in
     * the recycler view through wrapAdapter.
     */
    private final void setupForm() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Assigned before the null check below, so that check only throws if buildFormItems itself
        // fails to produce a list.
        this.formItems = buildFormItems();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        FormItemList formItems =this.formItems;
        if (formItems == null) {
            Intrinsics.throwUninitializedPropertyAccessException("formItems");
            throw null;
        }

        OrganisationLevel level = getOrganisationLevel();

        FormAdapter formAdapter = new FormAdapter(this, supportFragmentManager, formItems, level);
        adapter = formAdapter;
        // Depth 0 marks these items as top-level form items, matching the 0 each item was built
        // with.
        adapter.setDepth(0);
        ((RecyclerView)findViewById(ViewIds.recyclerView)).setLayoutManager( (RecyclerView.LayoutManager)linearLayoutManager);
        ((RecyclerView)findViewById(ViewIds.recyclerView)).setHasFixedSize(true);
        RecyclerView recyclerView = (RecyclerView)this.findViewById(ViewIds.recyclerView);

        FormAdapter adapterFeed = adapter;

        if (adapterFeed == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }

        recyclerView.setAdapter(this.wrapAdapter((RecyclerView.Adapter)adapterFeed));
    }

    /**
     * The form is built on the first resume from the values of the stored ticket, and keeps what
     * was typed on later ones.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.formItems == null) {
            setupForm();
        }
    }


}
