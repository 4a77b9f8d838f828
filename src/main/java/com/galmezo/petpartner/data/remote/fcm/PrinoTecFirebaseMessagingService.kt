/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification that opens
 * LaunchActivity, and stores every newly issued registration token before handing it to the
 * repository. onMessageReceived schedules an alarm, wraps sendNotification in a wake lock and then
 * releases it. sendNotification reads either the data payload or the notification payload into
 * local fields, picks an id, builds the notification (with a downloaded picture when one is
 * given), attaches the payload as intent extras, posts it and logs an analytics event. The id it
 * picks doubles as the PendingIntent request code, so pushes that share an id replace each other.
 */
package com.galmezo.petpartner.data.remote.fcm

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Bundle
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galmezo.petpartner.PrinoTecApplication
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.repositories.FirebaseMessagingServiceRepository
import com.galmezo.petpartner.utils.AlarmScheduler
import com.galmezo.petpartner.view.activities.LaunchActivity

import java.net.HttpURLConnection
import java.net.URL

import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper

import app.power.WakeLockManager

import logging.Logger

class PrinoTecFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "PETX-718"
        /**
         * Fallback id used when the payload yields no positive objectId or notificationCount, so
         * all such pushes share one notification slot and one PendingIntent.
         */
        const val NOTIFICATION_ID = 888
    }

    /**
     * Get bitmap from URL
     */
    private fun getBitmap(imageUrl: String): Bitmap? {
        // Downloads on the calling thread and returns null on any exception, such as a malformed
        // URL or a non-HTTP URL failing the cast; decodeStream itself returns null for data it
        // cannot decode.
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                connection.inputStream.use { input -> BitmapFactory.decodeStream(input) }
            } finally {
                // Runs after the stream has been closed by use, whether decoding succeeded or
                // threw.
                connection.disconnect()
            }
        } catch (e: Exception) {
            CrashLogger.error("FCM_notification", "Error in getting notification image: ${e.localizedMessage}")
            null
        }
    }

    /**
     * Send notification to notification center
     */
    private fun sendNotification(context: Context, remoteMessage: RemoteMessage?) {
        if (remoteMessage == null)
            return

        // Defaults that stay in effect for any field the payload omits or that parsing never
        // reaches; notifyType -1 is passed on unchanged to the intent and the analytics bundle.
        var notificationTitle = ""
        var longMessage = ""
        var shortMessage = ""
        var userID = 0
        var notificationCount = 0
        var notifyType = -1
        var imageUrl = ""
        var tickerText = ""
        val bundle = Bundle()

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // Set the parameters for notification
            val data = remoteMessage.data
            // One try covers every field, so a failed toInt stops the remaining fields: with
            // objectId "abc", the title and ticker are already set but the message texts, count
            // and notifyType keep their defaults.
            try {
                tickerText = data["tickerText"] ?: ""
                if (TextUtils.isEmpty(tickerText))
                    tickerText = context.getString(R.string.message_from_prinotec)

                notificationTitle = data["title"] ?: ""
                if (TextUtils.isEmpty(notificationTitle))
                    notificationTitle = context.getString(R.string.app_name)

                val userIDStr = data["objectId"]
                // userID becomes the notification id, so it must parse as an Int or the parsing
                // stops as described above.
                userID = if (userIDStr != null && !TextUtils.isEmpty(userIDStr)) userIDStr.toInt() else 0

                shortMessage = data["alert"] ?: ""
                if (TextUtils.isEmpty(shortMessage))
                    shortMessage = ""

                longMessage = data["longMessage"] ?: ""
                if (TextUtils.isEmpty(longMessage))
                    longMessage = ""

                val notificationCountStr = data["notificationCount"]
                notificationCount = if (notificationCountStr != null && !TextUtils.isEmpty(notificationCountStr)) notificationCountStr.toInt() else 0

                val notifyTypeStr = data["notifyType"]
                if (notifyTypeStr != null && !TextUtils.isEmpty(notifyTypeStr)) {
                    notifyType = notifyTypeStr.toInt()
                    Logger.forTag(TAG).info("PETX-718: FCM received notifyType=$notifyType from payload")
                }
            } catch (e: Exception) {
                e.message?.let { CrashLogger.error("FCM_notification", "sendNotification error: $it") }
            }

            // Broadcast a message
            val notificationIntent = Intent()
            // Sent for every data-payload message, even when parsing failed, and it carries no
            // extras.
            notificationIntent.action = "com.galmezo.petpartner.onMessageReceived"
            sendBroadcast(notificationIntent)
        } else if (remoteMessage.notification != null) {
            // Set the parameters for notification
            notificationTitle = remoteMessage.notification?.title ?: ""
            if (TextUtils.isEmpty(notificationTitle))
                notificationTitle = context.getString(R.string.app_name)

            shortMessage = remoteMessage.notification?.body ?: ""
            if (TextUtils.isEmpty(shortMessage))
                shortMessage = ""

            val urlImage = remoteMessage.notification?.imageUrl
            imageUrl = if (urlImage != null) urlImage.toString() else ""
            if (TextUtils.isEmpty(imageUrl))
                imageUrl = ""
        }

        // objectId wins over notificationCount: objectId "42" with count "3" gives 42, no objectId
        // with count "3" gives 3, and neither gives 888; a negative count also falls through to
        // 888.
        val notificationId = if (userID != 0) {
            userID
        } else if (notificationCount > 0) {
            notificationCount
        } else {
            NOTIFICATION_ID
        }

        val notificationManager = context.getSystemService(Application.NOTIFICATION_SERVICE) as NotificationManager
        // Default large icon, replaced below only when a picture downloads successfully.
        val largeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.launcher)
        
        // The channel id here must match the one created before notify, or the notification is
        // posted to a channel that does not exist.
        val mBuilder = NotificationCompat.Builder(context, "notify_001")
            .setLargeIcon(largeIcon)
            .setSmallIcon(R.drawable.status_bar_icon)
            .setTicker(tickerText)
            .setContentTitle(notificationTitle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setChannelId("notify_001")
            .setStyle(NotificationCompat.BigTextStyle().bigText(longMessage))
            .setContentText(shortMessage)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setAutoCancel(true)

        if (imageUrl.isNotEmpty()) {
            val bitmap = getBitmap(imageUrl)
            if (bitmap != null) {
                // BigPictureStyle replaces the BigTextStyle set above, so longMessage is no longer
                // shown in expanded form when a picture is present.
                mBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                mBuilder.setLargeIcon(bitmap)
            }
        }

        val launchIntent = Intent(context, LaunchActivity::class.java)
        launchIntent.putExtra("notifyType", notifyType)
        launchIntent.putExtra("notifyMessage", notificationTitle)
        launchIntent.putExtra("isPPANotification", true)
        
        Logger.forTag(TAG).info("$TAG: Creating notification intent with notifyType=$notifyType, isPPANotification=true")

        // Add other intent extras
        launchIntent.putExtra("objectId", userID)
        launchIntent.putExtra("tickerText", tickerText)
        launchIntent.putExtra("shortMessage", shortMessage)
        launchIntent.putExtra("longMessage", longMessage)

        // The analytics bundle receives the type here and the campaign below, then wasAppRunning
        // just before it is logged.
        bundle.putInt("type", notifyType)

        // Put campaign entities to intent only when they are not null or empty
        if (remoteMessage.data.isNotEmpty()) {
            val data = remoteMessage.data

            // Add communication_source on notification intent
            data["communication_source"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("communication_source", it)
            }

            // Add campaign_type on notification intent
            data["campaign_type"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("campaign_type", it)
            }

            // Add campaign_sub_type on notification intent
            data["campaign_sub_type"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("campaign_sub_type", it)
            }

            // Add campaign on notification intent
            data["campaign"]?.let {
                if (it.isNotEmpty()) {
                    launchIntent.putExtra("campaign", it)
                    bundle.putString("campaign", it)
                }
            }

            // Add referral_code on notification intent
            data["referral_code"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("referral_code", it)
            }

            // Add sync_code on notification intent
            data["sync_code"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("sync_code", it)
            }

            // Add notification_reference_id on notification intent
            data["notification_reference_id"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("notification_reference_id", it)
            }

            // Add reminders on notification intent
            data["reminders"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("reminders", it)
            }

            // Add appointments on notification intent
            data["appointments"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("appointments", it)
            }

            // Add animalId on notification intent
            (data["animalId"] ?: data["petId"])?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("animalId", it.toLongOrNull() ?: -1L)
            }

            // Add placeId on notification intent
            data["placeId"]?.let {
                if (it.isNotEmpty()) launchIntent.putExtra("placeId", it.toLongOrNull() ?: -1L)
            }

            // Store contentId in notification intent
            data["contentId"]?.let {
                if (it.isNotEmpty()) {
                    launchIntent.putExtra("contentId", it)
                    Logger.forTag(TAG).info("sendNotification: Adding contentId=$it to intent")
                }
            }

            // Store categoryId in notification intent
            data["categoryId"]?.let {
                if (it.isNotEmpty()) {
                    launchIntent.putExtra("categoryId", it)
                    Logger.forTag(TAG).info("sendNotification: Adding categoryId=$it to intent")
                }
            }
        }

        // The request code is notificationId, and FLAG_UPDATE_CURRENT overwrites the extras of an
        // existing PendingIntent with the same code, so a newer push with the same id also
        // redirects the tap on the older one.
        val contentIntent = PendingIntent.getActivity(
            context, 
            notificationId, 
            launchIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        mBuilder.setContentIntent(contentIntent)

        // Create a notification channel if not present
        notificationManager.createNotificationChannel(
            NotificationChannel(
                "notify_001", 
                "PrinoTec Notifications", 
                NotificationManager.IMPORTANCE_HIGH
            )
        )
        // Posting with an id already on screen replaces that notification.
        notificationManager.notify(notificationId, mBuilder.build())

        // Record the push notifications
        if ((application as PrinoTecApplication).inForeground)
            bundle.putBoolean("wasAppRunning", true)
        else
            bundle.putBoolean("wasAppRunning", false)
        FirebaseAnalyticsHelper.logEventWithBundle("load_pushNotification", bundle)
    }

    /**
     * Handles incoming remote messages
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Without an application context the message is dropped before any alarm, wake lock or
        // notification.
        val context = applicationContext ?: return
        
        // Scheduled for every push, before the notification is built.
        AlarmScheduler.scheduleServiceAlarm(context)
        
        // Acquire the wake lock while the message is handled
        WakeLockManager.acquireWakeLock(context)
        
        // Send notification message here
        sendNotification(context, remoteMessage)
        
        // Release the lock
        WakeLockManager.releaseWakeLock()
    }

    /**
     * Called when a new token is generated; stores it and sends it to the server.
     */
    override fun onNewToken(token: String) {
        // The token is saved under GCMREGISTRATIONID_KEY first, and the same preferences instance
        // is then passed to the repository.
        super.onNewToken(token)

        val preferences = SecurePreferences(applicationContext)
        preferences.putString("GCMREGISTRATIONID_KEY", token)

        // Send registration id to server
        FirebaseMessagingServiceRepository.sendRegistrationToServer(
            preferences,
            application
        )
    }
}
