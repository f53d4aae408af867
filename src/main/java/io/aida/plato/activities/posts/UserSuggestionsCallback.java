/*
 * Receives the outcome of a user search started by NewPostActivity.onQueryReceived for an @ query.
 * On success it pairs the returned UserList with its query token and passes both to the activity
 * under the "users" bucket. A failure calls nothing, so the suggestion list stays as it was.
 */
package io.aida.plato.activities.posts;

import app.feature.ItemCallback;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import io.aida.plato.models.UserList;

import java.util.List;

final class UserSuggestionsCallback extends ItemCallback<UserList> {
    final QueryToken token;
    final NewPostActivity activity;

    UserSuggestionsCallback(QueryToken queryToken, NewPostActivity newPostActivity) {
        this.token = queryToken;
        this.activity = newPostActivity;
    }

    @Override
    public void onSuccess(int code, UserList userList) {
        this.activity.onReceiveSuggestionsResult(new SuggestionsResult(this.token, userList), "users");
    }

    @Override
    public void onFailure(int code, List<String> errors) {
    }
}
