// Stand-in for Play services' GoogleAuthUtil (com.google.android.gms:play-services-auth): the
// Google account sign-in is not rebuilt. It hands out the token that a test or the start runner
// set for an account (setToken), else the system property "google.auth.token".
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private GoogleAuthUtil() {
    }

    /** Hands the sign-in a token for the named account. */
    public static void setToken(String accountName, String token) {
        TOKENS.put(accountName, token);
    }

    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        String token = account == null ? null : TOKENS.get(account.name);
        if (token == null) {
            token = System.getProperty("google.auth.token");
        }
        if (token == null) {
            throw new GoogleAuthException("No token for " + (account == null ? "no account" : account.name));
        }
        return token;
    }

    /** The stand-in keeps its tokens: a cleared token is handed out again. */
    public static void clearToken(Context context, String token) {
    }
}
