/*
 * Receives a result value together with the Status of the call.
 */
package auth.impl;

import com.google.android.gms.common.api.Status;

interface ResultCallback<ResultT> {
    void onResult(ResultT resultt, Status status);
}
