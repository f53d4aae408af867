/*
 * Fetches one forum category's posts page by page, using a cache keyed by feature and category.
 * execute ignores the query and both parameter maps and passes only the before and after cursors
 * to the base class's sendRequest. buildUrl adds the category id to whatever URL the base class
 * builds.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.ForumPostsCache;
import app.sync.BaseRepository;
import app.sync.RemoteRequest;

import io.aida.plato.models.TimelineEventList;

import java.util.List;
import java.util.Map;

public final class CategoryPostRepository extends BaseRepository<TimelineEventList> implements RemoteRequest<TimelineEventList> {

    private final String categoryId;

    public CategoryPostRepository(Context context,
                                  String featureId,
                                  OrganisationLevel level,
                                  String categoryId) {

        super(context, featureId, level, new ForumPostsCache(context, featureId, level, categoryId));
        this.categoryId = categoryId;

    }

    @Override
    public void execute(String before,
                        String after,
                        String query,
                        Map<String, String> params,
                        Map<String, ? extends List<String>> arrayParams,
                        ResultCallback<TimelineEventList> callback) {
        sendRequest(before,
                after,
                callback);
    }

    /**
     * The category is joined with "&", so it follows whatever query the base URL already carries.
     * The id is appended as is, without encoding.
     */
    @Override
    protected String buildUrl(String before, String after) {
        return super.buildUrl(before, after) + "&category=" + categoryId;
    }

    @Override
    protected String getEndpoint() {
        return "posts";
    }

}
