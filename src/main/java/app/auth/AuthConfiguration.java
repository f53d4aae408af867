package app.auth;

import ko.BrowserMatcher;

import app.http.ConnectionBuilder;

public class AuthConfiguration {

    private final BrowserMatcher browserMatcher;
    private final ConnectionBuilder connectionBuilder;
    private final boolean isPkceEnabled;
    private final boolean isNonceEnabled;

    static {
        new Builder().build();
    }

    public BrowserMatcher getBrowserMatcher() {
        return this.browserMatcher;
    }

    public ConnectionBuilder getConnectionBuilder() {
        return this.connectionBuilder;
    }

    public boolean isPkceEnabled() {
        return isPkceEnabled;
    }

    public boolean isNonceEnabled() {
        return isNonceEnabled;
    }


    /**
     * The Boolean parameters are unboxed on assignment, so null would throw NullPointerException.
     * build() only passes primitives.
     */
    private AuthConfiguration(BrowserMatcher browserMatcher, ConnectionBuilder connectionOpener, Boolean enablePkce, Boolean enableNonce) {
        this.browserMatcher = browserMatcher;
        this.connectionBuilder = connectionOpener;
        this.isPkceEnabled = enablePkce;
        this.isNonceEnabled = enableNonce;
    }

    /**
     * PKCE and nonce stay false because this builder has no setters for them. The matcher and
     * connection builder default to ko.a_2.a and lo.b_2.a.
     */
    public static class Builder {

        private BrowserMatcher browserMatcher = ko.a_2.a;
        private ConnectionBuilder connectionBuilder = lo.b_2.a;
        private boolean isPkceEnabled;
        private boolean isNonceEnabled;

        public Builder() { }


        public AuthConfiguration build() {
            return new AuthConfiguration(this.browserMatcher, this.connectionBuilder, isPkceEnabled, isNonceEnabled);
        }


        public Builder setBrowserMatcher(BrowserMatcher browserMatcher) {
            // Rejects null so build() never receives a null matcher. If this is never called, the
            // default stays.
            Preconditions.checkNotNullMessage(browserMatcher, "browserMatcher cannot be null");
            this.browserMatcher = browserMatcher;
            return this;
        }


        public Builder setConnectionBuilder(ConnectionBuilder connectionBuilder) {
            // Null is rejected here, for the same reason as the matcher.
            Preconditions.checkNotNullMessage(connectionBuilder, "connectionBuilder cannot be null");
            this.connectionBuilder = connectionBuilder;
            return this;
        }
    }
}
