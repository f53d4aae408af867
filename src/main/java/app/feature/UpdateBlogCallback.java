/*
 * Runs after a blog's DELETE request succeeds. It adds the blog's identity to the feature's
 * deleted-posts list, saves that list back as a JSON array, and then reports the same Blog to the
 * caller. Errors leave the list untouched and become onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.data.LevelRepository;
import app.repository.DeletedPostsCache;
import app.util.ApiResponseCallback;
import io.aida.plato.models.Blog;
import io.aida.plato.models.StringList;

public final class UpdateBlogCallback extends ApiResponseCallback {

    final ResultCallback<Blog> callback;

    final BlogRepository repository;

    final Blog blog;

    UpdateBlogCallback(ResultCallback<Blog> callback,
                       BlogRepository repository,
                       Blog blog,
                       OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.repository = repository;
        this.blog = blog;
    }

    @Override
    protected void onSuccess(String result) {

        // The cache is opened for the same context, feature id and level the request used, reached
        // through BlogRepository's static accessors.
        LevelRepository<StringList> deleted = new DeletedPostsCache(BlogRepository.contextOf(repository),
                BlogRepository.featureIdOf(repository),
                BlogRepository.levelOf(repository));

        // The whole list is reloaded, extended by this id and written back as one JSON array
        // string that replaces the saved content.
        StringList strings = deleted.load();

        strings.add(blog.getIdentity());
        String content = strings.toJsonArray().toString();

        deleted.save(content);

        callback.onSuccess(blog);

    }

    @Override
    protected void onError(int code, String message) {
        callback.onError(null);
    }
}
