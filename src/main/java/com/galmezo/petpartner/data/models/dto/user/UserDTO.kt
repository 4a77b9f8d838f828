/*
 * Holds a user's id and four required notification and calendar-sync flags, with contact,
 * credential and sync-code strings that stay mutable.
 */
package com.galmezo.petpartner.data.models.dto.user

class UserDTO (
        var userId: Long,
        var emailNotify: Boolean,
        var pushNotify: Boolean,
        var smsNotify: Boolean,
        var allowCalendarSync: Boolean
) {
    /**
     * These strings are not constructor parameters, so they start null and must be assigned after
     * construction.
     */
    var emailAddress: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var mobilePhoneNumber: String? = null
    var password: String? = null
    var syncCode: String? = null
}
