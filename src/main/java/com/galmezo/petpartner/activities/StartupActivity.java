/*
 * Runs the startup screen: two animated buttons open sign-up or login unless root detection is on
 * and a root check trips. A Branch session, started in onStart and restarted in onNewIntent,
 * passes link data to deepLinkListener. That listener either forwards a signed-in user or fills
 * the deep-link fields and calls handleLoginBundle. handleLoginBundle calls createAccount, whose
 * background CreateAccountTask creates the user, stores the session and fetches a token.
 * completeAutoLogin then registers the device and opens the screen the link chose. The task
 * survives configuration changes through onRetainCustomNonConfigurationInstance and is reattached
 * in onCreate.
 */
package com.galmezo.petpartner.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.AuthenticationToken;
import com.galmezo.petpartner.data.repositories.TokenRepository;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.AppPreferences;
import analytics.CrashLogger;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.utils.RandomStringUtil;
import com.galmezo.petpartner.utils.RootDetector;
import com.galmezo.petpartner.webservices.AuthenticationRequest;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;

import branch.Branch;
import branch.BranchError;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupActivity extends PetPartnerActivity {
	private String firstName;
	private String lastName;
	private String emailAddress;
	private String phoneNumber;
	private String referralCode;
	/**
	 * Random 32-character password made in createAccount; the task keeps it and later sends it to
	 * request the first token for the new account.
	 */
	private String generatedPassword;
	/**
	 * Deep-link targets filled by deepLinkListener before handleLoginBundle runs; createAccount
	 * forwards them to the task, where completeAutoLogin parses placeId and animalId with
	 * Long.parseLong, so they must be numeric when used.
	 */
	private String appointmentId;
	private String placeId;
	private String animalId;
	private ProgressDialog progressDialog;
	/**
	 * Read from the extras in handleLoginBundle; account creation needs it true together with a
	 * false logout flag.
	 */
	private boolean isAutoLoginLink;
	/**
	 * Flags naming the deep-link kind; completeAutoLogin tests them in the order video,
	 * isCareCreditDeepLink, isInsMarketDeepLink and takes the first whose ids are present.
	 */
	private boolean isVideoAutologin = false;
	private boolean isCareCreditDeepLink = false;
	private boolean isInsMarketDeepLink = false;
	/**
	 * Held across configuration changes through onRetainCustomNonConfigurationInstance, so a
	 * rotation reattaches the running task instead of losing it.
	 */
	private CreateAccountTask createAccountTask;
	/**
	 * Set in onCreate from the remote config key root_detection; only the exact value "1" turns it
	 * on, and only then do the button handlers act on the root checks.
	 */
	private boolean rootDetectionEnabled = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: //signup activity
			switch (resultCode) {
			case RESULT_OK:
				finish();
				break;
			}
			break;
		case 1: //login activity
			switch (resultCode) {
			case RESULT_OK:
				// After a login, RESULT_OK is passed back to whatever started this screen before
				// closing; the sign-up case only finishes.
				Intent intent = new Intent(this.getApplicationContext(), StartupActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			break;
		case 2:
			switch (resultCode) {
			case RESULT_OK:
				finish();
				break;
			}
		}
	}

	/**
	 * Null extras do nothing. A logout flag only shows a toast. Creation needs isAutoLoginLink
	 * true, logout false, and non-empty email, first and last name; phone and referral code may be
	 * empty. The name fields are overwritten even when creation is then skipped.
	 */
	private void handleLoginBundle(Bundle extras) {
		if (extras == null) {
			return;
		}

		boolean autoLogout = extras.getBoolean("logout");
		isAutoLoginLink = extras.getBoolean("isAutoLoginLink", false);

		if (autoLogout == false && isAutoLoginLink == true) {
			firstName = extras.getString("firstName");
			lastName = extras.getString("lastName");
			phoneNumber = extras.getString("phoneNumber");
			emailAddress = extras.getString("emailAddress");
			referralCode = extras.getString("referralCode");

			if (emailAddress != null && !emailAddress.isEmpty() && firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
				createAccount();
			}
		}

		if (autoLogout == true) {
			Toast.makeText(this, "Logout successful", Toast.LENGTH_SHORT).show();
		}
	}

	private void createAccount() {
		// Without a network only an alert is shown, and no dialog or task is started.
		if (!isNetworkAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.no_network_connection_title);
			builder.setMessage(R.string.no_network_connection_message);
			builder.setPositiveButton("Ok", null);
			builder.show();
			return;
		}

		// A task that is pending or running and not cancelled blocks a second start, so a repeated
		// link during creation is dropped.
		if(createAccountTask != null && createAccountTask.getStatus() != AsyncTask.Status.FINISHED && !createAccountTask.isCancelled()) {
			return;
		}

		//random password for the auto-created account
		generatedPassword = RandomStringUtil.generate(32);
		// Dismissed in onPostExecute through the activity reference; after a rotation onCreate
		// shows a fresh one if the task has not finished.
		progressDialog = ProgressDialog.show(this, "", "Creating Your Account...", true);
		createAccountTask = new CreateAccountTask(this);
		// The argument order must match the indices read in doInBackground: 0 to 4 are the user
		// fields and password, 5 to 10 the deep-link flags and ids.
		createAccountTask.execute(firstName, lastName, emailAddress, generatedPassword, phoneNumber,
				isVideoAutologin, appointmentId, isCareCreditDeepLink, placeId, isInsMarketDeepLink, animalId);
	}

	/**
	 * Static, so it holds no hidden reference to the activity; the activity link is swapped by
	 * attachActivity when the activity is recreated. It reads and writes the static session fields
	 * such as currentUser, currentUserId, currentEmail and showLogin directly.
	 */
	private static class CreateAccountTask extends AsyncTask<Object, Object, Boolean> {
		private User user = null;
		String firstName = "";
		String lastName = "";
		String password = "";
		String emailAddress = "";
		String phoneNumber = "";
		String appointmentId = "";
		String placeId = "";
		String animalId = "";
		StartupActivity activity = null;
		/**
		 * Set true when onPostExecute runs; onCreate reads it to decide whether a recreated
		 * activity must show the progress dialog again.
		 */
		private boolean finished = false;
		private boolean isVideoAutologin = false;
		private boolean isCareCreditDeepLink = false;
		private boolean isInsMarketDeepLink = false;

		CreateAccountTask(StartupActivity activity) {
			attachActivity(activity);
		}

		void attachActivity(StartupActivity activity) { 
			this.activity = activity; 
		}

		@Override 
		protected Boolean doInBackground(Object... params) { 
			// Indices 0 to 4 call toString() directly, so they must be non-null; 5 to 10 may be
			// null and fall back to false or an empty string. The booleans arrive boxed as
			// Boolean, hence the casts.
			firstName = params[0].toString();
			lastName = params[1].toString();
			emailAddress = params[2].toString();
			password = params[3].toString();
			phoneNumber = params[4].toString();
			isVideoAutologin = params[5] != null ? (boolean)params[5] : false;
			appointmentId = params[6] != null ? params[6].toString() : "";
			isCareCreditDeepLink = params[7] != null ? (boolean)params[7] : false;
			placeId = params[8] != null ? params[8].toString() : "";
			isInsMarketDeepLink = params[9] != null ? (boolean)params[9] : false;
			animalId = params[10] != null ? params[10].toString() : "";
			
			PetPartnerWebServices webservice = new PetPartnerWebServices();
			// Blocking network call made on the background thread. Success means a non-null user
			// whose errors field is null.
			user = webservice.CreateUser(firstName, lastName, emailAddress, password, phoneNumber, true);

			if (user == null || user.errors != null) { 
				return false; 
			} else { 
				return true; 
			} 
		}

		@Override
		protected void onPreExecute() {
			// Reset so a reattached activity sees the task as still running.
			finished = false;
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override 
		protected void onCancelled() {
			if (activity != null) { 
				activity.setSupportProgressBarIndeterminateVisibility(false); 
			} 
		}

		@Override 
		protected void onPostExecute(Boolean result) {
			if (activity == null) { 
				finished = true; 
				return; 
			}

			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			//We're done, turn off the progress bar.. 
			activity.setSupportProgressBarIndeterminateVisibility(false);

			if (result == true) {
				// Publishes the new user to the shared session and stores it locally before the
				// token callback reads currentUser.
				currentUser = user;
				dbAdapter.CreateDBObject(currentUser);
				//Send analytics event
				AnalyticsTracker.trackEvent(activity.getApplicationContext(),
							activity.getString(R.string.ga_user_autologin_signup_category),
							activity.getString(R.string.ga_user_deeplink_sign_up_action),
							String.valueOf(user.userId));

				// The same three values are also kept in the static fields below, so later
				// launches skip the login screen for this user.
				SecurePreferences prefStore = new SecurePreferences(activity);  
				prefStore.putBoolean("SHOWLOGIN", false); 
				prefStore.putString("CURRENTEMAIL", user.emailAddress); 
				prefStore.putLong("CURRENTUSERID", user.userId); 

				showLogin = false;
				currentEmail = user.emailAddress;
				currentUserId = user.userId; 

				TokenRepository tokenRepo = new TokenRepository(accessToken);

				// Authenticates with the generated password kept on the task and the "password"
				// grant type; the callback runs asynchronously after onPostExecute returns.
				tokenRepo.authenticateUser(new AuthenticationRequest(user.emailAddress, this.password, "password"), new Callback<AuthenticationToken>() {
					@Override
					public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {
						if (response.isSuccessful() && response.body() != null) { //request succeeded
							final AuthenticationToken authToken = response.body();
							CrashLogger.debug("AutoLogin", "Authentication Success!");
							AnalyticsTracker.trackEvent(activity, "AutoLogin", "Retrieve Token", "Authentication Success");
							PetPartnerActivity.saveAuthenticationToken(activity, authToken);
							PetPartnerActivity.initUserSession(currentUser, currentPlace, activity);
						} else {
							CrashLogger.error("AutoLogin","Authenticate User Failed");
							AnalyticsTracker.logError("AutoLogin", "Authentication Failed");
							AnalyticsTracker.trackEvent(activity, "AutoLogin", "Retrieve Token", "Authentication Failed");
						}

						// Reached whether or not a token came back, so a created account always
						// leaves this screen; only the session setup differs.
						completeAutoLogin();
					}

					@Override
					public void onFailure(Call<AuthenticationToken> call, Throwable t) {
						if (t != null) {
							CrashLogger.error("AutoLogin","Authentication Failed: " + t.getMessage());
							AnalyticsTracker.logError("AutoLogin", "Authentication Failed: " + t.getMessage());
						}
						AnalyticsTracker.trackEvent(activity, "AutoLogin", "Retrieve Token", "Authentication Failed");
						completeAutoLogin();
					}
				});
			} else {
				// A server-reported error shows the server's own message; a null user shows a
				// generic retry message.
				if (user != null && user.errors != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(user.errors.errorMessage);
					builder.setPositiveButton("Ok", null);
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Unable to Create Account");
					builder.setMessage("Please try again in a moment");
					builder.setPositiveButton("Ok", null);
					builder.show();
				}
			}
			finished = true;
		}

		/**
		 * Example: isInsMarketDeepLink true with placeId "12" but animalId "" fails its test and
		 * falls to the last branch, which opens the pet profile with only isAutoLoginLink. The
		 * video branch is the only one that opens the main container.
		 */
		private void completeAutoLogin() {
			registerDevice();

			Intent clickIntent;
			Bundle autologinBundle = new Bundle();

			//For video autologin
			if (isVideoAutologin == true && appointmentId != null && !appointmentId.isEmpty()) {
				clickIntent = new Intent(activity.getApplicationContext(), PetPartnerMainContainerActivity.class);
				autologinBundle.putBoolean("isVideoAutologin", isVideoAutologin);
				autologinBundle.putString("appointmentID", appointmentId);
				AnalyticsTracker.logEvent("VirtualChatAutoLogin", "user_id", Long.toString(currentUserId));
			}
			else if (isCareCreditDeepLink == true && placeId != null && !placeId.isEmpty()) {
				autologinBundle.putBoolean("isCareCreditAutoDeepLink", true);
				autologinBundle.putBoolean("isInsMarketAutoDeepLink", false);
				// Long.parseLong throws on a non-numeric placeId, so the link must carry digits
				// here.
				autologinBundle.putLong("placeId", Long.parseLong(placeId));
				clickIntent = new Intent(activity.getApplicationContext(), CompletePetProfileActivity.class);
			}
			else if (isInsMarketDeepLink == true && placeId != null && !placeId.isEmpty() && animalId != null && !animalId.isEmpty()) {
				autologinBundle.putBoolean("isCareCreditAutoDeepLink", false);
				autologinBundle.putBoolean("isInsMarketAutoDeepLink", true);
				autologinBundle.putLong("placeId", Long.parseLong(placeId));
				autologinBundle.putLong("petId", Long.parseLong(animalId));
				clickIntent = new Intent(activity.getApplicationContext(), CompletePetProfileActivity.class);
			}
			else {
				autologinBundle.putBoolean("isAutoLoginLink", true);
				clickIntent = new Intent(activity.getApplicationContext(), CompletePetProfileActivity.class);
			}

			clickIntent.putExtras(autologinBundle);
			activity.startActivity(clickIntent);

			// Reports success to the caller and removes this startup screen once the next screen
			// is started.
			activity.setResult(RESULT_OK);
			activity.finish();
		}

		/**
		 * Runs on a plain thread because every step can block. It reuses the stored push
		 * registration id or requests one, then sends it with device type 1, the app version code,
		 * model plus SDK level, and the Android ID. Example: model M at SDK 34 gives "M sdk-34".
		 */
		private void registerDevice() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					SecurePreferences prefStore = new SecurePreferences(activity);
					String registrationId = prefStore.getString("GCMREGISTRATIONID_KEY", "");

					try {
						// If registration throws, registrationId stays empty, and the empty value
						// is still sent and stored.
						if (TextUtils.isEmpty(registrationId)) {
							registrationId = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(activity.getApplicationContext()).register(PetPartnerActivity.senderId);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					int deviceType = 1;

					// Stays 0 if the package lookup fails.
					int currentVersionCode = 0;

					try {
						currentVersionCode = activity.getApplicationContext().getPackageManager().getPackageInfo(
								activity.getApplicationContext().getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException nameNotFound) {
						nameNotFound.getMessage();
					}

					int sdkVersion = Build.VERSION.SDK_INT;
					String osVersion = Build.MODEL + " sdk-" + String.valueOf(sdkVersion);
					String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					// ANDROID_ID may come back null; an empty string is sent instead.
					if (deviceId == null) {
						deviceId = "";
					}

					PetPartnerWebServices webService = new PetPartnerWebServices();
					Device device = webService.SetMobileDetails(user.userId, registrationId, deviceType,
							currentVersionCode, deviceId, osVersion);

					prefStore.putString("GCMREGISTRATIONID_KEY", registrationId);

					// A null device means the details were not accepted; the flag is saved under
					// HASSENTREGID_KEY either way, and DEVICEID only on success.
					if (device == null) {
						PetPartnerActivity.hasSentRegId = false;
					} else {
						PetPartnerActivity.hasSentRegId = true;
						prefStore.putLong("DEVICEID", device.deviceId);
					}

					prefStore.putBoolean("HASSENTREGID_KEY", hasSentRegId);
				}
			});
			thread.start();
		}
	}

	/**
	 * Missing keys become empty strings, never null, so handleLoginBundle's emptiness test decides
	 * whether an account is made; the bundle always carries isAutoLoginLink true.
	 */
	private Bundle buildAutoLoginBundle(JSONObject referringParams) {
		Bundle extras = new Bundle();

		String firstName = referringParams.optString("fn", "");
		String lastName = referringParams.optString("ln", "");
		String emailAddress = referringParams.optString("e", "");
		String phoneNumber = referringParams.optString("p", "");
		String referralCode = referringParams.optString("v", "");

		extras.putBoolean("isAutoLoginLink", true);
		extras.putString("firstName", firstName);
		extras.putString("lastName", lastName);
		extras.putString("emailAddress", emailAddress);
		extras.putString("phoneNumber", phoneNumber);
		extras.putString("referralCode", referralCode);

		return extras;
	}

	/**
	 * Branch delivers link data here after initSession or reinitSession; an error does nothing and
	 * leaves the buttons. The autologin value is compared with four fixed keys, and a value
	 * matching none forwards an already signed-in user (showLogin false and a positive user id) to
	 * LaunchActivity.
	 */
	private Branch.BranchReferralInitListener deepLinkListener = new Branch.BranchReferralInitListener() {
		@Override
		public void onInitFinished(JSONObject referringParams, BranchError error) {
			if (error == null) {
				String autoLogin = (referringParams.optString("autologin", ""));

				// First key: first name, last name, email and referral code must all be present,
				// else the link is ignored.
				if (autoLogin.equals("bfPldLLzAmhrvTPH9mF3AUoexS6dHtFP")) {
					String firstName = referringParams.optString("fn", "");
					String lastName = referringParams.optString("ln", "");
					String emailAddress = referringParams.optString("e", "");
					String phoneNumber = referringParams.optString("p", "");
					String referralCode = referringParams.optString("v", "");

					if (firstName.equals("") ||
							lastName.equals("") ||
							emailAddress.equals("") ||
							referralCode.equals(""))
					{
						return;
					}

					Bundle bundle = new Bundle();
					// Clears the welcome-dialog-shown preference before the account is created.
					AppPreferences.setWelcomeDialogShown(StartupActivity.this, false);
					bundle.putBoolean("isAutoLoginLink", true);
					bundle.putString("firstName", firstName);
					bundle.putString("lastName", lastName);
					bundle.putString("emailAddress", emailAddress);
					bundle.putString("phoneNumber", phoneNumber);
					bundle.putString("referralCode", referralCode);
					handleLoginBundle(bundle);
				}
				else if (autoLogin.equals("ED7426D04E2804FB7BC4FA946CFACF2E")) {
					String appointmentId = referringParams.optString("appointmentId", "");

					if (PetPartnerActivity.currentUserId > 0 && PetPartnerActivity.currentUser != null) {
						if (appointmentId.length() > 0) {
							Intent clickIntent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
							clickIntent.putExtra("isVideoAutologin", true);
							clickIntent.putExtra("appointmentID", appointmentId);
							StartupActivity.this.startActivity(clickIntent);
						}
					} else {
						isVideoAutologin = true;
						StartupActivity.this.appointmentId = appointmentId;
						Bundle extras = buildAutoLoginBundle(referringParams);
						handleLoginBundle(extras);
					}

				} else if (autoLogin.equals("388AD1C312A488EE9E12998FE097F2258FA8D5EE")) {
					if (PetPartnerActivity.currentUserId > 0 && PetPartnerActivity.currentUser != null) {
						String placeId = referringParams.optString("placeId", "");
						if (!placeId.isEmpty()) {
							Intent clickIntent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
							clickIntent.putExtra("isCareCreditAutoDeepLink", true);
							clickIntent.putExtra("placeId", Long.parseLong(placeId));

							StartupActivity.this.startActivity(clickIntent);
						}
					} else {
						String firstName = referringParams.optString("fn", "");
						String lastName = referringParams.optString("ln", "");
						String emailAddress = referringParams.optString("e", "");
						String placeId = referringParams.optString("placeId", "");
						String phoneNumber = referringParams.optString("p", "");
						String referralCode = referringParams.optString("v", "");
						
						// Set before the check, so a rejected link still leaves these values on
						// the activity for any later createAccount.
						isCareCreditDeepLink = true;
						StartupActivity.this.placeId = placeId;

						if (firstName.equals("") ||
								lastName.equals("") ||
								emailAddress.equals(""))
						{
							return;
						}
						
						Bundle bundle = new Bundle();
						AppPreferences.setWelcomeDialogShown(StartupActivity.this, false);
						bundle.putBoolean("isAutoLoginLink", true);
						bundle.putString("firstName", firstName);
						bundle.putString("lastName", lastName);
						bundle.putString("emailAddress", emailAddress);
						bundle.putString("phoneNumber", phoneNumber);
						bundle.putString("referralCode", referralCode);
						handleLoginBundle(bundle);
					}
				} else if ((autoLogin.equals("20583b5b5b188083d17AE1dc12a52972"))) {
					if (PetPartnerActivity.currentUserId > 0 && PetPartnerActivity.currentUser != null) {
						String placeId = referringParams.optString("placeId", "");
						String petId = referringParams.optString("animalId", "");

						Intent clickIntent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
						clickIntent.putExtra("isInsMarketAutoDeepLink", true);

						if (!placeId.isEmpty()) {
							clickIntent.putExtra("placeId", Long.parseLong(placeId));
						}

						if (!petId.isEmpty()) {
							clickIntent.putExtra("petId", Long.parseLong(petId));
						}
						StartupActivity.this.startActivity(clickIntent);
					} else {
						String firstName = referringParams.optString("fn", "");
						String lastName = referringParams.optString("ln", "");
						String emailAddress = referringParams.optString("e", "");
						String placeId = referringParams.optString("placeId", "");
						String animalId = referringParams.optString("animalId", "");
						String phoneNumber = referringParams.optString("p", "");
						String referralCode = referringParams.optString("v", "");

						isInsMarketDeepLink = true;
						StartupActivity.this.placeId = placeId;
						StartupActivity.this.animalId = animalId;
						
						if (firstName.equals("") ||
								lastName.equals("") ||
								emailAddress.equals(""))
						{
							return;
						}
						
						Bundle bundle = new Bundle();
						AppPreferences.setWelcomeDialogShown(StartupActivity.this, false);
						bundle.putBoolean("isAutoLoginLink", true);
						bundle.putString("firstName", firstName);
						bundle.putString("lastName", lastName);
						bundle.putString("emailAddress", emailAddress);
						bundle.putString("phoneNumber", phoneNumber);
						bundle.putString("referralCode", referralCode);
						handleLoginBundle(bundle);
					}
				} else {
					// The single & evaluates both sides; for booleans the result matches &&.
					if (!showLogin & currentUserId > 0) {
						// logged-in user, skip the startup screen
						Intent clickIntent = new Intent(StartupActivity.this, LaunchActivity.class);
						StartupActivity.this.startActivity(clickIntent);
						StartupActivity.this.finish();
					}
				}
			}
		}
	};

	/**
	 * Both root checks run on every tap, but they only block login when rootDetectionEnabled is
	 * true. Analytics dimension 19 records which path was taken.
	 */
	private void setupExistingUserButton(Animation animation) {
		Button existingUserButton = (Button) findViewById(R.id.button_startup_existinguser);
		existingUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean systemRooted = RootDetector.isDeviceRooted();
				boolean availabilityResult = CommonUtils.isRooted();

				if (rootDetectionEnabled == true && (systemRooted == true || availabilityResult == true)) {
					AnalyticsTracker.setCustomDimension(19, "jailbroken");
					showRootedDeviceDialog();
				} else {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					// Request code 1 makes onActivityResult pass RESULT_OK back and finish after a
					// successful login.
					startActivityForResult(intent, 1);
					AnalyticsTracker.setCustomDimension(19, "normal");
				}
			}
		});
		existingUserButton.startAnimation(animation);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new link; reinitSession then reruns
		// deepLinkListener for it while this activity stays on top.
		this.setIntent(intent);
		Branch.getInstance(this).reinitSession(deepLinkListener).restart();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the Branch session on every onStart with the launching intent's data URI, so
		// deepLinkListener runs each time the screen becomes visible.
		Branch.getInstance(this).initSession(deepLinkListener).withData(getIntent() != null ? getIntent().getData() : null).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startupscreen);
		// Recovers a task retained from the previous instance and points it at this one; a new
		// progress dialog replaces the lost one only while the task is unfinished.
		createAccountTask = (CreateAccountTask) getLastCustomNonConfigurationInstance();
		if (createAccountTask != null) {
			createAccountTask.attachActivity(this);
			if (!createAccountTask.finished) {
				progressDialog = ProgressDialog.show(this, "", "Creating Your Account...", true);
			}
		}
		rootDetectionEnabled = (PetPartnerActivity.remoteConfig.getString("root_detection").equals("1")) ? true : false;
		setSupportProgressBarIndeterminateVisibility(false);

		final AnimationSet setAnimation = createStartupAnimations();

		setupCreateAccountButton(setAnimation);
		setupExistingUserButton(setAnimation);        	 

	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}        
		// Detached only when destroyed for a configuration change, so the running task does not
		// touch the old instance; the new one reattaches it in onCreate.
		if (isFinishing() == false && createAccountTask != null) {
			createAccountTask.attachActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Returned to getLastCustomNonConfigurationInstance in the next onCreate; null when no
		// account creation was started.
		return createAccountTask;
	}

	/**
	 * One set is shared by both buttons: each starts 200 pixels below its place and slides up over
	 * 1250 ms while fading from transparent to opaque over 1500 ms.
	 */
	private AnimationSet createStartupAnimations() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(1500);

		final TranslateAnimation translate = new TranslateAnimation(0, 0, 200, 0);
		final int duration = 1250;
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateInterpolator());
		final AnimationSet set = new AnimationSet(true);
		set.addAnimation(translate);
		set.addAnimation(alphaAnimation);

		return set;
	}

	/**
	 * Uses the same root gate as the existing-user button; request code 0 makes a successful
	 * sign-up simply finish this screen.
	 */
	private void setupCreateAccountButton(Animation animation) {
		Button createAccountButton = (Button) findViewById(R.id.button_startup_createaccount);
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean systemRooted = RootDetector.isDeviceRooted();
				Context context = getApplicationContext();
				boolean availabilityResult = CommonUtils.isRooted();

				if (rootDetectionEnabled == true && (systemRooted == true || availabilityResult == true)) {
					AnalyticsTracker.setCustomDimension(19, "jailbroken");
					showRootedDeviceDialog();
				} else {
					Intent intent = new Intent(context, SignUpActivity.class);
					startActivityForResult(intent, 0);
					AnalyticsTracker.setCustomDimension(19, "normal");
				}
			}
		});
		createAccountButton.startAnimation(animation);
	}
	
	/**
	 * Only informs the user; the buttons stay, and every later tap runs the checks and shows this
	 * dialog again.
	 */
	private void showRootedDeviceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rooted Device Detected");
		builder.setMessage("Your phone appears to be rooted, for security reasons the Furrowly mobile app cannot be loaded.");
		builder.setPositiveButton("Ok", null);
		builder.show();
	}
}
