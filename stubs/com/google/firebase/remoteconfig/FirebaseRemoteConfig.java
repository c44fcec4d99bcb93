// Replacement for Firebase Remote Config (not served): its server is a java.util.Properties file at the URL in the
// system property remote_config.url (file: or loopback); fetch reuses a fresh download, and allows five an hour.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static final long HOUR = 3600_000L;
    private static final Map<String, FirebaseRemoteConfig> INSTANCES = new HashMap<>();
    private final String url;
    private Properties fetched;
    private Properties active = new Properties();
    private long fetchedAt;
    private long hourStart;
    private int downloads;

    private FirebaseRemoteConfig(String url) {
        this.url = url;
    }

    /**
     * One instance per remote_config.url value, read at each call; the real getInstance returns
     * one app-wide instance.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        return INSTANCES.computeIfAbsent(System.getProperty("remote_config.url"), FirebaseRemoteConfig::new);
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchedAt < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        if (now - hourStart >= HOUR) {
            hourStart = now;
            downloads = 0;
        }
        if (++downloads > 5) {
            return Tasks.forException(new FirebaseRemoteConfigFetchThrottledException(hourStart + HOUR));
        }
        try (InputStream in = new URL(url).openStream()) {
            Properties values = new Properties();
            values.load(in);
            fetched = values;
            fetchedAt = now;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized boolean activateFetched() {
        if (fetched == null || fetched == active) {
            return false;
        }
        active = fetched;
        return true;
    }

    /**
     * Never reports VALUE_SOURCE_DEFAULT because there are no in-app defaults; the real class
     * returns values set with setDefaults.
     */
    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.getProperty(key);
        return new FirebaseRemoteConfigValue(value == null ? "" : value, value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_REMOTE);
    }
}
