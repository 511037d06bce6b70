package unnamed;

/**
 * Listens to an OAuthCredential's flow (see OAuthCredential.setListener).
 */
public interface CredentialListener {
}
