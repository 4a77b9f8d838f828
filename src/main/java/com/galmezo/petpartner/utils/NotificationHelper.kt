package com.galmezo.petpartner.utils

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.galmezo.petpartner.view.activities.PrinoTecActivity

/**
 * this class can be used to determine whether or not the use can receive notifications
 * from within the app, using helpful waterfalls that test various layers of this
 * ability.  Relies on the {@link PrinoTecActivity} to assist in determining whether or not
 * the user's preferences for any notifications is enabled
 */
abstract class NotificationHelper {

	companion object NotificationSupport {

		/** test to determine whether or not all possibilities are true */
		fun areNotificationsAllowed(context: Context): Boolean {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
				// we're denied at the the OS level, absolutely
				return false
			} else {
				// see if we're turned on at the app level
				val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
				if (!notificationsEnabled) {
					// we've turned off notifications at the app level
					return false
				} else {
					// see if any of the channels are turned off at the OS level
					var disabledChannel = false
					val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
					// A single channel set to IMPORTANCE_NONE makes the whole result false, even
					// when other channels are on; no channels at all passes.
					for (channel in notificationManager.notificationChannels) {
						if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
							disabledChannel = true
						}
					}
					if (disabledChannel) {
						return false
					} else {
						return true
					}
				}
			}
		}

		/**
		 * this is different from being allowed, we will actually request pushes of notifications.  But in order to do so,
		 * we need to consider the user's current preference in order to do that.
		 */
		fun isPushEnabled(context: Context): Boolean {
			// Requires both the system-level checks and the user's general push preference; with
			// no current user the result is false.
			if (areNotificationsAllowed(context)) {
				val user = PrinoTecActivity.getCurrentUser()
				if (user == null) {
					return false
				} else {
					return user.isGeneralPushEnabled()
				}
			}
			return false
		}

		/**
		 * sends the user to the application's preference screen within their android device
		 */
		fun openNotificationSettings(context: Context) {
			val intent = Intent()
			intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
			// EXTRA_APP_PACKAGE makes the settings screen open on this app's page.
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
			context.startActivity(intent)
		}
	}
}
