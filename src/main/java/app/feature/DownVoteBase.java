/*
 * Base for sending a down-vote or its undo for any identifiable item. Subclasses supply the two
 * URL paths from an item's identity. Each call reads the current user, sends that user's id as the
 * "user" body parameter to the path, and passes the raw response text to the callback.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserItemRepository;
import app.sync.ItemSync;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.Identifiable;
import io.aida.plato.models.ItemReference;
import io.aida.plato.models.User2;

public abstract class DownVoteBase extends ItemSync<ItemReference> {
    public DownVoteBase(Context context, OrganisationLevel level, UserItemRepository<ItemReference> downVoteRepository) {
        super(context, level, downVoteRepository);
    }

    /**
     * Maps an item identity to the full URL that records a down-vote; the matching undo URL comes
     * from unDownVotePath.
     */
    protected abstract String downVotePath(String str);

    protected abstract String unDownVotePath(String str);

    /**
     * With no current user, onError(null) runs synchronously and no request is sent.
     */
    public void downVote(Identifiable likable, final ResultCallback<String> callback) {
        final User2 user = getRemote().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        ((Builders.Any.U) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
                .download(downVotePath(likable.getIdentity())).setBodyParameter("user", user.getId()))
                .asString().withResponse().setCallback(new ApiResponseCallback(getLevel()) {
                    // The response text is passed on unparsed; callers must interpret it
                    // themselves.
                    protected void onSuccess(String responseBody) {
                        callback.onSuccess(responseBody);
                    }

                    // The error code and message are dropped, so callers only ever see a null
                    // error.
                    protected void onError(int errorCode, String errorMessage) {
                        callback.onError(null);
                    }
                });
    }

    /**
     * Same flow as downVote, but the request goes to unDownVotePath to remove the vote.
     */
    public void unDownVote(Identifiable likable, final ResultCallback<String> callback) {
        final User2 user = getRemote().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        ((Builders.Any.U) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
                .download(unDownVotePath(likable.getIdentity())).setBodyParameter("user", user.getId()))
                .asString().withResponse().setCallback(new ApiResponseCallback(getLevel()) {
                    protected void onSuccess(String responseBody) {
                        callback.onSuccess(responseBody);
                    }

                    protected void onError(int errorCode, String errorMessage) {
                        callback.onError(null);
                    }
                });
    }
}
