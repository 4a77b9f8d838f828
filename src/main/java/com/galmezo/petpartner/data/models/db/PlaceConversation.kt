/*
 * Holds a conversation's id, timestamps and delivery figures; the id and the two timestamps can be
 * set from outside, while the counts, flags and send time can only be set inside the class.
 */
package com.galmezo.petpartner.data.models.db

class PlaceConversation {
    var createDateTime: String? = null
    var modifiedDateTime: String? = null

    var placeConversationId: Long = 0
    var emailsSent: Long = 0
        private set
    var ppaApproved: Boolean = false
        private set
    var sendDateTime: String? = null
        private set
    var sendToAllUsers: Boolean = false
        private set
    var smsMessagesSent: Long = 0
        private set
    var notificationsSent: Long = 0
        private set
}
