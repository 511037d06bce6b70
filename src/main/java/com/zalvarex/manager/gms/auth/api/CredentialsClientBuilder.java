/*
 * Builds the credentials client. It turns the untyped options from the Play services framework
 * into Auth.AuthCredentialsOptions and creates a CredentialsClientImpl bound to the given looper
 * and callbacks.
 */
package com.zalvarex.manager.gms.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth_api.CredentialsClientImpl;

final class CredentialsClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // Casting null is allowed, so missing options reach CredentialsClientImpl as null; an
        // object of another type throws ClassCastException.
        Auth.AuthCredentialsOptions authCredentialsOptions = (Auth.AuthCredentialsOptions) obj;
        return new CredentialsClientImpl(context, looper, clientSettings, authCredentialsOptions, connectionCallbacks, onConnectionFailedListener);
    }
}
