package app.util;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import ce.b_2;
import ce.k_2;
import io.aida.plato.models.Renderer;
import zd.l_2;

/**
 * Adds the shared headers to every request made for one context, level and optional session.
 */
public class ApiRequestBuilder {
    private Context context;
    private OrganisationLevel level;
    private Renderer session;

    private ApiRequestBuilder(Context ctx, OrganisationLevel level, Renderer session) {
        this.context = ctx;
        this.level = level;
        this.session = session;
    }

    public static ApiRequestBuilder create(Context ctx, OrganisationLevel level, Renderer session) {
        return new ApiRequestBuilder(ctx, level, session);
    }

    public b_2 delete(String uri) {
        return prepare((b_2) l_2.o(context).d("DELETE", uri));
    }

    public b_2 get(String uri) {
        return prepare((b_2) l_2.o(context).d("GET", uri));
    }

    /**
     * Uses load() instead of an explicit method, but still goes through prepare() for headers.
     */
    public b_2 download(String uri) {
        return prepare((b_2) l_2.o(context).load(uri));
    }

    public b_2 post(String uri) {
        return prepare((b_2) l_2.o(context).d("POST", uri));
    }

    public b_2 put(String uri) {
        return prepare((b_2) l_2.o(context).d("PUT", uri));
    }

    /**
     * Authorization is added only when a session exists and is rendered anew for each request.
     * Accept-Language is always set from the language stored for the level.
     */
    private b_2 prepare(k_2 request) {
        if (this.session != null) {
            request = (b_2) request.addHeader("Authorization", session.render(PreferenceStore.instance, context, level));
        }

        request = (b_2) request.addHeader("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (b_2) request;
    }
}
