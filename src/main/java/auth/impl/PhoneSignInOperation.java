/*
 * Signs in with a phone credential and completes its task with the resulting user wrapped in a
 * ResultWrapper.
 */
package auth.impl;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

import i9.ApiCallbacks;
import i9.ResultWrapper;
import i9.UserImpl;

import r7.AuthFeatures;
import r7.PhoneSignInRequest;

final class PhoneSignInOperation extends AuthOperation<Object, ApiCallbacks> {

    private final PhoneSignInRequest signInRequest;

    public PhoneSignInOperation(com.google.firebase.auth.PhoneAuthCredential credential, String extra) {
        super(2);
        // A null credential throws before the request is built, while extra is passed through as
        // given.
        Preconditions.checkNotNull(credential);
        this.signInRequest = new PhoneSignInRequest(credential, extra);
    }

    @Override
    public final void execute() {
        // The user is rebuilt from the returned userData with buildUserList and handed to
        // resultCallback together with this.user before the task result is set.
        UserImpl signedInUser = AuthCallDispatcher.buildUserList(this.app, this.userData);
        this.resultCallback.onResult(this.user, signedInUser);
        this.setResult(new ResultWrapper(signedInUser));
    }

    @Override
    public final TaskApiCall<AuthServiceClient, Object> createCallback() {
        return TaskApiCall.<AuthServiceClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures(!this.reauthenticating && !this.linking ? new com.google.android.gms.common.Feature[]{AuthFeatures.PHONE} : null).run((client, source) -> {
            this.listener = new ResultCallback<>(this, source);
            // Reauthenticating calls send the credential from toRequest to the deprecated
            // signInWithCredential; other calls send the whole request to signInWithPhone.
            if (this.reauthenticating) {
                client.getService().signInWithCredential(signInRequest.toRequest(), this.callbacks);
            } else {
                client.getService().signInWithPhone(this.signInRequest, this.callbacks);
            }

        }).a();
    }

    @Override
    public final String getName() {
        return "signInWithPhoneNumber";
    }
}
