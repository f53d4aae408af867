/*
 * Client whose getService hands operations the remote AuthServiceApi.
 */
package auth.impl;

import android.os.DeadObjectException;

public interface AuthServiceClient extends com.google.android.gms.common.api.Api.Client {

    AuthServiceApi getService() throws DeadObjectException;
}
