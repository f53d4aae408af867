// Stand-in for the LINE SDK (com.linecorp:linesdk, not served by any registry): only the members the LINE login
// (linelogin.LineLoginHandler) calls. The credential of a login.
package com.linecorp.linesdk;

public final class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
