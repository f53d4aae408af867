// Stand-in for the LINE SDK (com.linecorp:linesdk, not served by any registry): only the members the LINE login
// (linelogin.LineLoginHandler) calls. The access token of a login.
package com.linecorp.linesdk;

public final class LineAccessToken {
    private final String accessToken;

    public LineAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
