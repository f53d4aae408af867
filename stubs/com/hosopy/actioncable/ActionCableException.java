// Stand-in for com.hosopy:actioncable-client-java (not served by any registry): only the members this app calls.
package com.hosopy.actioncable;

public class ActionCableException extends Exception {
    public ActionCableException(Throwable cause) {
        super(cause);
    }

    public ActionCableException(String message) {
        super(message);
    }
}
