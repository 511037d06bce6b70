// Stand-in for UserRecoverableAuthIOException of google-api-client-android (beside the GoogleAccountCredential stand-in): an
// IOException carrying the intent with which the user grants access.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    public UserRecoverableAuthIOException(UserRecoverableAuthException cause) {
        super(cause);
    }

    public UserRecoverableAuthException getCause() {
        return (UserRecoverableAuthException) super.getCause();
    }

    public Intent getIntent() {
        return getCause().getIntent();
    }
}
