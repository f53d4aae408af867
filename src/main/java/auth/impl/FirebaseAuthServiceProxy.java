/*
 * Sends calls to a remote Binder service, one method per operation. Each method takes a parcel
 * from obtainParcel, writes its arguments in parameter order, puts the FirebaseAuthCallbacks
 * object last, and passes the parcel to sendTransaction with a fixed transaction code equal to the
 * number in the method's name. The class keeps no fields of its own, so everything the methods
 * share comes through BaseProxy. Parcels are read positionally, so the order of writes is the
 * whole contract with the receiving side.
 */
package auth.impl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import authapi.BaseProxy;
import authapi.ParcelWriter;
import authapi.Request101;
import authapi.Request102;
import authapi.Request103;
import authapi.Request108;
import authapi.Request111;
import authapi.Request112;
import authapi.Request123;
import authapi.Request124;
import authapi.Request129;
import authapi.WorkforceStatusSync;

public final class FirebaseAuthServiceProxy extends BaseProxy implements FirebaseAuthService {
    FirebaseAuthServiceProxy(IBinder iBinder) {
        // Binds the proxy to the remote binder under this interface descriptor string, which
        // identifies the service contract.
        super(iBinder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    @Override
    public final void transact124(Request124 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        // This layout is shared by every request-plus-callbacks method: the Parcelable request
        // goes first, then the callbacks as an interface reference.
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        // The code selects the remote method, so it must stay paired with this exact argument
        // layout, or the receiver would misread the parcel.
        sendTransaction(124, data);
    }

    @Override
    public final void transact24(String str, com.google.firebase.auth.PhoneAuthCredential credential, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        // Carries the same credential payload as transact23, preceded by a string, so the two
        // layouts differ only in this leading field.
        data.writeString(str);
        ParcelWriter.writeParcelable(data, credential);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(24, data);
    }

    @Override
    public final void transact23(com.google.firebase.auth.PhoneAuthCredential credential, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, credential);
        ParcelWriter.writeStrongInterface(data, callbacks);
        // Without the leading string, the parcel for code 23 starts directly with the credential.
        sendTransaction(23, data);
    }

    @Override
    public final void transact129(Request129 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(129, data);
    }

    @Override
    public final void transact8(String str, String str2, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        // Two strings are written in argument order, and the receiver reads str before str2, so
        // swapping them would swap their meaning.
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(8, data);
    }

    @Override
    public final void transact29(com.google.firebase.auth.EmailAuthCredential value, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        // EmailAuthCredential goes through the same Parcelable writer as the request objects.
        ParcelWriter.writeParcelable(data, value);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(29, data);
    }

    @Override
    public final void transact108(Request108 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(108, data);
    }

    @Override
    public final void transact112(Request112 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(112, data);
    }

    @Override
    public final void transact103(Request103 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(103, data);
    }

    @Override
    public final void transact102(Request102 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(102, data);
    }

    @Override
    public final void transact11(String str, String str2, String str3, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        // Three strings in parameter order, then the callbacks; no Parcelable is involved.
        data.writeString(str);
        data.writeString(str2);
        data.writeString(str3);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(11, data);
    }

    @Override
    public final void transact1(String str, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeString(str);
        ParcelWriter.writeStrongInterface(data, callbacks);
        // transact1 and transact2 write identical layouts, so only the code tells the remote side
        // which operation to run.
        sendTransaction(1, data);
    }

    @Override
    public final void transact2(String str, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeString(str);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(2, data);
    }

    @Override
    public final void transact12(String str, WorkforceStatusSync request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        // A string precedes the WorkforceStatusSync payload, the same pattern transact3 uses
        // without the string.
        data.writeString(str);
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(12, data);
    }

    @Override
    public final void transact3(WorkforceStatusSync request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(3, data);
    }

    @Override
    public final void transact123(Request123 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(123, data);
    }

    @Override
    public final void transact101(Request101 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        sendTransaction(101, data);
    }

    @Override
    public final void transact111(Request111 request, FirebaseAuthCallbacks callbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeStrongInterface(data, callbacks);
        // Returns nothing, so any result must reach the caller through the callbacks object
        // written above.
        sendTransaction(111, data);
    }
}
