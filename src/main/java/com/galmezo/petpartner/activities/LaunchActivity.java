/*
 * Launch screen that decides where a starting app goes and registers the device for push messages.
 * On start it restores any cached session. With no user id it may route to the startup screen.
 * Otherwise it shows a blocking progress dialog and refreshes tokens. In the refresh callback it
 * reloads the user, starts background device registration, sets analytics dimensions, forwards
 * notification extras from the launching intent and opens the main container. State is shared
 * through PetPartnerActivity static members such as currentUser and currentUserId, and through
 * SecurePreferences keys that the registration task writes.
 */
package com.galmezo.petpartner.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LaunchActivity extends PetPartnerActivity {
	ProgressDialog progressDialog;
	/**
	 * Kept so startDeviceRegistration can see a pending or running task and not start a second
	 * one.
	 */
	private DeviceRegistrationTask registrationTask;

	/**
	 * Success or failure is reported only through hasSentRegId and the preference keys, since
	 * nothing reads the Boolean result.
	 */
	private class DeviceRegistrationTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean returnValue = false;
			PetPartnerWebServices api = new PetPartnerWebServices();
			String registrationId;
			GoogleCloudMessaging gcm = null;
			int appVersion = 0;
			Device device = null;
			try {
				// The versionCode is used both as the app version reported to the server and for
				// the update bookkeeping below; it falls back to 0 if the lookup fails.
				appVersion = (int) getApplicationContext().getPackageManager()
						.getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e1) {
				appVersion = 0;
			}

			SecurePreferences ps = new SecurePreferences(getApplicationContext());
			// The empty default means a device with no stored ID asks GCM for a new one below.
			String oldRegistrationId = ps.getString("GCMREGISTRATIONID_KEY", "");
			registrationId = oldRegistrationId;

			// If register throws, registrationId keeps the old empty value, so an empty ID is both
			// sent and stored.
			try {
				if (TextUtils.isEmpty(registrationId)) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					registrationId = gcm.register(senderId);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Get device model and OS version
			int osVersion = Build.VERSION.SDK_INT;
			// For example, a device whose model is "Pixel 5" on SDK 30 gives "Pixel 5 sdk-30".
			String deviceType = Build.MODEL + " sdk-" + String.valueOf(osVersion);

			// Get unique device ID string
			String deviceId = android.provider.Settings.Secure.getString(
					getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// ANDROID_ID can come back null, so an empty string is sent instead.
			if (deviceId == null) {
				deviceId = "";
			}

			// Send device information to server
			device = api.SetMobileDetails(
					currentUserId,
					registrationId,
					1,
					appVersion,
					deviceId,
					deviceType);

			// Persist the device ID returned by the server
			if (device != null) {
				// The server-assigned ID is saved both in preferences and as a database object
				// through dbAdapter.
				ps.putLong("DEVICEID", device.deviceId);
				dbAdapter.CreateDBObject(device);
			}

			if (device != null) {
				// Check if server sent a message
				if (device.serverMessage != null && !device.serverMessage.isEmpty()) {
					CrashLogger.info("LaunchActivity", "Retrieved message from server: " + device.serverMessage);

					// Check if notification has already been shown or not, and if
					// updated already
					boolean isUpdateDismissed = ps.getBoolean("UPDATE_NOTIFICATION_DISMISSED",
							false);
					// The -1 default means no update has been recorded yet, so any real appVersion
					// is greater than it.
					int updateVerCode = ps.getInt("UPDATE_VERSION_CODE", -1);

					// Show notification only if it has not been dismissed or user
					// has not yet updated for the newest version
					if (!isUpdateDismissed || updateVerCode < appVersion) {
						CrashLogger.info("LaunchActivity", "New update available, adding flag to SharedPrefs to show dialog.");
						ps.putBoolean("UPDATE_NOTIFICATION_DISMISSED", false);
						ps.putString("UPDATE_SERVER_MESSAGE", device.serverMessage);
						ps.putBoolean("IS_UPDATE_AVAILABLE", true);
						// Records the current version so that a later dismissal only holds until
						// the version code rises.
						ps.putInt("UPDATE_VERSION_CODE", appVersion);
					}
				}
			}

			// Always make sure to store the registration ID in the shared
			// preferences
			ps.putString("GCMREGISTRATIONID_KEY", registrationId);

			// A null device means the device registration failed
			if (device == null) {
				// On failure buildVersion and CURRENTBUILDVERSION_KEY are left untouched.
				hasSentRegId = false;
			} else {
				hasSentRegId = true;
				buildVersion = appVersion;
				ps.putInt("CURRENTBUILDVERSION_KEY", appVersion);
			}
			// Persisted so the registration state survives process restarts.
			ps.putBoolean("HASSENTREGID_KEY", hasSentRegId);

			// Reached whether or not registration succeeded.
			returnValue = true;

			return returnValue;
		}

	}

	/**
	 * Without a network nothing is queued, and no retry is scheduled from here.
	 */
	private void startDeviceRegistration() {
		if (!isNetworkAvailable()){
			return;
		}

		// An AsyncTask instance can execute only once, so a fresh one is made when none exists or
		// the last one has finished or been cancelled.
		if (registrationTask == null
				|| registrationTask.getStatus() == DeviceRegistrationTask.Status.FINISHED
				|| registrationTask.isCancelled()) {
			registrationTask = new DeviceRegistrationTask();
			registrationTask.execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Tries to refill currentUser and currentUserId from the cached session before they are
		// checked below.
		if (currentUser == null) {
			PetPartnerActivity.restoreSession(this);
		}

		// After finish() execution still continues, so the next block logs the no-user message.
		if (showLogin & (currentUserId <= 0)) {
			startActivity(new Intent(LaunchActivity.this, StartupActivity.class));
			finish();
		}

		if (currentUserId <= 0) {
			CrashLogger.debug(getClass(), "No user instance detected -- Do not try to retrieve refresh token. Allow user to sign up or login. ");
		} else {
			// Captured now and read inside the callback. onNewIntent's setIntent makes sure this
			// is the latest launch intent.
			final Intent intent = getIntent();
			CrashLogger.debug(getClass(), "User instance detected in cache -- Persist user login. By retrieving / refreshing tokens");

			// The dialog stays up until the callback hands off, or until onDestroy if the activity
			// ends another way.
			showAuthenticatingDialog();
			refreshTokens(this, new Runnable() {
				@Override
				public void run() {
					// The user is reloaded from the local database after the refresh. A null
					// result sends the user back to StartupActivity below.
					currentUser = (User) dbAdapter.fetchObjectById(new User(), currentUserId);
					// Registration and the "Existing User" dimension run only while a user id is
					// present.
					if (currentUserId > 0) {
						startDeviceRegistration();
						AnalyticsTracker.setCustomDimension(3,"Existing User");
						AnalyticsTracker.setCustomDimension(19, "normal");
					}

					// Check current user object once more for null condition
					if (currentUser != null) {

						reportUserToCrashlytics(currentUser);
						AnalyticsTracker.setCustomDimension(1,String.valueOf(PetPartnerActivity.currentUser.userId));
						if (PetPartnerActivity.currentUser.referralCode > 0) {
							AnalyticsTracker.setCustomDimension(2,"sync");
							AnalyticsTracker.setCustomDimension(5,PetPartnerActivity.currentUser.sourcePlaceName);
						} else {
							AnalyticsTracker.setCustomDimension(2,"non-sync");
						}
					} else {
						// The early return skips the analytics and the main container, and the
						// dialog is left for onDestroy to dismiss.
						Intent intent = new Intent(LaunchActivity.this, StartupActivity.class);
						startActivity(intent);
						finish();
						return;
					}
					try {
						String appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						AnalyticsTracker.setCustomDimension(4,appVer);
					} catch (PackageManager.NameNotFoundException e) {
						AnalyticsTracker.logError("UserProfileActivity",
								"Error when attempting to access App Version from PackageManager: " + e.getMessage());
						e.printStackTrace();
					}

					// A fixed pattern and Locale.US keep the dimension text the same whatever the
					// device locale.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
					AnalyticsTracker.setCustomDimension(15,sdf.format(PetPartnerActivity.currentUser.createDateTime));
					AnalyticsTracker.setCustomDimension(16,sdf.format(PetPartnerActivity.currentUser.modifiedDateTime));

					// Start main activity container
					Intent newintent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);

					// Check if activity was opened by alarm, etc
					Bundle notificationExtra = intent.getExtras();
					// Each flag is checked on its own, so one intent can forward both push and
					// alarm data.
					if (notificationExtra != null) {
						if (notificationExtra.getBoolean("isPPANotification", false)) {
							// The defaults give every forwarded extra a value even when the
							// notification omitted that key.
							int mNotifyType = notificationExtra.getInt("notifyType", -1);
							String mNotifyMessage = notificationExtra.getString("notifyMessage", "");
							int mObjectId = notificationExtra.getInt("objectId", 0);
							String mTickerText = notificationExtra.getString("tickerText", "");
							String mShortMessage = notificationExtra.getString("shortMessage", "");
							String mLongMessage = notificationExtra.getString("longMessage", "");
							newintent.putExtra("notifyType", mNotifyType);
							newintent.putExtra("isPPANotification", true);
							newintent.putExtra("objectId", mObjectId);
							newintent.putExtra("tickerText", mTickerText);
							newintent.putExtra("shortMessage", mShortMessage);
							newintent.putExtra("longMessage", mLongMessage);

							AnalyticsTracker.trackEvent(getApplicationContext(), "Push Notification", String.valueOf(mNotifyType), "Opened");
						}

						if (notificationExtra.getBoolean("alarmNotification", false)) {
							newintent.putExtra("alarmNotification", true);

							String alarmTitle = notificationExtra.getString("alarmTitle", "");
							AnalyticsTracker.trackEvent(getApplicationContext(), "Alarm Notification", alarmTitle, "Opened");
						}
					}

					// Dismissed before finish so the dialog window is not left attached to a
					// finished activity.
					dismissProgressDialog();
					startActivity(newintent);
					finish();
				}
			});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Covers exits that finish without going through the callback's dismissal.
		dismissProgressDialog();
		super.onDestroy();
	}

	private void showAuthenticatingDialog() {

		// onCreate normally creates the dialog already; this guards a null field.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);

		// Shown only for a known user, which matches the onStart branch that calls this.
		if (PetPartnerActivity.currentUserId > 0) {
			progressDialog.setTitle("Please wait");
			progressDialog.setMessage("Authenticating user...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			// Dismissing is skipped when the dialog is not showing.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created early so that dismissProgressDialog and showAuthenticatingDialog always find an
		// instance.
		progressDialog = new ProgressDialog(this);

		setContentView(R.layout.startupscreen);
		// The startup layout is reused with both buttons hidden, so only the splash content
		// appears.
		findViewById(R.id.button_startup_createaccount).setVisibility(View.GONE);
		findViewById(R.id.button_startup_existinguser).setVisibility(View.GONE);

		final Intent intent = getIntent();
		PetPartnerActivity.initActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the next onStart forward the newest notification
		// extras.
		setIntent(intent);
	}

	/**
	 * Used to keep crashlytics up to date with the correct "logged in" user
	 */
	private void reportUserToCrashlytics(User localUser) {
		// Crashlytics is given only the numeric user id, converted to a string.
		String tag = this.getClass().getName();

		String message = "Logging user information:" + localUser.emailAddress;

		//So that crashlytics would know who the current user is when the users has an error.
		com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(String.valueOf(localUser.userId));
	}

}
