/*
 * Sign-in API whose only operation, revokeAccess, returns a PendingResult that later delivers a
 * Status.
 */
package com.zalvarex.manager.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    PendingResult<Status> revokeAccess(GoogleApiClient googleApiClient);
}
