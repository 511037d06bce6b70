// Stand-in for Firebase Remote Config (Firebase is not served; nothing is fetched): it holds the values that were set on it.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote values of this app. Only values handed to setDefaultsAsync exist; getValue gives null for any other key.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (!values.containsKey(key)) {
            return null;
        }
        final String value = String.valueOf(values.get(key));
        return new FirebaseRemoteConfigValue() {
            public boolean asBoolean() {
                return Boolean.parseBoolean(value);
            }

            public long asLong() {
                return Long.parseLong(value);
            }

            public String asString() {
                return value;
            }
        };
    }
}
