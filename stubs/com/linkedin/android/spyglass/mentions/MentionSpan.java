// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.mentions;

import android.text.style.ForegroundColorSpan;

/** Marks the text of an inserted mention and keeps the mentioned item. */
public class MentionSpan extends ForegroundColorSpan {
    private final Mentionable mention;

    public MentionSpan(Mentionable mention, int color) {
        super(color);
        this.mention = mention;
    }

    public Mentionable getMention() {
        return mention;
    }
}
