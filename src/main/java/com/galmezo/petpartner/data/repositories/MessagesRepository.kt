/*
 * Syncs and looks up the user's in-app notifications and fetches the HTML of comms and mass
 * messages. The HTML getters enqueue API calls and pass the results to the caller's Callback
 * without touching the database. getUserNotifications awaits the server list and mirrors it into
 * prinoTecDB. The removeNotification overloads delete a notification on the server, then from the
 * current user's in-memory list and from the database.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.response.CommsManagerHtml
import com.galmezo.petpartner.data.models.response.MassMessageHtml
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Repository for the user's Messages (in-app notifications) and the HTML of comms and mass
 * messages.
 */
open class MessagesRepository(val prinoTecAPI: PrinoTecAPI, val prinoTecDB: PrinoTecDB) {
    companion object {
        fun create(application: Application): MessagesRepository {
            return MessagesRepository(
                PrinoTecAPI.getInstance(),
                PrinoTecDB.getInstance(application))
        }
    }

    /**
     * Open, unlike the other members, so a subclass can replace how comms HTML is fetched.
     */
    open fun getCommsMessageHtml(commsMessageId: Long, callback: Callback<CommsManagerHtml>){
        prinoTecAPI.getCommsMessageHTML(commsMessageId).enqueue(callback)
    }

    fun getMassMessageHtml(massMessageId: Long, userId: Long, callback: Callback<MassMessageHtml>){
        prinoTecAPI.getMassMessageHTML(massMessageId, userId).enqueue(callback)
    }


    /**
     * The database changes only on a successful response. On failure the stored notifications stay
     * as they were, and the failing response is still returned.
     */
    suspend fun getUserNotifications(currentUserId: Long): Response<List<InAppNotification>> {
        val call = prinoTecAPI.getUserNotifications(currentUserId)
        val response = call.awaitResponse()
        if (response.isSuccessful) {
            val notifications = response.body()
            // A null body takes the else branch as well, so it also clears the stored
            // notifications.
            if (notifications != null && notifications.isNotEmpty()) {
                updateNotificationsInDB(notifications)
            } else {
                // No notifications on the server, so remove the stored ones
                prinoTecDB.markNotificationsNotOnServer()
                prinoTecDB.deleteNotificationsNotOnServer()
            }
        }

        return response
    }

    suspend fun removeNotification(
        userId: Long, businessId: Long, notificationId: Long
    ): Response<InAppNotification> {
        val call = prinoTecAPI.removeNotification(userId, businessId, notificationId)
        val response = call.awaitResponse()
        if (response.isSuccessful) {
            // Local state changes only for a successful response with a body. The returned
            // notification is removed from PrinoTecActivity.currentUser's list when there is a
            // current user, then deleted from the database.
            response.body()?.let { result ->
                val currentUser = PrinoTecActivity.currentUser
                currentUser?.notifications?.remove(result)
                prinoTecDB.deleteMessage(result)
            }
        }
        return response
    }

    /**
     * Same flow as the overload above, but the server call has no businessId.
     */
    suspend fun removeNotification(
        userId: Long, notificationId: Long
    ): Response<InAppNotification> {
        val call = prinoTecAPI.removeNotification(userId, notificationId)
        val response = call.awaitResponse()
        if (response.isSuccessful) {
            response.body()?.let { result ->
                val currentUser = PrinoTecActivity.currentUser
                currentUser?.notifications?.remove(result)
                prinoTecDB.deleteMessage(result)
            }
        }
        return response
    }

    /**
     * Create, Update, and Delete the Notifications in the DB according to the response.
     *
     * This uses the explicit list response and not the list attached to the user.
     */
    private fun updateNotificationsInDB(notifications: List<InAppNotification>) {

        // Marking runs before any write and deleteNotificationsNotOnServer runs after all of them,
        // so these three steps must keep their order; only stored notifications still marked after
        // the loop are removed.
        prinoTecDB.markNotificationsNotOnServer()

        for (notification in notifications) {
            // -1 stands for no appointment; with the check below, appointment ids of zero or less
            // never trigger hiding.
            val appointmentId = notification.appointment?.appointmentId ?: -1L

            // Whenever an appointment is updated, we want to hide the other notification, so there's no duplicates
            if (notification.appointment != null && appointmentId > 0) {
                // Example: for appointmentId 42, up to 20 stored notifications tied to appointment
                // 42 are set hidden and rewritten before the incoming one is written.
                val notificationsWithAppointment = prinoTecDB.findNotificationsForAppointment(
                    appointmentId, 20
                )

                for (n in notificationsWithAppointment) {
                    n.hidden = true
                    prinoTecDB.createMessage(n)
                }
            }

            // If the notification has an appointment with the state marked as attended or dismissed,
            // we'll hide the notification
            if (notification.appointment != null) {
                // Any of these three states hides the incoming notification; any other state keeps
                // the hidden value it arrived with.
                if (notification.appointment?.appointmentState == Appointment.AppointmentState.ClientDismissed) {
                    notification.hidden = true
                } else if (notification.appointment?.appointmentState == Appointment.AppointmentState.ClientMarkedAttended) {
                    notification.hidden = true
                } else if (notification.appointment?.appointmentState == Appointment.AppointmentState.BusinessDismissed) {
                    notification.hidden = true
                }
            }

            prinoTecDB.createMessage(notification)
        }

        prinoTecDB.deleteNotificationsNotOnServer()
    }

    /**
     * limit is passed straight to the stored-notification query.
     */
    fun findMessages(limit: Int): List<InAppNotification> {
        return prinoTecDB.fetchVisibleNotifications(limit)
    }


}
