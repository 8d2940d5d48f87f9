/*
 * Bundles the fields sent to register a user, including the device id and a key derived from it.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.telsafen.telsafen.util.DeviceIdProvider;

/**
 * UserRegisterInfo
 * <p>
 * Chứa các thông tin đăng kí user
 */

public class UserRegisterInfo {

    /**
     * A constant, so every registration names the same platform.
     */
    @Expose
    @SerializedName("platform")
    private final String platform = "android";

    @Expose
    @SerializedName("id")
    String deviceId;
    @Expose
    @SerializedName("key")
    String key;
    @Expose
    @SerializedName("username")
    String username;
    @Expose
    @SerializedName("password")
    String password;
    @Expose
    @SerializedName("email")
    String email;
    @Expose
    @SerializedName("last_name")
    String lastName;
    @Expose
    @SerializedName("first_name")
    String firstName;

    /**
     * All values are stored as given, and no argument is checked for null or empty.
     */
    public UserRegisterInfo(String deviceId, String username, String password, String email, String lastName,
                            String firstName) {
        this.deviceId = deviceId;
        // The key is derived once, here, so assigning deviceId later leaves key matching the old
        // id.
        this.key = DeviceIdProvider.deriveKey(deviceId);
        this.username = username;
        this.password = password;
        this.email = email;
        this.lastName = lastName;
        this.firstName = firstName;
    }
}
