// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (Firebase is not served; nothing is fetched).
package com.zalvarex.firebase.remoteconfig;

/**
 * One remote config value, read in the form the caller asks for.
 */
public interface FirebaseRemoteConfigValue {
    /** The value is the default the app set itself. */
    int VALUE_SOURCE_DEFAULT = 1;

    boolean asBoolean();

    long asLong();

    double asDouble();

    String asString();

    int getSource();
}
