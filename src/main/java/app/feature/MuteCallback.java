package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import kotlin.jvm.internal.Intrinsics;

/** API callback for a mute request that echoes back the given {@code conversationId} on success. */
public final class MuteCallback extends ApiResponseCallback {

    final ResultCallback<String> callback;
    final String conversationId;

    /** Creates a callback that confirms the mute state change for {@code conversationId}. */
    MuteCallback(ResultCallback<String> callback, String conversationId, OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.conversationId = conversationId;
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The code and message are dropped, so the caller gets onError(null).
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The response body is ignored; the echoed id tells the caller which conversation changed.
        callback.onSuccess(conversationId);
    }
}
