package unnamed;

import com.google.api.client.auth.oauth2.AuthorizationRequestUrl;

import java.util.Collection;

/**
 * A credential obtained through an OAuth 2 authorization in the user's browser.
 */
public interface OAuthCredential {
    void setListener(CredentialListener listener);

    /** The URI the browser returns to with the authorization response. */
    String getRedirectUri();

    /** The scopes to ask for. */
    Collection<String> getScopes();

    AuthorizationRequestUrl buildAuthorizationUrl();

    /** Whether the response must carry the state sent with the request. */
    boolean isStateRequired();
}
