/*
 * Base for sending an up-vote or its undo for any identifiable item. Subclasses supply the two URL
 * paths from an item's identity. Each call reads the current user, sends that user's id as the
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
import io.aida.plato.models.User2;
import io.aida.plato.models.UserItemRef;

/**
 * The local store handed to the base class holds UserItemRef entries for this user's up-votes.
 */
public abstract class UpVoteBase extends ItemSync<io.aida.plato.models.UserItemRef> {
	public UpVoteBase(Context context, OrganisationLevel level, UserItemRepository<UserItemRef> upVoteRepository) {
		super(context, level, upVoteRepository);
	}

	/**
	 * Maps an item identity to the full URL that removes an up-vote; upVotePath gives the URL that
	 * records one.
	 */
	protected abstract String unUpVotePath(String str);

	protected abstract String upVotePath(String str);

	/**
	 * With no current user, onError(null) runs synchronously and no request is sent.
	 */
	public void upVote(Identifiable likable, final ResultCallback<String> callback) {
		final User2 user = getRemote().currentUser();
		if (user == null) {
			callback.onError(null);
			return;
		}
		((Builders.Any.U) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
				.download(upVotePath(likable.getIdentity())).setBodyParameter("user", user.getId())).asString().withResponse()
				.setCallback(new ApiResponseCallback(getLevel()) {
					// The response text is passed on unparsed.
					protected void onSuccess(String responseBody) {
						callback.onSuccess(responseBody);
					}

					// The status code and message are dropped, so callers only ever see a null
					// error.
					protected void onError(int statusCode, String errorMessage) {
						callback.onError(null);
					}
				});
	}

	/**
	 * Same flow as upVote, but the request goes to unUpVotePath to remove the vote.
	 */
	public void unUpVote(Identifiable likable, final ResultCallback<String> callback) {
		final User2 user = getRemote().currentUser();
		if (user == null) {
			callback.onError(null);
			return;
		}
		((Builders.Any.U) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
				.download(unUpVotePath(likable.getIdentity())).setBodyParameter("user", user.getId())).asString().withResponse()
				.setCallback(new ApiResponseCallback(getLevel()) {
					protected void onSuccess(String responseBody) {
						callback.onSuccess(responseBody);
					}

					protected void onError(int statusCode, String errorMessage) {
						callback.onError(null);
					}
				});
	}
}
