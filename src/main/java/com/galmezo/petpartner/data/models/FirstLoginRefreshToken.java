package com.galmezo.petpartner.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The one-time refresh key the server hands out for a signed-in user that has no saved tokens
 * yet. Gson fills the field.
 */
public class FirstLoginRefreshToken {

    @Expose
    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
