/*
 * Syncs a feature's blog list and sends the signed-in user's blog create and delete requests. The
 * base SyncRepository is given the "blogs" resource path and a local blog store for the same
 * feature. createBlog posts multipart form data to the feature's "blogs/user_blog" URL, and
 * updateBlog sends a DELETE for one blog. CreateBlogCallback and UpdateBlogCallback report the
 * server's replies to the caller's ResultCallback. The static accessors let UpdateBlogCallback
 * reach the protected context, endpoint and level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.Blog;
import io.aida.plato.models.BlogList;
import io.aida.plato.models.User2;

import java.io.File;

public final class BlogRepository extends SyncRepository<BlogList> {

    public BlogRepository(Context context,
                          String featureId,
                          OrganisationLevel level) {
        super(context, featureId, level,
                new app.repository.BlogRepository(context, featureId, level));
    }

    // Lets the response callbacks reach the protected members
    public static Context contextOf(BlogRepository repository) {
        return repository.getContext();
    }

    /**
     * The value from getEndpoint is handed out as a feature id, and it is also the feature id used
     * to build the URLs below.
     */
    public static String featureIdOf(BlogRepository repository) {
        return repository.getEndpoint();
    }

    public static OrganisationLevel levelOf(BlogRepository repository) {
        return repository.getLevel();
    }

    @Override
    protected String getResourcePath() {
        return "blogs";
    }

    /**
     * @param title The blog's title
     * @param content The blog's content
     * @param cover An optional cover image file
     */
    public void createBlog(String title,
                           String content,
                           File cover,
                           ResultCallback<Blog> callback) {

        final User2 user = getUserService().currentUser();

        boolean hasCover = cover != null && cover.exists();
        boolean hasTitle = title != null && title.trim().length() != 0;

        // Fails with a null error and sends nothing when no one is signed in, or when there is
        // neither an existing cover file nor a non-blank title. For example, a title of "  " with
        // no cover is rejected, while a blank title with an existing cover goes through.
        if (user == null || (!hasCover && !hasTitle)) {
            callback.onError(null);
            return;
        }

        // A null title or content is sent as an empty string, and both values are trimmed before
        // sending.
        Builders.Any.M request = ApiRequestBuilder.create(getContext().getApplicationContext(),
                getLevel(),
                user).download(getLevel().featureJsonUrl(getEndpoint(), "blogs/user_blog"))
                .setMultipartParameter("title", title == null ? "" : title.trim())
                .setMultipartParameter("content", content == null ? "" : content.trim());

        if (cover != null) {
            request.setMultipartFile("cover1", "image/png", cover);
        }

        // The reply body is read as a string together with its response, and CreateBlogCallback
        // parses it into a Blog.
        request.asString().withResponse()
                .setCallback(new CreateBlogCallback(callback, getLevel()));

    }

    /**
     * Sends a DELETE for the blog's identity on the feature URL. On success, UpdateBlogCallback
     * records the id in the deleted-posts cache and hands back the same Blog object.
     */
    public void updateBlog(Blog blog,
                           ResultCallback<Blog> callback) {

        final User2 user = getUserService().currentUser();

        if (user == null) {
            callback.onError(null);
            return;
        }

        Future<Response<String>> request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
                .delete(getLevel().featureJsonUrl(getEndpoint(), "blogs/" + blog.getIdentity()))
                .asString().withResponse();

        request.setCallback(new UpdateBlogCallback(callback, this, blog, getLevel()));

    }

}
