/*
 * Empty interface naming the auth proxy API, with no methods.
 */
package com.zalvarex.manager.gms.auth.api.proxy;

public interface ProxyApi {
}
