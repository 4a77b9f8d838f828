/*
 * Serves as a shared base activity that keeps the signed-in session, feature flags and screen
 * metrics in static fields readable from anywhere in the app, and supplies common dialogs,
 * navigation intents, photo capture and cropping, and insurance entry points. onCreate prepares
 * the database, remote config, the network dialog and the screen size, then copies remote-config
 * values into the static flags; onResume reloads the user from encrypted preferences and the
 * database if the static reference was lost. Token checks read ACCESS_TOKEN and REFRESH_TOKEN from
 * SecurePreferences and either run a callback or refresh through TokenRepository, and a failure
 * ends in logout. Logout runs on a background thread: it calls the server, wipes preferences, the
 * database and the cached image, then restarts at StartupActivity with the force-logout extra.
 * Photo results flow from onActivityResult through startCrop into downsampled, scaled and
 * EXIF-rotated bitmaps held in instance fields.
 */
package com.galmezo.petpartner.view.activities;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.data.models.AuthenticationToken;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.AnimalAdditionalData;
import com.galmezo.petpartner.data.models.db.Appointment;
import com.galmezo.petpartner.data.models.db.Device;
import com.galmezo.petpartner.data.models.db.PlaceReference;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest;
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateRequest;
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateResponse;
import com.galmezo.petpartner.data.remote.api.ApiClient;
import com.galmezo.petpartner.data.repositories.DeviceRepository;
import com.galmezo.petpartner.data.repositories.TokenRepository;
import com.galmezo.petpartner.utils.providers.PhotoProvider;
import com.galmezo.petpartner.view.custom.ClearableEditText;
import com.galmezo.petpartner.viewmodel.RefreshTokenException;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import helpers.AlarmPermissionHelper;
import helpers.DimensionUtils;
import helpers.SupportHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import insurance.InsurancePricingViewModel;
import insurance.InsuranceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.navigation.ActivityStarter;
import app.navigation.FragmentInjector;

public class PetPartnerActivity extends AppCompatActivity {

	/**
	 * Lazily created by getSecurePreferences and replaced in every onCreate; all static helpers
	 * share it so they read and write the same encrypted store.
	 */
	private static SecurePreferences securePreferences;

	/**
	 * Set in each onCreate from isTabletScreen; true when the configuration reports a large or
	 * extra-large screen.
	 */
	public static boolean isTabletLayout = false;

	public static String currentEmail = "";

	/**
	 * -1 means unknown; restoreSessionPrefs loads it from DEVICEID, and forceLogoutWork overwrites
	 * it before deciding whether the server logout call can be made, which needs a value above 0.
	 */
	public static long currentDeviceId = -1;

	/**
	 * -1 means no signed-in user; loadCurrentUser only queries the database when this is above 0,
	 * and forceLogoutWork only calls the server when it is above 0.
	 */
	public static long currentUserId = -1;

	/**
	 * Mirror of the ACCESS_TOKEN preference, refreshed by loadCurrentUser and ensureValidTokens;
	 * isAccessTokenExpired treats an empty value as expired.
	 */
	public static String accessToken = "";

	public static String refreshToken = "";

	public static boolean showLoginScreen = true;

	public static Place currentPlace;

	/**
	 * The cached signed-in user. saveUserSession and onResume set it and clearAppData clears it.
	 * It is the first source of places and animals, with the database as fallback.
	 */
	public static User currentUser;

	/**
	 * Database handle created on demand by ensureDatabase; clearAppData replaces it with a fresh
	 * instance after wiping all objects.
	 */
	public static PrinoTecDB prinoTecDatabase;

	public static FirebaseRemoteConfig remoteConfig;

	public static Uri lastPhotoUri;

	public static Uri pendingPhotoUri;

	/**
	 * Static, so at most one no-network dialog is shown across all activities; checkNetwork sets
	 * it and the dialog's Ok button resets it.
	 */
	private static boolean networkDialogShown = false;

	public static boolean careCreditDialogEnabled;

	/**
	 * Recomputed by updateInsuranceFlags: true when any given place has not opted out of
	 * insurance, or when the list is null or empty.
	 */
	public static boolean insuranceOptIn = false;

	public static boolean insurancePriceVisible = false;

	public static boolean foodOptIn = false;

	public static boolean smartLinksEnabled = false;

	public static boolean petsActionButtonEnabled = false;

	/**
	 * Set from the "enable_price_caching" remote-config string, compared with "1" ignoring case.
	 */
	public static boolean priceCachingEnabled = false;

	public static boolean youTabPopupEnabled = false;

	/**
	 * Holds "0" until applyRemoteConfig overwrites it with the remote-config string.
	 */
	public static String completeProfileCtaColor = "0";

	public static String homepageCtaColor = "";

	public static String onboardingSurvey = "0";

	/**
	 * Read with getLong from "insurance_price_caching_max"; stays 0 until remote config is
	 * applied.
	 */
	public static long insurancePriceCacheMaxAge = 0;

	/**
	 * Bundle key that forceLogoutWork puts on the StartupActivity intent, so the next screen can
	 * tell a forced logout from a normal start.
	 */
	public static String forceLogoutFlowKey = "is_force_logout_flow_key";

	public static Location lastLocation;

	/**
	 * Static so that the static token callbacks can dismiss it through dismissProgress, as can any
	 * activity's onDestroy, without holding an activity reference.
	 */
	protected static ProgressDialog progressDialog;

	/**
	 * The last dialog created by showErrorDialog; kept so that the next error or alarm reminder
	 * can dismiss it first.
	 */
	private AlertDialog activeAlertDialog;

	/**
	 * 0 means not yet measured. onCreate fills width and height once from the default display, and
	 * calculateSampleSize compares decoded image bounds against them.
	 */
	public static int screenWidthPixels = 0;

	public static int screenHeightPixels = 0;

	/**
	 * Diagonal in inches, computed once in onCreate as the square root of the sum of squared pixel
	 * sizes, each divided by xdpi and ydpi. Example: 1080 and 2340 px at 420 dpi give sqrt(2.57² +
	 * 5.57²) ≈ 6.1.
	 */
	public static double screenDiagonalInches = 0;

	public static boolean hasSentRegId;

	public static int buildVersion;

	/**
	 * Crop result scaled so its longer side is 960 px, then rotated per EXIF; replaced, with the
	 * old bitmap recycled, on each successful crop.
	 */
	public Bitmap scaledBitmap = null;

	/**
	 * Built once per activity in onCreate and shown by checkNetwork; while it is null,
	 * checkNetwork shows nothing.
	 */
	private AlertDialog.Builder networkDialog = null;

    /**
     * Copy of scaledBitmap with a longest side of 600 px, produced after each crop.
     */
    public Bitmap thumbnailBitmap = null;

    /**
     * Uri of the cropped photo file, set only once a crop result decodes successfully.
     */
    public Uri photoUri = null;

    /**
     * Filled by showUpdateDialog on every onResume; the builder is created but not shown by this
     * class.
     */
    public AlertDialog.Builder networkDialogBuilder;

    /**
     * Single Dialog slot reused by both the terms-of-use dialog and the You-page popup; each show
     * dismisses whatever the slot currently holds before creating a new dialog.
     */
    private Dialog termsDialog;

    /**
     * Reuses the current minimum fetch interval, so the settings call keeps the existing throttle
     * rather than changing it. Defaults are registered from the XML resource and serve keys that
     * no fetch has supplied.
     */
    private void initRemoteConfig() {
		remoteConfig = FirebaseRemoteConfig.getInstance();

		if(remoteConfig == null) {
			CrashLogger.errorFor(getClass(), "Failed to getInstance() of FirebaseRemoteConfig.");
			return;
		}

		final long fetchTime = remoteConfig.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds();
		final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(fetchTime)
				.build();

		remoteConfig.setConfigSettingsAsync(configSettings);
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		// The listener is tied to this activity, so it is dropped once the activity stops. The
		// result is only logged; the static flags are not re-read here, so fetched values reach
		// them on the next applyRemoteConfig call.
		remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				if(task.isSuccessful()) {
					CrashLogger.debug("Firebase RemoteConfig", "updated: " + task.getResult());
				} else {
					CrashLogger.errorFor(getClass(), "Firebase RemoteConfig: Fetch Failed");
				}
			}
		});
	}

	/**
	 * Runs forceLogoutWork on a new thread because it makes a blocking network call; the caller
	 * returns at once, and the restart to StartupActivity happens from that thread.
	 */
	public static void forceLogoutAsync(final Context context) {
		(new Thread(() -> PetPartnerActivity.forceLogoutWork(context))).start();
	}

	/**
	 * Copies remote-config values into the static flags, where the string "1" or the long 1 means
	 * enabled; only careCreditDialogEnabled comes from local preferences. It reads the static
	 * remoteConfig directly, so initRemoteConfig must have set it first.
	 */
	private void applyRemoteConfig() {
		careCreditDialogEnabled = !SharedPreferencesUtil.isCareCreditDialogDisabled(this);

		priceCachingEnabled = remoteConfig.getString("enable_price_caching").equalsIgnoreCase("1");
		smartLinksEnabled = remoteConfig.getString("enableSmartLinks").equals("1");
		homepageCtaColor = remoteConfig.getString("homepage_cta_color");
		onboardingSurvey = remoteConfig.getString("onboarding_survey");
		petsActionButtonEnabled = remoteConfig.getString("enable_pets_action_button").equals("1");
		insurancePriceCacheMaxAge = remoteConfig.getLong("insurance_price_caching_max");
		youTabPopupEnabled = remoteConfig.getLong("enable_you_tab_popup") == 1;
		completeProfileCtaColor = remoteConfig.getString("complete_profile_cta_color");
	}

	/**
	 * Builds the new-version dialog. "Not now" stores UPDATE_NOTIFICATION_DISMISSED as true in
	 * secure preferences, and "Update" opens the store listing. The builder is kept in
	 * networkDialogBuilder rather than shown.
	 */
	private void showUpdateDialog() {

		networkDialogBuilder = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setIcon(R.drawable.warning2)
				.setMessage("There is a new version of Pawtrack available!")
				.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i)
					{
						getSecurePreferences(getApplicationContext()).putBoolean("UPDATE_NOTIFICATION_DISMISSED", true);
						dialogInterface.dismiss();
					}
				})
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
                        // Tries the store app's market scheme first; when no activity can handle
                        // it, ActivityNotFoundException leads to the web listing instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.galmezo.petpartner")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.galmezo.petpartner")));
                        }
					}
				});
	}

	/**
	 * Standard freshness and accuracy rule: a fix more than two minutes newer wins and one more
	 * than two minutes older loses; within that window, accuracy and provider decide. Example: a
	 * fix 30 s newer with 50 m accuracy against 20 m, same provider, has delta 30, so it is not
	 * more accurate and is newer but less accurate; it is within 200 m and from the same provider,
	 * so the result is true.
	 */
	protected static boolean isBetterLocation(Location newLocation, Location currentLocation) {
		if (currentLocation == null)
		{
			return true;
		}

		long timeDelta = newLocation.getTime() - currentLocation.getTime();
		// 1000 * 60 * 2 is two minutes in milliseconds, the unit of Location.getTime().
		boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer)
		{
			return true;
		} else if (isSignificantlyOlder)
		{
			return false;
		}

		// Accuracy is a radius in metres, so a larger value is worse. The int cast truncates, so a
		// reading 0.7 m worse gives delta 0 and counts as more accurate.
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta <= 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isFromSameProvider = stringsEqual(newLocation.getProvider(), currentLocation.getProvider());

		// Since isMoreAccurate includes equal accuracy, a fix within the two-minute window wins
		// whenever its accuracy is no worse, even if it is slightly older.
		if (isMoreAccurate)
		{
			return true;
		} else if (isNewer && !isLessAccurate)
		{
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider)
		{
			return true;
		}

		return false;
	}

	/**
	 * Checks if all of the user's places are opted out of insurance
	 *
	 */
	public static boolean allPlacesOptedOut() {
		// Prefers the cached user's places and falls back to at most 50 places from the database,
		// so prinoTecDatabase must exist when the user has none. With no places at all it returns
		// false, so "no places" does not count as opted out.
		ArrayList<Place> providers = new ArrayList<>();

		if(currentUser != null) {
			providers = currentUser.places;
		}

		if(providers == null || providers.size() == 0) {
			providers = prinoTecDatabase.findAllUserPlaces(50);
		}

		if(providers == null || providers.size() == 0) {
			return false;
		}

		boolean optedOut = true;

		// Returns false on the first place that is still opted in; reaching the end means every
		// place has opted out.
		for(Place p : providers) {
			if(!p.isInsuranceOrganicAppOptOut()) {
				return false;
			}
		}

		return optedOut;
	}

	/**
	 * Reports expired unless the static token is non-empty and ACCESS_TOKEN_EXPIRES_AT is set and
	 * lies in the future; a missing timestamp (-1) or a null context counts as expired. It checks
	 * the static token, so loadCurrentUser or ensureValidTokens should have filled it first.
	 */
	public static boolean isAccessTokenExpired(Context context) {
		if (context == null) {
			return true;
		}
		boolean isExpired = true;
		long expiresAt = getSecurePreferences(context).getLong("ACCESS_TOKEN_EXPIRES_AT", -1);
		Calendar now = Calendar.getInstance();

		long nowms = now.getTimeInMillis();

		if (accessToken != null && !accessToken.isEmpty() &&
				expiresAt != -1 && nowms < expiresAt) {
			isExpired = false;
		}

		return isExpired;
	}

	/**
	 * Callback for the Call button of callPlace's dialog. ACTION_CALL needs CALL_PHONE, so without
	 * that permission it returns and leaves the dialog open; callPlace has already checked the
	 * permission before offering the button.
	 */
	private void callNumber(String place, DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_CALL);

		if (!TextUtils.isEmpty(place)) {
			intent.setData(Uri.parse("tel:"+place));
		} else {
			intent.setData(Uri.parse("tel:"+place));
		}

		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Callback for the root dialog's OK button: records the event, then starts the background
	 * forced logout.
	 */
	private static void logoutOnJailbreak(Context context, DialogInterface dialog, int which) {
		AnalyticsTracker.trackEventWithLabel("jailbreak_logout", "", "");

		logout(context);
	}

	/**
	 * Opens the support chat for the current user, then closes the contact dialog if it is still
	 * showing.
	 */
	private static void openSupport(Context context, Dialog dialog, View v) {

		SupportHelper.openSupportChat(context, currentUser);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * "Contact provider" closes the dialog and goes to the providers tab of the main container,
	 * with no origin extra.
	 */
	private void onContactProvider(Dialog dialog, View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		openMainTabs(null);
	}

	private static void dismissDialog(Dialog dialog, View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Negative action of the rationale dialog: stores false under the permission's name in secure
	 * preferences, then closes the dialog.
	 */
	private void clearPermissionFlag(String permission, MaterialDialog dialog, DialogAction which) {
		clearPreference(permission);
		dialog.dismiss();
	}

	/**
	 * Re-requests only this permission with the caller's request code; the platform delivers the
	 * result through the activity's permission callback.
	 */
	private void requestPermissionAgain(String permission, int requestCode, MaterialDialog dialog, DialogAction which) {
		requestPermissions(new String[] {permission}, requestCode);
		dialog.dismiss();
	}

	/**
	 * Opens this app's system details page, where permissions can be changed, using request code
	 * 10.
	 */
	private void openAppSettings(MaterialDialog dialog, DialogAction which) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivityForResult(intent, 10);
		dialog.dismiss();
	}

	/**
	 * Finishes the activity when the back key is released; never consumes the event.
	 *
	 */
	private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acting only on ACTION_UP makes one back press finish the activity once, rather than on
		// both key down and key up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finish();
		}
		return false;
	}

	/**
	 * Saves the acceptance flag, then reads it back, and dismisses and notifies only when the read
	 * confirms the flag was stored. It uses termsDialog, so it must run while that dialog exists.
	 */
	private void onTermsAccepted(Context context, TermsAcceptedCallback callback, View v)
	{
		AnalyticsTracker.trackEvent("event_TOS-PP", "existing user accepted");
		SharedPreferencesUtil.saveAcceptTermsOfUseChanges(context, true);
		if(SharedPreferencesUtil.isTermsOfUseChangesAccepted(context))
		{
			if(termsDialog.isShowing()) {
				termsDialog.dismiss();
			}

			if(callback != null) {
				callback.onAccepted();
			}
		}
	}

	/**
	 * Marks the You-page popup as seen and closes it; showYouPageDialog has already set the same
	 * flag when it showed the popup.
	 */
	private void onYouPageGotIt(Context context, View v) {
		SharedPreferencesUtil.saveYouPageDialogHasBeenShown(context, true);
		if(termsDialog.isShowing()) {
			termsDialog.dismiss();
		}
	}

	/**
	 * Runs off the main thread. The user and device ids are resolved first so that the server
	 * logout can be attempted. The finally block wipes local data, deletes the messaging token and
	 * restarts at StartupActivity in a new cleared task, even when the server call throws.
	 */
	private static void forceLogoutWork(Context context) {
		try {
			AnalyticsTracker.trackAction("forcedlogout");

			CrashLogger.debug("startForceUserLogoutThread", "status - started");

			// loadCurrentUser refreshes currentUserId from secure preferences as a side effect;
			// its returned user is not needed here.
			if (currentUser == null) {
				loadCurrentUser(context);
			}

			// The device id is looked up for the current user. Both ids must be positive for the
			// server call; otherwise a message naming each invalid id is recorded in Crashlytics.
			currentDeviceId = InsuranceUtils.getDeviceId(context, currentUserId);

			if (currentDeviceId > 0 && currentUserId > 0) {
				DeviceRepository tokenRepository = new DeviceRepository(ApiClient.getInstance());

				final Device response = tokenRepository.logoutUser(currentUserId, currentDeviceId);
				// A null response, or one with no error message, counts as success; only an error
				// message is logged.
				if(response != null) {
					if(response.errors != null) {
						if(response.errors.errorMessage != null) {
							CrashLogger.error("forcedLogout", "PetPartnerActivity - Voided UserId Detected - ForceLogoutUser- Failed to logout. Error: " + response.errors.errorMessage);
							AnalyticsTracker.logError("forcedLogout", "PetPartnerActivity - Voided UserId Detected - ForceLogoutUser - Failed to logout. Error: " + response.errors.errorMessage);
						}
					}
				}
				CrashLogger.debug("startForceUserLogoutThread", "status - request_complete");
			} else {
				String msg = "Unable to call logout request";
				if(currentDeviceId <= 0) {
					msg = msg + " mCurrentDeviceId is not valid";
				}
				if(currentUserId <= 0) {
					msg = msg+" mCurrentUserId is not valid";
				}
				FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
			}
		} catch (Exception e) {
			AnalyticsTracker.logException("startForceUserLogoutThread", e);
			if (e.getMessage() != null) {
				CrashLogger.error("startForceUserLogoutThread", "status failed - Thread request error: " + e.getMessage());
			}
		} finally {
			// Clear all references to the current user, the user email, etc
			clearAppData(context);

			try {
				FirebaseMessaging.getInstance().deleteToken();
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			// NEW_TASK is needed because context may not be an activity, and CLEAR_TASK with it
			// removes every existing activity, so nothing from the old session stays on the back
			// stack.
			Intent intent = new Intent(context, StartupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			Bundle bundle = new Bundle();
			bundle.putBoolean(forceLogoutFlowKey, true);
			intent.putExtras(bundle);

			// Restart from the startup screen.
			context.startActivity(intent);
		}
	}

	/**
	 * Exchanges the refresh token for new tokens using grant type "refresh_token". On success the
	 * repository saves the token and runIfSuccess runs; on an error status or a transport failure
	 * the user is logged out. In every case the shared progress dialog is then dismissed.
	 */
	private static void refreshAccessToken(Context context, String refreshToken, Runnable runIfSuccess) {

		final TokenRepository repository = TokenRepository.create();
		PrinoTecAuthenticationRequest request = new PrinoTecAuthenticationRequest(refreshToken,"refresh_token");

		repository.authenticateUser(request, new Callback<AuthenticationToken>() {
			@Override
			public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {

				if (response.isSuccessful() && response.body() != null) {
					CrashLogger.debug("auth_debug", "PetPartnerActivity - authenticateUserWithRefreshToken - Authentication Success");
					AuthenticationToken apiResponse = response.body();
					repository.saveToken(context, apiResponse);
					if (runIfSuccess != null) {
						runIfSuccess.run();
					}
				} else {
					CrashLogger.error("auth_debug", "PetPartnerActivity - authenticateUserWithRefreshToken - Authentication Failed -  Logout User");
					FirebaseCrashlytics.getInstance().recordException(new RefreshTokenException( "Refresh Token Error, status code: " + response.code()));
					logout(context);
				}
				dismissProgress();
			}

			@Override
			public void onFailure(Call<AuthenticationToken> call, Throwable throwable) {
				FirebaseCrashlytics.getInstance().recordException(throwable);
				CrashLogger.error("auth_debug", "PetPartnerActivity - authenticateUserWithRefreshToken - Call Failed");
				logout(context);
				dismissProgress();
			}
		});
	}

	/**
	 * Returns a reference to a previously loaded user. Creates a reference if available from cache
	 *
	 */
	public static User loadCurrentUser(Context context) {
		CrashLogger.info("PetPartnerActivity", "Loading reference to current user from device cache");

		if (context == null) {
			return null;
		}

		SecurePreferences securePreferences = getSecurePreferences(context);
		currentEmail = securePreferences.getString("CURRENTEMAIL", "");
		currentUserId = securePreferences.getLong("CURRENTUSERID", -1L);

		accessToken = securePreferences.getString("ACCESS_TOKEN", "");
		refreshToken = securePreferences.getString("REFRESH_TOKEN", "");

		// Returns the cached User row only when a positive user id and both tokens were found,
		// creating the database handle if missing. It fills the static email, id and token fields
		// but does not assign currentUser; callers such as onResume do that.
		if(currentUserId > 0 && !accessToken.isEmpty() && !refreshToken.isEmpty()) {
			if(prinoTecDatabase == null) {
				prinoTecDatabase = PrinoTecDB.getInstance(context);
			}

			User user = (User) prinoTecDatabase.fetchObjectById(new User(), currentUserId);

			return user;
		} else {
			CrashLogger.error("PetPartnerActivity", "Session data not available");
		}
		return null;
	}

	/**
	 * Chooses BitmapFactory's inSampleSize from bounds decoded with inJustDecodeBounds. An image
	 * no larger than the screen gets 2; otherwise the shorter side is divided by the matching
	 * screen dimension and rounded. Example: 4000×3000 on a 1080×2340 screen is landscape, so
	 * 3000/2340 ≈ 1.28 rounds to 1. It needs the screen size measured in onCreate.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height <= screenHeightPixels && width <= screenWidthPixels) {
			return 2;
		}

		// Calculate ratios of height and width to requested height and width
		if(width > height) {
			return Math.round((float) height / (float) PetPartnerActivity.screenHeightPixels);
		}
		return Math.round((float) width / (float) screenWidthPixels);
	}

	/* Set the global variables from the persisted session */
	public static void restoreSessionPrefs(Context context) {
		// Unlike loadCurrentUser, this touches neither the tokens nor the database; the defaults
		// mean a fresh install shows the login screen and has no user or device id.
		SecurePreferences securePreferences = getSecurePreferences(context);
		showLoginScreen = securePreferences.getBoolean("SHOWLOGIN", true);
		currentEmail = securePreferences.getString("CURRENTEMAIL", "");
		currentUserId = securePreferences.getLong("CURRENTUSERID", -1L);
		currentDeviceId = securePreferences.getLong("DEVICEID", -1L);
		hasSentRegId = securePreferences.getBoolean("HASSENTREGID_KEY", false);
		buildVersion = securePreferences.getInt("CURRENTBUILDVERSION_KEY", 0);
	}

	/**
	 * Returns true only for a dog or cat that is not already insured; null entries and null
	 * species are skipped.
	 */
	public static boolean hasDogOrCat(final ArrayList<Animal> animals) {
		if(animals == null || animals.size() == 0) {
			return false;
		}

		boolean dogOrCat = false;

		for (int i = 0; i < animals.size(); i++) {
			Animal animal = animals.get(i);

			if(animal != null && !animal.isPetInsured()) {
				if(animal.species != null && (animal.species.equalsIgnoreCase("dog") || animal.species.equalsIgnoreCase("cat"))) {
					dogOrCat = true;
					break;
				}
			}
		}

		return dogOrCat;
	}

	/**
	 * Each flag starts false and becomes true when at least one place has not opted out of that
	 * feature; with no places, every flag is true. Example: place A opted out of insurance and
	 * place B with its price hidden give insuranceOptIn true from B and insurancePriceVisible true
	 * from A.
	 */
	public static void updateInsuranceFlags(ArrayList<Place> places) {

		insuranceOptIn = false;
		insurancePriceVisible = false;
		foodOptIn = false;


		if(places == null || places.size() == 0) {
			insuranceOptIn = true;
			insurancePriceVisible = true;
			foodOptIn = true;
			return;
		}

		for(Place p : places) {
			if(!p.isInsuranceOrganicAppOptOut()) {
				insuranceOptIn = true;
			}

			if(!p.isHideInsurancePriceEstimate()) {
				insurancePriceVisible = true;
			}

			if(!p.isFoodOrganicAppOptOut()) {
				foodOptIn = true;
			}
		}
	}

	/**
	 * Removes the cached home image.jpg
	 */
	public static boolean deleteCachedImage(Context context) {
		// Returns false both when nothing was cached and when deletion fails; getHomeImageFile
		// also creates the home directory as a side effect.
		if(context == null) {
			return false;
		}

		File file = getHomeImageFile(context);

		if(file.exists()) {
			return file.delete();
		} else {
			return false;
		}
	}

	/**
	 * Scales so the longer side equals destinationSide, keeping the aspect ratio, and enlarges
	 * images that are smaller. Example: 1200×800 to 960 gives width 960 and height (int)(960 ×
	 * 800/1200) = 640; a square gets 960 on both sides.
	 */
	public static Bitmap scaleBitmap(Bitmap original, int destinationSide) {

		int width = original.getWidth();
		int height = original.getHeight();

		int scale = destinationSide;

		int finalWidth = width >= height ? scale : (int)(scale * ((float)width / height));
		int finalHeight = height >= width ? scale : (int)(scale * ((float)height / width));

		return Bitmap.createScaledBitmap(original, finalWidth, finalHeight, true);
	}

	// Blocks the app on rooted devices; confirming logs the user out
	protected static void showRootedDialog(final Context context) {
		// Not cancelable, so the only way out is OK, which logs the user out.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Root Detected");
		builder.setMessage("Your phone appears to be rooted, for security reasons the Pawtrack mobile app cannot be loaded.");
		builder.setPositiveButton("OK", (dialog, which) -> logoutOnJailbreak(context, dialog, which));
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Static counterpart of dismissProgressDialog, so callbacks without an activity reference can
	 * close the shared dialog.
	 */
	private static void dismissProgress() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static void ensureDatabase(Context context) {
		if (prinoTecDatabase == null) {
			prinoTecDatabase = PrinoTecDB.getInstance(context);
		}
	}

	/**
	 * Returns null for null or empty input instead of throwing; "abc" gives "ab".
	 */
	public static String removeLastChar(String s) {
		return (s == null || s.toString().length() <= 0) ? null : s.toString().substring(0, s.toString().length() - 1);
	}

	/**
	 * Wipes the session in order. Encrypted preferences go first, with errors only logged, and the
	 * cached home image is removed in every case. Then all database objects are deleted and the
	 * database reopened, default and private preferences and request timestamps are cleared, and
	 * finally the static user and email are reset.
	 */
	public static void clearAppData(final Context context) {
		CrashLogger.debug("resetAppData", "started"); // Clear encrypted shared preferences
		try {
			SecurePreferences prefs = getSecurePreferences(context);
			if (prefs != null){
				prefs.getSharedPreferences();
				prefs.clearOnLogout(context);
			} else {
				CrashLogger.debug("secure_preferences", "Unable to read/write encrypted shared preferences, file will be cleared later");
			}

		} catch (Exception e) {
			 CrashLogger.debug("secure_preferences", "Unable to read/write encrypted shared preferences. Error: "
					 + e.getClass().toString() + " message: "+e.getMessage());
		} finally {
			//delete the image cache always
			deleteCachedImage(context);
		}

		// Clear old cache
		PetPartnerActivity.lastPhotoUri = null;

		ensureDatabase(context);

		// After all objects are deleted, the singleton is cleared and reopened, so later static
		// access gets a new instance instead of the one just emptied.
		if(PetPartnerActivity.prinoTecDatabase != null) {
			PetPartnerActivity.prinoTecDatabase.deleteAllObjectsInDB(context);
			PrinoTecDB.clearInstance();
			prinoTecDatabase = PrinoTecDB.getInstance(context);
		}

		// clear old default shared preferences
		SharedPreferencesUtil.clearDefaultSharedPreferences(context);

		// clear private shared preferences
		SharedPreferencesUtil.clearPrivateSharedPreferences(context);

		SharedPreferencesUtil.clearAllRequestTimeStamps(context);

		PetPartnerActivity.currentUser = null;
		PetPartnerActivity.currentEmail = "";

		CrashLogger.debug("resetAppData", "complete");
	}


	/**
	 * When the cached user's animal list is null or empty, it is filled in place with up to 50
	 * active animals from the database; with no user the result is null.
	 */
	public static User getUserWithAnimals() {

		if(currentUser == null) return currentUser;

		if(currentUser.animals == null) {
			currentUser.animals = new ArrayList<>();
			currentUser.animals.addAll(prinoTecDatabase.fetchAllActiveAnimals(50));
		} else if(currentUser.animals.isEmpty()) {
			currentUser.animals.addAll(prinoTecDatabase.fetchAllActiveAnimals(50));
		}
		return currentUser;
	}

	/*
		* Check is access token is still valid and if not use the refresh token to get a new access token
		*
		* */
	public static void ensureValidTokens(Context context, Runnable runIfSuccess ) {

		// Reloads both tokens from secure preferences, and logs the user out if either is missing.
		// An expired access token starts an asynchronous refresh that runs runIfSuccess later; a
		// valid one runs it at once on the calling thread. The progress dialog is dismissed here,
		// and again when a refresh finishes.
		if(context == null) return;

		SecurePreferences securePreferences = PetPartnerActivity.getSecurePreferences(context);
		accessToken = securePreferences.getString("ACCESS_TOKEN", "");
		refreshToken = securePreferences.getString("REFRESH_TOKEN", "");

		//first check if the access token or refresh token are empty or null, if so the user needs to be logged out
		if(accessToken == null || accessToken.isEmpty() || refreshToken == null || refreshToken.isEmpty()) {
			FirebaseCrashlytics.getInstance().recordException(new RefreshTokenException("Refresh Token Error - Couldn't get Refresh Token from Encrypted Shared Preferences"));
			logout(context);
			return;
		}

		if(PetPartnerActivity.isAccessTokenExpired(context)) {
			//access token is expired was before current time
			CrashLogger.debug("auth_debug", "retrieveTokens - Access Token is Expired, re-initializing with refresh_token");
			CrashLogger.debug("auth_debug", "mRefreshToken isNullOrEmpty" + (refreshToken == null || refreshToken.isEmpty()));
			refreshAccessToken(context, refreshToken, runIfSuccess);
		} else if (runIfSuccess != null){
			runIfSuccess.run();
		}
		dismissProgress();
	}

	public static File getHomeImageFile(Context context) {

		// Points at home/image.jpg under the app's internal files directory, creating the home
		// directory if missing; a null context gives null.
		if(context == null) return null;

		File storageDir = new File(context.getFilesDir(), "home");
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}

		File image = new File(storageDir, "image.jpg");

		return image;
	}

	/*
		* Save the price estimate request and response to the database keyed on the animal Id
		*
		* */
	public static void savePriceEstimate(PriceEstimateRequest request, Response<PriceEstimateResponse> response, Context c) {
		// Only a successful response with a body is stored, as AnimalAdditionalData built from
		// both the request and the response; anything else is dropped without logging.
		if (response == null) {
			return;
		}

		if(!response.isSuccessful()) {
			//not success
			return;
		}

		PriceEstimateResponse data = response.body();

		if (data == null) {
			return;
		}

		AnimalAdditionalData animalAdditionalData = new AnimalAdditionalData(request, data);
		if (PetPartnerActivity.prinoTecDatabase == null) {
			PetPartnerActivity.ensureDatabase(c);
		}

		if (PetPartnerActivity.prinoTecDatabase != null) {
			PetPartnerActivity.prinoTecDatabase.CreateDBObject(animalAdditionalData);
		}
	}

	/**
	 * The first context passed builds the shared instance; onCreate later replaces it with one
	 * built from the activity.
	 */
	public static SecurePreferences getSecurePreferences(Context context) {
		if (securePreferences == null) {
			securePreferences = new SecurePreferences(context);
		}
		return securePreferences;
	}

	/**
	 * Runs from the show listener, because getButton returns null until the dialog has been shown.
	 */
	private void tintDialogButtons(AlertDialog dialog) {
		int btnNeutralColor = ContextCompat.getColor(this, R.color.color_dark_gray_text);
		int btnPositiveColor = ContextCompat.getColor(this, R.color.main_cta);

		Button btnNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (btnNeutral != null) {
			btnNeutral.setTextColor(btnNeutralColor);
		}

		final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (positiveButton != null) {
			positiveButton.setTextColor(btnPositiveColor);
		}
	}

	/**
	 * Returns the user's places, falling back to the database when none are loaded
	 *
	 */
	public static ArrayList<Place> getUserPlaces() {
		ArrayList<Place> providers = new ArrayList<>();

		if(currentUser != null) {
			providers = currentUser.places;
		}

		if(providers == null || providers.size() == 0) {
			// The database fallback returns at most 50 places and needs prinoTecDatabase to exist.
			providers = prinoTecDatabase.findAllUserPlaces(50);
		}
		return providers;
	}

	/**
	 * Replaces any progress dialog or earlier error dialog with a single Ok dialog, substituting
	 * default text for an empty title or message, and skips showing it while the activity is
	 * finishing. tag must be non-null; an empty tag becomes the class name.
	 */
	public void showErrorDialog(String tag, Throwable e, String title, String message) {
		if (tag.isEmpty()) {
			tag = "PetPartnerActivity";
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (activeAlertDialog != null && activeAlertDialog.isShowing()) {
			activeAlertDialog.dismiss();
		}

		if (title == null || title.isEmpty()) {
			title = "Unable to Complete Request";
		}
		if (message == null || message.isEmpty()) {
			message = "Please try again in a moment";
		}

		setProgressBarIndeterminateVisibility(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		builder.setMessage(message);
		builder.setPositiveButton("Ok", null);

		if (!isFinishing()) {
			activeAlertDialog = builder.create();
			activeAlertDialog.show();
		}

		try {
			// toString on a null throwable throws NullPointerException, and the catch turns that
			// into a fallback log line.
			CrashLogger.error(tag, e.toString());
		} catch (Exception ex) {
			CrashLogger.error(tag, "Unable to parse error response " + ex.toString());
		}
	}

	/**
	 * Maps the permission to a rationale that points at the settings screen; any other permission
	 * leaves the body empty. "Go to Settings" opens the app details page.
	 */
	public void showPermissionDeniedSettings(Context context, String permission) {
		String rationale = "";
		switch (permission) {
			case Manifest.permission.CALL_PHONE:
				rationale = getString(R.string.callphone_permission_rationale_settings);
				break;
			case Manifest.permission.ACCESS_FINE_LOCATION:
			case Manifest.permission.ACCESS_COARSE_LOCATION:
				rationale = getString(R.string.location_permission_rationale_settings);
				break;
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				rationale = getString(R.string.externalstorage_permission_rationale_settings);
				break;
			case Manifest.permission.WRITE_CALENDAR:
				rationale = getString(R.string.calendar_permission_rationale_settings);
				break;
		}

		new MaterialDialog.Builder(context)
				.title("Permission Denied")
				.content(rationale)
				.negativeText("Ok")
				.positiveText("Go to Settings")
				.onNegative((dialog, which) -> dismissFromRationale(dialog, which))
				.onPositive((dialog, which) -> openAppSettings(dialog, which))
				.show();
	}

	/**
	 * Blocks the app until the terms are accepted: the dialog is not cancelable and back finishes
	 * the activity. Links are attached by finding each literal phrase in the resource string, so
	 * the string must contain all three phrases, or indexOf gives -1 and setSpan throws.
	 */
	public void showTermsDialog(Context context, TermsAcceptedCallback callback)
	{
		if(termsDialog != null && termsDialog.isShowing())
		{
			termsDialog.dismiss();
		}

		View layout = getLayoutInflater().inflate(R.layout.dialog_terms_of_use, null);
		termsDialog = new Dialog(PetPartnerActivity.this, R.style.Dialog_ContactDialog);
		termsDialog.setContentView(layout);

		termsDialog.setCanceledOnTouchOutside(false);
		termsDialog.setCancelable(false);

		Button termsOfUseCloseButton = layout.findViewById(R.id.modal_cta);
		TextView termsOfUseTitleMessageTextView = layout.findViewById(R.id.modal_title);
		Linkify.addLinks(termsOfUseTitleMessageTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		final int linkColor = getResources().getColor(R.color.main_cta);

		termsDialog.setOnKeyListener((dialog, keyCode, event) -> {
			return onBackKey(dialog, keyCode, event);
		});

		final ClickableSpan termsOfUseClickableSpan = new ClickableSpan() {
			public void updateDrawState(TextPaint textPaint) {
				super.updateDrawState(textPaint);
				textPaint.setColor(linkColor);
			}

			@Override
			public void onClick(View widget) {
				ActivityStarter.openUrl("https://pawtrack.example/terms-of-use/", PetPartnerActivity.this);
			}
		};

		final ClickableSpan privacyClickableSpan = new ClickableSpan() {
			public void updateDrawState(TextPaint textPaint) {
				super.updateDrawState(textPaint);
				textPaint.setColor(linkColor);
			}

			@Override
			public void onClick(View widget) {
				ActivityStarter.openUrl("https://pawtrack.example/privacy-policy/", PetPartnerActivity.this);
			}
		};

		final ClickableSpan supportClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				SupportHelper.openSupportChat(context, currentUser);
			}

			public void updateDrawState(TextPaint textPaint) {
				super.updateDrawState(textPaint);
				textPaint.setColor(linkColor);
			}
		};

		final String termsOfUseString = getResources().getString(R.string.terms_of_use_update_message);
		SpannableStringBuilder textBuilder = new SpannableStringBuilder(termsOfUseString);
		// Each span covers the first occurrence of its phrase; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
		// span from growing when text is inserted at either edge.
		textBuilder.setSpan(termsOfUseClickableSpan, termsOfUseString.indexOf("Terms of Use"), termsOfUseString.indexOf("Terms of Use") + "Terms of Use".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textBuilder.setSpan(privacyClickableSpan, termsOfUseString.indexOf("Privacy Policy"), termsOfUseString.indexOf("Privacy Policy") + "Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textBuilder.setSpan(supportClickableSpan, termsOfUseString.indexOf("support@pawtrack.example"), termsOfUseString.indexOf("support@pawtrack.example") + "support@pawtrack.example".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		termsOfUseTitleMessageTextView.setText(textBuilder, TextView.BufferType.SPANNABLE);

		termsOfUseCloseButton.setOnClickListener(view -> {
			onTermsAccepted(context, callback, view);
		});

		// Window attributes are copied, widened to match the parent on both axes, and applied once
		// the dialog is showing.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(termsDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		termsDialog.show();
		termsDialog.getWindow().setAttributes(lp);

		AnalyticsTracker.trackPopupEvent("event_TOS-PP", "popup shown");
	}

	public void checkTermsDialog(Context context)
	{
		// Enforces the terms: closes a dialog left open once acceptance is stored, and otherwise
		// shows the dialog with no callback.
		if(context != null)
		{
			if(SharedPreferencesUtil.isTermsOfUseChangesAccepted(context))
			{
				//already accepted, hide
				if(termsDialog != null && termsDialog.isShowing()) {
					//in case open
					termsDialog.dismiss();
				}

			}
			else
			{
				//not accepted yet, lets show.
				showTermsDialog(context, null);
			}
		}
	}

	public void showProgress(final String progressMsg) {
		// Only one progress dialog exists at a time, because the static one is dismissed before it
		// is replaced; the new dialog is indeterminate and cancelable.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(this, "", progressMsg, true, true);
	}

	public void dismissProgressDialog() {
		if (progressDialog == null) {
			return;
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showYouPageDialog(Context context)
	{

		//show dialog based on remote config
		if(!youTabPopupEnabled)
		{
			return;
		}

		//check if we already showed it
		if(SharedPreferencesUtil.hasYouPagePopUpHasBeenShown(context))
		{
			return;
		}

		if(termsDialog != null && termsDialog.isShowing())
		{
			termsDialog.dismiss();
		}

		View layout = getLayoutInflater().inflate(R.layout.dialog_terms_of_use, null);
		termsDialog = new Dialog(PetPartnerActivity.this, R.style.Dialog_ContactDialog);
		termsDialog.setContentView(layout);

		termsDialog.setCancelable(true);
		termsDialog.setCanceledOnTouchOutside(true);

		ImageView logo = layout.findViewById(R.id.modal_logo);
		TextView title = layout.findViewById(R.id.modal_title);
		TextView messageA = layout.findViewById(R.id.modal_message_a);
		TextView messageB = layout.findViewById(R.id.modal_message_b);
		Button button = layout.findViewById(R.id.modal_cta);

		// The 50 dp logo size is converted to pixels for this display and applied to both width
		// and height.
		int width = (int)DimensionUtils.dpToPx(50, this);
		logo.getLayoutParams().height = width;
		logo.getLayoutParams().width = width;

		logo.setImageResource(R.drawable.ic_pet_profile_wave);

		title.setVisibility(View.VISIBLE);
		messageA.setVisibility(View.VISIBLE);
		messageB.setVisibility(View.GONE);
		button.setText(R.string.got_it);

		title.setText(R.string.you_title);
		messageA.setText(R.string.you_description);

		button.setOnClickListener(v -> {
			onYouPageGotIt(context, v);
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(termsDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		termsDialog.show();
		termsDialog.getWindow().setAttributes(lp);

		//ensure this is set to true to ensure we show dialog just once
		SharedPreferencesUtil.saveYouPageDialogHasBeenShown(context, true);
	}

	public void openInsuranceForAppointment(Appointment appt, String launchFrom) {

		// The appointment needs both a place and an animal; without either, nothing opens.
		if(appt == null) return;

		Place place = appt.place;

		if(place == null) {
			//Must have a place
			return;
		}

		Animal animal = appt.animal;

		if(animal == null) return;

		Long petId = animal.animalId;

		Long providerId = place.placeId;

		openInsuranceMarket(petId, providerId, launchFrom);
	}

	public void openInsuranceMarket(Long petId, Long providerId, String launchFrom) {

		// Does nothing when insurance is disabled. Ids that are null or not positive are left out
		// of the intent, and the result returns under request code 22.
		if(InsurancePricingViewModel.isInsuranceEnabled()) {
			Intent intent = new Intent(this, InsuranceMarketActivity.class);
			if (providerId != null && providerId > 0) {
				intent.putExtra("placeId", providerId);
			}

			if (petId != null && petId > 0) {
				intent.putExtra("petId", petId);
			}

			intent.putExtra("origin", launchFrom);

			startActivityForResult(intent, 22);
		}
	}

	public void openInsuranceForDefaultPlace(Long petId, String launchFrom) {

		// Preselects a provider only when exactly one place has not opted out; with none or
		// several, the market opens without a placeId.
		ArrayList<Place> providers = new ArrayList<>();

		if(currentUser != null) {
			providers = currentUser.places;
		}

		if(providers == null || providers.size() == 0) {
			providers = prinoTecDatabase.findAllUserPlaces(50);
		}

		ArrayList<Place> providerOptedIn = new ArrayList<>();

		Long providerId = null;

		if(providers != null) {
			for (int i = 0; i < providers.size(); i++) {
				Place p = providers.get(i);
				if (!p.isInsuranceOrganicAppOptOut()) {
					providerOptedIn.add(p);
				}
			}
		}

		if(providerOptedIn.size() == 1) {
			providerId = providerOptedIn.get(0).placeId;
		}

		openInsuranceMarket(petId, providerId, launchFrom);
	}

	public void openInsuranceForProvider(Long petId, Long providerId, String launchFrom) {

		// Uses the given provider only if the database has it and it has not opted out; otherwise
		// it falls back to openInsuranceForDefaultPlace. It returns early when every place has
		// opted out.
		if(allPlacesOptedOut()) {
			return;
		}

		long placeId = -1;

		PrinoTecDB db = PrinoTecDB.getInstance(this);
		if(providerId != null && providerId > 0 && db != null) {
			Place place = db.fetchUserProviderByID(providerId);
			if(place != null && !place.isInsuranceOrganicAppOptOut()) {
				placeId = place.placeId;
			}
		}

		// placeId stays -1 unless a matching place that has not opted out was found, so a value of
		// 0 or more selects the explicit provider.
		if(placeId >= 0) {
			openInsuranceMarket(petId, placeId, launchFrom);
		} else {
			openInsuranceForDefaultPlace(petId, launchFrom);
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// Any active network counts as available, whether or not it reaches the internet.
		NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
		return networkInfo != null;
	}

	/**
	 * Decodes in two passes, first only the bounds, then the pixels with the computed sample size;
	 * the stream is reopened because the first decode consumes it. Returns null when the uri
	 * cannot be opened or read.
	 */
	public Bitmap loadDownsampledBitmap(Uri u) {
		try {

			InputStream input = this.getContentResolver().openInputStream(u);
			BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
			onlyBoundsOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, onlyBoundsOptions);

			input.close();

			onlyBoundsOptions.inJustDecodeBounds = false;

			onlyBoundsOptions.inSampleSize = calculateSampleSize(onlyBoundsOptions);

			input = this.getContentResolver().openInputStream(u);
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
			input.close();

			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void startCrop(Uri uri) {
		// The crop output goes into the fixed cache photo file, replacing its contents. The crop
		// starts at the source image's own ratio, offers a 3:2 preset, and uses quality 100. The
		// result arrives in onActivityResult under UCrop.REQUEST_CROP.
		File file = getPhotoFile();

		Uri destinationUri = PhotoProvider.getPhotoUri(file);

		UCrop.Options options = new UCrop.Options();
		final int purpleColor = getColor(R.color.purple);
		final int mainCtaColor = getColor(R.color.main_cta);
		final int mainCtaDarkColor = getColor(R.color.main_cta_dark);
		options.setActiveControlsWidgetColor(purpleColor);
		options.setToolbarColor(mainCtaColor);
		options.setStatusBarColor(mainCtaDarkColor);
		options.setAspectRatioOptions(0, new AspectRatio("3:2", 3, 2));
		options.setCompressionQuality(100);

		UCrop.of(uri, destinationUri)
				.useSourceImageAspectRatio()
				.withOptions(options)
				.start(PetPartnerActivity.this);
	}

	public ClearableEditText createClearableEditText() {
		ClearableEditText input = new ClearableEditText(this);
		// 16dp in pixels, rounded
		int px = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);

		input.setPadding(px, px, px, px);
		input.setMaxLines(1);
		// Puts the cursor at the end of whatever text the view starts with.
		input.setSelection(input.getText().length());
		input.setClearVisible(true);

		return input;
	}

	/**
	 * Checks run in order: telephony hardware, then CALL_PHONE, then a non-empty number. A missing
	 * permission is requested with code 104 and the call abandoned until the user tries again;
	 * only when all checks pass does a confirmation dialog offer the call.
	 */
	public void callPlace(final PlaceReference place) {
		final PackageManager pm = this.getPackageManager();
		// Check if the device can make phone calls
		if(pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			// Check if we have permission to make phone calls (and request it if we don't)
			if(!hasPermission(Manifest.permission.CALL_PHONE)) {
				requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, 104);
				return;
			}

			if (place == null) {
				FirebaseCrashlytics.getInstance().recordException(new Exception("Call Place - Place is null"));
				return;
			}

			final String phoneNumber = place.getPhoneNumber();
			if (phoneNumber == null) {
				FirebaseCrashlytics.getInstance().recordException(new Exception("Call Place - phone number is null"));
				return;
			}
			if (TextUtils.isEmpty(phoneNumber)) {
				FirebaseCrashlytics.getInstance().recordException(new Exception("Call Place - phone number is empty"));
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(phoneNumber);
			builder.setIcon(R.drawable.ic_phone_icon);

			builder.setPositiveButton("Call", (dialog, which) -> callNumber(phoneNumber, dialog, which));
			builder.setNeutralButton("Cancel", (dialog, which) -> dismissDialogStatic(dialog, which));

			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(d -> tintOnShowPositive(dialog, d));

			dialog.show();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Cannot Call");
			builder.setMessage("Sorry you cannot make phone calls with this device");
			builder.setPositiveButton("Ok", null);

			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(d -> tintOnShowNegative(dialog, d));

			dialog.show();

		}
	}

	/**
	 * Shows the no-network dialog at most once until its Ok button resets the static flag; the
	 * flag is shared by all activities, while the builder belongs to this one.
	 */
	public boolean checkNetwork() {
		boolean connected = isNetworkAvailable();
		if (!connected) {
			if(networkDialog != null && !networkDialogShown && !isFinishing())
			{
				networkDialog.show();
				networkDialogShown = true;
			}
		}
		return connected;
	}

	/**
	 * Shows the alarm permission dialog when alarms can't be scheduled.
	 */
	public void showAlarmPermissionReminder(boolean paramBoolean) {
		// Cancel any dialogs that may be currently shown
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (activeAlertDialog != null && activeAlertDialog.isShowing()) {
			activeAlertDialog.dismiss();
		}

		// A failure while checking or building the dialog is recorded in Crashlytics and the
		// reminder is skipped; paramBoolean is passed unchanged to the helper that builds the
		// dialog.
		try {
			if (!AlarmPermissionHelper.canScheduleExactAlarms(this)) {
				boolean hasOptedOut = SharedPreferencesUtil.hasUserOptedOutOfAlarmPermissionReminders(this);

				if (!hasOptedOut) {

					// A dialog is shown only when exact alarms cannot be scheduled and
					// hasUserOptedOutOfAlarmPermissionReminders returns false. Any exception is
					// recorded, not thrown.
					final android.app.AlertDialog.Builder builder = AlarmPermissionHelper.buildPermissionDialog(this, paramBoolean);

					if (builder == null) {
						return;
					}

					builder.show();

					// The shown flag is recorded only after the dialog has been displayed.
					boolean hasBeenShown = SharedPreferencesUtil.hasAlarmPermissionBeenShown(this);

					if (!hasBeenShown) {
						SharedPreferencesUtil.setAlarmPermissionHasBeenShown(this);
					}
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public void openMainTabs(String origin) {
		// Always opens the providers tab of the main container; origin is added only when
		// non-empty.
		final Intent listIntent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
		listIntent.putExtra("TAB_PROVIDERS_INDEX", FragmentInjector.PrinoTecTab.PROVIDERS.getIndex());

		if (origin != null && !origin.isEmpty()) {
			listIntent.putExtra("origin", origin);
		}
		startActivity(listIntent);
	}

	public void openMainTab(FragmentInjector.PrinoTecTab tab, String origin) {
		final Intent listIntent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
		listIntent.putExtra("TAB_PROVIDERS_INDEX", tab.getIndex());
		if (origin != null && !origin.isEmpty()) {
			listIntent.putExtra("origin", origin);
		}
		startActivity(listIntent);
	}

	public void openSettings(Context context) {
		// Uses request code 3; the slide animation is set right after startActivityForResult so
		// that it applies to this transition.
		Intent intent = new Intent(context.getApplicationContext(), SettingsActivity.class);
		startActivityForResult(intent, 3);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is a camera capture into the cache photo file and 11 a picked image;
		// both feed startCrop. Only the UCrop.REQUEST_CROP result produces the bitmaps.
		switch (requestCode) {
			case 10:
				if (resultCode == RESULT_OK) {
					// notifyChange tells observers that the file behind the uri has new content
					// before it is decoded.
					Uri uri = PhotoProvider.getPhotoUri(getPhotoFile());
					getContentResolver().notifyChange(uri, null);
					loadDownsampledBitmap(uri);
					startCrop(uri);
				}
				break;
			case 11:
				if (resultCode == RESULT_OK) {
					if (data == null) {
						return;
					}
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						try {
							startCrop(selectedImage);
						} catch (Exception e) {
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				}
				break;
			case UCrop.REQUEST_CROP:
				if (resultCode == RESULT_OK) {

					File file = getPhotoFile();

					Uri uri = PhotoProvider.getPhotoUri(file);
					getContentResolver().notifyChange(uri, null);
					Bitmap reducedSizeBitmap = loadDownsampledBitmap(uri);

					if (reducedSizeBitmap != null) {
						try {
							int exifOrientation = 1;
							int exifDegree = 0;

							// photoUri is set before scaling, so it is updated even if a later
							// step throws.
							photoUri = uri;

							// Previous bitmaps are recycled to free their pixel memory before new
							// ones are made.
							if(scaledBitmap != null) {
								scaledBitmap.recycle();
								scaledBitmap = null;
							}

							if(thumbnailBitmap != null) {
								thumbnailBitmap.recycle();
								thumbnailBitmap = null;
							}

							scaledBitmap = scaleBitmap(reducedSizeBitmap, 960);

							// The decoded bitmap is recycled once the 960 px copy exists.
							reducedSizeBitmap.recycle();

							// EXIF orientation is read from the cropped file on disk and converted
							// to degrees; any other value, such as a flip, is treated as no
							// rotation.
							ExifInterface exif = new ExifInterface(file.getAbsolutePath());
							exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

							exifDegree = 0;
							if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) exifDegree = 90;
							if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) exifDegree = 180;
							if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) exifDegree = 270;

							if (exifDegree != 0) {
								Matrix matrix = new Matrix();
								// Rotates about the centre and builds a filtered bitmap; for 90 or
								// 270 degrees its width and height swap.
								matrix.setRotate(exifDegree, (float) scaledBitmap.getWidth() / 2, (float) scaledBitmap.getHeight() / 2);
								scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
							}

							// The thumbnail is made from the rotated copy, so both bitmaps share
							// the same orientation.
							thumbnailBitmap = scaleBitmap(scaledBitmap, 600);

						} catch (Exception ex) {
							FirebaseCrashlytics.getInstance().recordException(ex);
						}
					}

				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set. Remote config is
		// set up once per process, because the field is static and stays set after the first
		// activity.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		ensureDatabaseInit();

		if (remoteConfig == null) {
			try {
				initRemoteConfig();
			} catch (Exception ex) {
				CrashLogger.errorFor(getClass(), "Failed to initialize FirebaseRemoteConfig. Intialization through exception:" + ex.getMessage());
				FirebaseCrashlytics.getInstance().recordException(ex.getCause());
			}
		}

		// Remember whether the screen is large enough for the tablet layout
		isTabletLayout = isTabletScreen(this);

		//set up network monitoring dialog
		if (networkDialog == null) {
			networkDialog = new AlertDialog.Builder(this);
			networkDialog.setTitle(R.string.no_network_connection_title);
			networkDialog.setMessage(R.string.no_network_connection_message);
			networkDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int which) {
					dialog.dismiss();
					networkDialogShown = false;
				}
			});
			networkDialog.create();
		}

		// Both are checked against 0, so measuring happens once per process, when the first
		// subclass is created; later rotations keep those first values.
		if (screenWidthPixels == 0 && screenHeightPixels == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidthPixels = metrics.widthPixels;
			screenHeightPixels = metrics.heightPixels;
		}

		if(screenDiagonalInches == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			double widthInches = metrics.widthPixels / metrics.xdpi;
			double heightInches = metrics.heightPixels / metrics.ydpi;
			screenDiagonalInches = Math.sqrt(Math.pow(widthInches, 2) +
					Math.pow(heightInches, 2));
		}

		// Must follow initRemoteConfig, because it reads from the static remoteConfig.
		applyRemoteConfig();

		// Replaces the shared SecurePreferences instance with one bound to this activity.
		securePreferences = new SecurePreferences(this);

	}

	@Override
	protected void onDestroy() {
		// Dismisses the shared static progress dialog so that it does not outlive this window.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AnalyticsTracker.isInitialized()) {
			CrashLogger.warnFor(getClass(), "onResume - PrinoTecAnalyticsTracker instance lost, reinitializing.");
			AnalyticsTracker.initialize(getApplicationContext());
		}

		ensureDatabaseInit();

		// The static user may be lost when the process is recreated; it is reloaded from
		// preferences and the database, and stays null when session data is missing.
		if (currentUser == null) {
			CrashLogger.warnFor(getClass(), "onResume - Global reference to current user lost, refreshing from cache.");
			currentUser = loadCurrentUser(getApplicationContext());
		}

		// Rebuilds the update dialog's builder on each resume without showing it.
		showUpdateDialog();
	}

	/**
	 * Picasso loads asynchronously; the scale type is set right away and applies when the image
	 * arrives.
	 */
	protected void loadImage(String url, ImageView v) {
		Picasso.get()
				.load(url)
				.into(v);

		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * Unlike hasDogOrCat, this ignores insurance status and returns the first dog or cat. When the
	 * list is empty it loads animals from the database through getUserWithAnimals.
	 */
	public Animal getDogOrCatAnimal() {

		if(currentUser == null) return null;

		ArrayList<Animal> animals = currentUser.animals;

		if(animals == null || animals.isEmpty()) {
			animals = getUserWithAnimals().animals;
		}

		if(animals == null || animals.isEmpty()){
			return null;
		}
		Animal animalDogOrCat = null;
		for (int i = 0; i < animals.size(); i++) {
			Animal animal = animals.get(i);
			if(animal != null) {
				if(animal.species != null && (animal.species.equalsIgnoreCase("dog") || animal.species.equalsIgnoreCase("cat"))) {
					animalDogOrCat = animal;
					break;
				}
			}
		}
		return animalDogOrCat;
	}

	/**
	 * Persists only the login flag, email and user id; tokens are saved elsewhere. prinoTecDatabase
	 * must already exist, which onCreate ensures.
	 */
	public void saveUserSession(User user)
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		setSupportProgressBarIndeterminateVisibility(false);
		if(user != null)
		{

			SecurePreferences securePreferences = getSecurePreferences(this);

			securePreferences.putBoolean("SHOWLOGIN", false);
			securePreferences.putString("CURRENTEMAIL", user.emailAddress);
			securePreferences.putLong("CURRENTUSERID", user.userId);

			PetPartnerActivity.showLoginScreen = false;
			PetPartnerActivity.currentEmail = user.emailAddress;
			PetPartnerActivity.currentUserId = user.userId;

			// Stores the user row so that loadCurrentUser can later fetch it by id.
			PetPartnerActivity.prinoTecDatabase.CreateDBObject(user);

			PetPartnerActivity.currentUser = user;

		}
	}

	/**
	 * Reads the MediaStore orientation column for the uri; returns -1 when the query yields no
	 * cursor or not exactly one row, and closes the cursor in every case.
	 */
	public int readImageOrientation(Uri photoUri)
	{
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);

		if (cursor == null) {
			return -1;
		}

		try {
			if (cursor.getCount() != 1) {
				return -1;

			}

			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Schedules a reminder for the first dog or cat, and only after the onboarding learn-more flag
	 * was set; 45 is passed unchanged to the helper. It builds its own SecurePreferences instance
	 * instead of using the shared one.
	 */
	public void scheduleInsuranceReminder() {

		//only remind after the insurance learn more step
			SecurePreferences securePreferences = new SecurePreferences(this);
			boolean showInsurance = securePreferences.getBoolean("onboarding_insurance_learn_more", false);
			if(!showInsurance) return;

			Animal animal = getDogOrCatAnimal();

			if(animal == null) return;

			String message = "It looks like your profile for " + animal.fullName() + " is nearly complete. Make sure you are prepared for future appointments and plans by completing the pet profile.";

			AlarmPermissionHelper.scheduleReminder("insurance_reminder_notification_key", "insurance_reminder_notification", animal.fullName(), message, 45, this);
	}

	/**
	 * Returns a references to the temporary photo file that we will use
	 * for the camera
	 *
	 */
	public File getPhotoFile() {

		File storageDir = new File(this.getCacheDir(), "images");
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}

		// The name is fixed, so every capture and crop overwrites the same file; startCrop also
		// writes its output here.
		File image = new File(storageDir, "image.jpg");

		return image;
	}

	/**
	 * Returns a reference to the temporary thumbnail file in the image cache
	 *
	 */
	public File getThumbnailFile() {

		File storageDir = new File(this.getCacheDir(), "images");
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}

		// Shares the images cache directory with getPhotoFile, under its own fixed name.
		File image = new File(storageDir, "imageThumbnail.jpg");

		return image;
	}

	/**
	 * Offers three actions: close, open the support chat, and go to the providers tab; the last
	 * two also close the dialog.
	 */
	public void showContactDialog(final Context context) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_contact_us, null);
		final Dialog dialog = new Dialog(PetPartnerActivity.this, R.style.Dialog_ContactDialog);
		dialog.setContentView(layout);

		dialog.setCanceledOnTouchOutside(true);

		LinearLayout closeButton = (LinearLayout) layout.findViewById(R.id.dialog_close_button);

		Button contactPrinoTecButton = (Button) layout.findViewById(R.id.contact_prinotec_button);
		TextView contactProviderButton = (TextView) layout.findViewById(R.id.contact_provider_button);

		closeButton.setOnClickListener(v -> {
			PetPartnerActivity.dismissDialog(dialog, v);
		});

		contactPrinoTecButton.setOnClickListener(v -> {
			PetPartnerActivity.openSupport(context, dialog, v);
		});

		contactProviderButton.setOnClickListener( v -> {
			onContactProvider(dialog, v);
		});

		dialog.show();
	}

	public void showUpdateError(String title, String message) {

		// Unlike showErrorDialog, this neither dismisses other dialogs nor checks whether the
		// activity is finishing.
		if (title == null || title.isEmpty()) {
			title = "Unable to Update Info";
		}
		if (message == null || message.isEmpty()) {
			message = "Please try again in a moment";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		builder.setMessage(message);
		builder.setPositiveButton("Ok", null);

		builder.show();
	}

	public void showPermissionRationale(Context context, int requestCode, String permission) {
		String rationale = "";
		switch (permission) {
			case Manifest.permission.CALL_PHONE:
				rationale = getString(R.string.callphone_permission_rationale);
				break;
			case Manifest.permission.ACCESS_FINE_LOCATION:
			case Manifest.permission.ACCESS_COARSE_LOCATION:
				rationale = getString(R.string.location_permission_rationale);
				break;
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				rationale = getString(R.string.externalstorage_permission_rationale);
				break;
			case Manifest.permission.WRITE_CALENDAR:
				rationale = getString(R.string.calendar_permission_rationale);
				break;
		}

		new MaterialDialog.Builder(context)
				.title("Permission Denied")
				.content(rationale)
				.negativeText("I'm sure")
				.positiveText("Re-Try")
				.onNegative((dialog, which) -> clearPermissionFlag(permission, dialog, which))
				.onPositive((dialog, which) -> requestPermissionAgain(permission, requestCode, dialog, which))
				.show();
	}

	private static void dismissFromRationale(MaterialDialog dialog, DialogAction which) {
		dialog.dismiss();
	}

	public static boolean isTabletScreen(Context context) {
		// Masks out the size bits of screenLayout; LARGE and XLARGE are higher than SMALL and
		// NORMAL, so a value of LARGE or more means a large or extra-large screen.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static boolean stringsEqual(String string1, String string2) {
		// Null-safe equality, where two nulls count as equal.
		return string1 == null ? string2 == null : string1.equals(string2);
	}

	private static void dismissDialogStatic(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Both show listeners only tint the buttons; they differ in name alone.
	 */
	private void tintOnShowPositive(AlertDialog dialog, DialogInterface d) {
		tintDialogButtons(dialog);
	}

	private void tintOnShowNegative(AlertDialog dialog, DialogInterface d) {
		tintDialogButtons(dialog);
	}

	protected static void logout(final Context context) {
		// Runs the logout on a background thread
		forceLogoutAsync(context);
	}

	/**
	 * @return Returns true if the given permission is granted.
	 */
	public boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission)
				== PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * Stores false under the permission's name, the same key getBooleanPreference reads with a
	 * default of true.
	 */
	public void clearPreference(String permission) {
		SecurePreferences securePreferences = getSecurePreferences(this);
		securePreferences.putBoolean(permission, false);
	}


	/**
	 * normalizeNumber removes formatting characters and turns keypad letters into digits.
	 */
	public String normalizePhoneNumber(String mobileNumber) {
		String ret = PhoneNumberUtils.normalizeNumber(mobileNumber);
		return ret;
	}

	public boolean isSetupMode() {
        // Returns network availability and, as a side effect, may show the no-network dialog.
        return checkNetwork();
    }

	public void ensureDatabaseInit() {
		ensureDatabase(this);
	}

	public String formatPhoneNumber(String mobileNumber) {
		// Formats for the country of the device's default locale; formatNumber returns null when
		// it cannot format the number.
		String ret = PhoneNumberUtils.formatNumber(mobileNumber, Locale.getDefault().getCountry());
		return ret;
	}

	public boolean getBooleanPreference(String key) {

		SecurePreferences securePreferences = getSecurePreferences(this);
		// A missing key reads as true.
		boolean val = true;
		val = securePreferences.getBoolean(key, val);

		return val;

	}

	public void errorShow(final String tag, Throwable e) {
		// Passes an empty title and message so that showErrorDialog's defaults apply; tag must be
		// non-null.
		showErrorDialog(tag, e, "", "");
	}

	/**
	 * Passed to showTermsDialog; onAccepted runs only after acceptance is confirmed stored.
	 */
	public interface TermsAcceptedCallback {
		void onAccepted();
	}

}
