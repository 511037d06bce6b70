/*
 * Builds the Play services client for the auth proxy API. The framework passes the options object
 * in untyped, and buildClient casts it and hands it, with the looper and connection callbacks, to
 * AuthProxyClientImpl.
 */
package com.zalvarex.manager.gms.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.AuthProxyClientImpl;

final class AuthProxyClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // A null options object passes through this cast; any other type throws
        // ClassCastException.
        AuthProxyOptions authProxyOptions = (AuthProxyOptions) obj;
        return new AuthProxyClientImpl(context, looper, clientSettings, authProxyOptions, connectionCallbacks, onConnectionFailedListener);
    }
}
