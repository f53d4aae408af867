/*
 * A clickable span for user mentions. A tap opens the user modal for the mentioned user, and the
 * span draws in the theme's secondary colour with a faint tint behind it. The user id comes from
 * the mention's index range.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.config.OrganisationLevel;

import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.models.IndexRange;

import app.json.JsonObjectBuilder;

import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

public final class UserMentionSpan extends ClickableSpan {
    private final Context context;
    private final IndexRange entityMention;
    private final OrganisationLevel level;
    private final ThemeHelper themer;

    public UserMentionSpan(Context context, OrganisationLevel level, ThemeHelper themer, IndexRange entityMention) {
        this.context = context;
        this.level = level;
        this.themer = themer;
        this.entityMention = entityMention;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(this.context, UserModalActivity.class);
        // The user extra is a JSON object string whose only field is the id.
        new IntentExtrasBuilder(intent).putLevel(this.level).putString("user", new JsonObjectBuilder().putString("id", this.entityMention.getUserId()).build().toString()).applyExtras();
        this.context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(this.themer.getSecondaryColor());
        // The background uses the secondary colour at 5% alpha, so the mention stands out while
        // the text stays readable.
        ds.bgColor = UiUtils.withAlpha(this.themer.getSecondaryColor(), 0.05f);
    }
}
