/*
 * Holds the user's header image, which Gson maps from "headerImage".
 */
package com.galmezo.petpartner.data.models.db

import com.google.gson.annotations.SerializedName

class UserExperiencePreferences {

    @SerializedName("headerImage")
    var headerImage: ImageLinks? = null
}
