package com.galmezo.petpartner.data.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body holding one user id under the JSON key "UserId".
 */
public class User {

    @SerializedName("UserId")
    @Expose
    private String userId;

    /**
     * The id is stored as given; a null id is kept as null.
     */
    public User(String userId) {
        this.userId = userId;
    }

    /**
     * @return The userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId The UserId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

}
