/*
 * Empty interface naming the credentials API; it declares no methods.
 */
package com.zalvarex.manager.gms.auth.api.credentials;

public interface CredentialsApi {
}
