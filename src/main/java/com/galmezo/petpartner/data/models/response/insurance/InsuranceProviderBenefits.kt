/*
 * Parcelable benefit entry with nullable display text and footnote, both defaulting to null.
 */
package com.galmezo.petpartner.data.models.response.insurance

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class InsuranceProviderBenefits(var displayText: String? = null, var footnote: String? = null) : Parcelable
