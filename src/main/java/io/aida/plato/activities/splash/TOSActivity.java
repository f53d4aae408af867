/*
 * Shows the terms-of-service screen for a level and records acceptance. onCreate loads the cached
 * organisation and wires the click handlers. onResume styles the views and builds the agreement
 * text, whose links come from the organisation's app config. Accept stores the flag for the level,
 * opens the profile action and finishes. The two link views open their URLs through a VIEW intent.
 */
package io.aida.plato.activities.splash;
import res.ViewIds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.config.PreferenceStore;
import app.launch.LaunchRouter;
import app.ui.base.LevelActivity;
import app.ui.base.ThemeColors;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.Organisation;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;


public final class TOSActivity extends LevelActivity {
    /**
     * Assigned in onCreate from the level's cache; each reader throws an uninitialized-property
     * error if it is still null.
     */
    private Organisation organisation;

    private final void setupListeners() {
        // Needs setContentView to have run first, since findViewById before that finds no views.
        Button button = (Button) findViewById(ViewIds.accept_button);
        Intrinsics.checkNotNull(button);
        button.setOnClickListener(view -> onAcceptClicked(this, view));
        ((TextView) findViewById(ViewIds.terms_link)).setOnClickListener(view -> onTermsClicked(this, view));
        ((TextView) findViewById(ViewIds.privacy_link)).setOnClickListener(view -> onPrivacyClicked(this, view));
    }

    private static final void onAcceptClicked(TOSActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Acceptance is stored per level before leaving, and finish removes this screen so back
        // does not return to it.
        PreferenceStore.instance.setAcceptPolicy(this$0, this$0.getLevel(), true);
        LaunchRouter launchRouter = LaunchRouter.instance;
        launchRouter.navigate(launchRouter.getProfileAction(), this$0, this$0.getLevel());
        this$0.finish();
    }

    private static final void onTermsClicked(TOSActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Organisation organisation2 = this$0.organisation;
        // Guards against a click arriving before onCreate has set the organisation.
        if (organisation2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
        // The action string is ACTION_VIEW, so Android picks an app that can open the terms URL.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(organisation2.getAppConfig().getTermsOfService()));
        this$0.startActivity(intent);
    }

    private static final void onPrivacyClicked(TOSActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Organisation organisation2 = this$0.organisation;
        if (organisation2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
        // Same as the terms handler, but with the privacy policy URL.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(organisation2.getAppConfig().getPrivacyPolicyUrl()));
        this$0.startActivity(intent);
    }

    /**
     * Runs on every resume, so theme colours and localised texts are applied again each time the
     * screen returns.
     */
    private final void applyTheme() {
        ThemeHelper themer = getThemer();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(ViewIds.tos_main);
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "tos_main");
        // The outer layout styles the two link views, and the card below styles the title and
        // agreement text with accent text.
        themer.styleCardWithText(relativeLayout, CollectionsKt.listOf(new TextView[]{(TextView) findViewById(ViewIds.terms_link), (TextView) findViewById(ViewIds.privacy_link)}), CollectionsKt.emptyList());
        ThemeHelper themer2 = getThemer();
        CardView cardView = (CardView) findViewById(ViewIds.container);
        Intrinsics.checkNotNullExpressionValue(cardView, "container");
        themer2.styleCardWithAccentText(cardView, CollectionsKt.listOf(new TextView[]{(TextView) findViewById(ViewIds.terms_title), (TextView) findViewById(ViewIds.agreement_text)}), CollectionsKt.emptyList());
        getThemer().styleOutlinedButtons(CollectionsKt.listOf((Button) findViewById(ViewIds.accept_button)));
        ((TextView) findViewById(ViewIds.terms_link)).setTextColor(getThemer().getBodyTextColor());
        ((TextView) findViewById(ViewIds.privacy_link)).setTextColor(getThemer().getBodyTextColor());
        // The divider between the two links takes the same body text colour as the links.
        findViewById(ViewIds.link_divider).setBackgroundColor(getThemer().getBodyTextColor());
        TextView textView = (TextView) findViewById(ViewIds.agreement_text);
        StringCompanionObject instance = StringCompanionObject.INSTANCE;
        ThemeColors config = getThemer().getConfig();
        Intrinsics.checkNotNull(config);

        Organisation organisation2 = this.organisation;
        if (organisation2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
        String privacyUrl = organisation2.getAppConfig().getPrivacyPolicyUrl();
        String translate = getLocaliser().getString("tos.labels.privacy_policy");
        Organisation organisation3 = this.organisation;
        if (organisation3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
        // The six arguments fill the %s slots in order: card text colour, agree message, privacy
        // URL, privacy label, terms URL, terms label. The text thus reads as the message, a
        // privacy link, an ampersand and a terms link, centred in the card's text colour.
        String format = String.format("<div style=\"text-align: center; color: %s;\">%s <a href=\"%s\">%s</a> & <a href=\"%s\">%s</a></div>", Arrays.copyOf(new Object[]{config.getTextCardColor(), getLocaliser().getString("tos.message.agree"), privacyUrl, translate, organisation3.getAppConfig().getTermsOfService(), getLocaliser().getString("tos.labels.tos")}, 6));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // fromHtml turns the anchors into URL spans; the LinkMovementMethod set next makes them
        // respond to taps.
        textView.setText(Html.fromHtml(format));
        ((TextView) findViewById(ViewIds.agreement_text)).setMovementMethod(LinkMovementMethod.getInstance());
        ((Button) findViewById(R.id.accept_button)).setText(getLocaliser().getString("tos.labels.accept"));
        ((TextView) findViewById(R.id.terms_title)).setText(getLocaliser().getString("login.labels.terms"));
        ((TextView) findViewById(R.id.terms_link)).setText(getLocaliser().getString("login.labels.terms"));
        ((TextView) findViewById(R.id.privacy_link)).setText(getLocaliser().getString("login.labels.privacy"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");

        Bundle extras = getIntent().getExtras();
        // Loaded before the listeners are wired, so a click handler finds the field already set.
        this.organisation = getLevel().openCache(this).getCachedOrganisation();
        setContentView(R.layout.tos);
        initState();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
    }

    private final void initState() {
    }
}
