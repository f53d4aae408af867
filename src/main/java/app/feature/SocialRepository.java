/*
 * Syncs a feature's social timeline and lets the app remove or publish individual Instagram posts
 * and tweets. Sync paging goes through buildUrl on published items, while fetchFeed reads the
 * drafts URL directly. Each action first reads the current user and reports onError(null) at once
 * if there is none. It then sends an asynchronous request and reports only success or a null
 * error.
 */
package app.feature;

import android.content.Context;

import kotlin.jvm.internal.StringCompanionObject;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.repository.SocialFeedCache;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import io.aida.plato.models.InstagramPost;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.models.Tweet;
import io.aida.plato.models.User2;

import java.util.Arrays;

public final class SocialRepository extends SyncRepository<TimelineItemList> {
    public SocialRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new SocialFeedCache(context, featureId, level));
    }

    protected String getResourcePath() {
        return "social";
    }

    /**
     * Used only by fetchFeed; it targets drafts rather than published items.
     */
    private String buildSocialUrl(String before, String after) {
        return getLevel().draftsUrl(getEndpoint(), getResourcePath(), before, after, getVersion());
    }

    /**
     * Builds a paged URL to published social items from the before and after cursors.
     */
    protected String buildUrl(String before, String after) {
        User2 currentUser = getUserService().currentUser();
        if (currentUser != null && currentUser.getAdmin()) {
            return getLevel().publishedUrl(getEndpoint(), getResourcePath(), before, after, getVersion());
        }
        return getLevel().publishedUrl(getEndpoint(), getResourcePath(), before, after, getVersion());
    }

    /**
     * Fetches the first drafts page with empty cursors and parses the body as a JSON array; the
     * result goes only to the callback, not into the local store.
     */
    public void fetchFeed(final ResultCallback<TimelineItemList> callback) {
        User2 user = getUserService().currentUser();
        if (user == null) {
            callback.onError(null);
        } else {
            ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
                    .download(buildSocialUrl("", "")).asString().withResponse().setCallback(new ApiResponseCallback(getLevel()) {
                        protected void onSuccess(String responseBody) {
                            callback.onSuccess(new TimelineItemList(JsonHelper.INSTANCE.parseArray(responseBody)));
                        }

                        protected void onError(int statusCode, String errorMessage) {
                            callback.onError(null);
                        }
                    });
        }
    }

    /**
     * Sends a DELETE for one Instagram post; with resource path "social", social id "s1", tag "t1"
     * and post "p1" the path is "social/s1/instagram_tags/t1/instagram_posts/p1".
     */
    public final void checkInstagramPost(InstagramPost post, final ResultCallback<Boolean> callback) {
        User2 user = getUserService().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = "%s/%s/instagram_tags/%s/instagram_posts/%s";
        String resourcePath = getResourcePath();
        String socialId = post.getSocialId();
        String tagId = post.getTagId();
        String id = post.getId();
        Object[] args = new Object[]{resourcePath, socialId, tagId, id};
        // The formatted path is joined under this feature's endpoint by featureJsonUrl.
        String endpoint = getLevel().featureJsonUrl(getEndpoint(), String.format(format, Arrays.copyOf(args, args.length)));

        ApiRequestBuilder.create(getContext(), getLevel(), user).delete(endpoint).asString().withResponse()
                .setCallback(new ApiResponseCallback(getLevel()) {
            protected void onSuccess(String responseBody) {
                // Any successful response yields TRUE, and the response body is ignored.
                callback.onSuccess(Boolean.TRUE);
            }

            // Error code and body are dropped, so callers only ever see a null error.
            protected void onError(int errorCode, String errorBody) {
                callback.onError(null);
            }
        });
    }

    /**
     * Twitter counterpart of checkInstagramPost: a DELETE to "social/s1/twitter_tags/t1/tweets/p1"
     * for the same example ids.
     */
    public final void checkTwitterPost(Tweet post, final ResultCallback<Boolean> callback) {
        User2 user = getUserService().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = "%s/%s/twitter_tags/%s/tweets/%s";
        String resourcePath = getResourcePath();
        String socialId = post.getSocialId();
        String tagId = post.getTagId();
        String id = post.getId();
        Object[] args = new Object[]{resourcePath, socialId, tagId, id};
        String endpoint = getLevel().featureJsonUrl(getEndpoint(), String.format(format, Arrays.copyOf(args, args.length)));

        ApiRequestBuilder.create(getContext(), getLevel(), user).delete(endpoint).asString().withResponse()
                .setCallback(new ApiResponseCallback(getLevel()) {
            protected void onSuccess(String responseBody) {
                callback.onSuccess(Boolean.TRUE);
            }

            protected void onError(int errorCode, String errorBody) {
                callback.onError(null);
            }
        });
    }

    /**
     * Sends a POST to the post's path plus "/publish", e.g.
     * "social/s1/instagram_tags/t1/instagram_posts/p1/publish".
     */
    public final void publishInstagramPost(InstagramPost post, final ResultCallback<Boolean> callback) {
        User2 user = getUserService().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = "%s/%s/instagram_tags/%s/instagram_posts/%s/publish";
        String resourcePath = getResourcePath();
        String socialId = post.getSocialId();
        String tagId = post.getTagId();
        String id = post.getId();
        Object[] args = new Object[]{resourcePath, socialId, tagId, id};
        String endpoint = getLevel().featureJsonUrl(getEndpoint(), String.format(format, Arrays.copyOf(args, args.length)));
        ApiRequestBuilder.create(getContext(), getLevel(), user).post(endpoint).asString().withResponse()
                .setCallback(new ApiResponseCallback(getLevel()) {
            protected void onSuccess(String responseBody) {
                callback.onSuccess(Boolean.TRUE);
            }

            protected void onError(int errorCode, String errorBody) {
                callback.onError(null);
            }
        });
    }

    /**
     * Twitter counterpart of publishInstagramPost: a POST to
     * "social/s1/twitter_tags/t1/tweets/p1/publish" for the same example ids.
     */
    public final void publishTwitterPost(Tweet post, final ResultCallback<Boolean> callback) {
        final User2 user = getUserService().currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = "%s/%s/twitter_tags/%s/tweets/%s/publish";
        String resourcePath = getResourcePath();
        String socialId = post.getSocialId();
        String tagId = post.getTagId();
        String id = post.getId();
        Object[] args = new Object[]{resourcePath, socialId, tagId, id};
        String endpoint = getLevel().featureJsonUrl(getEndpoint(), String.format(format, Arrays.copyOf(args, args.length)));
        ApiRequestBuilder.create(getContext(), getLevel(), user).post(endpoint).asString().withResponse()
                .setCallback(new ApiResponseCallback(getLevel()) {
            protected void onSuccess(String responseBody) {
                callback.onSuccess(Boolean.TRUE);
            }

            protected void onError(int code, String message) {
                callback.onError(null);
            }
        });
    }
}
