// Stand-in for the LINE SDK (com.linecorp:linesdk, not served by any registry): only the members the LINE login
// (linelogin.LineLoginHandler) calls. How a login ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL
}
