/*
 * Builds Ion HTTP requests for one organisation level and an optional session. Each verb method
 * starts an Ion load for the URI and passes it through prepare. prepare adds an Authorization
 * header rendered from the session, when there is one, and an Accept-Language header read from
 * PreferenceStore for the same context and level. Callers get the Ion builder back and attach
 * bodies and callbacks themselves.
 */
package app.util;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import io.aida.plato.models.Renderer;

public class ApiRequestBuilder {
    private Context context;
    private OrganisationLevel level;
    /**
     * May be null, in which case prepare sends no Authorization header.
     */
    private Renderer session;

    private ApiRequestBuilder(Context ctx, OrganisationLevel level, Renderer session) {
        this.context = ctx;
        this.level = level;
        this.session = session;
    }

    public static ApiRequestBuilder create(Context ctx, OrganisationLevel level, Renderer session) {
        return new ApiRequestBuilder(ctx, level, session);
    }

    /** create under the name the pictionary service (DranenexService) calls it by. */
    public static ApiRequestBuilder createRequest(Context ctx, OrganisationLevel level, Renderer session) {
        return create(ctx, level, session);
    }

    public Builders.Any.B delete(String uri) {
        return prepare(Ion.with(context).load("DELETE", uri));
    }

    public Builders.Any.B get(String uri) {
        return prepare(Ion.with(context).load("GET", uri));
    }

    public Builders.Any.B download(String uri) {
        // Uses Ion's one-argument load, so no method is named here and Ion's default is used.
        return prepare(Ion.with(context).load(uri));
    }

    public Builders.Any.B post(String uri) {
        return prepare(Ion.with(context).load("POST", uri));
    }

    public Builders.Any.B put(String uri) {
        return prepare(Ion.with(context).load("PUT", uri));
    }

    private Builders.Any.B prepare(Builders.Any.B request) {
        if (this.session != null) {
            // The header value is rendered again for every request from PreferenceStore.instance,
            // the context and the level; this object does not cache it.
            request = request.addHeader("Authorization", session.render(PreferenceStore.instance, context, level));
        }

        // Added to every request, whether or not a session is set.
        request = request.addHeader("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return request;
    }
}
