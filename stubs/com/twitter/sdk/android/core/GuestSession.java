// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

/** A session that carries a guest token (no user). */
public class GuestSession extends Session<GuestAuthToken> {
    public static final long LOGGED_OUT_USER_ID = 0L;

    public GuestSession(GuestAuthToken authToken) {
        super(authToken, LOGGED_OUT_USER_ID);
    }
}
