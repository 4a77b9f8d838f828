/*
 * Parcelable holder for an optional error message and its error type.
 */
package com.galmezo.petpartner.data.models.db

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
open class Error(
    var errorMessage:String? = "",
    private var errorType:String? = ""
):Parcelable
