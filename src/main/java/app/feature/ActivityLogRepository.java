/*
 * Fetches the current user's activity log from the server as TimelineList pages, filtered by item
 * types. Both fetch methods share one path: they read the current user from a UserService built
 * from the same context and level, build a paged URL, attach the type filter as a query, and send
 * the request asynchronously. The parsed result or an error reaches the caller's ResultCallback.
 * If no user is signed in, the error callback runs at once and no request is made.
 */
package app.feature;

import android.content.Context;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.Rankable2;
import io.aida.plato.models.TimelineList;
import io.aida.plato.models.User2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActivityLogRepository extends ComparableArrayList<Rankable2> {
    /**
     * Built in the constructor from the same context and level, so it answers for the same
     * organisation level as the URLs built here.
     */
    private final UserService userProvider;
    private final Context context;
    private final OrganisationLevel level;

    public ActivityLogRepository(Context context, OrganisationLevel level) {
        super();
        this.context = context;
        this.level = level;
        this.userProvider = new UserService(context, level);
    }

    /**
     * The format fills after, then before, then the page size; for example before "b1", after "a1"
     * and a page size of 20 give "...activity_log?after=a1&before=b1&count=20".
     */
    private String buildActivityLogUrl(User2 user, String before, String after) {
        return String.format(this.level.jsonUrl("users/" + user.getId() + "/activity_log") + "?after=%s&before=%s&count=%s", new Object[]{after, before, AppConfig.INSTANCE.getMaxItemsPerPage()});
    }

	/**
	 * With no current user, onError(null) runs synchronously and nothing is sent; on a failed
	 * request the status code and message are dropped, so callers only ever see a null error.
	 */
	public void fetchActivityLog(String before, String after, final ResultCallback<TimelineList> callback, List<String> types) {
		User2 user = userProvider.currentUser();

		if (user == null) {
			callback.onError(null);
			return;
		}
		String url = buildActivityLogUrl(user, before, after);

		Map params = new HashMap();

		// The whole list is stored under one key, so each type becomes a repeated "types[]" query
		// parameter, the array form many servers expect.
		params.put("types[]", types);
		((Builders.Any.B) ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user)
                .download(url).addQueries(params))
				.asString().withResponse().setCallback(new ApiResponseCallback(this.level) {
					protected void onSuccess(String responseBody) {
						TimelineList activityItems = new TimelineList(JsonHelper.INSTANCE.parseArray(responseBody));

						callback.onSuccess(activityItems);

					}

					protected void onError(int statusCode, String errorMessage) {
						callback.onError(null);

					}
				});

	}

	/**
	 * Same flow as fetchActivityLog, but both cursors are empty, giving "?after=&before=&count=N",
	 * which asks for the newest page.
	 */
	public void fetchRecentActivityLog(final ResultCallback<TimelineList> callback, List<String> types) {
		User2 user = userProvider.currentUser();

		if (user == null) {
            callback.onError(null);
			return;
		}
		String url = buildActivityLogUrl(user, "", "");

        Map params = new HashMap();

        params.put("types[]", types);
		((Builders.Any.B) ApiRequestBuilder.create(this.context, this.level, user)
                .download(url).addQueries(params))
				.asString().withResponse().setCallback(new ApiResponseCallback(this.level) {
					protected void onSuccess(String responseBody) {
						TimelineList activityItems = new TimelineList(JsonHelper.INSTANCE.parseArray(responseBody));

						callback.onSuccess(activityItems);

					}

					protected void onError(int statusCode, String errorMessage) {
						callback.onError(null);

					}
				});

	}

	/**
	 * Gives a new, empty repository bound to the same context and level, so a copy can fetch for
	 * the same user and organisation.
	 */
	@Override
	public ComparableArrayList<Rankable2> copyEmpty() {
		return new ActivityLogRepository(this.context, this.level);
	}

}
