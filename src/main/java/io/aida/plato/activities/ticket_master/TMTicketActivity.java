/*
 * Shows one ticket for check-in and records how many adults and children arrive. initialize reads
 * the organisation id, location id, ticket JSON and log JSON from the intent extras, then picks
 * the matching organisation from the sub-organisation list. It also creates the ticket services
 * and loads the print template. bindData fills the header, colours the card by comparing logged
 * totals with the organisation's guest limits, and rebuilds the read-only form list. The check-in
 * button either opens a guest counter panel or checks in one adult straight away. The counts,
 * ticket, logs and organisation are shared through the base activity's getters and setters.
 */
package io.aida.plato.activities.ticket_master;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ticketing.TicketCheckInActivity;

import collections.CollectionUtils2;

import app.config.OrganisationLevel;

import app.forms.FormAdapter;
import app.forms.FormItem;
import app.forms.FormItemList;

import ids.ViewIds;

import app.avatar.AvatarLoader;

import io.aida.plato.app.R;
import io.aida.plato.models.Attendee2;
import io.aida.plato.models.GroupList2;
import io.aida.plato.models.Network;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.ProfileField2;
import io.aida.plato.models.RegistrationField;
import io.aida.plato.models.TicketLogList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.feature.AuthorRepository;
import app.feature.OrganisationFeature;
import app.feature.TicketLogManager;
import app.feature.TicketService;

import kotlin.io.TextStreamsKt;
import streams.StreamUtils;

import text.StringUtils;

import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

/**
 * Relies on the base activity to run initialize, setupClickListeners and applyTheme and to hold
 * the check-in state; this class only fills views and reacts to clicks.
 */
public final class TMTicketActivity extends TicketCheckInActivity {
  /**
   * Replaced on every bindData call, so it always wraps the latest form list.
   */
  private FormAdapter adapter;

  /**
   * Rebuilt from the current ticket on each bindData, so values saved on the edit screen show up
   * after a rebind.
   */
  private FormItemList formItems;

  private final AvatarLoader avatarLoader = new AvatarLoader();

  /**
   * Builds rows in a fixed order: the ticket code, then the organisation's default user fields,
   * then its user fields, then one header per additional field group followed by that group's
   * mandatory fields. Every value comes from the current ticket, and every row uses the same flag
   * arguments.
   */
  private final FormItemList buildFormItems() {
    List<RegistrationField> ticketFields = getOrganisation().getDefaultUserFields().getFields();
    FormItemList formItems = new FormItemList();
    // The ticket code row takes the first entry of the ticket's alternate code list.
    formItems
        .add(new FormItem("ticket_code", "Ticket Id", FormItem.TYPES.getTextType(),
            false, 0, new GroupList2(),
            -1L,
            -1L,
            CollectionUtils2.first(getTmTicket().getAlternateCodeList()),
            null, null, null, null, false, 15872, null));

    for (RegistrationField field : ticketFields) {
      formItems
          .add(new FormItem(field.getName(), StringUtils.capitalize(field.getName()), FormItem.TYPES.getTextType(),
              false,
              0, new GroupList2(),
              -1L,
              -1L,
              getTmTicket().getFieldValue(field), null, null, null, null, false, 15872, null));
    }

    // These rows are keyed by field id, while the group rows below are keyed by field name.
    List<ProfileField> userFields = getOrganisation().getUserFieldsCopy();
    for (ProfileField field : userFields) {
      formItems
          .add(new FormItem(field.getId(), StringUtils.capitalize(field.getFieldName()), FormItem
              .TYPES.getTextType(), false,
              0, new GroupList2(),
              -1L,
              -1L,
              getTmTicket().getAdditionalFieldValue(field), null, null, null, null, false, 15872, null));
    }

    List<ProfileField2> additionalFieldGroups = getOrganisation()
        .getAdditionalFieldGroups()
        .getGroups();
    // Header rows carry an empty value; only the rows after them hold ticket data.
    for (ProfileField2 additionalFieldGroup : additionalFieldGroups) {
      formItems
          .add(new FormItem(additionalFieldGroup.getId(), StringUtils
              .capitalize(additionalFieldGroup.getFieldName()), FormItem.TYPES
              .getHeaderType(), false, 0, new GroupList2(), -1L,
              -1L, "", null, null, null, null, false, 15872, null));

      // Only mandatory fields of each group are listed; other fields in the group get no row.
      for (ProfileField field : additionalFieldGroup.getMandatoryFields()) {
        formItems.add(
            new FormItem(field.getFieldName(), StringUtils.capitalize(field.getFieldName()), FormItem
                .TYPES.getTextType(), false, 0, new GroupList2(), -1L,
                -1L, getTmTicket().getAdditionalFieldValue(field), null, null, null, null, false, 15872, null));
      }
    }

    return formItems;
  }

  /** The check-in is saved and its log counted: the ticket's counts show it. */
  @Override
  public void onCheckedIn() {
    // Rebinding redraws the checked-in totals and the full or over-limit status from the updated
    // logs.
    this.bindData();
  }

  private final void closeOnClick(View view) {
    this.finish();
  }

  /**
   * Needs at least one guest: with adults and kids both 0 it shows a toast and returns, leaving
   * the panel open. For example, 0 adults and 2 kids passes the check and checks in.
   */
  private final void checkIn(View view) {
    if (this.getAdults() == 0 && this.getKids() == 0) {
      ToastUtils.showToast(this, "Please enter the number of guests to checkin");
      return;
    } else {
      this.printAndCheckIn();
    }

    // Runs only after printAndCheckIn, because the zero-guest case returned above.
    this.findViewById(ViewIds.mask).setVisibility(View.GONE);
    ((RelativeLayout) findViewById(ViewIds.adultsChildrenAdder)).setVisibility(View.GONE);
    // Close the screen one second after checking in
    (new Handler()).postDelayed(() -> finishAfterCheckIn(this), 1000L);
  }

  private static final void finishAfterCheckIn(TMTicketActivity activity) {
    activity.finish();
  }

  /**
   * Sends the ticket and its logs as JSON text, the same extra keys initialize reads, so the edit
   * screen gets the current state.
   */
  private final void openEditTicket(View view) {
    Intent intent = new Intent(this, TMEditTicketActivity.class);
    new IntentExtrasBuilder(intent)
        .putLevel(this.getLevel())
        .putString("organisation_id", this.getOrganisation().getId())
        .putString("tm_ticket", this.getTmTicket().toString())
        .putString("tm_ticket_logs", this.getTmTicketLogs().toString())
        .putString("location_id", this.getSelectedLocationId())
        .applyExtras();
    // The request code 1017 is the one onActivityResult matches.
    this.startActivityForResult(intent, 1017);
  }

  /**
   * With guest counting enabled, opens the counter panel over a mask. Otherwise it checks in
   * exactly one adult and closes after one second.
   */
  private final void onCheckInModeClicked(View view) {
    if (getOrganisation().getTicketConfig().isGuestCountEnabled()) {
      this.findViewById(ViewIds.mask).setVisibility(View.VISIBLE);
      ((RelativeLayout) findViewById(ViewIds.adultsChildrenAdder)).setVisibility(View.VISIBLE);
      // Counts are reset each time the panel opens, so a cancelled earlier selection is not
      // reused.
      this.setAdults(0);
      this.setKids(0);
      ((TextView) findViewById(ViewIds.adultsCount)).setText(String.valueOf(this.getAdults()));
      ((TextView) findViewById(ViewIds.childrenCount)).setText(String.valueOf(this.getKids()));
    } else {
      this.setAdults(1);
      this.printAndCheckIn();
      (new Handler()).postDelayed(() -> finishAfterDelay(this), 1000L);
    }
  }

  private static final void finishAfterDelay(TMTicketActivity activity) {
    activity.finish();
  }

  /**
   * The generate-PDF button is only shown when bindData finds the ticket full.
   */
  private final void onConfirmClicked(View view) {
    this.generatePdf();
  }

  /**
   * Hides the panel without clearing the counts; they are zeroed the next time it opens.
   */
  private final void hideCheckInPanel(View view) {
    this.findViewById(ViewIds.mask).setVisibility(View.GONE);
    ((RelativeLayout) findViewById(ViewIds.adultsChildrenAdder)).setVisibility(View.GONE);
  }

  /**
   * Keeps the count at 0 or more; the label is refreshed even when nothing changed.
   */
  private final void decrementChildren(View view) {
    if (this.getKids() > 0) {
      this.setKids(this.getKids() - 1);
    }

    ((TextView) findViewById(ViewIds.childrenCount)).setText(String.valueOf(this.getKids()));
  }

  private final void incrementChildren(View view) {
    // Adds a child only while logged kids plus pending kids stay below maxKids. With maxKids 4 and
    // 3 already logged, the first click raises kids from 0 to 1, and the next click stops at 3 + 1
    // >= 4.
    if (this.getTmTicketLogs().totalKids() + this.getKids() >= this
        .getOrganisation().getTicketConfig().getMaxKids()) {
      return;
    }

    this.setKids(this.getKids() + 1);
    ((TextView) findViewById(ViewIds.childrenCount)).setText(String.valueOf(this.getKids()));
  }

  /**
   * Same lower bound of 0 as the children counter.
   */
  private final void decrementAdults(View view) {
    if (this.getAdults() > 0) {
      this.setAdults(this.getAdults() - 1);
    }

    ((TextView) findViewById(ViewIds.adultsCount)).setText(String.valueOf(this.getAdults()));
  }

  private final void incrementAdults(View view) {
    // Same cap as children, using totalAdults and maxAdults: with maxAdults 2 and 1 logged, only
    // one more adult can be added.
    if (this.getTmTicketLogs().totalAdults() + this.getAdults() >= this
        .getOrganisation().getTicketConfig().getMaxAdults()) {
      return;
    }

    this.setAdults(this.getAdults() + 1);
    ((TextView) findViewById(ViewIds.adultsCount)).setText(String.valueOf(this.getAdults()));
  }

  /**
   * Searches the sub-organisation list linearly by id and takes the first match. If nothing
   * matches, found stays null and requireNonNull throws, so the id must belong to that list.
   */
  private final void selectOrganisation(String organisationId) {
    Iterator<Network> iterator = this.getSubOrganisationsService().getOrganisations().iterator();
    Network found;
    do {
      if (!iterator.hasNext()) {
        found = null;
        break;
      }

      Network element = iterator.next();
      if (Objects.equals(element.getId(), organisationId)) {
        found = element;
        break;
      }
    } while (true);

    Objects.requireNonNull(found);
    this.setOrganisation(found);
  }

  /**
   * Fills the header from the ticket and logs, picks one of three card states, then rebuilds the
   * form list. It is called again after check-in, after an edit, and on first display.
   */
  @Override
  public void bindData() {
    this.avatarLoader.loadAvatar(
        (AvatarView) this.findViewById(ViewIds.avatar),
        this.getTmTicket().getUser().getAvatarUrl(),
        this.getTmTicket().getFirstName());

    ((TextView) findViewById(ViewIds.guestName))
        .setText(this.getTmTicket().getFullName());

    ((TextView) findViewById(ViewIds.ticketType))
        .setText(this.getTmTicket().getTicketType().getName());

    ((TextView) findViewById(ViewIds.totalGuests))
        .setText(String.valueOf(this.getTmTicketLogs()
            .totalGuests()));

    ((TextView) findViewById(ViewIds.totalCount))
        .setText(this.getTmTicket()
            .getTotalCount());

    ((TextView) findViewById(ViewIds.adultsCheckedIn))
        .setText(this.getTmTicketLogs().totalAdults() + " / " + this
            .getTmTicket().getAdultsDisplay());
    ((TextView) findViewById(ViewIds.childrenCheckedIn))
        .setText(this.getTmTicketLogs().totalKids() + " / " + this
            .getTmTicket().getKidsCount());
    // Full state: logged adults plus kids has reached maxGuests. For example, maxGuests 5 with 3
    // adults and 2 kids logged gives 5 >= 5, so check-in is hidden, PDF generation is shown and
    // the card turns error-coloured.
    if (this.getTmTicketLogs().totalAdults() + this
        .getTmTicketLogs().totalKids() >= this
        .getOrganisation().getTicketConfig().getMaxGuests()) {
      ((TextView) this
          .findViewById(ViewIds.statusMessage))
          .setText("The Guest has checked in the maximum number of guests possible");
      ((TextView) this
          .findViewById(ViewIds.statusMessage))
          .setVisibility(View.VISIBLE);
      ((Button) this.findViewById(ViewIds.checkInButton))
          .setVisibility(View.GONE);
      ((Button) this.findViewById(ViewIds.generatePdfButton))
          .setVisibility(View.VISIBLE);
      ((RelativeLayout) this.findViewById(ViewIds.ticketCard))
          .setBackgroundColor(this.getThemer().getErrorColor());
      ((TextView) this
          .findViewById(ViewIds.statusMessage))
          .setTextColor(this.getThemer().getOnErrorColor());
    } else {
      ((RelativeLayout) this.findViewById(ViewIds.ticketCard)).setBackgroundColor(this.getThemer().getCardColor());
      ((TextView) this.findViewById(ViewIds.statusMessage)).setTextColor(this.getThemer().getTextColor());
      ((TextView) this.findViewById(ViewIds.statusMessage)).setVisibility(View.GONE);
      ((Button) this.findViewById(ViewIds.checkInButton))
          .setVisibility(View.VISIBLE);
      ((Button) this.findViewById(ViewIds.generatePdfButton))
          .setVisibility(View.GONE);
      // Not full, but compares logged totals with the registered counts parsed from the ticket's
      // strings. With 2 adults registered and 3 logged, the warning shows in error colour while
      // check-in stays available.
      if (this.getTmTicketLogs().totalAdults() <= Integer.parseInt(this
          .getTmTicket().getAdultsDisplay())
          && this.getTmTicketLogs().totalKids() <= Integer.parseInt(this
          .getTmTicket().getKidsCount())) {
        ((TextView) this
            .findViewById(ViewIds.statusMessage)).setVisibility(View.GONE);
        ((TextView) this
            .findViewById(ViewIds.statusMessage)).setTextColor(this.getThemer().getTextColor());
      } else {
        ((TextView) this.findViewById(ViewIds.statusMessage)).setText("The guest has checked in more guests that they had registered for");
        ((TextView) this.findViewById(ViewIds.statusMessage)).setVisibility(View.VISIBLE);
        ((TextView) this
            .findViewById(ViewIds.statusMessage))
            .setTextColor(this.getThemer().getErrorColor());
      }
    }

    // A new layout manager and adapter are made on every bind instead of updating the old adapter.
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    this.formItems = this.buildFormItems();
    FragmentManager supportFragmentManager = this.getSupportFragmentManager();
    OrganisationLevel level = this.getLevel();
    this.adapter = new FormAdapter(this,
        supportFragmentManager,
        this.formItems,
        level);

    adapter.setDepth(0);
    ((RecyclerView) this.findViewById(ViewIds.formList))
        .setLayoutManager(layoutManager);
    ((RecyclerView) this.findViewById(ViewIds.formList)).setHasFixedSize(true);
    RecyclerView formList = (RecyclerView) this
        .findViewById(ViewIds.formList);
    // The RecyclerView gets the adapter as returned by the base class's wrapAdapter, not the raw
    // FormAdapter.
    formList.setAdapter(this
        .wrapAdapter(this.adapter));
  }

  /**
   * Connects each control to its handler: close, the check-in flow (open panel, cancel,
   * plus/minus, confirm), PDF generation and editing.
   */
  @Override
  public void setupClickListeners() {
    ((ImageView) findViewById(ViewIds.closeButton))
        .setOnClickListener(this::closeOnClick);
    ((Button) findViewById(ViewIds.checkInButton))
        .setOnClickListener(this::onCheckInModeClicked);
    ((Button) findViewById(ViewIds.generatePdfButton))
        .setOnClickListener(this::onConfirmClicked);
    ((Button) findViewById(ViewIds.cancelButton))
        .setOnClickListener(this::hideCheckInPanel);
    ((ImageView) findViewById(ViewIds.childrenDecrement))
        .setOnClickListener(this::decrementChildren);
    ((ImageView) findViewById(ViewIds.childrenIncrement))
        .setOnClickListener(this::incrementChildren);
    ((ImageView) findViewById(ViewIds.adultsDecrement))
        .setOnClickListener(this::decrementAdults);
    ((ImageView) findViewById(ViewIds.adultsIncrement))
        .setOnClickListener(this::incrementAdults);
    ((Button) findViewById(ViewIds.confirmCheckInButton))
        .setOnClickListener(this::checkIn);
    ((TextView) findViewById(ViewIds.editTicket))
        .setOnClickListener(this::openEditTicket);
  }

  /**
   * Order matters. The sub-organisation service must exist before selectOrganisation. The
   * organisation must be selected before TicketService, TicketLogManager and the ticket config
   * read it. A missing organisation, location, ticket or log extra throws from requireNonNull.
   */
  @Override
  public void initialize() {
    try {
      this.setContentView(R.layout.tm_ticket);
      OrganisationLevel level = this.getLevel();
      this.setAuthorRepository(new AuthorRepository(this, level));
      // organisation_id is not null-checked here; a null or unknown id fails later inside
      // selectOrganisation.
      Bundle extras = Objects.requireNonNull(this.getExtras2());

      String organisationId = extras.getString("organisation_id");
      String locationId = Objects.requireNonNull(Objects.requireNonNull(this.getExtras2()).getString("location_id"));
      this.setSelectedLocationId(locationId);
      OrganisationLevel repositoryLevel = this.getLevel();
      this.setAuthorRepository(new AuthorRepository(this, repositoryLevel));
      String levelOrganisationId = this.getLevel().getOrganisationId();
      OrganisationLevel organisationLevel = this.getLevel();
      this.setSubOrganisationsService(
          new OrganisationFeature
              (this,
                  levelOrganisationId,
                  organisationLevel));
      this.selectOrganisation(organisationId);
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      extras = Objects.requireNonNull(this.getExtras2());

      String extraJson = Objects.requireNonNull(extras.getString("tm_ticket"));
      // The ticket and its logs arrive as JSON strings and are parsed into model objects for the
      // base class to hold.
      JSONObject ticketJo = jsonHelper.parseObject(extraJson);
      this.setTmTicket(new Attendee2(ticketJo));
      extras = Objects.requireNonNull(this.getExtras2());

      extraJson = Objects.requireNonNull(extras.getString("tm_ticket_logs"));
      JSONArray ticketLogsArray = jsonHelper.parseArray(extraJson);
      this.setTmTicketLogs(new TicketLogList(ticketLogsArray));
      Network organisation = this.getOrganisation();
      OrganisationLevel serviceLevel = this.getLevel();
      TicketService ticketService = new TicketService(organisation, (this), serviceLevel);
      this.setTicketService((ticketService));
      organisation = this.getOrganisation();
      serviceLevel = this.getLevel();
      this.setTicketLogManager((new TicketLogManager(organisation, (this), serviceLevel)));
      AssetManager assetManager = this.getAssets();
      // The HTML print template is read whole as UTF-8 text and stored for later printing.
      InputStream stream = assetManager.open("ticket_template.html");
      Charset charset = Charset.forName("UTF-8");
      InputStreamReader reader = new InputStreamReader(stream, charset);
      String ticketTemplate = TextStreamsKt.readText(reader);
      this.setTicketPrintTemplate(ticketTemplate);
      StreamUtils.closeQuietly(stream);
      this.setTicketConfig(this.getOrganisation().getTicketConfig());
    } catch (Throwable thrown) {
      // sneakyThrow itself throws, so the outer throw is never reached; it only lets the catch
      // block end in a throw.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Themes the outer card, the header, buttons, counter panel, mask and divider after the base
   * theme is applied.
   */
  @Override
  public void applyTheme() {
    super.applyTheme();
    ThemeHelper themer = this.getThemer();
    RelativeLayout container = (RelativeLayout) this
        .findViewById(ViewIds.container);
    // Empty lists style the outer container as a card with no text views to recolour.
    themer.styleCardWithText(container, (new ArrayList<>()), (new ArrayList<>()));
    themer = this.getThemer();
    LinearLayout header = (LinearLayout) this
        .findViewById(ViewIds.header);
    TextView[] headerTexts = new TextView[]{(TextView) this
        .findViewById(ViewIds.ticketType), (TextView) this
        .findViewById(ViewIds.totalCount),
        (TextView) this
            .findViewById(ViewIds.ticketTypeLabel), (TextView) this
        .findViewById(ViewIds.totalCountLabel),
        (TextView) this
            .findViewById(ViewIds.adultsLabel), (TextView) this
        .findViewById(ViewIds.childrenLabel),
        (TextView) this
            .findViewById(ViewIds.adultsCheckedIn), (TextView) this
        .findViewById(ViewIds.childrenCheckedIn),
        (TextView) this
            .findViewById(ViewIds.statusMessage)};
    // The guest name and total guests get the accent text style, unlike the other header texts.
    TextView[] headerAccentTexts = new TextView[]{(TextView) this
        .findViewById(ViewIds.guestName), (TextView) this
        .findViewById(ViewIds.totalGuests)};
    themer.styleCardWithAccentText(header, CollectionUtils2.listOf(headerTexts), CollectionUtils2.listOf(headerAccentTexts));
    ((ImageView) this.findViewById(ViewIds.closeButton))
        .setImageBitmap(UiUtils.tintedBitmap(this, R.drawable.modal_close, this
            .getThemer()
            .getIconColor()));
    themer = this.getThemer();
    Button[] buttons = new Button[]{(Button) this
        .findViewById(ViewIds.checkInButton), (Button) this
        .findViewById(ViewIds.cancelButton),
        (Button) this
            .findViewById(ViewIds.confirmCheckInButton), (Button) this
        .findViewById(ViewIds.generatePdfButton)};
    // Check-in and PDF buttons appear in both lists, so the filled style applied next is the one
    // they end up with.
    themer.styleSecondaryButtons(CollectionUtils2.listOf(buttons));
    Button[] filledButtons = new Button[]{(Button) this
        .findViewById(ViewIds.checkInButton), (Button) this
        .findViewById(ViewIds.generatePdfButton)};
    this.getThemer().styleFilledButtons(CollectionUtils2.listOf(filledButtons));
    ((TextView) this.findViewById(ViewIds.editTicket))
        .setTextColor(this.getThemer().getSecondaryColor());
    themer = this.getThemer();
    RelativeLayout adultsChildrenAdder = (RelativeLayout) this
        .findViewById(ViewIds.adultsChildrenAdder);
    TextView[] adderTexts = new TextView[]{(TextView) this
        .findViewById(ViewIds.adultsAdderLabel), (TextView) this
        .findViewById(ViewIds.adultsCount),
        (TextView) this.findViewById(ViewIds.childrenAdderLabel), (TextView) this
        .findViewById(ViewIds.childrenCount)};
    // The panel title is the only accent text in the counter panel; its colours are then set
    // directly below.
    themer.styleCardWithAccentText(adultsChildrenAdder, CollectionUtils2.listOf
        ((adderTexts)), CollectionUtils2.singletonList((TextView) this.findViewById(ViewIds.adderTitle)));
    ((Button) this.findViewById(ViewIds.cancelButton)).setBackgroundColor(this
        .getThemer().getAccentColor());
    ((Button) this.findViewById(ViewIds.cancelButton)).setTextColor(this
        .getThemer().getTextColor());
    ((TextView) this.findViewById(ViewIds.adderTitle))
        .setBackgroundColor(this.getThemer().getAccentColor());
    ((TextView) this.findViewById(ViewIds.adderTitle)).setTextColor(this
        .getThemer().getTextColor());
    ThemeHelper maskThemer = this.getThemer();
    View mask = this.findViewById(ViewIds.mask);
    maskThemer.applyCardGradient(mask);
    // The mask is almost opaque, so the screen behind the panel barely shows through.
    this.findViewById(ViewIds.mask).setAlpha(0.95F);
    float dividerAlpha = 0.1F;
    int dividerColor = this.getThemer().getTextColor();
    // The divider uses the theme text colour at 10% alpha.
    dividerColor = UiUtils.withAlpha(dividerColor, dividerAlpha);
    this.findViewById(ViewIds.divider).setBackgroundColor(dividerColor);
    ((RelativeLayout) this.findViewById(ViewIds.ticketCard)).setBackgroundColor
        (this.getThemer().getCardColor());
  }

  /**
   * Handles the edit screen's result. A result code other than -1 (RESULT_OK) shows an error
   * toast. An OK result with a ticket extra replaces the ticket and rebinds, while the logs stay
   * as they were.
   */
  @Override
  protected void onActivityResult(int requestCode, int
      resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1017) {
      if (resultCode != -1) {
        ToastUtils.showErrorToast(this, "Ticket was not updated");
      } else if (data != null) {
        String updateTicketExtra = data.getStringExtra("ticket");
        if (updateTicketExtra != null) {
          this.setTmTicket(new Attendee2(JsonHelper.INSTANCE.parseObject
              (updateTicketExtra)));
          this.bindData();
        }
      }
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // bindData first runs here, after the base onPostCreate.
    this.bindData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Looks the organisation up again by its own id, replacing the held instance with the one now
    // in the sub-organisation list. If that id is no longer listed, this throws.
    this.selectOrganisation(this.getOrganisation().getId());
  }

  // Rethrows checked exceptions (such as the asset read's IOException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T has no runtime check, so the original throwable leaves unwrapped, and the
    // declared RuntimeException is never actually returned.
    throw (T) thrown;
  }
}
