/*
 * Open base payload pairing a place ID with optional application details.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket

open class PricingQuotes(var placeId: Long?, var applicantDetails: ApplicationDetails?)
