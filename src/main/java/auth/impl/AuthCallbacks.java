/*
 * Declares the callbacks a remote auth service uses to return results, with one method per kind of
 * result: user records, sign-in results, tokens and other strings, phone credentials, failures as
 * a Status, and bare success or completion signals. Every method may throw RemoteException because
 * it is called across a Binder interface, and AuthCallbacksStub maps incoming transaction codes
 * onto these methods.
 */
package auth.impl;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.PhoneAuthCredential;

import r7.Conversation;
import r7.ListCallback;
import r7.PhoneVerifyResult;
import r7.ProfileRequest;
import r7.UserData;
import r7.UserRequest;

public interface AuthCallbacks extends IInterface {

    void onUserReload(UserRequest request) throws RemoteException;

    void onUserCreated(UserRequest request, UserData userData) throws RemoteException;

    void onPhoneVerify(PhoneVerifyResult result) throws RemoteException;

    void onProfileUpdate(ProfileRequest request) throws RemoteException;

    void onCredentialLink(PhoneAuthCredential credential) throws RemoteException;

    void onSignInResult(Conversation result) throws RemoteException;

    void onUserInfo(ListCallback info) throws RemoteException;

    void onTokenRefresh(String value) throws RemoteException;

    void onStatusCredential(Status status, PhoneAuthCredential credential) throws RemoteException;

    void onStringResult(String value) throws RemoteException;

    void onEmailSent(String value) throws RemoteException;

    void onFailure(Status status) throws RemoteException;

    void onEmpty() throws RemoteException;

    void onSuccess() throws RemoteException;

    void onComplete() throws RemoteException;
}
