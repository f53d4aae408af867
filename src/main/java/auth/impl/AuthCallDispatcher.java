/*
 * Turns each auth call into an operation object and runs it as a Play services task. The
 * constructor starts a ModuleLoader on a shared executor and keeps its future, which initClient
 * returns on later calls. Each call method builds an operation and attaches the app and callbacks,
 * plus the user for user-bound calls. It runs the operation through runOperation, or runWithRetry
 * for getAccessToken, then passes the task and the same operation to chainResult so a failed call
 * can be retried. linkCredential can instead fail at once without running anything, and
 * buildUserList turns returned UserData into a UserImpl for operations such as
 * PhoneSignInOperation.
 */
package auth.impl;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import f9.AdditionalFieldList;
import f9.AttendanceSync;

import i9.ApiCallbacks;
import i9.ChallengeListSync;
import i9.ProviderParser;
import i9.ReauthCallbacks;
import i9.TokenResponse;
import i9.UserImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import r7.ContentFeature;
import r7.ExecutorConfig;
import r7.ProviderInfo;
import r7.UserData;

public final class AuthCallDispatcher extends AuthApiTask<ApiKeyOptions> {

    private final Context context;
    private final ApiKeyOptions options;
    /**
     * Future of the loaded clients; it is null only while the constructor is running, and
     * afterwards initClient returns it unchanged.
     */
    private final Future<ModuleClients<ApiKeyOptions>> clientFuture;

    /**
     * context and options must be assigned before initClient is called, because initClient reads
     * both to build its ModuleLoader; the future field is still null at that point, so this call
     * always starts a new load.
     */
    AuthCallDispatcher(Context context, ApiKeyOptions options) {
        this.context = context;
        this.options = options;
        clientFuture = initClient();
    }

    /**
     * RetryContinuation runs when the task finishes, whether it succeeded or failed. An
     * UnsupportedApiCallException failure reruns the mapper's operation through runWithRetry; any
     * other outcome returns the original task.
     */
    private final <ResultT> Task<ResultT> chainResult(Task<ResultT> task, ResultMapper<AuthServiceClient, ResultT> mapper) {
        return task.continueWithTask(new RetryContinuation(this, mapper));
    }

    /**
     * Builds a user whose provider list starts with an entry for userData tagged "firebase",
     * followed by one entry per ProviderInfo in order; a null or empty provider list leaves only
     * the first entry, and two providers give three entries. A null app or userData fails at the
     * checks before anything is built.
     */
    static UserImpl buildUserList(d9.AppHandle app, UserData userData) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(userData);
        ArrayList providers = new ArrayList();
        providers.add(new ChallengeListSync(userData, "firebase"));
        List<ProviderInfo> providerData = userData.getProviderData();
        if (providerData != null && !providerData.isEmpty()) {
            for(int i = 0; i < providerData.size(); ++i) {
                providers.add(new ChallengeListSync(providerData.get(i)));
            }
        }

        UserImpl user = new UserImpl(app, providers);
        // The token response pairs the access and refresh tokens from userData, and the metadata
        // is parsed from its raw data by ProviderParser.
        user.setTokenResponse(new TokenResponse(userData.getAccessToken(), userData.getRefreshToken()));
        user.setUserId(userData.getUserId());
        user.setCreatedAt(userData.getCreatedAt());
        user.setMetadata(ProviderParser.parse(userData.getRawData()));
        return user;
    }

    @Override
    final Future<ModuleClients<ApiKeyOptions>> initClient() {
        // Returns the stored future once it exists, so this method starts a client load at most
        // once per dispatcher.
        Future<ModuleClients<ApiKeyOptions>> clientFuture = this.clientFuture;
        if (clientFuture != null) {
            return clientFuture;
        }
        Context context = this.context;
        ApiKeyOptions options = this.options;
        ModuleLoader loader = new ModuleLoader(options, context);
        // The loader runs on the executor for ContentFeature.DEFAULT, so module lookup and client
        // creation happen off the calling thread and the caller gets only a Future.
        return ExecutorConfig.getInstance().getExecutor(ContentFeature.DEFAULT).submit(loader);
    }

    public final Task<Object> signInWithEmail(d9.AppHandle app, com.google.firebase.auth.AuthCredential credential, String extra, ApiCallbacks callbacks) {
        // The cast restores the concrete operation type after the with... chain; the same
        // operation goes to chainResult so a retry reruns it with app and callbacks already
        // attached.
        EmailSignInOperation operation = (EmailSignInOperation)(new EmailSignInOperation(credential, extra)).withApp(app).withCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> signInWithPhoneCredential(d9.AppHandle app, com.google.firebase.auth.EmailAuthCredential credential, ApiCallbacks callbacks) {
        PhoneCredentialOperation operation = (PhoneCredentialOperation)(new PhoneCredentialOperation(credential)).withApp(app).withCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> signInWithPhone(d9.AppHandle app, com.google.firebase.auth.PhoneAuthCredential credential, String extra, ApiCallbacks callbacks) {
        PhoneSignInOperation operation = (PhoneSignInOperation)(new PhoneSignInOperation(credential, extra)).withApp(app).withCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> linkCredential(d9.AppHandle app, AttendanceSync user, com.google.firebase.auth.AuthCredential credential, ReauthCallbacks callbacks) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(credential);
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(callbacks);
        // If the user already lists the provider id returned by the credential's k(), the call
        // fails at once with a task built from status 17015 and no operation runs; a null provider
        // list skips this check.
        List<String> providerIds = user.getProviderIds();
        if (providerIds != null && providerIds.contains(credential.k())) {
            return Tasks.forException(AgendaModel.fromStatus(new Status(17015)));
        } else {
            // For an EmailAuthCredential, u() picks the operation: false links the credential, true goes
            // through SignInResult.
            if (credential instanceof com.google.firebase.auth.EmailAuthCredential) {
                com.google.firebase.auth.EmailAuthCredential typedCredential = (com.google.firebase.auth.EmailAuthCredential)credential;
                if (!typedCredential.u()) {
                    LinkCredentialOperation linkOperation = (LinkCredentialOperation)(new LinkCredentialOperation(typedCredential)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
                    return this.chainResult(this.runOperation(linkOperation), linkOperation);
                }

                SignInResult signInOperation = (SignInResult)(new SignInResult(typedCredential)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
                return this.chainResult(this.runOperation(signInOperation), signInOperation);
            } else if (credential instanceof com.google.firebase.auth.PhoneAuthCredential) {
                com.google.firebase.auth.PhoneAuthCredential typedCredential = (com.google.firebase.auth.PhoneAuthCredential)credential;
                AnswerChangedEvent phoneOperation = (AnswerChangedEvent)(new AnswerChangedEvent(typedCredential)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
                return this.chainResult(this.runOperation(phoneOperation), phoneOperation);
            } else {
                Preconditions.checkNotNull(app);
                Preconditions.checkNotNull(credential);
                Preconditions.checkNotNull(user);
                Preconditions.checkNotNull(callbacks);
                PhoneNumber genericOperation = (PhoneNumber)(new PhoneNumber(credential)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
                return this.chainResult(this.runOperation(genericOperation), genericOperation);
            }
        }
    }

    /**
     * Unlike the other calls, this one starts on runWithRetry, and chainResult can retry it again
     * on an UnsupportedApiCallException failure.
     */
    public final Task<AdditionalFieldList> getAccessToken(d9.AppHandle app, AttendanceSync user, String refreshToken, ReauthCallbacks callbacks) {
        GetAccessTokenOperation operation = (GetAccessTokenOperation)(new GetAccessTokenOperation(refreshToken)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
        return this.chainResult(this.runWithRetry(operation), operation);
    }

    public final Task<Object> createUserWithEmail(d9.AppHandle app, String email, String password, ApiCallbacks callbacks) {
        // Email and password go to EmailCreateOperation without any checks in this method.
        EmailCreateOperation operation = (EmailCreateOperation)(new EmailCreateOperation(email, password)).withApp(app).withCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> reauthenticate(d9.AppHandle app, AttendanceSync user, com.google.firebase.auth.AuthCredential credential, String extra, ReauthCallbacks callbacks) {
        // User-bound calls also attach the user with withAttendance and pass the same callbacks
        // object as both the plain and the reauth callbacks.
        ReauthenticateOperation operation = (ReauthenticateOperation)(new ReauthenticateOperation(credential, extra)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> unlink(d9.AppHandle app, AttendanceSync user, com.google.firebase.auth.EmailAuthCredential credential, ReauthCallbacks callbacks) {
        UnlinkOperation operation = (UnlinkOperation)(new UnlinkOperation(credential)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> reauthenticateWithEmail(d9.AppHandle app, AttendanceSync user, com.google.firebase.auth.PhoneAuthCredential credential, String extra, ReauthCallbacks callbacks) {
        EmailReauthOperation operation = (EmailReauthOperation)(new EmailReauthOperation(credential, extra)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> reauthenticateWithPhone(d9.AppHandle app, AttendanceSync user, String first, String second, String third, ReauthCallbacks callbacks) {
        // The three strings reach PhoneReauthOperation unchanged and in the same order.
        PhoneReauthOperation operation = (PhoneReauthOperation)(new PhoneReauthOperation(first, second, third)).withApp(app).withAttendance(user).withCallbacks(callbacks).withReauthCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }

    public final Task<Object> verifyPhoneNumber(d9.AppHandle app, String first, String second, String third, ApiCallbacks callbacks) {
        // No user is attached here, only the app and callbacks.
        PhoneVerifyOperation operation = (PhoneVerifyOperation)(new PhoneVerifyOperation(first, second, third)).withApp(app).withCallbacks(callbacks);
        return this.chainResult(this.runOperation(operation), operation);
    }
}
