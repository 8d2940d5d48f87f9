package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login request body: either username and password or a stored auth_token, with the device id in
 * both cases.
 */
public class LoginInfo {

    /**
     * Unset fields stay null, and Gson leaves null fields out unless it is set to serialize nulls,
     * so the login mode not in use is not sent.
     */
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("auth_token")
    private String authToken;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
