// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/**
 * Holds the current guest session. This stand-in cannot ask Twitter for a new guest token: a refresh
 * drops the expired session and hands back a newer one only if it was set meanwhile.
 */
public class GuestSessionProvider {
    private GuestSession currentSession;

    public GuestSessionProvider(GuestSession currentSession) {
        this.currentSession = currentSession;
    }

    public synchronized GuestSession getCurrentSession() {
        return currentSession;
    }

    public synchronized GuestSession refreshCurrentSession(GuestSession expiredSession) {
        if (currentSession != null && currentSession.equals(expiredSession)) {
            currentSession = null;
        }
        return currentSession;
    }
}
