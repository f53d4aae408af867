/*
 * Receives the outcome of a hashtag search started by NewPostActivity.onQueryReceived. On success
 * it pairs the returned TagList3 with the query token it was built for and passes both to the
 * activity under the "hashtags" bucket. A failure calls nothing, so the suggestion list stays as
 * it was.
 */
package io.aida.plato.activities.posts;

import app.feature.ItemCallback;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import io.aida.plato.models.TagList3;

import java.util.List;

final class HashtagSuggestionsCallback extends ItemCallback<TagList3> {
    final QueryToken token;
    final NewPostActivity activity;

    HashtagSuggestionsCallback(QueryToken queryToken, NewPostActivity newPostActivity) {
        this.token = queryToken;
        this.activity = newPostActivity;
    }

    @Override
    public void onSuccess(int code, TagList3 tagList3) {
        this.activity.onReceiveSuggestionsResult(new SuggestionsResult(this.token, tagList3), "hashtags");
    }

    @Override
    public void onFailure(int code, List<String> errors) {
    }
}
