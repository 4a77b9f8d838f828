/*
 * Groups a referral code and sync code with one appointment details entry per animal; both codes
 * stay mutable.
 */
package com.galmezo.petpartner.data.models.db.smartlinks

class SmartLinkRequest (
    var referralCode: Int,
    var syncCode: String,
    val smartLinkAppointmentDetails: List<SmartLinkAppointmentDetails>
)
