// Replacement for Firebase Remote Config (not served).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    /**
     * Returns the stored value regardless of source; Firebase gives an empty string for
     * static-source values.
     */
    public String asString() {
        return value;
    }

    public byte[] asByteArray() {
        return value.getBytes();
    }

    public boolean asBoolean() {
        if (!value.matches("(?i)1|true|t|yes|y|on|0|false|f|no|n|off")) {
            throw new IllegalArgumentException(value);
        }
        return value.matches("(?i)1|true|t|yes|y|on");
    }

    public double asDouble() {
        return Double.parseDouble(value);
    }

    public int getSource() {
        return source;
    }
}
