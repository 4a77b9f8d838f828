/*
 * Parcelable data class for a provider's logo URL, disclaimer text and optional benefit list, each
 * defaulting to null.
 */
package com.galmezo.petpartner.data.models.response.insurance

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InsuranceProviderDetail(var logoUrl: String? = null,
                                   var disclaimerText: String? = null,
                                   var insuranceProviderBenefits: List<InsuranceProviderBenefits>? = null) : Parcelable
