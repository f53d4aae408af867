/*
 * A clickable span that opens a web link through an ACTION_VIEW intent and, like the other feed
 * spans, draws in the theme's secondary colour without an underline.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.config.OrganisationLevel;

import app.ui.base.ThemeHelper;

public final class LinkSpan extends ClickableSpan {
    private final Context context;
    private final ThemeHelper themer;
    private String uri;

    public LinkSpan(Context context, OrganisationLevel level, ThemeHelper themer, String uri) {
        this.context = context;
        this.themer = themer;
        this.uri = uri;
    }

    @Override
    public void onClick(View widget) {
        // Links without a scheme are opened as http.
        if (!this.uri.matches("(?i)[a-z][a-z0-9+.-]*://.*")) {
            // The prefixed value is stored, so later taps pass the scheme test and are not
            // prefixed a second time.
            this.uri = "http://" + this.uri;
        }
        this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.uri).normalizeScheme()));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(this.themer.getSecondaryColor());
    }
}
