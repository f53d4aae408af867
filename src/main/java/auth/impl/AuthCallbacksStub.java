/*
 * Receives Binder transactions for the callbacks interface and turns each transaction code into a
 * call on the matching AuthCallbacks method, reading the arguments from the incoming Parcel.
 * Subclasses supply the method bodies, and the descriptor string passed to the superclass names
 * the interface the remote side must use.
 */
package auth.impl;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.PhoneAuthCredential;

import r7.Conversation;
import r7.ListCallback;
import r7.ParcelUtil;
import r7.PhoneVerifyResult;
import r7.ProfileRequest;
import r7.RemoteStub;
import r7.UserData;
import r7.UserRequest;

public abstract class AuthCallbacksStub extends RemoteStub implements AuthCallbacks  {

    public AuthCallbacksStub() {
        super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes do not follow the method order in AuthCallbacks: 3 is onSignInResult, 5 is
        // onFailure and 10 is onCredentialLink. Arguments are read in the order the sender wrote
        // them, so codes 2 and 12 must read their two values in exactly this sequence, or each
        // value would be decoded as the wrong type.
        switch (code) {
            case 1:
                this.onUserReload(ParcelUtil.readParcelable(data, UserRequest.CREATOR));
                break;
            case 2:
                this.onUserCreated(ParcelUtil.readParcelable(data, UserRequest.CREATOR), ParcelUtil.readParcelable(data, UserData.CREATOR));
                break;
            case 3:
                this.onSignInResult(ParcelUtil.readParcelable(data, Conversation.CREATOR));
                break;
            case 4:
                this.onUserInfo(ParcelUtil.readParcelable(data, ListCallback.CREATOR));
                break;
            case 5:
                this.onFailure(ParcelUtil.readParcelable(data, Status.CREATOR));
                break;
            case 6:
                this.onSuccess();
                break;
            case 7:
                this.onEmpty();
                break;
            case 8:
                this.onStringResult(data.readString());
                break;
            case 9:
                this.onTokenRefresh(data.readString());
                break;
            case 10:
                this.onCredentialLink(ParcelUtil.readParcelable(data, PhoneAuthCredential.CREATOR));
                break;
            case 11:
                this.onEmailSent(data.readString());
                break;
            case 12:
                this.onStatusCredential(ParcelUtil.readParcelable(data, Status.CREATOR), ParcelUtil.readParcelable(data, PhoneAuthCredential.CREATOR));
                break;
            case 13:
                this.onComplete();
                break;
            case 14:
                this.onProfileUpdate(ParcelUtil.readParcelable(data, ProfileRequest.CREATOR));
                break;
            case 15:
                this.onPhoneVerify(ParcelUtil.readParcelable(data, PhoneVerifyResult.CREATOR));
                break;
            // An unknown code returns false without reading the Parcel, while each handled code
            // falls through to return true.
            default:
                return false;
        }

        return true;
    }
}
