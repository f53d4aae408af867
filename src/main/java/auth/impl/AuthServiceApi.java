/*
 * Declares the calls sent to the remote auth service; each takes a request and an AuthCallbacks
 * that receives the result, so every method returns void and reports problems only as
 * RemoteException or through the callback. Older calls take raw strings or credentials and are
 * marked deprecated, while newer ones take request objects. Operations choose between the two
 * forms: GetAccessTokenOperation calls refreshToken with a string while reauthenticating and
 * getAccessToken with a TokenRefreshRequest otherwise, and PhoneSignInOperation makes the same
 * choice between signInWithCredential and signInWithPhone.
 */
package auth.impl;

import android.os.IInterface;
import android.os.RemoteException;

import r7.AnonymousSignInRequest;
import r7.CreateUserRequest;
import r7.CustomTokenRequest;
import r7.DeleteAccountRequest;
import r7.PhoneSignInRequest;
import r7.ProfileUpdateRequest;
import r7.SendCodeRequest;
import r7.SurveyPage;
import r7.TokenRefreshRequest;
import r7.WorkforceStatusSync;

public interface AuthServiceApi extends IInterface {

    @Deprecated
    void refreshToken(String refreshToken, AuthCallbacks callback) throws RemoteException;

    @Deprecated
    void reauthenticateWithPhone(String first, String second, String third, AuthCallbacks callback) throws RemoteException;

    @Deprecated
    void reauthenticate(com.google.firebase.auth.EmailAuthCredential credential, AuthCallbacks callback) throws RemoteException;

    /**
     * linkWithPhone and verifyPhoneNumber both use WorkforceStatusSync as their request type.
     */
    @Deprecated
    void linkWithPhone(String token, WorkforceStatusSync request, AuthCallbacks callback) throws RemoteException;

    void signInWithCustomToken(CustomTokenRequest request, AuthCallbacks callback) throws RemoteException;

    void updateProfile(ProfileUpdateRequest request, AuthCallbacks callback) throws RemoteException;

    @Deprecated
    void signInWithCredential(com.google.firebase.auth.PhoneAuthCredential credential, AuthCallbacks callback) throws RemoteException;

    @Deprecated
    void fetchProvidersForEmail(String email, AuthCallbacks callback) throws RemoteException;

    @Deprecated
    void verifyPhoneNumber(WorkforceStatusSync request, AuthCallbacks callback) throws RemoteException;

    void deleteAccount(DeleteAccountRequest request, AuthCallbacks callback) throws RemoteException;

    void signInWithPhone(PhoneSignInRequest request, AuthCallbacks callback) throws RemoteException;

    void sendPasswordReset(SurveyPage request, AuthCallbacks callback) throws RemoteException;

    void sendVerificationCode(SendCodeRequest request, AuthCallbacks callback) throws RemoteException;

    @Deprecated
    void linkWithCredential(String token, com.google.firebase.auth.PhoneAuthCredential credential, AuthCallbacks callback) throws RemoteException;

    @Deprecated
    void signInWithEmail(String email, String password, AuthCallbacks callback) throws RemoteException;

    void createUser(CreateUserRequest request, AuthCallbacks callback) throws RemoteException;

    void signInAnonymously(AnonymousSignInRequest request, AuthCallbacks callback) throws RemoteException;

    /**
     * Non-deprecated counterpart to refreshToken, taking the whole TokenRefreshRequest.
     */
    void getAccessToken(TokenRefreshRequest request, AuthCallbacks callback) throws RemoteException;
}
