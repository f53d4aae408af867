/*
 * Each write builds a request for the current user through ApiRequestBuilder, aimed at a posts URL
 * under getEndpoint() from featureJsonUrl, and sends it with Ion, reading the response as a
 * string. Create and update share postCallback, which parses the body into a Post. Delete answers
 * with the Post it was given instead. Every error reaches the callback as a one-element list.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.PostsCache;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.Post;
import io.aida.plato.models.TimelineEventList;
import io.aida.plato.models.User2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;

/**
 * The posts of one timeline feature: create (text, image file, uploaded image or video URL),
 * edit and delete, on the feature's "posts" resource. Written from what its callers use (the tree
 * has no such class): NewPostActivity, EditPostModalActivity, TimelineViewHolder, the session chat
 * and the lounge wall.
 */
public final class PostFeature extends SyncRepository<TimelineEventList> {
    public PostFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new PostsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "posts";
    }

    /**
     * Posts a new post. With an image file the request is multipart; otherwise the fields go as a
     * form. Null fields are not sent.
     */
    public void createPost(String title, String text, File image, String videoUrl, String audioUrl, JSONArray mentions,
                           String categoryId, String subCategoryId, String sessionId, final ResultCallback<Post> callback) {
        User2 user = getUserService().currentUser();
        // Without a signed-in user no request is built, and the callback gets the single message
        // "login required".
        if (user == null) {
            callback.onError(Collections.singletonList("login required"));
            return;
        }
        // This gives
        // {baseUrl}/platforms/{p}/domains/{d}/organisations/{o}/features/{endpoint}/posts.json. An
        // empty or null endpoint drops the features segment.
        String url = getLevel().featureJsonUrl(getEndpoint(), "posts");
        Builders.Any.B request = ApiRequestBuilder.create(getContext(), getLevel(), user).post(url);
        // Name/value pairs in the order they are sent. The mentions array is sent as its JSON
        // text, and a null array stays null, so it is skipped like any other null field.
        String[][] fields = {
                {"title", title}, {"text", text}, {"video_url", videoUrl}, {"audio_url", audioUrl},
                {"mentions", mentions == null ? null : mentions.toString()},
                {"category_id", categoryId}, {"sub_category_id", subCategoryId}, {"session_id", sessionId}};
        for (String[] field : fields) {
            if (field[1] == null) {
                continue;
            }
            // Every text field follows the image's encoding. With a file attached, each field
            // becomes a multipart part; without one, each is a form body parameter.
            if (image != null) {
                request.setMultipartParameter(field[0], field[1]);
            } else {
                request.setBodyParameter(field[0], field[1]);
            }
        }
        // The file is added after all the text fields, as the part named "image".
        if (image != null) {
            request.setMultipartFile("image", image);
        }
        request.asString().withResponse().setCallback(postCallback(callback));
    }

    /** Replaces the text of a post. */
    public void updatePost(String text, Post post, final ResultCallback<Post> callback) {
        User2 user = getUserService().currentUser();
        // Only "text" is sent, by PUT to posts/{identity}.json; the reply is parsed like a newly
        // created post.
        String url = getLevel().featureJsonUrl(getEndpoint(), "posts/" + post.getIdentity());
        ApiRequestBuilder.create(getContext(), getLevel(), user).put(url).setBodyParameter("text", text)
                .asString().withResponse().setCallback(postCallback(callback));
    }

    /** Deletes a post; the callback gets the deleted post. */
    public void deletePost(final Post post, final ResultCallback<Post> callback) {
        User2 user = getUserService().currentUser();
        String url = getLevel().featureJsonUrl(getEndpoint(), "posts/" + post.getIdentity());
        ApiRequestBuilder.create(getContext(), getLevel(), user).delete(url).asString().withResponse()
                .setCallback(new ApiResponseCallback(getLevel()) {
                    @Override
                    protected void onSuccess(String body) {
                        // The response body is not read. The caller gets back the same Post object
                        // it passed in.
                        callback.onSuccess(post);
                    }

                    @Override
                    protected void onError(int statusCode, String body) {
                        callback.onError(Collections.singletonList(body));
                    }
                });
    }

    private ApiResponseCallback postCallback(final ResultCallback<Post> callback) {
        return new ApiResponseCallback(getLevel()) {
            @Override
            protected void onSuccess(String body) {
                try {
                    // A body that is not a JSON object turns into an error whose only message is
                    // the JSONException's.
                    callback.onSuccess(new Post(new JSONObject(body)));
                } catch (JSONException e) {
                    callback.onError(Collections.singletonList(e.getMessage()));
                }
            }

            @Override
            protected void onError(int statusCode, String body) {
                callback.onError(Collections.singletonList(body));
            }
        };
    }
}
