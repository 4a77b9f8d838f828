/*
 * Parcelable response model holding a single optional display text.
 */
package com.galmezo.petpartner.data.models.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserProviderPreferenceResponse(
    val displayText: String?
) : Parcelable
