/*
 * Stand-in for Firebase Remote Config, which no registry here serves: one instance with nothing
 * fetched, so every key reads as the real one reads a key with no value ("" and 0).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
