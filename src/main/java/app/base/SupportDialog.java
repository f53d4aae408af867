/*
 * Builds and shows a themed support dialog with email, phone and web cards for the organisation
 * cached for a level. Contact values are read from the organisation's app config. A blank value
 * hides its card; otherwise the email and phone cards show the value itself, while the link card
 * keeps a localised label. Card clicks hand off to other apps: the phone card opens a dial intent,
 * the link card a view intent, and the email card a send intent prefilled with address and
 * subject. Each call builds a new Dialog, and the singleton holds no state.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.feature.OrganisationRepository;

import kotlin.text.StringsKt;

import app.util.IntentExtrasBuilder;
import app.util.StringUtils;
import app.util.UiUtils;

import io.aida.plato.models.Network;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SupportDialog {

    public static final SupportDialog INSTANCE = new SupportDialog();

    private SupportDialog() {}

    public final void showHelpDialog(final Context context, final app.config.OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Network organisation = new OrganisationRepository(context, level).getCachedOrganisation();
        ThemeHelper themer = new ThemeHelper(context, level);
        final StringResolver localiser = new StringResolver(context, level);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.having_trouble_dialog);
        // The IDs come from several R classes, but every lookup searches the same inflated
        // having_trouble_dialog layout.
        View container = dialog.findViewById(com.karumi.dexter.R.id.container);
        View emailCard = dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.email_card);
        View phoneCard = dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.phone_card);
        View linkCard = dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.link_card);
        ImageView emailIcon = (ImageView) dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.email_icon);
        ImageView phoneIcon = (ImageView) dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.phone_icon);
        ImageView linkIcon = (ImageView) dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.link_icon);
        TextView message = (TextView) dialog.findViewById(com.facebook.R.id.message);
        TextView email = (TextView) dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.email);
        TextView phone = (TextView) dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.phone);
        TextView link = (TextView) dialog.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.link);
        // Styling needs the container, so this check throws before any theming if the lookup found
        // nothing.
        Intrinsics.checkNotNullExpressionValue(container, "container");
        // The four text views are styled together against the card container, and the second list
        // is passed empty.
        themer.styleCardWithText(container, Arrays.asList(message, email, phone, link), new ArrayList<>());
        // All three icons are tinted with the theme's primary colour so they match the themed
        // cards.
        phoneIcon.setImageBitmap(UiUtils.getTintedBitmap(context, io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.drawable.phone_black_filled, themer.getPrimaryColor()));
        emailIcon.setImageBitmap(UiUtils.getTintedBitmap(context, io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.drawable.email_black_filled, themer.getPrimaryColor()));
        linkIcon.setImageBitmap(UiUtils.getTintedBitmap(context, io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.drawable.open_web_black_filled, themer.getPrimaryColor()));
        // Only the message and link texts are fixed labels. The email and phone texts are the
        // contact values themselves and are set below.
        message.setText(localiser.getString("global.labels.support"));
        link.setText(localiser.getString("support_modal.labels.web"));
        final String supportEmail = organisation.getAppConfig().getSupportEmail();
        final String supportPhone = organisation.getAppConfig().getSupportPhone();
        // A one-element array lets the click handler rewrite the link in place. A scheme added on
        // the first click is kept for later clicks.
        final String[] supportLink = {organisation.getAppConfig().getSupportLink()};
        // StringUtils.isBlank decides visibility. A GONE card receives no clicks, so its handler
        // never runs with a blank value.
        if (StringUtils.isBlank(supportEmail)) {
            emailCard.setVisibility(View.GONE);
        } else {
            email.setText(supportEmail);
        }
        if (StringUtils.isBlank(supportPhone)) {
            phoneCard.setVisibility(View.GONE);
        } else {
            phone.setText(supportPhone);
        }
        if (StringUtils.isBlank(supportLink[0])) {
            linkCard.setVisibility(View.GONE);
        }
        // The listeners are attached to all three cards, including hidden ones.
        phoneCard.setOnClickListener(view -> dialPhone(supportPhone, context, view));
        linkCard.setOnClickListener(view -> openWebLink(supportLink, context, view));
        emailCard.setOnClickListener(view -> sendSupportEmail(supportEmail, organisation, localiser, context, view));
        dialog.show();
    }

    /**
     * ACTION_DIAL only opens the dialer prefilled with tel: plus the number. The user still places
     * the call, so no call permission is involved.
     */
    private static final void dialPhone(String supportPhone, Context context, View view) {
        Intrinsics.checkNotNullParameter(supportPhone, "$supportPhone");
        Intrinsics.checkNotNullParameter(context, "$context");
        context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(Intrinsics.stringPlus("tel:", supportPhone))));
    }

    /**
     * Reads and writes element 0 of the array shared with showHelpDialog, so the value stays the
     * same across clicks on one dialog.
     */
    private static final void openWebLink(String[] supportLink, Context context, View view) {
        Intrinsics.checkNotNullParameter(supportLink, "$supportLink");
        Intrinsics.checkNotNullParameter(context, "$context");
        String supportLinkFixed = supportLink[0];
        // Links without a scheme are opened as http
        if (!StringsKt.startsWith(supportLinkFixed, "http://", false) && !StringsKt.startsWith(supportLinkFixed, "https://", false)) {
            supportLink[0] = Intrinsics.stringPlus("http://", supportLink[0]);
        }
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(supportLink[0])));
    }

    /**
     * Sends a SEND intent with a mailto URI and the message/rfc822 type, aimed at mail apps.
     */
    private static final void sendSupportEmail(String supportEmail, Network organisation, StringResolver localiser, Context context, View view) {
        Intrinsics.checkNotNullParameter(supportEmail, "$supportEmail");
        Intrinsics.checkNotNullParameter(organisation, "$organisation");
        Intrinsics.checkNotNullParameter(localiser, "$localiser");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setData(Uri.parse(Intrinsics.stringPlus("mailto:", supportEmail)));
        intent.setType("message/rfc822");
        // The recipient is the support address. The subject is the organisation name in square
        // brackets, a space, then the localised subject label. The body is empty.
        new IntentExtrasBuilder(intent).putStringArray("android.intent.extra.EMAIL", new String[]{supportEmail}).putString("android.intent.extra.SUBJECT", "[" + organisation.getName() + "] " + localiser.getString("support_modal.labels.subject")).putString("android.intent.extra.TEXT", "").applyExtras();
        context.startActivity(intent);
    }
}
