/*
 * Holds immutable authorization settings: which browsers may be matched, how HTTP connections are
 * opened, and whether PKCE and nonce are on. Callers get an instance only through Builder, whose
 * setters reject null and whose build copies the builder's current values into a new
 * AuthConfiguration; the getters then read those final fields.
 */
package app.auth;

import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

import app.http.ConnectionOpener;
import app.http.HttpConnectionOpener;

public class AuthConfiguration {

    private final BrowserMatcher browserMatcher;
    private final ConnectionOpener connectionBuilder;
    private final boolean isPkceEnabled;
    private final boolean isNonceEnabled;

    static {
        new Builder().build();
    }

    public BrowserMatcher getBrowserMatcher() {
        return this.browserMatcher;
    }

    public ConnectionOpener getConnectionBuilder() {
        return this.connectionBuilder;
    }

    public boolean isPkceEnabled() {
        return isPkceEnabled;
    }

    public boolean isNonceEnabled() {
        return isNonceEnabled;
    }


    /**
     * Private, so Builder.build is the only way to construct one; the Boolean parameters are
     * unboxed into the primitive fields, and build passes primitives, so they are never null here.
     */
    private AuthConfiguration(BrowserMatcher browserMatcher, ConnectionOpener connectionOpener, Boolean enablePkce, Boolean enableNonce) {
        this.browserMatcher = browserMatcher;
        this.connectionBuilder = connectionOpener;
        this.isPkceEnabled = enablePkce;
        this.isNonceEnabled = enableNonce;
    }

    /**
     * PKCE and nonce stay false because this builder has no setters for them. The matcher and
     * connection builder default to AnyBrowserMatcher.INSTANCE and HttpConnectionOpener.INSTANCE.
     */
    public static class Builder {

        private BrowserMatcher browserMatcher = AnyBrowserMatcher.INSTANCE;
        private ConnectionOpener connectionBuilder = HttpConnectionOpener.INSTANCE;
        private boolean isPkceEnabled;
        private boolean isNonceEnabled;

        public Builder() { }


        /**
         * Each call makes a new instance from the builder's current values, so later setter calls
         * do not change configurations already built.
         */
        public AuthConfiguration build() {
            return new AuthConfiguration(this.browserMatcher, this.connectionBuilder, isPkceEnabled, isNonceEnabled);
        }


        /**
         * A null matcher throws NullPointerException with the given message and keeps the previous
         * value; it returns this for chaining, as setConnectionBuilder does.
         */
        public Builder setBrowserMatcher(BrowserMatcher browserMatcher) {
            Preconditions.checkNotNullMessage(browserMatcher, "browserMatcher cannot be null");
            this.browserMatcher = browserMatcher;
            return this;
        }


        public Builder setConnectionBuilder(ConnectionOpener connectionBuilder) {
            Preconditions.checkNotNullMessage(connectionBuilder, "connectionBuilder cannot be null");
            this.connectionBuilder = connectionBuilder;
            return this;
        }
    }
}
