/*
 * Callback that receives a load state and any number of payload values.
 */
package auth.impl;

import f9.LoadState;

interface OperationListener {

    void dispatch(LoadState cb, Object... payload);
}
