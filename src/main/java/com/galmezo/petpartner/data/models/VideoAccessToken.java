/*
 * Read-only holder for a video access token and its timestamp. It has no setters, so its fields
 * are filled only by JSON deserialization.
 */
package com.galmezo.petpartner.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VideoAccessToken {

    @Expose
    @SerializedName("accessToken")
    private String accessToken;

    @Expose
    @SerializedName("timestamp")
    private Date timestamp;

    public String getAccessToken() {
        return accessToken;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
