package auth.impl;

/**
 * Module lookup results cached by {@link ModuleLoader}; both are -1 until
 * the first lookup has run.
 */
public final class ModuleState {

    /**
     * 1 when the "com.google.firebase.auth" module was not found, 0 when
     * Play services is not usable, otherwise the lookup result for
     * "com.google.android.gms.firebase_auth".
     */
    static int moduleSource = -1;

    /**
     * Lookup result for the "com.google.firebase.auth" module.
     */
    static int moduleVersion = -1;
}
