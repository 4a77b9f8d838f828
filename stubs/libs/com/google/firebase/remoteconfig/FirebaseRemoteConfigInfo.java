// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (Firebase Remote Config
// is not served to this build); see FirebaseRemoteConfig in this package.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    /** The settings currently in force. */
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
