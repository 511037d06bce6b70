package unnamed;

import android.net.Uri;

/**
 * Uri helpers of the SMB file system.
 */
public final class SmbUris {

    private SmbUris() {
    }

    /**
     * The server part of an SMB uri, without its login: e.g. smb://user@host/share/dir gives
     * smb://host/, the key of the server's stored login (SmbSessionManager).
     */
    public static Uri parse(Uri uri) {
        String server = uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        return new Uri.Builder().scheme("smb").encodedAuthority(server).path("/").build();
    }
}
