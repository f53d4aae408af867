package app.util;

import app.base.LevelCarrier;
import app.config.OrganisationLevel;

/**
 * onSuccess is called only when e and result.a() are both null and result.b().a() is 200. Every
 * other outcome ends in exactly one onError call or, for a matching 401, neither.
 */
public abstract class ApiResponseCallback implements pd.g_2<zd.a0_2<String>> {
    private final OrganisationLevel level;

    public ApiResponseCallback(OrganisationLevel level) {
        this.level = level;
    }

    @Override
    public void b(Exception e, zd.a0_2<String> result) {
        if (e == null) {
            if (result.a() == null) {
                if (result.b().a() == 200) {
                    String body = result.c();
                    onSuccess(body);
                    return;
                }
            }
        }
        // A 401 that passes the "revoked" check posts a LevelCarrier for this level instead of
        // reaching onError.
        if (e == null) {
            if (result.a() == null) {
                if (result.b().a() == 401) {
                    // A revoked session is broadcast instead of reported as an error
                    if (co.g_2.h(result.c(), "revoked", true)) {
                        qh.c_2.b().h(new LevelCarrier(this.level));
                        return;
                    }
                    int statusCode = result.b().a();
                    String body = result.c();
                    if (body == null) {
                        body = "";
                    }
                    onError(statusCode, body);
                    return;
                }
            }
        }
        // Any other outcome that has a result, including an exception that comes with a result,
        // reports that result's code. A null body becomes "".
        if (result != null) {
            int statusCode = result.b().a();
            String body = result.c();
            if (body == null) {
                body = "";
            }
            onError(statusCode, body);
            return;
        }
        // With no result at all, the code is 500 with an empty body, and the exception itself is
        // not passed on.
        onError(500, "");
    }

    protected abstract void onError(int statusCode, String body);

    protected abstract void onSuccess(String body);
}
