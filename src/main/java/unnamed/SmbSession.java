package unnamed;

import android.net.Uri;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * The login of one SMB server: the server's root uri (smb://host/) and its credentials.
 */
public class SmbSession {
    private final Uri rootUri;
    private final NtlmPasswordAuthentication auth;

    public SmbSession(Uri rootUri, NtlmPasswordAuthentication auth) {
        this.rootUri = rootUri;
        this.auth = auth;
    }

    public Uri getRootUri() {
        return rootUri;
    }

    public NtlmPasswordAuthentication getAuth() {
        return auth;
    }
}
