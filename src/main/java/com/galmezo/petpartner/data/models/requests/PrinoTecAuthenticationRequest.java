package com.galmezo.petpartner.data.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrinoTecAuthenticationRequest {
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("grant_type") @Expose
    private final String grantType;
    @SerializedName("client_secret") @Expose
    private final String clientSecret;
    @SerializedName("client_id") @Expose
    private final String clientId;
    @SerializedName("scope") @Expose
    private final String scope;
    @SerializedName("refresh_token") @Expose
    private String refreshToken;

    /**
     * This constructor is for using regular email/password combo. No refresh token present.
     * @param username User's email address
     * @param password User's password
     * @param grantType The grant type, "password" for this form
     */
    public PrinoTecAuthenticationRequest(String username, String password, String grantType) {
        // Password grant: refreshToken stays null.
        this.username = username;
        this.password = password;
        this.grantType = grantType;
        this.clientId = "YOUR_CLIENT_ID";
        this.clientSecret = "YOUR_CLIENT_SECRET";
        // The same client id, secret and scope are also set in the refresh-token constructor;
        // change both together, since these final fields are assigned separately in each.
        this.scope = "offline_access";
    }

    /**
     * This constructor is for doing a refresh token request. No username/password present.
     * @param refreshToken Refresh token used to issue a new access token.
     * @param grantType The grant type, "refresh_token" for this form
     */
    public PrinoTecAuthenticationRequest(String refreshToken, String grantType) {
        // Refresh grant: username and password stay null.
        this.refreshToken = refreshToken;
        this.grantType = grantType;
        this.clientId = "YOUR_CLIENT_ID";
        this.clientSecret = "YOUR_CLIENT_SECRET";
        this.scope = "offline_access";
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getScope() {
        return scope;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
