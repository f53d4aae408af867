/*
 * Requests a fresh access token for a refresh token and completes its task with the user info
 * derived from the reply.
 */
package auth.impl;

import android.text.TextUtils;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

import f9.AdditionalFieldList;

import i9.ApiCallbacks;

import r7.AuthFeatures;
import r7.TokenRefreshRequest;

final class GetAccessTokenOperation extends AuthOperation<AdditionalFieldList, ApiCallbacks> {


    private final TokenRefreshRequest refreshRequest;


    public GetAccessTokenOperation(String refreshToken) {
        super(1);
        // An empty or null refresh token throws here, before any request object exists.
        Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
        this.refreshRequest = new TokenRefreshRequest(refreshToken);
    }


    @Override
    public final void execute() {
        // An empty access token on the returned user is filled from the refresh request before the
        // callbacks see it.
        if (TextUtils.isEmpty(this.user.getAccessToken())) {
            this.user.setAccessToken(this.refreshRequest.toRequest());
        }

        this.resultCallback.onResult(this.user, this.resultHolder);
        this.setResult(com.google.firebase.auth.internal.b_2.a(this.user.getUserInfo()));
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AdditionalFieldList> createCallback() {
        // The PHONE feature is required only for plain calls; reauthenticating or linking calls
        // set no features, and missing features are never resolved automatically.
        return TaskApiCall.<AuthServiceClient, AdditionalFieldList>builder().setAutoResolveMissingFeatures(false).setFeatures(!this.reauthenticating && !this.linking ? new com.google.android.gms.common.Feature[]{AuthFeatures.PHONE}: null).run((client, source) -> {
            // The listener is bound to this call's task source before the service call, so the
            // reply can complete that task.
            this.listener = new ResultCallback<>(this, source);
            if (this.reauthenticating) {
                client.getService().refreshToken(refreshRequest.toRequest(), this.callbacks);
            } else {
                client.getService().getAccessToken(this.refreshRequest, this.callbacks);
            }

        }).a();
    }

    @Override
    public final String getName() {
        return "getAccessToken";
    }
}
