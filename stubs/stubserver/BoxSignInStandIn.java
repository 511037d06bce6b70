// Stand-in for Box's sign-in page (the OAuth 2 page that answers with the account's access token):
// it is not rebuilt. NewBoxLocationActivity opens it for a result; it hands back at once the token
// that signIn set (RESULT_OK, extra "access_token"), or cancels when there is none. signOut forgets it.
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BoxSignInStandIn extends Activity {
    private static String token;

    public static void signIn(String accessToken) {
        token = accessToken;
    }

    public static void signOut() {
        token = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (token == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("access_token", token));
        }
        finish();
    }
}
