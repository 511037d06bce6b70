package unnamed;

import android.net.Uri;

/**
 * Uri helpers of the SMB file system.
 */
public final class SmbUris {

    private SmbUris() {
    }

    /** The server part of an SMB uri, e.g. smb://host/share/dir gives smb://host/. */
    public static Uri parse(Uri uri) {
        return new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).path("/").build();
    }
}
