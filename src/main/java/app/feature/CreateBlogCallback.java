/*
 * Turns a successful blog-creation reply into a Blog parsed from the JSON body and passes it to
 * the caller's callback. Any error code or message is reduced to onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;
import io.aida.plato.models.Blog;

public final class CreateBlogCallback extends ApiResponseCallback {

    final ResultCallback<Blog> callback;

    CreateBlogCallback(ResultCallback<Blog> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String result) {
        callback.onSuccess(new Blog(JsonHelper.INSTANCE.parseObject(result)));
    }

    @Override
    protected void onError(int code, String message) {
        callback.onError(null);
    }
}
