package auth.impl;

import android.os.DeadObjectException;

/**
 * getService can throw DeadObjectException when the remote process has died.
 */
public interface AuthServiceClient extends com.google.android.gms.common.api.a_2.f_2 {

    AuthServiceApi getService() throws DeadObjectException;
}
