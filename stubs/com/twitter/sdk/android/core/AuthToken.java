// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/** Base of the tokens a session carries. */
public abstract class AuthToken {
}
