/*
 * Builds an intent for AppointmentsDetailActivity with the appointment, place, origin screen name
 * and two flags, and starts it through ActivityStarter. A null activity starts nothing.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import analytics.AnalyticsScreen
import com.galmezo.petpartner.view.tabs.AppointmentsDetailActivity

/**
 * Opens the appointment details screen. Ids are sent only when given.
 */
object DetailsNavigator {

    fun open(
        activity: Activity?,
        appointmentId: Long?,
        placeId: Long,
        origin: AnalyticsScreen,
        showOptions: Boolean,
        fromPush: Boolean,
    ) {
        activity ?: return
        val intent = Intent(activity, AppointmentsDetailActivity::class.java)
        appointmentId?.let { intent.putExtra("appointmentId", it) }
        // A placeId of zero or below is left out, as is a null appointmentId, so the screen finds
        // no extra for it.
        if (placeId > 0) intent.putExtra("placeId", placeId)
        intent.putExtra("origin", origin.screenName)
        intent.putExtra("showOptions", showOptions)
        intent.putExtra("fromPush", fromPush)
        ActivityStarter.start(activity, intent)
    }
}
