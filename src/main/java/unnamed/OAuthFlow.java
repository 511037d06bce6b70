package unnamed;

import com.google.api.client.auth.oauth2.AuthorizationRequestUrl;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.UUID;

/**
 * Base class handling an OAuth 2 interactive flow
 */
public abstract class OAuthFlow implements OAuthCredential {

    public final String clientId;
    public final String redirectUri;
    public final String state;
    
    private CredentialListener listener;
    
    /**
     * Generate an OAuth 2 state parameter.
     */
    final static String generateState() {
        // A fresh random value per flow, so a callback can be matched to the flow that started it.
        return UUID.randomUUID().toString();
    }
    
    @Override
    public void setListener(CredentialListener listener) {
        this.listener = listener;
    }
    
    /**
     * Gets the redirect URI used for communication between the site and the
     * user's browser
     */
    @Override
    public String getRedirectUri() {
        return redirectUri;
    }
    
    protected CredentialListener getListener() {
        return listener;
    }

    
    /**
     * Gets the client ID used to communicate exchange messages between client
     * and server
     */
    public String getClientId() {
        return clientId;
    }
    
    /**
     * Gets a state value used to verify authentication source
     */
    public String getState() {
        return state;
    }
    
    /**
     * Creates a flow with a newly generated state value
     */
    protected OAuthFlow(String clientId, String redirectUri) {
        // Each flow built this way carries its own new state.
        this(clientId, redirectUri, generateState());
    }
    
    /**
     * Lets a caller supply a known state instead of a fresh one.
     */
    protected OAuthFlow(String clientId, String redirectUri, String state) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.state = state;
    }
    
    /**
     * Builds the authorization URL for this flow
     */
    @Override
    public AuthorizationRequestUrl buildAuthorizationUrl() {
        // The endpoint, response types and scopes come from the subclass; the state and redirect
        // URI come from this flow.
        return new AuthorizationRequestUrl(getAuthorizationEndpoint(), getClientId(), getResponseTypes())
            .setState(getState())
            .setRedirectUri(getRedirectUri())
            .setScopes(getScopes());
    }
    
    /**
     * Verify a state value received from the server
     * @throws OAuthFlowException if the states do not match
     */
    public void verifyState(String receivedState) throws OAuthFlowException {
        // Any mismatch rejects the response, and the message carries both values.
        if(!Objects.equal(getState(), receivedState)) {
            throw new OAuthFlowException("States do not match " +
                    "expected: " + getState() + " " +
                    "received: " + receivedState);
        }
    }
    
    /**
     * Gets the authorization endpoint for this flow
     */
    public abstract String getAuthorizationEndpoint();
    
    /**
     * Gets the required response types expected from the server
     */
    public abstract Collection<String> getResponseTypes();
    
    @Override
    public boolean isStateRequired() {
        // Every flow of this kind demands a state check.
        return true;
    }
}
