// Replacement for Firebase Remote Config (not served).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigFetchThrottledException extends Exception {
    /**
     * The end time is kept only in the message; the real class exposes getThrottleEndTimeMillis.
     */
    public FirebaseRemoteConfigFetchThrottledException(long throttleEndTimeMillis) {
        super("Throttled until " + throttleEndTimeMillis);
    }
}
