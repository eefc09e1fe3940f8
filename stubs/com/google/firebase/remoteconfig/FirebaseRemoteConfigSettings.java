/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings.
 */
package com.google.firebase.remoteconfig;

/**
 * Settings whose builder ignores the developer-mode flag, which Firebase stores and returns from
 * isDeveloperModeEnabled().
 */
public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
