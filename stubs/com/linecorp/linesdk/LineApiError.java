// Stand-in for the LINE SDK (com.linecorp:linesdk, not served by any registry): only the members the LINE login
// (linelogin.LineLoginHandler) calls. Why a login failed.
package com.linecorp.linesdk;

public final class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
