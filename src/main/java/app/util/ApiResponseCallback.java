/*
 * Turns an Ion string response into one of two abstract callbacks for a subclass. onCompleted
 * checks three cases in order: a clean 200, then a clean 401, then any response at all. If none
 * applies, it falls back to onError(500, ""). A 401 whose body contains "revoked", ignoring case,
 * posts a LevelCarrier for this callback's level on the default EventBus and calls neither method.
 */
package app.util;

import app.base.LevelCarrier;
import app.config.OrganisationLevel;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import kotlin.text.StringsKt;

/**
 * onSuccess is called only when e and result.getException() are both null and the code is 200. Every
 * other outcome ends in exactly one onError call or, for a matching 401, neither.
 */
public abstract class ApiResponseCallback implements FutureCallback<Response<String>> {
    /**
     * The level put into the LevelCarrier event when a revoked session is detected.
     */
    private final OrganisationLevel level;

    public ApiResponseCallback(OrganisationLevel level) {
        this.level = level;
    }

    @Override
    public void onCompleted(Exception e, Response<String> result) {
        if (e == null) {
            if (result.getException() == null) {
                // Clean means that no exception was passed in and that none is set on the Response
                // itself.
                if (result.getHeaders().code() == 200) {
                    String body = result.getResult();
                    onSuccess(body);
                    return;
                }
            }
        }
        if (e == null) {
            if (result.getException() == null) {
                if (result.getHeaders().code() == 401) {
                    // A revoked session is broadcast instead of reported as an error
                    if (StringsKt.contains(result.getResult(), "revoked", true)) {
                        EventBus.getDefault().post(new LevelCarrier(this.level));
                        return;
                    }
                    // Any other 401 body is reported as onError(401, body), with a null body
                    // replaced by "".
                    int statusCode = result.getHeaders().code();
                    String body = result.getResult();
                    if (body == null) {
                        body = "";
                    }
                    onError(statusCode, body);
                    return;
                }
            }
        }
        // Reached for codes other than 200 and 401, or when either exception is set. If a Response
        // exists, its own code and body are reported, so a 404 with body "x" becomes onError(404,
        // "x").
        if (result != null) {
            int statusCode = result.getHeaders().code();
            String body = result.getResult();
            if (body == null) {
                body = "";
            }
            onError(statusCode, body);
            return;
        }
        // With no Response object, 500 stands for the failure and the body is empty.
        onError(500, "");
    }

    /**
     * When called from onCompleted, body is never null.
     */
    protected abstract void onError(int statusCode, String body);

    protected abstract void onSuccess(String body);
}
