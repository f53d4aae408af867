/*
 * Base for check-in screens. Subclasses set the organisation, ticket, selected location, badge
 * settings, print template, logs and log service through the setters. checkIn builds a JSON record
 * of the check-in, saves it through the log service, appends the saved ticket to the log list and
 * calls onCheckedIn. generatePdf fills the badge template with a QR image of the ticket code and
 * the attendee's field values, places the result in the print template, and asks PdfGenerator to
 * render it into a temp file. This class is the generator's callback and writes the file once
 * storage permission is granted, or shows a toast on error. printAndCheckIn calls checkIn right
 * after starting the PDF request.
 */
package ticketing;

import android.Manifest;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Base64;

import app.feature.AuthorRepository;
import app.feature.OrganisationFeature;
import io.aida.plato.models.ItemList4;
import app.feature.TicketLogManager;
import app.feature.TicketService;


import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import app.util.ToastUtils;

import app.json.JsonObjectBuilder;

import io.aida.plato.models.BadgeSettings;
import io.aida.plato.models.Network;
import io.aida.plato.models.Attendee2;
import io.aida.plato.models.Ticket;
import io.aida.plato.models.TicketLogList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.config.PreferenceStore;

import app.util.StorageFiles;

import app.util.DateFormatter;

import net.glxn.qrgen.android.QRCode;

import pdf.PdfGenerator;

import printing.PdfWriter;

public abstract class TicketCheckInActivity extends ThemedActivity implements PdfGenerator.Callback {
    protected Network organisation;

    protected BadgeSettings ticketConfig;

    protected String ticketPrintTemplate;

    protected String selectedLocationId;

    protected Attendee2 tmTicket;
    protected OrganisationFeature subOrganisationsService;

    protected TicketLogList tmTicketLogs;
    protected TicketLogManager tmTicketLogsService;
    /**
     * Adult and kid counts sent by checkIn. Both are 0 until the setters run.
     */
    private int adults;
    private int kids;
    /**
     * Holds the file from the last successful temp-file creation and is null before the first one.
     */
    private File pdfFile;


    /**
     * This getter and the ones below read fields that are set only through their setters. When a
     * field is unset, Intrinsics.throwUninitializedPropertyAccessException is reached instead of a value being returned.
     */
    protected final Network getOrganisation() {
        Network organisationMaster = organisation;
        if (organisationMaster != null) {
            return organisationMaster;
        }
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        // Not reached in practice, because the call above throws. The return exists only so the
        // method compiles.
        return null;
    }

    protected final String getSelectedLocationId() {
        String selectedLocationIdMaster = selectedLocationId;
        if (selectedLocationIdMaster != null) {
            return selectedLocationIdMaster;
        }
        Intrinsics.throwUninitializedPropertyAccessException("selectedLocationId");
        return null;
    }

    protected final int getAdults() {
        return adults;
    }

    protected final int getKids() {
        return kids;
    }

    protected final OrganisationFeature getSubOrganisationsService() {
        OrganisationFeature organisationFeature = subOrganisationsService;
        if (organisationFeature != null) {
            return organisationFeature;
        }
        Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
        return null;
    }

    protected final BadgeSettings getTicketConfig() {
        BadgeSettings ticketConfigMaster = ticketConfig;
        if (ticketConfigMaster != null) {
            return ticketConfigMaster;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ticketConfig");
        return null;
    }

    protected final String getTicketPrintTemplate() {
        String ticketPrintTemplateMaster = ticketPrintTemplate;
        if (ticketPrintTemplateMaster != null) {
            return ticketPrintTemplateMaster;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ticketPrintTemplate");
        return null;
    }


    protected final Attendee2 getTmTicket() {
        Attendee2 tmticketMaster = tmTicket;
        if (tmticketMaster != null) {
            return tmticketMaster;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
        return null;
    }

    protected final TicketLogList getTmTicketLogs() {
        TicketLogList ticketLogListMaster = tmTicketLogs;
        if (ticketLogListMaster != null) {
            return ticketLogListMaster;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogs");
        return null;
    }

    protected final TicketLogManager getTmTicketLogsService() {
        TicketLogManager ticketLogsService = tmTicketLogsService;
        if (ticketLogsService != null) {
            return ticketLogsService;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
        return null;
    }

    public abstract void onCheckedIn();

    /**
     * checkIn runs even when generatePdf returned early because the temp file could not be
     * created.
     */
    public final void printAndCheckIn() {
        generatePdf();
        checkIn();
    }


    protected final void setAdults(int i) {
        this.adults = i;
    }

    protected final void setAdditionalFields(ItemList4 arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
    }

    protected final void setKids(int i) {
        this.kids = i;
    }

    protected final void setOrganisation(Network organisationMaster) {
        Intrinsics.checkNotNullParameter(organisationMaster, "<set-?>");
        this.organisation = organisationMaster;
    }

    protected final void setSelectedLocationId(String string) {
        Intrinsics.checkNotNullParameter(string, "<set-?>");
        this.selectedLocationId = string;
    }
    protected final void setSubOrganisationsService(OrganisationFeature organisationFeature) {
        Intrinsics.checkNotNullParameter(organisationFeature, "<set-?>");
        this.subOrganisationsService = organisationFeature;
    }

    protected final void setTicketService(TicketService service) {
        Intrinsics.checkNotNullParameter(service, "<set-?>");
    }

    // The ticket screen's names: the organiser's repository (kept by nothing here, as the ticket service) and the log
    // service (setTmTicketLogsService).
    protected final void setAuthorRepository(AuthorRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "<set-?>");
    }

    protected final void setTicketLogManager(TicketLogManager ticketLogsService) {
        // Another name for setTmTicketLogsService, with the same null check.
        setTmTicketLogsService(ticketLogsService);
    }

    protected final void setTicketConfig(BadgeSettings ticketConfigMaster) {
        Intrinsics.checkNotNullParameter(ticketConfigMaster, "<set-?>");
        this.ticketConfig = ticketConfigMaster;
    }

    protected final void setTicketPrintTemplate(String string) {
        Intrinsics.checkNotNullParameter(string, "<set-?>");
        this.ticketPrintTemplate = string;
    }

    protected final void setTmTicket(Attendee2 tmticketMaster) {
        Intrinsics.checkNotNullParameter(tmticketMaster, "<set-?>");
        this.tmTicket = tmticketMaster;
    }

    protected final void setTmTicketLogs(TicketLogList ticketLogListMaster) {
        Intrinsics.checkNotNullParameter(ticketLogListMaster, "<set-?>");
        this.tmTicketLogs = ticketLogListMaster;
    }

    protected final void setTmTicketLogsService(TicketLogManager ticketLogsService) {
        Intrinsics.checkNotNullParameter(ticketLogsService, "<set-?>");
        this.tmTicketLogsService = ticketLogsService;
    }

    @Override
    public void savePdfWithPermission() {
        // Asks for WRITE_EXTERNAL_STORAGE and writes only when it is granted. A denial does
        // nothing here.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        PdfWriter pdfWriter = new PdfWriter(TicketCheckInActivity.this);
                        // requireNonNull throws if no temp file was ever created.
                        pdfWriter.write(Objects.requireNonNull(getPdfFile()));
                    }
                }).check();

    }

    @Override
    public void showPdfError() {
        ToastUtils.showToast(this, "PDF is fail");
    }

    public final void checkIn() {
        // Every field is read at call time, and each getter throws if its field was never set. The
        // adults and kids values are the current counts, and the timestamp is whole seconds since
        // the epoch.
        JSONObject status = new JsonObjectBuilder()
                .putString("organisation_id", getOrganisation().getId())
                .putString("ticket_id", getTmTicket().getId())
                .putString("location_id", getSelectedLocationId())
                .putString("author_id", PreferenceStore.instance.getAuthorIdentity(this))
                .putString("device_id", PreferenceStore.instance.getDeviceId(this))
                .putInt("adults", this.adults)
                .putInt("kids", this.kids)
                .putLong("client_timestamp", DateFormatter.secondsSinceEpoch().longValue())
                .build();

        // The ticket returned by saveLog is what gets appended, so the list holds the saved entry,
        // not the one built here.
        Ticket ticket = getTmTicketLogsService().saveLog(new Ticket(status));
        getTmTicketLogs().add(ticket);
        ToastUtils.showInfoToast(this, "Checked in successfully");
        // The toast is shown first, and the subclass reacts afterwards.
        onCheckedIn();
    }


    public final void generatePdf() {

        try {
            // On failure pdfFile keeps its earlier value, because the assignment never happens.
            pdfFile = StorageFiles.createLocalImageTempFile(this, getLevel(), ".pdf");
        } catch (java.io.IOException e) {
            // No file to write the badge to: the PDF's error.
            showPdfError();
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The QR code holds the ticket code at 300 by 300. It is compressed as JPEG at quality 100
        // and encoded with NO_WRAP, so the data URI has no line breaks.
        QRCode.from(getTmTicket().getCode())
                .withSize(300, 300)
                .bitmap()
                .compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String imageString = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        // The badge template marks the QR code position with this image URL.
        String qrStartData = "https://static.example/statics/cms/qr_code.png";
        // The template is escaped before the marker is swapped for the data URI, so the inserted
        // data URI itself is not escaped.
        String templateJson = Html.escapeHtml(getTicketConfig().getBadgeTemplateJson());
        if (templateJson != null) {
            templateJson = StringsKt.replace(templateJson, qrStartData, "data:image/jpg;base64," + imageString, false);
        }
        // The organisation's additional user fields decide which attendee values are offered as
        // placeholders.
        Map<String, String> fieldValues = getTmTicket().getFieldValues(getOrganisation().getAdditionalUserFields());
        // Each value replaces "[key]" after escaping, so the value "A&B" for key "name" becomes
        // "A&amp;B" at "[name]". A null value is skipped and its placeholder stays in the
        // template.
        for (String key : fieldValues.keySet()) {
            String value = fieldValues.get(key);
            if (value == null) continue;
            templateJson = templateJson == null ? null : StringsKt.replace(templateJson, "[" + key + "]", Html.escapeHtml(value), false);
        }
        String printTemplate = getTicketPrintTemplate();
        // Throws if the badge template was null, because the steps above skip a null template.
        Intrinsics.checkNotNullExpressionValue(templateJson, "templateJson");
        // Three placeholders are filled in turn. A paper width of 4 turns "[BADGE_WIDTH]" into
        // "4", and the escaped badge template replaces "[TICKET_TEMPLATE_JSON]".
        String ticketJson = StringsKt.replace(
                StringsKt.replace(
                        StringsKt.replace(printTemplate, "[TICKET_TEMPLATE_JSON]", templateJson, false),
                        "[BADGE_WIDTH]", String.valueOf(getTicketConfig().getPaperWidth()), false),
                "[BADGE_HEIGHT]", String.valueOf(getTicketConfig().getPaperHeight()), false);

        new PdfGenerator.Request.Builder()
                .setContext(this)
                .setHtml(ticketJson)
                .setWidth(getTicketConfig().getPaperWidth() * 1000)
                .setHeight(getTicketConfig().getPaperHeight() * 1000)
                .setFile(Objects.requireNonNull(pdfFile))
                .build().start(this);
    }

    protected final File getPdfFile() {
        // May be null. savePdfWithPermission checks it with requireNonNull.
        return pdfFile;
    }


}
