/*
 * Empty options type for the auth proxy API, with no settings.
 */
package com.zalvarex.manager.gms.auth.api;

import com.google.android.gms.common.api.Api;

public final class AuthProxyOptions implements Api.ApiOptions.Optional {
}
