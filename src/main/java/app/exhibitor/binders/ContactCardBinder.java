/*
 * Fills the contact section of an exhibitor detail screen from one Exhibitor. It binds email,
 * phone, about and web cards, and a cover area that holds an embedded web page, a cover image, or
 * nothing. The start method runs once. It applies theme colours and localised labels, then binds
 * content, then wires click listeners. Those listeners launch dial, email-chooser and browser
 * intents through the fragment. The static click handlers take the binder as an argument and read
 * its state through the public getters.
 */
package app.exhibitor.binders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.config.OrganisationLevel;
import app.exhibitor2.ExhibitorDetailFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.SafeRunner;
import app.util.StringHelper;
import app.util.UiUtils;

import ids.ViewIds;

import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import collections.CollectionUtils2;

import app.util.StringUtils;

public final class ContactCardBinder {

    /**
     * The activity is used only to load and tint the icon bitmaps in applyTheme.
     */
    private final Activity activity;
    private final ExhibitorDetailFragment fragment;
    private final View view;
    private final ThemeHelper themer;
    private final StringResolver localiser;
    private final Exhibitor exhibitor;

    /**
     * Becomes true on the first start call, so later calls leave the already bound views and
     * listeners as they are.
     */
    private boolean initialized;

    /**
     * Each argument is checked with Kotlin's null check, which throws NullPointerException when it
     * is null; level and the fragment's organisation context are checked but level is not kept.
     */
    public ContactCardBinder(Activity activity, ExhibitorDetailFragment fragment, OrganisationLevel level, View view, ThemeHelper themer, StringResolver localiser, Exhibitor exhibitor) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(exhibitor, "exhibitor");
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.exhibitor = exhibitor;
    }

    /**
     * Listeners are attached even to cards that bindContent has set to GONE; a GONE view gets no
     * taps, so those listeners never fire. The phone and email taps go through SafeRunner, while
     * the web tap calls openWebsite directly.
     */
    private void setupClicks() {
        view.findViewById(ViewIds.phoneCard).setOnClickListener(v -> onPhoneCardClick(ContactCardBinder.this, v));
        view.findViewById(ViewIds.emailCard).setOnClickListener(v -> onEmailCardClick(ContactCardBinder.this, v));
        view.findViewById(ViewIds.webCard).setOnClickListener(v -> openWebsite(ContactCardBinder.this, v));
    }

    private static final void onPhoneCardClick(ContactCardBinder binder, View view) {
        Intrinsics.checkNotNullParameter(binder, "this$0");
        SafeRunner.runSafely(() -> dialPhone(binder));
    }

    /**
     * The dial number is the exhibitor's company address string, the same text shown in the phone
     * card. If it is empty, nothing happens. For example, "12345" becomes the URI "tel:12345".
     * ACTION_DIAL opens the dialer with that number filled in and does not place the call.
     */
    private static final void dialPhone(ContactCardBinder binder) {
        Intrinsics.checkNotNullParameter(binder, "this$0");
        if (!StringUtils.isEmpty(binder.getExhibitor().getCompanyAddress())) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(Intrinsics.stringPlus("tel:", binder.getExhibitor().getCompanyAddress())));
            // Launched from the fragment rather than the activity.
            binder.getFragment().startActivity(intent);
        }
    }

    private static final void onEmailCardClick(ContactCardBinder binder, View view) {
        Intrinsics.checkNotNullParameter(binder, "this$0");
        SafeRunner.runSafely(() -> sendEmail(binder));
    }

    private static final void sendEmail(ContactCardBinder binder) {
        Intrinsics.checkNotNullParameter(binder, "this$0");
        // Runs only for a non-empty email. EXTRA_EMAIL takes an array of recipients, so the single
        // address is wrapped in a one-element array. The chooser lets the user pick the sending
        // app each time, under the title "Send Email".
        if (!StringUtils.isEmpty(binder.getExhibitor().getCompanyEmail())) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            new IntentExtrasBuilder(intent).putStringArray(Intent.EXTRA_EMAIL, new String[]{binder.getExhibitor().getCompanyEmail()}).applyExtras();
            binder.getFragment().startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    private static final void openWebsite(ContactCardBinder binder, View view) {
        String url;
        Intrinsics.checkNotNullParameter(binder, "this$0");

        if (!StringsKt.startsWith(binder.getExhibitor().getCompanyTag(), "http://", false) && !StringsKt.startsWith(binder.getExhibitor().getCompanyTag(), "https://", false)) {
            url = Intrinsics.stringPlus("http://", binder.getExhibitor().getCompanyTag());
        } else {
            url = binder.getExhibitor().getCompanyTag();
        }
        // ACTION_VIEW on an http(s) URI lets the system choose an app that can open the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        binder.getFragment().startActivity(intent);
    }

    /**
     * Each of the four cards is hidden with GONE, which also frees its layout space, when its
     * field is empty. Otherwise the card's text view gets that field. The phone card shows the
     * company address, the about card the company title, and the web card the company tag.
     */
    private void bindContent() {
        if (StringHelper.isEmpty(this.exhibitor.getCompanyEmail())) {
            view.findViewById(ViewIds.emailCard).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ViewIds.emailText)).setText(this.exhibitor.getCompanyEmail());
        }
        if (StringHelper.isEmpty(this.exhibitor.getCompanyAddress())) {
            view.findViewById(ViewIds.phoneCard).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ViewIds.phoneText)).setText(this.exhibitor.getCompanyAddress());
        }
        if (StringHelper.isEmpty(this.exhibitor.getCompanyTitle())) {
            view.findViewById(ViewIds.aboutCard).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ViewIds.aboutText)).setText(this.exhibitor.getCompanyTitle());
        }
        if (StringHelper.isEmpty(this.exhibitor.getCompanyTag())) {
            view.findViewById(ViewIds.webCard).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ViewIds.webText)).setText(this.exhibitor.getCompanyTag());
        }


        // Both cover views start hidden, and at most one is made visible below. So when a website
        // and cover data are both present, the embedded page wins.
        view.findViewById(ViewIds.webView).setVisibility(View.GONE);
        view.findViewById(ViewIds.coverImage).setVisibility(View.GONE);

        // The company website, not the company tag used by the web card, is what gets embedded.
        if (!StringUtils.isEmpty(this.exhibitor.getCompanyWebsite())) {
            // Embeds the page in a sandboxed full-screen iframe; the URL is escaped for the attribute.
            String figma = "<html><body style=\"width:100vw;height:100vh;margin:0;padding:0;\"><iframe style=\"width:100vw;height:100vh;margin:0;padding:0;\""
                    + " src=\"" + TextUtils.htmlEncode(this.exhibitor.getCompanyWebsite()) +
                    "\" frameborder=\"0\" sandbox=\"allow-same-origin allow-forms allow-scripts\" " +
                    "allow=\"microphone; camera; autoplay; encrypted-media; picture-in-picture; fullscreen\"></iframe></body></html>";
            // Settings are set before the load call so they apply to the page. JavaScript and DOM
            // storage are enabled for the framed site, and pinch zoom is allowed without the
            // on-screen zoom buttons. The HTML is loaded with a null base URL, so the wrapper page
            // has no origin of its own and only the iframe fetches the website.
            view.findViewById(ViewIds.webView).setVisibility(View.VISIBLE);
            ((WebView) view.findViewById(ViewIds.webView)).getSettings().setJavaScriptEnabled(true);
            ((WebView) view.findViewById(ViewIds.webView)).getSettings().setDomStorageEnabled(true);
            ((WebView) view.findViewById(ViewIds.webView)).getSettings().setBuiltInZoomControls(true);
            ((WebView) view.findViewById(ViewIds.webView)).getSettings().setDisplayZoomControls(false);
            ((WebView) view.findViewById(ViewIds.webView)).loadDataWithBaseURL(null, figma, "text/html", "utf-8", null);
        } else if (!this.exhibitor.getCompanyContact().isEmpty()) {
            // Fallback when there is no website: the value of getCompanyContact is handed to
            // CoverImageView.setCover.
            view.findViewById(ViewIds.coverImage).setVisibility(View.VISIBLE);
            ((CoverImageView) view.findViewById(ViewIds.coverImage)).setCover(this.exhibitor.getCompanyContact());
        } else {
            // With neither a website nor cover data, the whole cover container is hidden, not just
            // its two children.
            view.findViewById(ViewIds.coverContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Runs before bindContent, so cards that are later hidden still get styled. Each card is
     * styled with its own text views as accent text and an empty second list. The phone, email and
     * web icons are tinted with the secondary colour, the dividers take the accent text colour,
     * and the labels come from localiser keys.
     */
    private void applyTheme() {
        themer.styleCardWithAccentText(
                view.findViewById(ViewIds.emailCard),CollectionUtils2.listOf((TextView) view.findViewById(ViewIds.emailText)), CollectionUtils2.emptyList()
        );
        themer.styleCardWithAccentText(
                view.findViewById(ViewIds.phoneCard),CollectionUtils2.listOf((TextView) view.findViewById(ViewIds.phoneText)), CollectionUtils2.emptyList()
        );
        themer.styleCardWithAccentText(
                view.findViewById(ViewIds.aboutCard),CollectionUtils2.listOf((TextView) view.findViewById(ViewIds.aboutLabel), (TextView) view.findViewById(ViewIds.aboutText)), CollectionUtils2.emptyList()
        );
        themer.styleCardWithAccentText(
                view.findViewById(ViewIds.webCard),CollectionUtils2.listOf((TextView) view.findViewById(ViewIds.webText)), CollectionUtils2.emptyList()
        );
        ((ImageView) view.findViewById(ViewIds.phoneIcon)).setImageBitmap(
                UiUtils.getTintedBitmap(this.activity, R.drawable.phone_black_filled, this.themer.getSecondaryColor())
        );
        ((ImageView) view.findViewById(ViewIds.emailIcon)).setImageBitmap(
                UiUtils.getTintedBitmap(this.activity, R.drawable.email_black_filled, this.themer.getSecondaryColor())
        );
        ((ImageView) view.findViewById(ViewIds.webIcon)).setImageBitmap(
                UiUtils.getTintedBitmap(this.activity, R.drawable.open_web_black_filled, this.themer.getSecondaryColor())
        );
        view.findViewById(ViewIds.divider1).setBackgroundColor(this.themer.getAccentTextColor());
        view.findViewById(ViewIds.divider2).setBackgroundColor(this.themer.getAccentTextColor());
        view.findViewById(ViewIds.divider3).setBackgroundColor(this.themer.getAccentTextColor());
        view.findViewById(ViewIds.divider4).setBackgroundColor(this.themer.getAccentTextColor());
        ((TextView) view.findViewById(ViewIds.aboutLabel)).setText(this.localiser.getString("global.labels.about"));
        ((TextView) view.findViewById(ViewIds.emailLabel)).setText(this.localiser.getString("global.labels.email"));
        ((TextView) view.findViewById(ViewIds.phoneLabel)).setText(this.localiser.getString("global.labels.phone"));
        ((TextView) view.findViewById(ViewIds.webLabel)).setText(this.localiser.getString("global.labels.web"));
    }

    /**
     * Used by the static click handlers, which receive the binder explicitly instead of using an
     * implicit outer reference.
     */
    public final Exhibitor getExhibitor() {
        return this.exhibitor;
    }

    public final ExhibitorDetailFragment getFragment() {
        return this.fragment;
    }

    /**
     * The order is theme, then content, then clicks. Content binding decides visibility after
     * styling, and listeners are added last.
     */
    public void start() {
        if (!initialized) {
            initialized = true;
            applyTheme();
            bindContent();
            setupClicks();
        }
    }
}
