/*
 * Integer constants for partnership levels, from NONE at 0 to AFFILIATE at 3.
 */
package com.galmezo.petpartner.data.models.response.insurance

object PartnershipLevel {
    const val NONE = 0
    const val PREFERRED = 1
    const val PARTNER = 2
    const val AFFILIATE = 3
}
