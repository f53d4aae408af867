/*
 * A clickable span for hashtags in feed text. It draws in the theme's secondary colour without an
 * underline, and a tap opens the timeline search screen for that hashtag. The organisation level,
 * feature id, group id filter and hashtag are passed to that screen as intent extras.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.config.OrganisationLevel;

import io.aida.plato.activities.timeline.TimelineSearchModalActivity;

import java.util.ArrayList;

import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;

public final class HashtagSpan extends ClickableSpan {
    private final Context context;
    private final OrganisationLevel level;
    private final String featureId;
    private final ArrayList<String> groupIds;
    private final ThemeHelper themer;
    private final String hashtag;

    public HashtagSpan(Context context, OrganisationLevel level, String featureId, ArrayList<String> groupIdsFilter, ThemeHelper themer, String hashtag) {
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.groupIds = groupIdsFilter;
        this.themer = themer;
        this.hashtag = hashtag;
    }

    public final Context getContext() {
        return this.context;
    }

    public final ArrayList<String> getGroupIds() {
        return this.groupIds;
    }

    public final String getHashtag() {
        return this.hashtag;
    }

    public final OrganisationLevel getLevel() {
        return this.level;
    }

    @Override
    public void onClick(View widget) {
        String featureId = this.featureId;
        // Without a feature id the tap is ignored.
        if (featureId != null) {
            Intent intent = new Intent(getContext(), TimelineSearchModalActivity.class);
            new IntentExtrasBuilder(intent).putLevel(getLevel()).putString("feature_id", featureId).putStringArrayList("group_ids", getGroupIds()).putString("hashtag", getHashtag()).applyExtras();
            getContext().startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Removes the default link underline and replaces the colour set by the super call.
        ds.setUnderlineText(false);
        ds.setColor(this.themer.getSecondaryColor());
    }
}
