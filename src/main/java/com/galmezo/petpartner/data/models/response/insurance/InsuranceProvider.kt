/*
 * Parcelable model for one insurance provider, holding its id, name, integer partnership level and
 * optional display details.
 */
package com.galmezo.petpartner.data.models.response.insurance

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class InsuranceProvider(
    var insuranceProviderId: Int = 0,
    var name: String? = null,
    var partnershipLevel: Int = 0,
    var insuranceProviderDetail: InsuranceProviderDetail? = null) : Parcelable
