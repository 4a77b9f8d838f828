package com.galmezo.petpartner.utils

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import analytics.AnalyticsAction
import analytics.FirebaseAnalyticsHelper
import analytics.AnalyticsScreen

/**
 * Fires when a user taps a button or action inside an in-app message.
 * Logs an analytics event.
 */
class InAppClickTracker : FirebaseInAppMessagingClickListener {
    /**
     * Retrieves the last current location of the user in-app.
     */
    private fun getCurrentLocation(): AnalyticsScreen {
        // Falls back to UNDEFINED when no location is stored, so the event always carries a
        // location.
        return AppLocationStore.getLastLocation() ?: AnalyticsScreen.UNDEFINED
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {

        val params = mapOf(
            "location" to getCurrentLocation().screenName,
        )

        // The event name is the tap action name plus "_inAppMessage"; the message and action
        // contents are not logged.
        FirebaseAnalyticsHelper.logEventWithParams(
            AnalyticsAction.TAP.value + "_inAppMessage", params
        )
    }
}
