/*
 * Authenticates the client by sending its id as the client_id authorization parameter and adding
 * nothing to token requests; the private constructor leaves INSTANCE as the only instance.
 */
package app.auth;

import java.util.Collections;
import java.util.Map;

public class ClientIdAuthProvider implements ClientAuthProvider {

    /**
     * A singleton instance of this class.
     */
    public static final ClientIdAuthProvider INSTANCE = new ClientIdAuthProvider();

    private ClientIdAuthProvider() {}

    @Override
    public Map<String, String> getAuthParameters(String clientId) {
        return Collections.singletonMap("client_id", clientId);
    }

    @Override
    public Map<String, String> getTokenParameters(String clientId) {
        return null;
    }
}
