// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (Firebase is not served; nothing is fetched).
package com.google.firebase.remoteconfig;

/**
 * One remote config value, read in the form the caller asks for.
 */
public interface FirebaseRemoteConfigValue {
    boolean asBoolean();

    long asLong();

    String asString();
}
