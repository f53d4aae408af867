/*
 * Builds and submits a form that creates a ticket for one organisation at a chosen location.
 * initialize reads the "organisation_id" and "location_id" extras, finds the matching
 * organisation, seeds a blank Attendee2 ticket and creates a TicketService. On the first resume,
 * setupList turns the organisation's field configuration into form items, prefilled from that
 * blank ticket. The create button serializes the form into JSON and sends it to
 * TicketService.create. On success it opens TMTicketActivity with the new ticket and finishes; on
 * error it restores the button and shows a toast.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.AuthorRepository;
import app.feature.OrganisationFeature;
import app.feature.ResultCallback;
import app.feature.TicketService;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.forms.FormAdapter;
import app.forms.FormItem;
import app.forms.FormItemList;

import app.json.JsonArrayBuilder;
import app.json.JsonObjectBuilder;

import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import text.StringUtils;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.models.GroupList2;
import io.aida.plato.models.Network;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.ProfileField2;
import io.aida.plato.models.RegistrationField;
import io.aida.plato.models.Attendee2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ticketing.ThemedActivity;

import ids.ViewIds;

import kotlin.collections.CollectionsKt;

public final class TMCreateTicketActivity
  extends ThemedActivity
{
  /**
   * Built in setupList from formItems; the RecyclerView shows it through wrapAdapter.
   */
  private FormAdapter adapter;

  /**
   * Null until the first setupList. onResume treats null as "form not built", and the create
   * button throws if it is pressed before the form is built.
   */
  private FormItemList formItems;

  private Network organisation;

  /**
   * The blank ticket from initialize; it is read only to prefill the values of the form items.
   */
  private Attendee2 tmTicket;

  /**
   * Created in initialize for the chosen organisation; the create button sends the form JSON
   * through it.
   */
  private TicketService tmTicketsService;

  private OrganisationFeature organisationsService;

  /**
   * Taken from the required "location_id" extra and passed on to TMTicketActivity after a
   * successful create.
   */
  private String selectedLocationId;

  /**
   * Builds the form items in display order: a ticket-type select first, then one text item per
   * default user field, then one item per user field. Each additional field group follows as a
   * group header item and then its own fields. For example, 2 default fields, 1 user field and one
   * group of 2 fields give 1 + 2 + 1 + (1 + 2) = 7 items.
   */
  private final FormItemList buildFormItems()
  {
    Network network = this.organisation;
    if(network == null) {
      Intrinsics.throwUninitializedPropertyAccessException("organisation");
      throw null;
    }
    ArrayList fields = network.getDefaultUserFields().getFields();

    FormItemList items = new FormItemList();
    int selectType = FormItem.TYPES.getSelectType();
    Network network2 = this.organisation;
    if(network2 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }
    GroupList2 ticketTypeOptions = network2.getTicketTypes().toOptions();
    // The ticket-type select is always marked mandatory, takes its options from the organisation's
    // ticket types and starts with an empty value.
    items.add(new FormItem("ticket_type_id", "Ticket Type", selectType, true, 0, ticketTypeOptions, -1L, -1L, "", null, null, null, null, false,
        15872, null));

    for(RegistrationField field : (ArrayList<RegistrationField>)fields) {
        String name = field.getName();
        String label = StringUtils.format(field.getLabel());
        int textType = FormItem.TYPES.getTextType();
        // Default fields pass their registration-mandatory flag in the slot where the ticket-type
        // item passes true.
        boolean mandatory = field.isRegistrationMandatory();
        GroupList2 options = new GroupList2();
        Attendee2 ticket = this.tmTicket;
        if(ticket == null) {
          Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
          throw null;
        }
        Intrinsics.checkNotNullExpressionValue(field, "field");
        // Prefilled from the blank ticket, so the values come from a ticket that holds no data.
        String str = ticket.getFieldValue(field);
        items.add(new FormItem(name, label, textType, mandatory, 0, options, -1L, -1L, str, null, null, null, null, false, 15872, null));
    }

    network = this.organisation;
    if(network == null) {
      Intrinsics.throwUninitializedPropertyAccessException("organisation");
      throw null;
    }

    for(ProfileField f : network.getUserFieldsCopy()) {
      String key = f.getAdditionalFieldKey();
      String fieldName = StringUtils.format(f.getFieldName());
      int dataType = f.getDataType();
      // Profile fields pass isRegistrationEnabled in the same slot, and they use the field's own
      // data type and options instead of a plain text type.
      boolean enabled = f.isRegistrationEnabled();
      GroupList2 options = f.getUserFieldOptions();
      long start = f.getConfigStart();
      long end = f.getConfigEnd();
      Attendee2 ticket = this.tmTicket;
      if(ticket == null) {
        Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
        throw null;
      }
      String value = ticket.getUserValue(f.getId());
      items.add(new FormItem(key, fieldName, dataType, enabled, 0, options, end, start, value, null, null, null, null, false, 15872, null));
    }

    network = this.organisation;
    if(network == null) {
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }

    for(ProfileField2 group : network.getAdditionalFieldGroups().getGroups()) {
        String id = group.getId();
        String groupName = StringUtils.format(group.getName());
        int groupType = FormItem.TYPES.getGroupType();
        GroupList2 groupOptions = new GroupList2();
        // A header item of the group type, not mandatory and with no options. It has an empty
        // value, and the group's fields are added right after it.
        items.add(new FormItem(id, groupName, groupType, false, 0, groupOptions, -1L, -1L, "", null, null, null, null, false, 15872, null));

        for(ProfileField f : group.getFields()) {
          String key = f.getAdditionalFieldKey();
          String fieldName = StringUtils.format(f.getFieldName());
          int dataType = f.getDataType();
          boolean enabled = f.isRegistrationEnabled();
          GroupList2 options = f.getUserFieldOptions();
          long start = f.getConfigStart();
          long end = f.getConfigEnd();
          Attendee2 ticket = this.tmTicket;
          if(ticket == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
            throw null;
          }
          String value = ticket.getUserValue(f.getId());
          items.add(new FormItem(key, fieldName, dataType, enabled, 0, options, end, start, value, null, null, null, null, false, 15872, null));
        }
    }

    return items;
  }

  @Override
  public void registerListeners()
  {
      final TMCreateTicketActivity it = this;

    ((ImageView)it.findViewById(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view)
      {
        Intrinsics.checkNotNullParameter(it, "this$0");
        it.finish();
      }
    });
    ((TextView)it.findViewById(ViewIds.createButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v)
      {
       // The progress wheel replaces the create button while the request runs. The hidden button
       // cannot be pressed again until onError or onSuccess shows it.
       Intrinsics.checkNotNullParameter(it, "this$0");
       ((ProgressWheel)it.findViewById(ViewIds.progressWheel)).setVisibility(View.VISIBLE);
       ((TextView)it.findViewById(ViewIds.createButton)).setVisibility(View.GONE);
       ((ProgressWheel)it.findViewById(ViewIds.progressWheel)).spin();
       FormItemList items = it.formItems;
       if(items == null) {
          Intrinsics.throwUninitializedPropertyAccessException("formItems");
          throw null;
       }

       // Collects the current values of all form items into a single JSON object for the create
       // request.
       JSONObject ticketJson = items.fillJson(new JsonObjectBuilder());

       TicketService ticketsService = it.tmTicketsService;
       if(ticketsService == null) {
           Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");
           throw null;
       }

       Intrinsics.checkNotNullExpressionValue(ticketJson, "json");
       // Both callbacks first hide the spinner and show the create button again before doing
       // anything else.
       ticketsService.create(ticketJson, new ResultCallback<Attendee2>() {
           @Override
           public void onError(List<String> errors) {
               ((ProgressWheel)it.findViewById(ViewIds.progressWheel)).setVisibility(View.GONE);
               ((TextView)it.findViewById(ViewIds.createButton)).setVisibility(View.VISIBLE);
               ((ProgressWheel)it.findViewById(ViewIds.progressWheel)).stopSpinning();
               ToastUtils.showToast(it, "Create failed");
           }

           @Override
           public void onSuccess(Attendee2 data) {
               Intrinsics.checkNotNullParameter(data, "data");
               ((ProgressWheel)it.findViewById(ViewIds.progressWheel)).setVisibility(View.GONE);
               ((TextView)it.findViewById(ViewIds.createButton)).setVisibility(View.VISIBLE);
               ((ProgressWheel)it.findViewById(ViewIds.progressWheel)).stopSpinning();
               ToastUtils.showInfoToast(it, "Created successfully");
               // A newly created ticket is handed on with an empty JSON array as its log list.
               String jsonLogs = (new JsonArrayBuilder()).build().toString();
               Intrinsics.checkNotNullExpressionValue(jsonLogs, "JsonArrayBuilder().build().toString()");
               Intent intent = new Intent(it, TMTicketActivity.class);
               // The new screen gets the level, organisation id, created ticket JSON, empty logs
               // and the location id chosen when this form was opened.
               IntentExtrasBuilder levelBuilder = (new IntentExtrasBuilder(intent)).putLevel(it.getLevel());
               Network network = it.organisation;
               if(network == null) {
                   Intrinsics.throwUninitializedPropertyAccessException("organisation");
                   throw null;
               }
               IntentExtrasBuilder builder = levelBuilder.putString("organisation_id", network.getId()).putString("tm_ticket", data.toString())
                       .putString("tm_ticket_logs", jsonLogs);
               String locationId = it.selectedLocationId;
               if(locationId == null) {
                   Intrinsics.throwUninitializedPropertyAccessException("selectedLocationId");
                   throw null;
               }
               // applyExtras writes the collected extras into the intent before it is started.
               builder.putString("location_id", locationId).applyExtras();
               it.startActivity(intent);
               // Finishing removes the create form, so going back does not return to a form that
               // was already submitted.
               it.finish();
           }
       });
      }
    });
  }

  /**
   * Called on the first resume. It builds formItems and the adapter from organisation and
   * tmTicket.
   */
  private final void setupList()
  {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    this.formItems = buildFormItems();
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
    FormItemList items = this.formItems;
    if(items == null) {
      Intrinsics.throwUninitializedPropertyAccessException("formItems");
      throw null;
    }
    // The adapter gets the support fragment manager along with the items and level.
    FormAdapter formAdapter = new FormAdapter(this, supportFragmentManager, items, this.getLevel());
    this.adapter = formAdapter;
    formAdapter.setDepth(0);
    ((RecyclerView)this.findViewById(ViewIds.list)).setLayoutManager(layoutManager);
    ((RecyclerView)this.findViewById(ViewIds.list)).setHasFixedSize(true);
    RecyclerView listView = (RecyclerView)this.findViewById(ViewIds.list);
    FormAdapter currentAdapter = this.adapter;
    if(currentAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("adapter");
      throw null;
    }

    listView.setAdapter(this.wrapAdapter(currentAdapter));
  }

  @Override
  public void initialize()
  {
    this.setContentView(R.layout.tm_create_ticket);
    OrganisationLevel level = this.getLevel();
    new AuthorRepository(this, level);

    // The organisation and location ids are read from the extras held by the base activity.
    Bundle extras = this.getExtras();
    Intrinsics.checkNotNull(extras);
    String organisationId = extras.getString("organisation_id");

    Bundle extra = this.getExtras();
    Intrinsics.checkNotNull(extra);
    String locationId = extra.getString("location_id");
    // A missing location id throws here, before the organisation is looked up.
    Intrinsics.checkNotNull(locationId);
    Intrinsics.checkNotNullExpressionValue(locationId, "extras!!.getString(\"location_id\")!!");
    this.selectedLocationId = locationId;

    new AuthorRepository(this, this.getLevel());

    String organisationPackage = this.getLevel().getOrganisationPackage();
    OrganisationLevel featureLevel = this.getLevel();

    OrganisationFeature organisationFeature = new OrganisationFeature(this, organisationPackage, featureLevel);
    this.organisationsService = organisationFeature;

    // A linear search for the first organisation whose id equals the extra; if none matches,
    // checkNotNull throws.
    Iterator iterator = organisationFeature.getOrganisations().iterator();

    Object orgObject;
    do {
      if(!iterator.hasNext()) {
        orgObject = null;
        break;
      }

      orgObject = iterator.next();
    } while(!Intrinsics.areEqual(((Network)orgObject).getId(), organisationId));

    Intrinsics.checkNotNull(orgObject);
    this.organisation = (Network)orgObject;
    JSONObject ticketObject = new JsonObjectBuilder().putString("code", "").putString("id", "")
        .putObject("user", new JsonObjectBuilder().putString("id", "").build()).build();
    // The ticket starts from an empty JSON object (with the blank code, id and user id a ticket
    // needs), so the prefilled values come from a ticket that holds no data.
    this.tmTicket = new Attendee2(ticketObject);

    Network network = this.organisation;
    if(network == null) {
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }

    OrganisationLevel ticketsLevel = this.getLevel();
    // Built for the organisation found above; the create button depends on it.
    this.tmTicketsService = new TicketService(network, this, ticketsLevel);
  }

  @Override
  public void applyStyles()
  {
    // The progress wheel and create button both take the secondary colour, so the spinner that
    // replaces the button keeps its colour.
    super.applyStyles();
    ThemeHelper themer = this.getThemer();
    RelativeLayout container = (RelativeLayout)this.findViewById(ViewIds.container);
    Intrinsics.checkNotNullExpressionValue(container, "container");
    themer.style(container, new ArrayList<>(), CollectionsKt.listOf((TextView)this.findViewById(ViewIds.createTitle)));
    ((ProgressWheel)this.findViewById(ViewIds.progressWheel)).setBarColor(this.getThemer().getSecondaryColor());
    ((ImageView)this.findViewById(ViewIds.closeButton)).setImageBitmap(UiUtils.getColoredBitmap(this, R.drawable.modal_close, this.getThemer().getBodyTextColor()));
    ((TextView)this.findViewById(ViewIds.createButton)).setTextColor(this.getThemer().getSecondaryColor());
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The form is built only once. Later resumes keep the existing items and the values already
    // entered.
    if(this.formItems == null) {
      setupList();
    }
  }
}
