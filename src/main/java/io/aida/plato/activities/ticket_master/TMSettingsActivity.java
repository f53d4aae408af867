/*
 * Shows a ticketing settings screen for one organisation, picked in initialize by matching the
 * "organisation_id" intent extra against the organisations that an OrganisationFeature lists. The
 * organisation and service fields are set there and are read by every click handler and by the
 * status refresh, so initialize must run before any of them. onResume and onEvent rewrite the
 * location and printer status text. The cards open location selection or analytics with the
 * organisation id, refetch the organisation, or confirm an exit that finishes with RESULT_OK.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.AuthorRepository;
import feature.Callback;
import app.feature.OrganisationFeature;
import app.ui.base.ThemeHelper;
import app.util.ConfirmDialogs;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import text.StringUtils;

import io.aida.plato.models.Organisation;
import io.aida.plato.models.Venue;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import ticketing.EventMessage;
import ticketing.ThemedActivity;

import views.ViewIds;
import android.app.Activity;

import kotlin.collections.CollectionsKt;

public final class TMSettingsActivity extends ThemedActivity {

    /**
     * Built in initialize for the activity's domain and level; used there to list organisations
     * and later by the reload card to refetch one.
     */
    private OrganisationFeature subOrganisationsService;
    /**
     * Organisation whose id matched the "organisation_id" extra; null until initialize assigns it,
     * and the static handlers throw UninitializedPropertyAccessException if they see it still
     * null.
     */
    private Organisation organisation;

    /**
     * Builds an organisation-specific level from the default level key, the organisation's domain
     * id and its id, then reads the stored location uuid for that level. An empty uuid shows
     * "None". Otherwise the uuid is looked up among the organisation's locations, so a stored uuid
     * that matches no venue also shows "None" rather than a stale value.
     */
    public final void updateLocationStatus() {
        // read the stored tm location for this organisation and show its title
        String locationUuid = PreferenceStore.instance.getTmLocation(this, OrganisationLevel.factory.create(AppConfig.instance.getDefaultLevel().getKey(), organisation.getDomainId(), organisation.getId()));
        if (StringUtils.isEmpty(locationUuid)) {
            ((TextView) this.findViewById(ViewIds.location_status)).setText("None");
        } else {
            // Acts as a found flag: it stays null unless a venue title was written, which routes
            // the missing-venue case to "None".
            Unit unit = null;
            Venue venue = organisation.getLocations().findById(locationUuid);
            if (venue != null) {
                ((TextView) this.findViewById(ViewIds.location_status)).setText(venue.getTitle());
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                ((TextView) this.findViewById(ViewIds.location_status)).setText("None");
            }
        }
        // Chained here so that a single call from onResume refreshes both status lines.
        updatePrinterStatus();
    }

    /**
     * The connection flag is read for the activity's own level, not for the organisation-specific
     * level that the location lookup builds.
     */
    private final void updatePrinterStatus() {
        if (PreferenceStore.instance.isQl720Connected(this.getBaseContext(), this.getLevel())) {
            ((TextView) this.findViewById(ViewIds.printer_status)).setText("QL720 NW - USB");
        } else {
            ((TextView) this.findViewById(ViewIds.printer_status)).setText("None");
        }
    }

    @Override
    public void setupListeners() {
        // The handlers are static methods that take the activity explicitly, so every lambda
        // passes this reference along with the clicked view.
        TMSettingsActivity activity = this;
        ((ImageView) activity.findViewById(ViewIds.close_button)).setOnClickListener(v -> {
            closeScreen(activity, v);
        });
        ((RelativeLayout) activity.findViewById(ViewIds.location_card)).setOnClickListener(v -> {
            openLocationSelection(activity, v);
        });
        ((RelativeLayout) activity.findViewById(ViewIds.reload_configuration_card)).setOnClickListener(v -> {
            reloadSubOrganisations(activity, v);
        });
        ((RelativeLayout) activity.findViewById(ViewIds.analytics_card)).setOnClickListener(v -> {
            openAnalytics(activity, v);
        });
        ((RelativeLayout) activity.findViewById(ViewIds.exit_card)).setOnClickListener(v -> {
            confirmExit(activity, v);
        });
    }

    @Override
    public void initialize() {
        // The layout has to be set before any findViewById call in applyTheme, setupListeners or
        // the status updates, or those lookups return null.
        this.setContentView(R.layout.tm_settings);
        new AuthorRepository(this, this.getLevel());
        this.setExtras(this.getIntent().getExtras());
        // checkNotNull throws a NullPointerException when the activity was started without any
        // extras at all.
        Bundle extras = this.getExtras2();
        Intrinsics.checkNotNull(extras);
        // A missing key yields null, and areEqual(null, null) is true, so a null id matches only
        // an organisation whose id is also null.
        String organisationId = extras.getString("organisation_id");
        OrganisationFeature service = new OrganisationFeature(this, this.getLevel().getDomain(), this.getLevel());
        this.subOrganisationsService = service;
        Iterable organisations = service.getOrganisations();
        Object found = null;
        Iterator iterator = organisations.iterator();

        // Linear scan that stops at the first match, so if two organisations share an id the
        // earlier one in the list wins.
        while(iterator.hasNext()) {
            Object candidate = iterator.next();
            if (Intrinsics.areEqual(((Organisation)candidate).getId(), organisationId)) {
                found = candidate;
                break;
            }
        }

        // Throws when no organisation matches, so the screen cannot open for an unknown id.
        Intrinsics.checkNotNull(found);
        this.organisation = (Organisation)found;
    }

    @Override
    public void applyTheme() {
        // The base theme is applied first; the cards below are then styled through the activity's
        // themer.
        super.applyTheme();
        ThemeHelper themer = this.getThemer();
        RelativeLayout card = (RelativeLayout)this.findViewById(ViewIds.container);
        Intrinsics.checkNotNullExpressionValue(card, "container");
        ArrayList emptyList = new ArrayList();
        TextView label = (TextView)this.findViewById(ViewIds.title);
        // The container card passes an empty first list and puts the title in the second list,
        // while every other card puts its label (and status) in the first list of
        // styleCardWithAccentText.
        themer.styleCardWithText(card, emptyList, CollectionsKt.listOf(label));
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.printer_card);
        Intrinsics.checkNotNullExpressionValue(card, "printer_card");
        label = (TextView)this.findViewById(ViewIds.printer_label);
        TextView status = (TextView)this.findViewById(ViewIds.printer_status);
        // Label and status text of a card are styled together so that both get the accent
        // treatment.
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(new TextView[]{label, status}), new ArrayList());
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.projection_card);
        Intrinsics.checkNotNullExpressionValue(card, "projection_card");
        label = (TextView)this.findViewById(ViewIds.projection_label);
        TextView projectionStatus = (TextView)this.findViewById(ViewIds.projection_status);
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(new TextView[]{label, projectionStatus}), new ArrayList());
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.location_card);
        Intrinsics.checkNotNullExpressionValue(card, "location_card");
        label = (TextView)this.findViewById(ViewIds.location_label);
        status = (TextView)this.findViewById(ViewIds.location_status);
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(new TextView[]{label, status}), new ArrayList());
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.scan_card);
        Intrinsics.checkNotNullExpressionValue(card, "scan_card");
        TextView cardLabel = (TextView)this.findViewById(ViewIds.scan_label);
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(cardLabel), new ArrayList());
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.analytics_card);
        Intrinsics.checkNotNullExpressionValue(card, "analytics_card");
        cardLabel = (TextView)this.findViewById(ViewIds.analytics_label);
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(cardLabel), new ArrayList());
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.advanced_card);
        Intrinsics.checkNotNullExpressionValue(card, "advanced_card");
        cardLabel = (TextView)this.findViewById(ViewIds.advanced_label);
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(cardLabel), new ArrayList());
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.reload_configuration_card);
        Intrinsics.checkNotNullExpressionValue(card, "reload_configuration_card");
        cardLabel = (TextView)this.findViewById(ViewIds.reload_configuration_label);
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(cardLabel), new ArrayList());
        themer = this.getThemer();
        card = (RelativeLayout)this.findViewById(ViewIds.exit_card);
        Intrinsics.checkNotNullExpressionValue(card, "exit_card");
        cardLabel = (TextView)this.findViewById(ViewIds.exit_label);
        themer.styleCardWithAccentText(card, CollectionsKt.listOf(cardLabel), new ArrayList());
        ((TextView)this.findViewById(ViewIds.exit_label)).setTextColor(this.getThemer().getSecondaryColor());
        ((TextView)this.findViewById(ViewIds.reload_configuration_label)).setTextColor(this.getThemer().getSecondaryColor());
        ((ImageView)this.findViewById(ViewIds.close_button)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.modal_close, this.getThemer().getBodyTextColor()));
        ((ImageView)this.findViewById(ViewIds.printer_icon)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.print_black, this.getThemer().getBodyTextColor()));
        ((ImageView)this.findViewById(ViewIds.projection_icon)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.presentations_selected, this.getThemer().getBodyTextColor()));
        ((ImageView)this.findViewById(ViewIds.location_icon)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.location_black_filled, this.getThemer().getBodyTextColor()));
        ((ImageView)this.findViewById(ViewIds.scan_icon)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.qr_selected, this.getThemer().getBodyTextColor()));
        ((ImageView)this.findViewById(ViewIds.analytics_icon)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.barchart_selected, this.getThemer().getBodyTextColor()));
        ((ImageView)this.findViewById(ViewIds.advanced_icon)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.modal_settings, this.getThemer().getBodyTextColor()));
        // A single tinted arrow bitmap is created once and shared by all six arrow image views
        // instead of being tinted six times.
        Bitmap arrow = UiUtils.getTintedBitmap(this, R.drawable.faqs_more, this.getThemer().getBodyTextColor());
        ((ImageView)this.findViewById(ViewIds.printer_arrow)).setImageBitmap(arrow);
        ((ImageView)this.findViewById(ViewIds.projection_arrow)).setImageBitmap(arrow);
        ((ImageView)this.findViewById(ViewIds.location_arrow)).setImageBitmap(arrow);
        ((ImageView)this.findViewById(ViewIds.scan_arrow)).setImageBitmap(arrow);
        ((ImageView)this.findViewById(ViewIds.analytics_arrow)).setImageBitmap(arrow);
        ((ImageView)this.findViewById(ViewIds.advanced_arrow)).setImageBitmap(arrow);
        // Divider colour is the accent text colour at 20% alpha; for example, an opaque accent
        // becomes the same hue with alpha 0.2.
        int dividerColor = UiUtils.withAlpha(this.getThemer().getAccentTextColor(), 0.2F);
        // All twelve dividers get the same colour.
        this.findViewById(ViewIds.divider_1).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_2).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_3).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_4).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_5).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_6).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_7).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_8).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_9).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_10).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_11).setBackgroundColor(dividerColor);
        this.findViewById(ViewIds.divider_12).setBackgroundColor(dividerColor);
        ((RelativeLayout)this.findViewById(ViewIds.printer_card)).setAlpha(0.8F);
        ((RelativeLayout)this.findViewById(ViewIds.projection_card)).setAlpha(0.8F);
        ((RelativeLayout)this.findViewById(ViewIds.scan_card)).setAlpha(0.8F);
        ((RelativeLayout)this.findViewById(ViewIds.advanced_card)).setAlpha(0.8F);
    }

    /**
     * Every EventMessage triggers a printer status refresh whatever its content; a null event
     * throws before that refresh runs.
     */
    public final void onEvent(EventMessage event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.updatePrinterStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on each resume means a location chosen in the selection screen shows as
        // soon as the user returns.
        this.updateLocationStatus();
    }

    /**
     * Finishes without setting a result, unlike the confirmed exit, which sets RESULT_OK.
     */
    private static final void closeScreen(TMSettingsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    private static final void openLocationSelection(TMSettingsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Passes the activity's level and the organisation id, the same extras that initialize
        // reads, so the next screen can resolve the same organisation.
        Intent intent = new Intent(activity, TMSelectLocationActivity.class);
        IntentExtrasBuilder builder = (new IntentExtrasBuilder(intent)).putLevel(activity.getLevel());
        Organisation current = activity.organisation;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        builder.putString("organisation_id", current.getId()).applyExtras();
        activity.startActivity(intent);
    }

    /**
     * Refetches the current organisation through the shared service. On success or failure it only
     * shows a toast; the returned Organisation is not assigned to the organisation field.
     */
    private static final void reloadSubOrganisations(TMSettingsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        OrganisationFeature service = activity.subOrganisationsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
            throw null;
        }

        Organisation current = activity.organisation;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        service.fetchOrganisation(current, new Callback<Organisation>() {
            @Override
            public void onSuccess(Organisation data) {
                Intrinsics.checkNotNullParameter(data, "data");
                ToastUtils.showInfoToast(activity, "Loaded successfully");
            }

            @Override
            public void onError(List<String> v) {
                // The error list is not shown; every failure produces the same message.
                ToastUtils.showInfoToast(activity, "Loading failed");
            }
        }, true);
    }

    private static final void openAnalytics(TMSettingsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Opens analytics with the same level and organisation id extras as location selection.
        Intent intent = new Intent(activity, TMAnalyticsActivity.class);
        IntentExtrasBuilder builder = (new IntentExtrasBuilder(intent)).putLevel(activity.getLevel());
        Organisation current = activity.organisation;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        builder.putString("organisation_id", current.getId()).applyExtras();
        activity.startActivity(intent);
    }

    private static final void confirmExit(final TMSettingsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        OrganisationLevel.Factory factory = OrganisationLevel.factory;
        // The level is built from the same three parts as in updateLocationStatus, so the dialog
        // uses the organisation-specific level rather than the activity's own.
        String levelKey = AppConfig.instance.getDefaultLevel().getKey();
        Organisation current = activity.organisation;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        String domainId = current.getDomainId();
        Organisation currentForId = activity.organisation;
        if (currentForId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        OrganisationLevel level = factory.create(levelKey, domainId, currentForId.getId());
        Organisation currentForName = activity.organisation;
        if (currentForName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        // The title joins "Exit " with the organisation's name; for example, a name of "Main Hall"
        // gives "Exit Main Hall".
        ConfirmDialogs.showConfirmDialog(activity, level, Intrinsics.stringPlus("Exit ", currentForName.getName()), "Are you sure?", new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The Boolean is unboxed to a primitive here, so a null value would throw a
                // NullPointerException before finishWithResult runs.
                this.finishWithResult(data);
            }

            // Sets RESULT_OK with an empty intent and closes the screen; the boolean it receives
            // is never checked.
            public void finishWithResult(boolean data) {
                Intent returnIntent = new Intent();
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }

            // An error from the dialog does nothing, so the screen stays open.
            @Override
            public void onError(List<String> v) {
            }
        });
    }
}
