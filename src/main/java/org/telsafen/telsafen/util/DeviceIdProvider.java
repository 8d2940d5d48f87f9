package org.telsafen.telsafen.util;

import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.telsafen.telsafen.Telsafen;

/**
 * The device id sent with login, logout and registration.
 */
public class DeviceIdProvider {

    /**
     * The ANDROID_ID of this device and app signing key.
     */
    public static String getDeviceId() {
        // May be null where the setting is absent; deriveKey passes null on.
        return Settings.Secure.getString(Telsafen.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The registration "key": the SHA-256 of the id in lower-case hex; null for a null id.
     */
    public static String deriveKey(String deviceId) {
        if (deviceId == null) return null;
        try {
            StringBuilder key = new StringBuilder();
            // UTF-8 is fixed, so the key does not depend on the platform charset. Java requires
            // every platform to support SHA-256.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes(StandardCharsets.UTF_8))) {
                // Negative bytes are formatted as unsigned and each byte is padded to two digits,
                // so -1 gives "ff", 10 gives "0a", and the key is 64 characters.
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
