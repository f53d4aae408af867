package app.auth;

import java.util.Map;

/**
 * The two methods are independent. A provider may add parameters to one request and none to the
 * other.
 */
public interface ClientAuthProvider {

    /**
     * Returns additional parameters for the given client id, or null if there are none.
     */
    Map<String, String> getAuthParameters(String clientId);

    /**
     * Returns additional parameters for the given client id, or null if there are none.
     */
    Map<String, String> getTokenParameters(String clientId);
}
