/*
 * Base for items that can be liked, unliked and commented on, and whose likes, comments and raw
 * data can be read. Each operation takes the current user from the remote and asks the subclass
 * for a URL. It then starts an asynchronous Ion string request through ApiRequestBuilder, on the
 * application context and level, and hands the response to a small callback class. Every callback
 * reports failure as onError(null), dropping the code and message. On success it passes the body
 * through or parses it as a JSON array. Subclasses supply only the URL hooks.
 */
package app.feature;

import android.content.Context;

import app.data.UserItemRepository;

import com.koushikdutta.ion.builder.Builders;

import app.sync.ItemSync;

import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;
import app.util.StringUtils;

import app.json.JsonHelper;

import io.aida.plato.models.IdentityHolder;
import io.aida.plato.models.PostList;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserItem;
import io.aida.plato.models.UserList;

import org.json.JSONArray;

import com.koushikdutta.async.future.Future;

import kotlin.jvm.internal.Intrinsics;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import com.koushikdutta.ion.Response;

public abstract class LikableRepository extends ItemSync<UserItem> {
    public LikableRepository(Context context, OrganisationLevel level, UserItemRepository<UserItem> repository) {
        super(context, level, repository);
    }

    // Gives the comment callback access to the repository's context.
    public static final Context contextOf(LikableRepository repository) {
        return repository.getContext();
    }

    /**
     * Each URL hook maps an item identity to a full request URL; an implementation may throw when
     * its item type has no such action.
     */
    protected abstract String getCommentUrl(String itemId);

    protected abstract String getCommentsUrl(String itemId);

    protected abstract String getLikeUrl(String itemId);

    protected abstract String getLikesUrl(String itemId);

    protected abstract String getUnlikeUrl(String itemId);

    public final void like(IdentityHolder likable, final ResultCallback<String> callback) {
        Intrinsics.checkNotNullParameter(likable, "likable");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Without a signed-in user the callback gets onError(null) at once and no request starts.
        User2 user = getRemote().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        String url = getLikeUrl(likable.getIdentity());
        // The user id goes in the body as "user". The cast exposes setBodyParameter, and
        // withResponse delivers the body together with the response metadata.
        Future<Response<String>> call = ((Builders.Any.U) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(url).setBodyParameter("user", user.getId())).asString().withResponse();
        // LikeCallback keeps only the caller's callback and the level, not this repository.
        call.setCallback(new LikeCallback(callback, getLevel()));
    }

    public static final class LikeCallback extends ApiResponseCallback {
        final ResultCallback<String> callback;

        LikeCallback(ResultCallback<String> callback, OrganisationLevel level) {
            super(level);
            this.callback = callback;
        }

        @Override // app.util.ApiResponseCallback
        protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            // Whether a given response counts as an error is decided by ApiResponseCallback; here
            // every error becomes onError(null).
            this.callback.onError(null);
        }

        @Override // app.util.ApiResponseCallback
        protected void onSuccess(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The response body is passed through unparsed.
            this.callback.onSuccess(result);
        }
    }

    public final void unlike(IdentityHolder likable, final ResultCallback<String> callback) {
        Intrinsics.checkNotNullParameter(likable, "likable");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 user = getRemote().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        // Same flow as like, but with the subclass's unlike URL and UnlikeCallback.
        String url = getUnlikeUrl(likable.getIdentity());
        Future<Response<String>> call = ((Builders.Any.U) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(url).setBodyParameter("user", user.getId())).asString().withResponse();
        call.setCallback(new UnlikeCallback(callback, getLevel()));
    }

    public static final class UnlikeCallback extends ApiResponseCallback {
        final ResultCallback<String> callback;

        UnlikeCallback(ResultCallback<String> callback, OrganisationLevel level) {
            super(level);
            this.callback = callback;
        }

        @Override // app.util.ApiResponseCallback
        protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.callback.onError(null);
        }

        @Override // app.util.ApiResponseCallback
        protected void onSuccess(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            this.callback.onSuccess(result);
        }
    }

    public final void postComment(String identity, String comment, JSONArray mentions, final ResultCallback<String> callback) {
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(comment, "comment");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 user = getRemote().currentUser();
        if (user == null) {
            callback.onError(null);
        } else if (StringUtils.isBlank(comment)) {
            callback.onError(null);
        } else {
            String url = getCommentUrl(identity);
            Builders.Any.U request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(url).setBodyParameter("user", user.getId()).setBodyParameter("text", comment);
            // mentions is optional. When null the field is left out; otherwise its JSON text, such
            // as ["u1"], is sent as "mentions".
            if (mentions != null) {
                request.setBodyParameter("mentions", mentions.toString());
            }
            Future<Response<String>> call = request.asString().withResponse();
            // CommentCallback also holds this repository so that, on success, it can reach the
            // context to count a significant action.
            call.setCallback(new CommentCallback(callback, this, getLevel()));
        }
    }

    /**
     * The only callback here that does anything beyond calling the caller's callback.
     */
    public static final class CommentCallback extends ApiResponseCallback {
        final ResultCallback<String> callback;
        final LikableRepository likableRepository;

        CommentCallback(ResultCallback<String> callback, LikableRepository likableRepository, OrganisationLevel level) {
            super(level);
            this.callback = callback;
            this.likableRepository = likableRepository;
        }

        @Override // app.util.ApiResponseCallback
        protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.callback.onError(null);
        }

        @Override // app.util.ApiResponseCallback
        protected void onSuccess(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            this.callback.onSuccess(result);
            // Runs after the caller's onSuccess and uses the app's default level, not the level
            // this request used.
            PreferenceStore.instance.incrementSignificantActions(LikableRepository.contextOf(this.likableRepository), AppConfig.INSTANCE.getDefaultLevel());
        }
    }

    public final void fetchItem(String identity, final ResultCallback<PostList> callback) {
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Unlike the write calls, reads pass the user on even when currentUser returns null.
        User2 user = getRemote().currentUser();
        String url = getCommentsUrl(identity);
        Future<Response<String>> call = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(url).asString().withResponse();
        call.setCallback(new ItemCallback(callback, getLevel()));
    }

    public static final class ItemCallback extends ApiResponseCallback {
        final ResultCallback<PostList> callback;

        ItemCallback(ResultCallback<PostList> callback, OrganisationLevel level) {
            super(level);
            this.callback = callback;
        }

        @Override // app.util.ApiResponseCallback
        protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.callback.onError(null);
        }

        @Override // app.util.ApiResponseCallback
        protected void onSuccess(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The comments body is parsed as a JSON array and wrapped in a PostList.
            this.callback.onSuccess(new PostList(JsonHelper.INSTANCE.parseArray(result)));
        }
    }

    /**
     * There is no fetch URL by default. A subclass must override this for fetchRaw, which
     * otherwise throws IllegalArgumentException synchronously before any request.
     */
    protected String getFetchUrl(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        throw new IllegalArgumentException();
    }

    public final void fetchRaw(String id, final ResultCallback<String> callback) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 user = getRemote().currentUser();
        // The body reaches the caller unparsed through FetchRawCallback.
        String url = getFetchUrl(id);
        Future<Response<String>> call = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(url).asString().withResponse();
        call.setCallback(new FetchRawCallback(callback, getLevel()));
    }

    public static final class FetchRawCallback extends ApiResponseCallback {
        final ResultCallback<String> callback;

        FetchRawCallback(ResultCallback<String> callback, OrganisationLevel level) {
            super(level);
            this.callback = callback;
        }

        @Override // app.util.ApiResponseCallback
        protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.callback.onError(null);
        }

        @Override // app.util.ApiResponseCallback
        protected void onSuccess(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            this.callback.onSuccess(result);
        }
    }

    public final void fetchLikes(String identity, final ResultCallback<UserList> callback) {
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 user = getRemote().currentUser();
        String url = getLikesUrl(identity);
        Future<Response<String>> call = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(url).asString().withResponse();
        // LikesCallback parses the body as a JSON array and wraps it in a UserList.
        call.setCallback(new LikesCallback(callback, getLevel()));
    }

    public static final class LikesCallback extends ApiResponseCallback {
        final ResultCallback<UserList> callback;

        LikesCallback(ResultCallback<UserList> callback, OrganisationLevel level) {
            super(level);
            this.callback = callback;
        }

        @Override // app.util.ApiResponseCallback
        protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.callback.onError(null);
        }

        @Override // app.util.ApiResponseCallback
        protected void onSuccess(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            this.callback.onSuccess(new UserList(JsonHelper.INSTANCE.parseArray(result)));
        }
    }

    @Override
    public String endpointFor(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // The sync endpoint for an item is its like URL, so a subclass whose getLikeUrl throws
        // also throws here.
        return getLikeUrl(itemId);
    }
}
