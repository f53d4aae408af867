// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer;

/**
 * An EditText that reports the token being typed (a word starting with an explicit character) to its
 * QueryTokenReceiver and replaces it with a mention (a MentionSpan) when one is inserted.
 */
public class MentionsEditText extends AppCompatEditText {
    private Tokenizer tokenizer;
    private QueryTokenReceiver queryTokenReceiver;
    private SuggestionsVisibilityManager suggestionsVisibilityManager;
    private boolean inserting;

    public MentionsEditText(Context context) {
        super(context);
        init();
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!inserting) onTextEdited(s);
            }
        });
    }

    public void setTokenizer(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        this.queryTokenReceiver = queryTokenReceiver;
    }

    public void setSuggestionsVisibilityManager(SuggestionsVisibilityManager suggestionsVisibilityManager) {
        this.suggestionsVisibilityManager = suggestionsVisibilityManager;
    }

    /** The text with its mention spans. */
    public MentionsEditable getMentionsText() {
        return new MentionsEditable(getText() == null ? "" : getText());
    }

    /** The token at the cursor, or null when the cursor is not in a query. */
    public QueryToken getCurrentToken() {
        Editable text = getText();
        if (tokenizer == null || text == null) return null;
        int cursor = Math.max(getSelectionEnd(), 0);
        int start = tokenizer.findTokenStart(text, cursor);
        int end = tokenizer.findTokenEnd(text, cursor);
        if (!tokenizer.isValidMention(text, start, end)) return null;
        if (text.getSpans(start, end, MentionSpan.class).length > 0) return null;
        return new QueryToken(text.subSequence(start, end).toString(), text.charAt(start));
    }

    private void onTextEdited(Editable text) {
        QueryToken token = getCurrentToken();
        if (token == null) {
            if (suggestionsVisibilityManager != null) suggestionsVisibilityManager.displaySuggestions(false);
        } else if (queryTokenReceiver != null) {
            queryTokenReceiver.onQueryReceived(token);
        }
    }

    /** Replaces the token at the cursor with the mention's text (followed by a space) and marks it. */
    public void insertMention(Mentionable mention) {
        Editable text = getText();
        if (tokenizer == null || text == null) return;
        int cursor = Math.max(getSelectionEnd(), 0);
        int start = tokenizer.findTokenStart(text, cursor);
        int end = tokenizer.findTokenEnd(text, cursor);
        String name = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
        inserting = true;
        text.replace(start, end, name + " ");
        text.setSpan(new MentionSpan(mention, Color.BLUE), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inserting = false;
        setSelection(Math.min(start + name.length() + 1, text.length()));
    }
}
