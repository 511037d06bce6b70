// Stand-in for the Dropbox sign-in (the Dropbox app or its OAuth page, which AuthActivity opens):
// it is not rebuilt. signIn hands the SDK a token the way AuthActivity does when the user comes
// back, so that Auth.getOAuth2Token() returns it and the rest of the flow (DropboxAccountJob,
// DropboxLoginDialog) runs; signOut forgets it.
package stubserver;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

public final class DropboxSignInStandIn {
    private DropboxSignInStandIn() {
    }

    public static void signIn(String accessToken, String uid) {
        Intent result = new Intent();
        result.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:");
        result.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, accessToken);
        result.putExtra(AuthActivity.EXTRA_UID, uid);
        AuthActivity.result = result;
    }

    public static void signOut() {
        AuthActivity.result = null;
    }
}
