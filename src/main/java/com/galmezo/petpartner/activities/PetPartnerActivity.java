/*
 * Serves as a base activity that keeps the signed-in session in static fields shared by every
 * subclass: the user, email, id, OAuth tokens, the local database loader, remote-config flags and
 * screen metrics. Session data moves between secure preferences, the local database and these
 * statics: saveCurrentUser and saveTokens write them, loadCurrentUserFromCache and retrieveTokens
 * read them back, and clearUserSession or logoutAndStartStartup wipe them. retrieveTokens runs a
 * caller's continuation once a usable access token exists, refreshing through Retrofit callbacks
 * and logging out when that fails. Photos flow from a camera or picker result through UCrop into
 * imageBitmap and thumbnailBitmap, and insurance, terms, permission, call and error dialogs are
 * built here for subclasses. onCreate must run first, since it opens the database, measures the
 * screen and reads remote config.
 */
package com.galmezo.petpartner.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import com.afollestad.materialdialogs.MaterialDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SortedList;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galmezo.petpartner.utils.providers.PhotoProvider;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.customcontrols.ClearableEditText;
import com.galmezo.petpartner.data.models.AuthenticationToken;
import com.galmezo.petpartner.data.models.FirstLoginRefreshToken;
import com.galmezo.petpartner.data.repositories.TokenRepository;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Appointment;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.PlaceReference;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.galmezo.petpartner.view.activities.StartupActivity;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.AppPreferences;
import com.galmezo.petpartner.utils.DeviceInfo;
import com.galmezo.petpartner.utilities.EmailIntentUtility;
import analytics.CrashLogger;
import com.galmezo.petpartner.data.local.SecurePreferences;
import org.apache.commons.lang.StringUtils;
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest;
import com.galmezo.petpartner.data.remote.api.services.ServiceFactory;
import com.galmezo.petpartner.webservices.ApiService;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.pendo.io.Pendo;

/**
 * Most state here is static, so every subclass instance in the process reads and changes the same
 * session, database loader and flags; instance fields hold only per-screen dialogs and the latest
 * cropped photo.
 */
public class PetPartnerActivity extends AppCompatActivity {

    // Utility
    public static int screenWidth;
    /**
     * Filled by the first onCreate that finds both still zero, from the default display in pixels,
     * and never refreshed afterwards, so a later rotation does not swap them;
     * calculateInSampleSize divides by these values.
     */
    public static int screenHeight;
    /**
     * Physical diagonal in inches, computed once in onCreate from pixel size and dpi; for example
     * 1080 by 1920 pixels at 420 dpi on both axes gives about 2.571 and 4.571 inches and a
     * diagonal of about 5.245.
     */
    public static double screenDiagonal;

    // Progress
    protected static ProgressDialog progressDialog;

    // SharedPrefs key-values
    public static boolean showLogin = true;
    /**
     * Together with currentUserId, accessToken and refreshToken, mirrors the CURRENTEMAIL,
     * CURRENTUSERID, ACCESS_TOKEN and REFRESH_TOKEN entries in secure preferences; saveCurrentUser
     * and saveTokens write both copies, while loadCurrentUserFromCache, loadSavedState and
     * retrieveTokens reload these statics from storage.
     */
    public static String currentEmail = "";
    public static long currentUserId = -1;
    public static String accessToken = "";
    public static String refreshToken = "";
    public static Place currentPlace = null;
    /**
     * Set by saveCurrentUser and by onResume from loadCurrentUserFromCache, and reset to null by
     * clearUserSession, which leaves currentUserId and both tokens as they were in memory.
     */
    public static User currentUser = null;

    /**
     * Static so that at most one no-network alert is open across all activities;
     * checkNetworkConnection sets it when showing the alert, and the alert's Ok button and dismiss
     * listener clear it.
     */
    private static boolean networkAlertShown = false;

    public static String projectNumber = "YOUR_SENDER_ID";
    public static boolean termsPending = true;

    // Camera Properties
    public Bitmap imageBitmap = null;
    /**
     * Together with imageBitmap and imageUri, filled by the crop branch of onActivityResult: the
     * image is scaled to 960 pixels on its long side and the thumbnail to 600, and the previous
     * bitmaps are recycled first, so subclasses must not keep references to the old ones.
     */
    public Bitmap thumbnailBitmap = null;
    public Uri imageUri = null;

    // Location
    public static Location currentLocation = null;

    /**
     * Shared database loader, created and opened by initDatabase, ensureDatabase or
     * loadCurrentUserFromCache; several static helpers call it without a null check, so one of
     * those must have run first in the process.
     */
    public static RelatedObjectLoader dbAdapter;

    /**
     * Created lazily by getPreferences and replaced by every onCreate with a store built from that
     * activity.
     */
    private static SecurePreferences preferenceStore;

    /**
     * Used by the token callbacks, which have no instance to work with; does nothing when no
     * progress dialog exists or it is already hidden.
     */
    private static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Logs the current user out on the server and then wipes the local session: it reloads the
     * session from cache if no user is in memory, picks the device id from the user's device
     * record or else from the DEVICEID preference, and runs the logout call and clearUserSession
     * on a new background thread. The method returns before that work finishes.
     */
    public static void checkDeviceRegistration(Context context) {
        // loadCurrentUserFromCache refreshes currentUserId from preferences even when it returns
        // null, and that is the value the logout uses.
        if (currentUser == null) {
            loadCurrentUserFromCache(context);
        }

        // Copied into finals before the thread starts, so the logout targets this user and device
        // even if clearUserSession or another caller changes the statics meanwhile.
        final long logoutUserId = currentUserId;
        // When the database has no device for this user, the id comes from the DEVICEID
        // preference, or -1 if that is absent too, and that value is what the logout call
        // receives.
        Device device = dbAdapter.fetchDeviceForUser(logoutUserId);

        if (device != null) {
            deviceId = device.deviceId;
        } else {
            deviceId = getPreferences(context).getLong("DEVICEID", -1L);
        }

        final long logoutDeviceId = deviceId;

        new Thread(new Runnable() {
            @Override
            public void run() {
                PetPartnerWebServices petPartnerApi = new PetPartnerWebServices();

                Device errorDevice =  petPartnerApi.LogoutUser(logoutUserId, logoutDeviceId);

                // Only a returned device carrying errors is logged; a null result passes silently,
                // and the session is cleared in every case.
                if (errorDevice != null && errorDevice.errors != null) {
                    CrashLogger.error("PetPartnerActivity - Voided UserId Detected - ForceLogoutUser", "UserId: " + logoutUserId + "DeviceId: " + logoutDeviceId + " - Failed to logout. Error: " + errorDevice.errors.errorMessage);
                    AnalyticsTracker.reportError("PetPartnerActivity - Voided UserId Detected - ForceLogoutUser", "UserId: " + logoutUserId + "DeviceId: " + logoutDeviceId + " - Failed to logout. Error: " + errorDevice.errors.errorMessage);
                }

                // Runs on the worker thread after the server call, whatever its outcome;
                // logoutAndStartStartup also clears the session on its own thread right after
                // starting this one.
                clearUserSession(context);
            }
        }).start();
    }

    /**
     * Scales so the longer side equals maxSize and the other keeps the ratio, enlarging small
     * images too: 4000 by 3000 with 960 gives 960 by 720, 3000 by 4000 gives 720 by 960, and a
     * square gives 960 by 960 because a tie takes the width branch.
     */
    public static Bitmap scaleBitmap(Bitmap image, int maxSize) {
        int imageHeight = image.getHeight();
        int imageWidth = image.getWidth();
        // The longer side becomes maxSize, the other keeps the aspect ratio
        int newWidth = imageWidth >= imageHeight ? maxSize : (int) (maxSize * ((float) imageWidth / imageHeight));
        int newHeight = imageHeight < imageWidth ? (int) (maxSize * ((float) imageHeight / imageWidth)) : maxSize;
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
    }

    /**
     * Replaces currentUser's animals in place with whatever dbAdapter.fetchAllActiveAnimals(50) returns. When
     * a user is returned, its animals list is never null. Returns null when no user is loaded.
     */
    public static User getCurrentUserWithAnimals() {

        if (currentUser != null) {
            if (currentUser.animals == null) {
                currentUser.animals = new ArrayList<>();
            }
            currentUser.animals.clear();
            currentUser.animals.addAll(dbAdapter.fetchAllActiveAnimals(50));
        }

        return currentUser;
    }

    /**
     * Launches the insurance market with request code 22 only when the list holds a dog or cat;
     * the first such animal becomes the petId extra, and a placeId is added only when exactly one
     * of the user's places has not opted out. A null or empty list does nothing.
     */
    public static void startInsuranceMarketForAnimals(SortedList<Animal> animals, String origin, Activity activity) {

        boolean shouldAttemptToShow = false;
        Long availableAnimalId = 0L;

        if (animals != null && animals.size() != 0) {

            for (int i = 0 ; i < animals.size(); i++) {

                Animal animal = animals.get(i);

                // The species test ignores case, so "Dog" and "CAT" count; the loop stops at the
                // first match, so later dogs or cats never supply the petId.
                if (animal != null && animal.species != null && (animal.species.toLowerCase().equals("dog") || animal.species.toLowerCase().equals("cat"))) {
                    shouldAttemptToShow = true;
                    availableAnimalId = animal.animalId;
                    break;
                }
            }

            ArrayList<Place> places = new ArrayList<>();

            if (currentUser != null) {
                // currentUser.places can itself be null, which the next check treats like an empty
                // list and replaces with the providers from the database.
                places = currentUser.places;
            }

            if (places == null || places.size() == 0) {
                places = dbAdapter.fetchUsersProviders(50);
            }

            ArrayList<Place> onlyOptedInPlaces = new ArrayList<>();

            if (places != null) {
                for (Place place : places) {
                    if (!place.isInsuranceOrganicAppOptOut()) {
                        onlyOptedInPlaces.add(place);
                    }
                }
            }

            Long availablePlaceId = null;

            // Exactly one opted-in place is needed to preselect it: with place A opted out and B
            // opted in, B's id is passed; with two opted-in places, or none, no placeId extra is
            // sent.
            if (onlyOptedInPlaces.size() == 1) {
                availablePlaceId = onlyOptedInPlaces.get(0).placeId;
            }

            if (shouldAttemptToShow){
                Intent insuranceIntent = new Intent(activity, InsuranceMarketActivity.class);

                // Ids of zero or below, for the place here and the pet just after, are left out of
                // the intent rather than sent as extras.
                if (availablePlaceId != null && availablePlaceId > 0) {
                    insuranceIntent.putExtra("placeId", availablePlaceId);
                }

                if (availableAnimalId > 0) {
                    insuranceIntent.putExtra("petId", availableAnimalId);
                }

                insuranceIntent.putExtra("origin", origin);

                // Request code 22 is the same one startInsuranceMarket uses, so the caller's
                // onActivityResult receives both launches under one code.
                activity.startActivityForResult(insuranceIntent, 22);
            }
        }
    }

    /**
     * The context is used only on the first call; later calls return the cached store whatever
     * context they pass, until onCreate replaces it.
     */
    private static SecurePreferences getPreferences(Context context) {

        if (preferenceStore == null) {
            preferenceStore = new SecurePreferences(context);
        }

        return preferenceStore;
    }

    /**
     * A null user does nothing. The visitor id is the user id as text and the account id is the
     * place id as text, or an empty string when place is null, in which case placeToMap yields an
     * empty account map.
     */
    public static void switchPendoVisitor(User user, Place place, Context context) {

        if (user != null) {

            final String visitorId = Long.toString(user.userId);
            String placeId = place != null ? Long.toString(place.placeId) : "";

            Map visitorMetadata = userToMap(user, context);
            Map accountMetadata = placeToMap(place);

            String visitorLog = "SwitchPendoVisitor user: " + visitorMetadata.toString();
            String accountLog = "SwitchPendoVisitor account: " + accountMetadata.toString();

            //noinspection unchecked
            Pendo.switchVisitor(visitorId, placeId, visitorMetadata, accountMetadata);
        }
    }

    /**
     * Formats in UTC with milliseconds and a zone offset, using a fixed US locale so digits and
     * separators don't follow the device locale; a null date gives an empty string, which
     * userToMap passes through for missing timestamps.
     */
    public static String formatDate(Date d)
    {
        String dateStr = "";
        if(d != null)
        {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
            df.setTimeZone(tz);
            dateStr = df.format(d);
        }
        return dateStr;
    }

    /**
     * Returns an empty map for a null place. Some keys differ from the fields they read: timeZone
     * holds utcOffset, hasDaycareServices holds hasWalkingSittingServices,
     * allowsSameDayAppointments holds allowsDayOfAppointments and advancedBookingDays holds
     * earliestAppointmentInDays.
     */
    @SuppressWarnings("rawtypes")
    protected static Map placeToMap(Place place) {

        Map<String, Object> hashMap = new HashMap<>();

        if (place != null) {
            hashMap.put("placeName", place.name);
            hashMap.put("city", place.city);
            hashMap.put("state", place.state);
            hashMap.put("zipCode", place.zipCode);
            hashMap.put("country", place.country);
            hashMap.put("timeZone", place.utcOffset);

            hashMap.put("hasVetServices", place.hasVetServices);
            hashMap.put("hasGroomingServices", place.hasGroomingServices);
            hashMap.put("hasBoardingServices", place.hasBoardingServices);
            hashMap.put("hasEmergencyServices", place.hasEmergencyServices);
            hashMap.put("hasDaycareServices", place.hasWalkingSittingServices);

            hashMap.put("allowsSameDayAppointments", place.allowsDayOfAppointments);
            hashMap.put("advancedBookingDays", place.earliestAppointmentInDays);

            hashMap.put("claimedAccount", place.isClaimed);
            hashMap.put("minimumAppointmentWindow", place.minimumRequestableAppointmentInterval);

            // True only when an image object exists and its id is positive.
            hashMap.put("hasProviderImage", place.image != null && place.image.imageId > 0);
            hashMap.put("isNotAProvider", place.isNotaPlace);
        }

        return hashMap;
    }

    /**
     * Builds the visitor metadata for switchPendoVisitor; a null user gives an empty map, and each
     * date goes through formatDate, so a missing date becomes an empty string.
     */
    public static Map userToMap(User user, Context context) {

        Map<String, Object> hashMap = new HashMap<>();

        if (user != null) {
            hashMap.put("id", user.userId);
            hashMap.put("appUserType", user.userType);
            hashMap.put("userMatchType", user.matchType);
            hashMap.put("firstName", user.firstName);
            hashMap.put("createdDate", formatDate(user.createDateTime));
            hashMap.put("lastActivityDate", formatDate(user.lastActivityDateTime));
            hashMap.put("magicLink", user.createdWithGeneratedPassword);
            hashMap.put("profilePicture", user.image != null && user.image.imageId > 0);
            hashMap.put("calendarSync", user.allowCalendarSync);
            hashMap.put("pushNotificationsEnabled", user.pushNotify);
            hashMap.put("emailEnabled", user.emailNotify);
            hashMap.put("smsEnabled", user.smsNotify);
            hashMap.put("twoWaySmsEnabled", user.twoWayEnabled);
            hashMap.put("dateProfileModified", formatDate(user.modifiedDateTime));
            hashMap.put("datePasswordUpdated", formatDate(user.passwordUpdatedDateTime));
            hashMap.put("gender", user.gender);
            hashMap.put("os", "Android");
            // Stored as the text "true" or "false", not a Boolean, and "true" only when
            // sourcePlaceName is non-empty.
            hashMap.put("syncedClient", Boolean.toString(user.sourcePlaceName != null && user.sourcePlaceName.length() > 0));
            hashMap.put("language", "en");

            hashMap.put("deviceType", DeviceInfo.INSTANCE.getDeviceName());
            hashMap.put("osVersion", DeviceInfo.INSTANCE.getOsVersion());
            // Only this entry depends on context: a null context stores an empty version string.
            hashMap.put("appVersion", context != null ? DeviceInfo.INSTANCE.getAppVersionName() : "");

            ArrayList<Animal> animals = user.animals;
            List<Long> animalIds = new ArrayList<>();

            // The animals entry is always present, as an empty list of ids when the user has no
            // animals.
            if (animals != null && animals.size() > 0) {
                for (Animal animal : animals) {
                    animalIds.add(animal.animalId);
                }
            }

            hashMap.put("animals", animalIds);
        }

        return hashMap;
    }

    /**
     * Same dog-or-cat test that startInsuranceMarketForAnimals uses, ignoring case and skipping
     * null animals or species; a null or empty list gives false.
     */
    public static boolean hasDogOrCat(SortedList<Animal> animals) {

        if (animals != null && animals.size() != 0) {
            for (int i = 0 ; i < animals.size(); i++) {
                Animal animal = animals.get(i);
                if (animal != null && animal.species != null && (animal.species.toLowerCase().equals("dog") || animal.species.toLowerCase().equals("cat"))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Identical check to hasDogOrCat, for an ArrayList instead of a SortedList.
     */
    public static boolean hasDogOrCatInList(ArrayList<Animal> animals) {

        if (animals != null && animals.size() != 0) {
            for (int i = 0 ; i < animals.size(); i++) {
                Animal animal = animals.get(i);
                if (animal != null && animal.species != null && (animal.species.toLowerCase().equals("dog") || animal.species.toLowerCase().equals("cat"))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Read once, when the class loads.
     */
    public static int sdkVersion=Build.VERSION.SDK_INT;

    public static boolean hasSentRegId = false;
    public static int currentBuildVersion = 0;
    /**
     * Read from the DEVICEID preference by loadSavedState, and overwritten by
     * checkDeviceRegistration with the device found for the user being logged out.
     */
    public static long deviceId = -1L;

    public AlertDialog.Builder updateDialog;

    /**
     * share and photo flows
     */
    public static Uri photoUri = null;
    public static Uri cropUri = null;
    public static Uri tempUri = null;

    /**
     * Only one terms dialog is tracked; showTermsOfUse dismisses the previous one before building
     * a new one, and onTermsAccepted and showTermsIfNeeded dismiss it.
     */
    private Dialog termsDialog;

    public static boolean careCreditShown = false;
    /**
     * Set in every onCreate to true only when the remote config value enableCareCredit2_Android is
     * exactly "1" and AppPreferences does not report the feature as suppressed.
     */
    public static boolean careCreditEnabled = false;

    /**
     * Set in onCreate from enableInsuranceMarket_Android being exactly "1"; while false,
     * allPlacesOptedOut returns true.
     */
    private static boolean insuranceMarketEnabled = false;

    /**
     * Per-activity builder made in onCreate; checkNetworkConnection shows it, creating a fresh
     * dialog from it each time.
     */
    private AlertDialog.Builder networkDialog = null;

    /**
     * Shared across activities and fetched once per process by the first onCreate; because
     * fetchAndActivate completes later, the flags onCreate reads right after it come from whatever
     * values were already active.
     */
    public static FirebaseRemoteConfig remoteConfig;

    /**
     * Applies a minimum fetch interval equal to the one already configured, then fetches and
     * activates in the background; the completion listener is bound to this activity, so it is
     * dropped if the activity stops first, and it only logs the outcome.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig == null) {
            CrashLogger.errorForClass(getClass(), "Failed to getInstance() of FirebaseRemoteConfig.");
            return;
        }

        long cacheExpiration = remoteConfig.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration).build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // The task result is true when newly fetched values were activated and false
                    // when the active values were already current.
                    CrashLogger.debug("Firebase RemoteConfig", "updated: " + task.getResult());
                    CrashLogger.debug("Firebase RemoteConfig", "drawer_icon_type " + remoteConfig.getString("exp_drawer_icon_5_7_7"));
                } else {
                    CrashLogger.errorForClass(getClass(), "Firebase RemoteConfig: Fetch Failed");
                }
            }
        });
    }

    /**
     * Builds a cancelable update prompt into updateDialog on each onResume. "Not now" records
     * UPDATE_NOTIFICATION_DISMISSED as true; "Update" opens the app's store page through the
     * market scheme and, when no app handles that scheme, through the web store page instead.
     */
    private void showUpdateDialog() {

        updateDialog = new AlertDialog.Builder(this).setCancelable(true).setIcon(R.drawable.warning2)
                .setMessage("There is a new version of Tailwag available!")
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_update_dialog_category), getString(R.string.ga_update_dialog_event_action), "Not Now Option Selected");
                        getPreferences(getApplicationContext()).putBoolean("UPDATE_NOTIFICATION_DISMISSED", true);
                        dialog.dismiss();
                    }
                }).setPositiveButton("Update", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_update_dialog_category), getString(R.string.ga_update_dialog_event_action), "Update Option Selected");
                        dialog.dismiss();
                        try {
                            Intent viewIntent =
                                    new Intent(
                                            "android.intent.action.VIEW",
                                            Uri.parse("market://details?id=YOUR_APP_ID"));
                            startActivity(viewIntent);
                        } catch (ActivityNotFoundException anf) {
                            Intent viewIntent =
                                    new Intent(
                                            "android.intent.action.VIEW",
                                            Uri.parse("http://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                            startActivity(viewIntent);
                        }
                    }
                });
    }

    /**
     * Judges whether a new fix should replace the current best one. A null current best always
     * loses. A fix more than two minutes newer wins and one more than two minutes older loses,
     * whatever the accuracy; inside that window the fix wins when it is at least as accurate, or
     * when it is newer, at most 200 metres less accurate and from the same provider.
     */
    protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Basic tests, if given Location is newer, is of better accuracy and specific provider.
        if (currentBestLocation == null)
            return true;

        boolean isNewer;
        boolean isSignificantlyNewer;
        boolean isSignificantlyOlder;
        int accuracyDelta;
        boolean isLessAccurate;
        boolean isNotLessAccuracy;
        boolean isMuchLessAccurate;
        boolean isFromSameProvider;

        // Check whether the new location is newer or older than two minutes
        isSignificantlyNewer = location.getTime() - currentBestLocation.getTime() > 120000L;
        // Example: a fix 150 seconds newer gives a difference of 150000 ms, above 120000, so it
        // wins at once; 150 seconds older gives -150000 and loses; 60 seconds newer falls through
        // to the accuracy checks.
        isSignificantlyOlder = location.getTime() - currentBestLocation.getTime() < -120000L;
        isNewer = location.getTime() - currentBestLocation.getTime() > 0;
        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
            return false;

        // Check whether the new location fix is more or less accurate
        accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is an error radius, so a larger number is worse. The int cast truncates: 20.0
        // against 19.4 gives 0 and counts as not less accurate, while 30 against 20 gives 10,
        // which still wins if the fix is newer and from the same provider.
        isLessAccurate = accuracyDelta > 0;
        isNotLessAccuracy = accuracyDelta <= 0;
        isMuchLessAccurate = accuracyDelta > 200;

        // Check if the old and the new location are from same provider
        isFromSameProvider = stringsEqual(location.getProvider(), currentBestLocation.getProvider());

        if (isNotLessAccuracy)
            return true;
        else if (isNewer && !isLessAccurate)
            return true;
        else if (isNewer && !isMuchLessAccurate && isFromSameProvider)
            return true;
        else
            return false;
    }

    /**
     * Answers true when the insurance market flag is off or when every place in the list has opted
     * out; it answers false when any place has not opted out, and also when neither currentUser
     * nor the database supplies any place.
     */
    public static boolean allPlacesOptedOut() {

        ArrayList<Place> places = new ArrayList<>();

        if (!insuranceMarketEnabled) {
            return true;
        }

        if (currentUser != null) {
            places = currentUser.places;
        }

        if (places == null || places.size() == 0) {
            places = dbAdapter.fetchUsersProviders(50);
        }

        if (places == null || places.size() == 0) {
            return false;
        }

        for (Place place : places){
            if (!place.isInsuranceOrganicAppOptOut()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Null-aware equality: two nulls are equal, a null and a non-null are not.
     */
    private static boolean stringsEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Reads the expiry from preferences but the token from the static accessToken, so the statics
     * must be loaded first, as retrieveTokens does. Example: tokens saved with a lifetime of 3600
     * seconds expire 3,600,000 ms after saving, and any check at or past that instant reports
     * expired, as does a missing expiry of -1.
     */
    public static boolean isAccessTokenExpired(Context context) {
        if (context == null) { return true; }

        long expiresAt = getPreferences(context).getLong("ACCESS_TOKEN_EXPIRES_AT", -1L);
        Calendar calendar = Calendar.getInstance();

        if (accessToken == null || accessToken.isEmpty() || expiresAt == -1 || calendar.getTimeInMillis() >= expiresAt) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Click target for the contact dialog's provider button: hides the dialog if it is still
     * showing and opens the providers tab with no origin extra.
     */
    private void dismissAndOpenProviders(Dialog dialog, View button) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        openProvidersTab(null);
    }

    /**
     * The terms dialog cannot be cancelled, so the back key is handled here: releasing it finishes
     * the whole activity. Acting only on ACTION_UP keeps one press from finishing twice, and
     * returning false leaves the event to the dialog's own handling.
     */
    private boolean onTermsKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Catch the back button
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP)
        {
            finish();
        }
        return false;
    }

    /**
     * Stores the acceptance and then re-reads it, dismissing termsDialog only when the stored
     * value reads back as accepted; it relies on termsDialog being set, which holds because only
     * showTermsOfUse installs this handler.
     */
    private void onTermsAccepted(Context context, View button) {
        AnalyticsTracker.trackAction("event_TOS-PP", "existing user accepted");

        AppPreferences.setTermsAccepted(context, true);

        if (AppPreferences.hasAcceptedTerms(context)) {
            if (termsDialog.isShowing()) {
                termsDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds the user from secure preferences and the local database without assigning
     * currentUser; callers such as onResume store the result. A null context returns null before
     * anything is read, but the email, id and token statics are overwritten from preferences even
     * when it then returns null for a missing id or token or a database that fails to open.
     */
    public static User loadCurrentUserFromCache(Context context) {

        User userToReturn;
        CrashLogger.info("PetPartnerActivity", "Loading reference to current user from device cache");

        if (context == null) return null;

        SecurePreferences prefs = getPreferences(context);
        currentEmail = prefs.getString("CURRENTEMAIL", "");
        currentUserId = prefs.getLong("CURRENTUSERID", -1L);
        accessToken = prefs.getString("ACCESS_TOKEN", "");
        refreshToken = prefs.getString("REFRESH_TOKEN", "");

        // If any of these are missing we can't re-create the user from DB cache
        if (currentUserId <= 0 || accessToken.isEmpty() || refreshToken.isEmpty()) {
            CrashLogger.error("PetPartnerActivity", "Unable to load SharedPrefs, failed to reload user reference");
            return null;
        }

        // Opens the shared loader here when none exists, since this can run before any onCreate
        // has opened it.
        if (dbAdapter == null) {
            dbAdapter = new RelatedObjectLoader(context);
            if (dbAdapter.open() == null) {
                CrashLogger.error("PetPartnerActivity", "Unable to create DBAdapter, failed to reload user reference");
                return null;
            }
        }

        // Passes an empty User as the type template with the cached id; a missing row yields null
        // and skips the preference overlay below.
        userToReturn = (User) dbAdapter.fetchObjectById(new User(), currentUserId);
        // The shared users table no longer holds the personal fields; they are kept in the
        // secure preferences, as the newer screens read them.
        if (userToReturn != null) {
            userToReturn.firstName = prefs.getString("USER_FIRST_NAME", "");
            userToReturn.lastName = prefs.getString("USER_LAST_NAME", "");
            userToReturn.mobilePhoneNumber = prefs.getString("USER_PHONE", "");
        }
        return userToReturn;
    }

    /**
     * Loads the saved state from the preferences.
     */
    public static void loadSavedState(Context context) {

        SecurePreferences prefs = getPreferences(context);

        // Unlike loadCurrentUserFromCache, this leaves the tokens and currentUser alone, and it
        // also reloads deviceId and the registration flags.
        showLogin = prefs.getBoolean("SHOWLOGIN", true);
        currentEmail = prefs.getString("CURRENTEMAIL", "");
        currentUserId = prefs.getLong("CURRENTUSERID", -1L);
        deviceId = prefs.getLong("DEVICEID", -1L);

        hasSentRegId = prefs.getBoolean("HASSENTREGID_KEY", false);
        currentBuildVersion = prefs.getInt("CURRENTBUILDVERSION_KEY", 0);
    }

    /**
     * Order matters: checkDeviceRegistration captures the user and device ids before anything is
     * cleared, then the startup screen opens as a new task replacing the existing stack, and the
     * session is wiped on this thread; the background logout clears it once more when the server
     * call returns.
     */
    protected static void logoutAndStartStartup(Context context) {

        checkDeviceRegistration(context);

        Intent intent = new Intent(context, StartupActivity.class);
        // NEW_TASK lets a plain context, such as the one the token callbacks hold, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        context.startActivity(intent);

        clearUserSession(context);
    }

    /**
     * Creates and opens the loader only when none exists; the result of open() is not checked
     * here, unlike in loadCurrentUserFromCache.
     */
    public static void initDatabase(Context context) {

        if (dbAdapter == null) {
            CrashLogger.info("PetPartnerActivity", "Refreshing database helper instance");
            dbAdapter = new RelatedObjectLoader(context);
            dbAdapter.open();
        }
    }

    /**
     * Exchanges a refresh key for new tokens with the refresh_token grant. On a successful
     * response with a body, the tokens are saved before the runnable runs, so the runnable sees
     * the new accessToken; a failed call or an unsuccessful response logs the user out and opens
     * the startup screen instead. The progress dialog is dismissed on every path.
     */
    private static void refreshAccessToken(final Context context, final String refreshKey, final Runnable runnable) {

        final TokenRepository tokenRepository = TokenRepository.create();

        tokenRepository.authenticateUser(new PrinoTecAuthenticationRequest(refreshKey, "refresh_token"), new Callback<AuthenticationToken>() {
            @Override
            public void onFailure(Call<AuthenticationToken> call, Throwable t) {
                CrashLogger.error("PetPartnerActivity - authenticateUserWithRefreshToken", "Call Failed");
                AnalyticsTracker.trackEvent(context, "OAuth Analytics", "RefreshToken", "Authentication Failure");

                if (t != null) {
                    AnalyticsTracker.reportError("OAuth Analytics - RefreshToken", t.getMessage());
                }

                logoutAndStartStartup(context);
                dismissProgressDialog();
            }

            @Override
            public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AuthenticationToken newToken = response.body();
                    AnalyticsTracker.trackEvent(context, "OAuth Analytics", "RefreshToken", "Authentication Success");
                    saveTokens(context, newToken);

                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    CrashLogger.error("PetPartnerActivity - authenticateUserWithRefreshToken", "Authentication Failed");
                    CrashLogger.error("PetPartnerActivity - authenticateUserWithRefreshToken", "Logout User");
                    AnalyticsTracker.trackEvent(context, "OAuth Analytics", "RefreshToken", "Authentication Failure");
                    logoutAndStartStartup(context);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Drops one character: "abc" gives "ab" and "a" gives an empty string, while null or an empty
     * string gives null.
     */
    public static String removeLastCharacter(String text) {

        if (text != null && text.length() > 0) {
            return text.substring(0, text.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * True from API 23 on, the first level after LOLLIPOP_MR1.
     */
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Order: preferences are cleared for logout, the static photoUri is dropped, the database is
     * opened if needed and emptied, cached app data is removed, and finally currentUser and
     * currentEmail are reset. currentUserId, accessToken and refreshToken keep their in-memory
     * values.
     */
    public static void clearUserSession(Context context) {
        getPreferences(context).clearOnLogout(context);

        photoUri = null;

        if (dbAdapter == null) {
            initDatabase(context);
        }

        if (dbAdapter != null) {
            dbAdapter.deleteAllObjectsInDB();
        }

        AppPreferences.clearUserData(context);

        AppPreferences.clearCachedData(context);

        currentUser = null;
        currentEmail = "";
    }

    /**
     * Returns 2 when the image fits the screen in both directions, so even small images are
     * halved. Otherwise it divides the shorter image side by the matching screen dimension: on a
     * 1080 by 1920 screen, 4000 by 3000 gives round(3000 / 1920) = 2 and 3000 by 4000 gives
     * round(3000 / 1080) = 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > screenHeight || width > screenWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) screenHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) screenWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Use this helper method when there is a need to handle expired or missing tokens
     *
     * @param context from which "retrieveTokens()" was called
     * @param runnable to execute after regain/refresh of valid access token
     *
     */
    public static void retrieveTokens(final Context context, final Runnable runnable) {

        // A null context returns without running the runnable or touching the progress dialog.
        if (context == null) return;

        SecurePreferences prefs = getPreferences(context);
        // The statics are reloaded from storage first, so tokens saved by another screen are
        // picked up.
        accessToken = prefs.getString("ACCESS_TOKEN", "");
        refreshToken = prefs.getString("REFRESH_TOKEN", "");

        // If tokens are not saved we need to retrieve tokens from API and then save
        if (accessToken.isEmpty() || refreshToken.isEmpty()) {

            // Retrieves the first_login_refresh_token which is then used to refresh our tokens
            ApiService userService = ServiceFactory.INSTANCE.createService(ApiService.class, "https://api.vetcare.example/api/v2/");

            // Uses the static currentUserId, so the user must already be loaded; the returned key
            // then feeds refreshAccessToken.
            userService.fetchFirstLoginRefreshToken(Long.toString(currentUserId)).enqueue(new Callback<FirstLoginRefreshToken>() {
                @Override
                public void onFailure(Call<FirstLoginRefreshToken> call, Throwable t) {
                    CrashLogger.error("PetPartnerActivity - fetchFirstLoginRefreshToken", "Call FirstLoginRefreshToken Failed");
                    if (t != null) {
                        AnalyticsTracker.reportError("OAuth Analytics - FetchFirstLoginRefreshToken", t.getMessage());
                    }
                    AnalyticsTracker.trackEvent(context, "OAuth Analytics", "FetchFirstLoginRefreshToken", "Failure");
                    logoutAndStartStartup(context);
                    dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<FirstLoginRefreshToken> call, Response<FirstLoginRefreshToken> response) {

                    if (response.isSuccessful() && response.body() != null && response.errorBody() == null) {
                        CrashLogger.debug("PetPartnerActivity - fetchFirstLoginRefreshToken", "Retrieve FirstLoginRefreshToken Success");
                        AnalyticsTracker.trackEvent(context, "OAuth Analytics", "FetchFirstLoginRefreshToken", "Success");

                        // Use first login refresh token to refresh our access token and retry calls
                        FirstLoginRefreshToken firstLoginRefreshToken = response.body();

                        // When the body has no usable key, nothing further happens: neither the
                        // runnable runs nor a logout starts.
                        if (firstLoginRefreshToken != null && firstLoginRefreshToken.getKey() != null && !firstLoginRefreshToken.getKey().isEmpty()) {
                            refreshAccessToken(context, firstLoginRefreshToken.getKey(), runnable);
                        }

                    } else {
                        AnalyticsTracker.trackEvent(context, "OAuth Analytics", "FetchFirstLoginRefreshToken", "Failure");
                        logoutAndStartStartup(context);
                    }

                    // Dismissed as soon as this response is handled, even while refreshAccessToken
                    // is still in flight; that call dismisses again when it finishes.
                    dismissProgressDialog();
                }
            });
        } else {
            // Check if the current saved access token is expired
            if (isAccessTokenExpired(context)) {

                CrashLogger.debug("PetPartnerActivity - retrieveTokens", "Access Token is Expired, re-initializing with refresh_token");

                AnalyticsTracker.trackEvent(context, "OAuth Analytics", "RefreshToken", "Token Expired - Attempting Refresh");
                // Use the saved refresh token to refresh our access token and retry calls
                refreshAccessToken(context, refreshToken, runnable);

            } else {
                // With a valid token the runnable runs at once on the caller's thread, while the
                // other paths run it later from a network callback.
                if (runnable != null) {
                    runnable.run();
                }
            }
            // Dismissed right away on both saved-token paths, before any refresh completes.
            dismissProgressDialog();
        }
    }

    /**
     * Overwrites the token statics and stores both tokens with an absolute expiry in epoch
     * milliseconds: the lifetime is in seconds, so 3600 becomes now plus 3,600,000 ms, which
     * isAccessTokenExpired compares against the clock.
     */
    public static void saveTokens(Context context, AuthenticationToken authenticationToken) {
        accessToken = authenticationToken.getAccessToken();
        refreshToken = authenticationToken.getRefreshToken();

        Calendar calendar = Calendar.getInstance();

        long expiresAtTimestamp = calendar.getTimeInMillis() + (authenticationToken.getExpiresIn() * 1000L);

        SecurePreferences prefs = getPreferences(context);

        prefs.putString("ACCESS_TOKEN", accessToken);
        prefs.putString("REFRESH_TOKEN", refreshToken);
        prefs.putLong("ACCESS_TOKEN_EXPIRES_AT", expiresAtTimestamp);
    }

    /**
     * Shows a generic error dialog and reports the error.
     */
    public void onError(String tag, Throwable error) {
        // Empty title and message make showErrorDialog use its default title and message.
        showErrorDialog(tag, error, "", "");
    }

    /**
     * Hides any progress indicator, shows an Ok alert, then reports the error. An empty tag
     * becomes PetPartnerActivity, and a null or empty title or message falls back to the defaults
     * below. A null error makes toString throw inside the try, so the catch reports the fallback
     * text instead.
     */
    public void showErrorDialog(String tag, Throwable error, String title, String message) {
        
        if (tag.isEmpty()){
            tag = "PetPartnerActivity";
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (title == null || title.isEmpty()) {
            title = "Unable to Complete Request";
        }

        if (message == null || message.isEmpty()) {
            message = "Please try again in a moment";
        }

        // Turns off the indeterminate progress feature that onCreate requested.
        setProgressBarIndeterminateVisibility(false);
        AlertDialog.Builder errorAlertBuilder = new AlertDialog.Builder(this);
        errorAlertBuilder.setTitle(title);
        errorAlertBuilder.setMessage(message);
        errorAlertBuilder.setPositiveButton("Ok", null);
        errorAlertBuilder.show();
        try {
            CrashLogger.error(tag, error.toString());
            AnalyticsTracker.reportError(tag, error.toString());
        } catch (Exception e) {
            CrashLogger.error(tag, "Unable to parse error response " + e.toString());
            AnalyticsTracker.reportError(tag, "Unable to parse error response " + e.toString());
        }
    }

    /**
     * Removes image.jpg and imageThumbnail.jpg from a PetPartner folder in the app's external
     * files directory, then the folder once both files are gone. Returns false at once when the
     * write-storage permission is denied; otherwise false only when some delete reported failure
     * or threw SecurityException. A missing folder returns true.
     */
    public boolean clearLegacyTempImage(Context context) {

        boolean imageDeleted = true;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            return false;
        }

        File externalCacheImageDir = new File(this.getExternalFilesDir(null), "PetPartner");
        boolean legacyImageFileDeleteFailed = false;
        boolean legacyThumbnailFileDeleteFailed = false;
        boolean legacyImageDirDeleteFailed = false;

        if (externalCacheImageDir.exists()) {
            File legacyImageFile = new File(externalCacheImageDir, "image.jpg");
            File legacyImageThumbnailFile = new File(externalCacheImageDir, "imageThumbnail.jpg");

            if (legacyImageFile.exists()) {
                try {
                    imageDeleted = legacyImageFile.delete();
                    legacyImageFileDeleteFailed = !imageDeleted;
                }
                catch (SecurityException se) {
                    CrashLogger.error("clearLegacyTempImageFile", "imageFile error: " + se.getMessage());
                    legacyImageFileDeleteFailed = true;
                }
            }

            if (legacyImageThumbnailFile.exists()) {
                try {
                    imageDeleted = legacyImageThumbnailFile.delete();
                    legacyThumbnailFileDeleteFailed = !imageDeleted;
                }
                catch (SecurityException se) {
                    CrashLogger.error("clearLegacyTempImageFile", "imageThumbnailFile error: " + se.getMessage());
                    legacyThumbnailFileDeleteFailed = true;
                }
            }

            // The folder is deleted only after both files are confirmed absent, since File.delete
            // fails on a directory that still holds entries.
            if (!legacyImageFile.exists() && !legacyImageThumbnailFile.exists() && externalCacheImageDir.exists()) {
                try{
                    imageDeleted = externalCacheImageDir.delete();
                    legacyImageDirDeleteFailed = !imageDeleted;
                }
                catch (SecurityException se) {
                    CrashLogger.error("clearLegacyTempImageFile", se.getMessage());
                    legacyImageDirDeleteFailed = true;
                }
            }
        }

        return !legacyImageFileDeleteFailed && !legacyThumbnailFileDeleteFailed && !legacyImageDirDeleteFailed;
    }

    /**
     * Missing keys read as true; resetPermissionFlag writes false under a permission name, which
     * this then returns.
     */
    public boolean getBooleanPreference(String key) {
        SecurePreferences prefs = getPreferences(this);
        return prefs.getBoolean(key, true);
    }

    /**
     * Inflates the contact sheet with three actions: close, a support email through
     * EmailIntentUtility, and the providers tab through dismissAndOpenProviders. Touching outside
     * also closes it.
     */
    public void showContactDialog(final Context context) {

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_contact_us, null);
        final Dialog contactDialog = new Dialog(this, R.style.Dialog_ContactDialog);
        contactDialog.setContentView(dialogView);
        contactDialog.setCanceledOnTouchOutside(true);

        LinearLayout closeBtn = dialogView.findViewById(R.id.dialog_close_button);
        Button contactPrinoTec = dialogView.findViewById(R.id.contact_prinotec_button);
        TextView contactProvider = dialogView.findViewById(R.id.contact_provider_button);

        closeBtn.setOnClickListener(view -> {
            if (contactDialog != null && contactDialog.isShowing()) {
                contactDialog.dismiss();
            }
        });

        contactPrinoTec.setOnClickListener(view -> {

            EmailIntentUtility.startPrinoTecSupportEmailActivtyFromIntent(context, currentUser);

            if (contactDialog != null && contactDialog.isShowing()) {
                contactDialog.dismiss();
            }
        });

        contactProvider.setOnClickListener(view -> dismissAndOpenProviders(contactDialog, view));

        contactDialog.show();
    }

    public void showPermissionRationale(Context context, final int requestCode, final String permission){
        String permissionRationale = "";

        switch(permission)
        {
            case Manifest.permission.CALL_PHONE:
                permissionRationale = getString(R.string.callphone_permission_rationale);
                break;
            case Manifest.permission.WRITE_CALENDAR:
                permissionRationale = getString(R.string.calendar_permission_rationale);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionRationale = getString(R.string.location_permission_rationale);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionRationale = getString(R.string.externalstorage_permission_rationale);
                break;

        }

        new MaterialDialog.Builder(context)
                .title("Permission Denied")
                .content(permissionRationale)
                .negativeText("I'm sure")
                .positiveText("Re-Try")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String[] perms = {permission};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(perms, requestCode);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        resetPermissionFlag(permission);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * "Go to Settings" opens this app's details page in system settings with request code 10, and
     * "Ok" only closes the dialog; permissions outside the switch get empty content.
     */
    public void showSettingsRationale(Context context, final String permission){
        String settingssRationale = "";

        switch(permission)
        {
            case Manifest.permission.CALL_PHONE:
                settingssRationale = getString(R.string.callphone_permission_rationale_settings);
                break;
            case Manifest.permission.WRITE_CALENDAR:
                settingssRationale = getString(R.string.calendar_permission_rationale_settings);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                settingssRationale = getString(R.string.location_permission_rationale_settings);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                settingssRationale = getString(R.string.externalstorage_permission_rationale_settings);
                break;

        }

        new MaterialDialog.Builder(context)
                .title("Permission Denied")
                .content(settingssRationale)
                .negativeText("Ok")
                .positiveText("Go to Settings")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 10);

                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds a modal terms dialog that neither touch-outside nor the back key can cancel; back
     * finishes the activity through onTermsKey and Continue goes to onTermsAccepted. The message
     * gets three clickable spans, two opening web pages and one starting a support email, each
     * drawn in the main call-to-action color.
     */
    public void showTermsOfUse(final Context context) {
        if (termsDialog != null && termsDialog.isShowing()) {
            termsDialog.dismiss();
        }

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_terms_of_use, null);
        termsDialog = new Dialog(this, R.style.Dialog_ContactDialog);
        termsDialog.setContentView(dialogView);
        termsDialog.setCanceledOnTouchOutside(false);
        termsDialog.setCancelable(false);

        Button continueButton = dialogView.findViewById(R.id.terms_of_use_continue_button);
        TextView updateMessage = dialogView.findViewById(R.id.terms_of_use_update_message_text_view);

        Linkify.addLinks(updateMessage, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        // Read once and captured by the three spans' updateDrawState, which keeps the default link
        // styling and replaces only the color.
        final int linkColor = getResources().getColor(R.color.main_cta);

        termsDialog.setOnKeyListener((dialog, keyCode, event) -> onTermsKey(dialog, keyCode, event));

        ClickableSpan clickableTermsOfUse = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent viewIntent =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://tailwag.example/terms-of-use/"));
                startActivity(viewIntent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
            }
        };
        ClickableSpan clickablePrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                Intent viewIntent =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://tailwag.example/privacy-policy/"));
                startActivity(viewIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
            }
        };
        ClickableSpan clickablePrinoTecSupport = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                EmailIntentUtility.startPrinoTecSupportEmailActivtyFromIntent(context, currentUser);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
            }
        };

        // Each span covers the first occurrence of its phrase in the string resource, so the
        // resource must contain each phrase exactly; indexOf gives -1 otherwise. If "Terms of Use"
        // starts at index 40, its span runs from 40 to 52, the phrase being 12 characters long.
        String msg=  getResources().getString(R.string.terms_of_use_update_message);

        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ssb.setSpan(clickableTermsOfUse, msg.indexOf("Terms of Use"), msg.indexOf("Terms of Use") + "Terms of Use".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(clickablePrivacyPolicy, msg.indexOf("Privacy Policy"), msg.indexOf("Privacy Policy") + "Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The support address span sends an email through EmailIntentUtility rather than opening a link.
        ssb.setSpan(clickablePrinoTecSupport, msg.indexOf("support@tailwag.example"), msg.indexOf("support@tailwag.example") + "support@tailwag.example".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The SPANNABLE buffer type keeps the spans on the displayed text.
        updateMessage.setText(ssb, TextView.BufferType.SPANNABLE);

        continueButton.setOnClickListener(view -> onTermsAccepted(context, view));

        termsDialog.show();
        AnalyticsTracker.trackDisplay("event_TOS-PP", "popup shown");
    }

    /**
     * Picasso loads asynchronously; the scale type is set right after queuing, so it already
     * applies when the image arrives.
     */
    protected void loadImage(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * On API 21 and later the device locale's country code guides the formatting; older versions
     * use the single-argument formatter.
     */
    public String formatPhoneNumber(String phoneNumber){

        String phone;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phone = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
        } else{
            phone = PhoneNumberUtils.formatNumber(phoneNumber);
        }

        return phone;
    }

    /**
     * Returns without launching when the appointment, its place or its animal is missing;
     * otherwise it passes their ids straight to startInsuranceMarket, with no opt-out filtering of
     * the place.
     */
    public void startInsuranceFromAppointment(Appointment appointment, String origin){

        if (appointment == null) { return; }
        if (appointment.place == null) { return; }
        if (appointment.animal == null) { return; }

        long availableAnimalId = appointment.animal.animalId;
        long availablePlaceId = appointment.place.placeId;

        this.startInsuranceMarket(availableAnimalId, availablePlaceId, origin);
    }

    /**
     * Decides from the current user's animals reloaded from the database, not from the given pet
     * id: a launch needs the user to own at least one dog or cat, and the petId sent can belong to
     * a different animal. Ids that are null or not positive are left out, and the result comes
     * back with request code 22.
     */
    public void startInsuranceMarket(Long availableAnimalId, Long availablePlaceId, String origin) {

        boolean shouldAttemptToShow = false;
        User user = getCurrentUserWithAnimals();

        if (user != null) {
            // getCurrentUserWithAnimals guarantees a non-null animals list whenever it returns a
            // user.
            for (Animal animal : user.animals) {

                if (animal.species != null && (animal.species.toLowerCase().equals("dog") || animal.species.toLowerCase().equals("cat"))) {
                    shouldAttemptToShow = true;
                    break;
                }
            }
        }

        if (shouldAttemptToShow){
            Intent insuranceIntent = new Intent(this, InsuranceMarketActivity.class);

            if (availablePlaceId != null && availablePlaceId > 0) {
                insuranceIntent.putExtra("placeId", availablePlaceId);
            }

            if (availableAnimalId != null && availableAnimalId > 0) {
                insuranceIntent.putExtra("petId", availableAnimalId);
            }

            insuranceIntent.putExtra("origin", origin);
            this.startActivityForResult(insuranceIntent, 22);
        }
    }

    /**
     * Chooses the place the same way as startInsuranceMarketForAnimals: currentUser's places, else
     * the database's, keeping only those not opted out and preselecting one only when exactly one
     * remains.
     */
    public void startInsuranceMarketForAnimal(Long availableAnimalId, String origin) {

        Long availablePlaceId = null;
        ArrayList<Place> places = new ArrayList<>();

        if (currentUser != null) {
            places = currentUser.places;
        }

        if (places == null || places.size() == 0) {
            places = dbAdapter.fetchUsersProviders(50);
        }

        ArrayList<Place> onlyOptedInPlaces = new ArrayList<>();

        if (places != null) {
            for (Place place : places) {
                if (!place.isInsuranceOrganicAppOptOut()) {
                    onlyOptedInPlaces.add(place);
                }
            }
        }

        if (onlyOptedInPlaces.size() == 1) {
            availablePlaceId = onlyOptedInPlaces.get(0).placeId;
        }

        startInsuranceMarket(availableAnimalId, availablePlaceId, origin);
    }

    /**
     * Reads the orientation column from the media provider for the URI. Returns -1 when the query
     * gives no cursor or anything other than one row; the finally block closes the cursor on both
     * the early return and the normal one.
     */
    public int getImageOrientation(Uri photoUri) {

        final Cursor cursor = getContentResolver().query(photoUri,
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
     * Both image files live in the app cache under an images folder with fixed names, so each
     * capture or crop overwrites the previous one; startCrop writes its output to this file and
     * onActivityResult reads the camera capture and the crop result from it.
     */
    public File getImageFile(){
        File imagesDir = new File(getCacheDir(), "images");
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
        }
        return new File(imagesDir, "image.jpg");
    }
    /**
     * Same folder as getImageFile, with its own fixed name for the thumbnail.
     */
    public File getThumbnailFile(){
        File imagesDir = new File(getCacheDir(), "images");
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
        }
        return new File(imagesDir, "imageThumbnail.jpg");
    }

    /**
     * Stores false under the permission name as key; getBooleanPreference reads it back, with true
     * for keys never written.
     */
    public void resetPermissionFlag(String permissionValue){
        SecurePreferences prefs = getPreferences(this);
        prefs.putBoolean(permissionValue, false);
    }
    /**
     * True below API 23, where permissions are granted at install; from 23 on the runtime check
     * decides.
     */
    public boolean hasPermission(String vulnerablePermission){
        return !isMarshmallowOrLater() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(vulnerablePermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Show "Terms of Use" modal dialog if an existing user has not already
     * accepted the latest terms of service
     * @param context from which "showTermsIfNeeded" was called
     */
    public void showTermsIfNeeded(Context context) {
        if (context == null) return;
        if (AppPreferences.hasAcceptedTerms(context)) {
            // Accepted, dismiss dialog if it is visible
            if (termsDialog != null && termsDialog.isShowing()) {
                termsDialog.dismiss();
            }
        } else {
            // Not yet accepted, show modal dialog
            showTermsOfUse(context);
        }
    }
    /**
     * Counts any active network the system reports as available, without checking its connected
     * state; a missing ConnectivityManager counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        if (cm != null) {
            netInfo = cm.getActiveNetworkInfo();
        } else {
            netInfo = null;
        }
        return netInfo != null;
    }


    /**
     * Called when starting a crop activity
     *
     * @param uri the image uri
     */
    public void startCrop(@NonNull Uri uri) {
        // The crop output goes to getImageFile, the same file a camera capture uses, so cropping a
        // capture replaces it in place.
        Uri destinationUri = PhotoProvider.getPhotoUri(getImageFile());


        int activeWidgetColor;
        int toolbarColor;
        int statusBarColor;

        // Context.getColor exists from API 23; older versions go through the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activeWidgetColor = getColor(R.color.purple);
            toolbarColor = getColor(R.color.main_cta);
            statusBarColor = getColor(R.color.main_cta_dark);
        } else {
            activeWidgetColor = getResources().getColor(R.color.purple);
            toolbarColor = getResources().getColor(R.color.main_cta);
            statusBarColor = getResources().getColor(R.color.main_cta_dark);
        }

        UCrop.Options options = new UCrop.Options();
        options.setActiveControlsWidgetColor(activeWidgetColor);
        options.setToolbarColor(toolbarColor);
        options.setStatusBarColor(statusBarColor);
        // 3:2 is the first ratio offered, while useSourceImageAspectRatio starts the cropper at
        // the photo's own ratio; quality 100 keeps JPEG compression loss to a minimum.
        options.setAspectRatioOptions(0, new AspectRatio("3:2", 3f, 2f));
        options.setCompressionQuality(100);
        // UCrop starts its activity for a result under UCrop.REQUEST_CROP, which onActivityResult
        // handles.
        UCrop.of(uri, destinationUri)
                .useSourceImageAspectRatio()
                .withOptions(options)
                .start(this);

    }

    /**
     * Decodes a bitmap from the given uri, sampled down relative to the screen size.
     *
     * @param imageUri the uri used to decode the Bitmap
     * @return the sampled bitmap, or null if it could not be read
     */
    public Bitmap decodeSampledBitmap(Uri imageUri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
            // outWidth and outHeight for calculateInSampleSize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();


            // Calculate inSampleSize
            options.inJustDecodeBounds = false;
            // Reopened because the bounds pass already read the first stream to its end.
            inputStream = getContentResolver().openInputStream(imageUri);
            options.inSampleSize = calculateInSampleSize(options);

            // Decode bitmap with inSampleSize set
            Bitmap bm = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bm;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * From API 21 the platform normalizer handles the number; older versions strip characters with
     * the regular expression below.
     */
    public String normalizePhoneNumber(String phoneNumber){

        String phone;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phone = PhoneNumberUtils.normalizeNumber(phoneNumber);
        }
        else {
            // Strip out the special formatting characters
            phone =  phoneNumber.replaceAll("\\(|\\)| |-|/+|/*|\\|//|/.", StringUtils.EMPTY);
        }

        return phone;
    }

    /**
     * Request codes: 10 is a camera capture into getImageFile(), 11 is a picked image, and
     * UCrop.REQUEST_CROP is the request code UCrop uses for its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                // Camera capture: the picture is expected in getImageFile, so its URI is rebuilt
                // from that file rather than read from data, observers are notified of the change,
                // and the file goes straight to startCrop.
                if (resultCode == RESULT_OK) //success
                {
                    Uri capturedUri = PhotoProvider.getPhotoUri(getImageFile());
                    getContentResolver().notifyChange(capturedUri, null);
                    decodeSampledBitmap(capturedUri);
                    startCrop(capturedUri);
                }
                break;

            case 11:
                if (resultCode == RESULT_CANCELED)
                    break;
                else if (resultCode == RESULT_OK) //success
                {
                    // This local shadows the static photoUri, which stays unchanged.
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        try {
                            startCrop(photoUri);
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;

            case UCrop.REQUEST_CROP: //  Crop
                if (resultCode == RESULT_OK) //success
                {
                    // startCrop wrote the crop to getImageFile, so the result is read from that
                    // file, not from data.
                    File imageFile = getImageFile();
                    Uri croppedImageUri = PhotoProvider.getPhotoUri(imageFile);
                    getContentResolver().notifyChange(croppedImageUri, null);

                    Bitmap decodedBitmap = decodeSampledBitmap(croppedImageUri);
                    if (decodedBitmap != null) {
                        try {
                            imageUri = croppedImageUri;

                            // Old bitmaps are recycled and cleared before replacement, so any view
                            // still showing them must be given the new ones.
                            if (imageBitmap != null) {
                                imageBitmap.recycle();
                                imageBitmap = null;
                            }
                            if (thumbnailBitmap != null) {
                                thumbnailBitmap.recycle();
                                thumbnailBitmap = null;
                            }

                            // Scaled to 960 on the long side, after which the decoded bitmap is
                            // freed.
                            imageBitmap = scaleBitmap(decodedBitmap, 960);
                            decodedBitmap.recycle();

                            // Rotate the image according to its EXIF orientation
                            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                            // EXIF is read from the cropped file; only the three plain rotations
                            // are handled, and other values such as mirrored orientations leave
                            // the image as it is.
                            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                            int rotationInDegrees = 0;

                            if(rotation == ExifInterface.ORIENTATION_ROTATE_90) { rotationInDegrees = 90; }
                            if(rotation == ExifInterface.ORIENTATION_ROTATE_180) { rotationInDegrees = 180; }
                            if(rotation == ExifInterface.ORIENTATION_ROTATE_270) { rotationInDegrees = 270; }

                            if (rotationInDegrees != 0){
                                Matrix matrix = new Matrix();
                                // Rotates about the centre; createBitmap fits the rotated bounds,
                                // so a 960 by 640 image turned 90 degrees becomes 640 by 960.
                                matrix.setRotate(rotationInDegrees, (float) imageBitmap.getWidth() / 2, (float) imageBitmap.getHeight() / 2);
                                imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                            }
                            // The thumbnail is taken from the rotated image with 600 on the long
                            // side: 640 by 960 gives 400 by 600.
                            thumbnailBitmap = scaleBitmap(imageBitmap, 600);
                        } catch (Exception e) {
                            CrashLogger.error("PetPartnerActivity - onActivityResult", "Crop result processing failed: " + e.getMessage());
                            AnalyticsTracker.reportError("PetPartnerActivity - onActivityResult", "Crop result processing failed: " + e.getMessage());
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before super.onCreate, since window features have to be requested before
        // content is added; it enables the indeterminate progress indicator that showErrorDialog
        // and saveCurrentUser hide.
        this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        ensureDatabase();

        // remoteConfig is static, so only the first activity of a process fetches it.
        if (remoteConfig == null) {
            try {
                initRemoteConfig();
            } catch (Exception e) {
                CrashLogger.errorForClass(getClass(), "Failed to initialize FirebaseRemoteConfig. Intialization through exception:" + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e.getCause());
            }
        }

        // Built once per activity, so checkNetworkConnection can show it from any later point in
        // this activity.
        if (this.networkDialog == null) {

            this.networkDialog = new AlertDialog.Builder(this);
            this.networkDialog.setTitle(R.string.no_network_connection_title);
            this.networkDialog.setMessage(R.string.no_network_connection_message);

            this.networkDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    networkAlertShown = false;
                }
            });
            this.networkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    networkAlertShown = false;
                }
            });
            this.networkDialog.create();
        }

        // Measured only while both sizes are still zero, so the first activity's orientation fixes
        // them for the whole process.
        if (PetPartnerActivity.screenWidth == 0 && PetPartnerActivity.screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            PetPartnerActivity.screenWidth = dm.widthPixels;
            PetPartnerActivity.screenHeight = dm.heightPixels;

        }

        if (PetPartnerActivity.screenDiagonal == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            PetPartnerActivity.screenDiagonal = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));

        }

        // These flags are recomputed in every onCreate, from the values remote config has active
        // at that moment.
        String careCreditSelected = remoteConfig.getString("enableCareCredit2_Android");


        boolean careCreditSuppressed = AppPreferences.isCareCreditSuppressed(this);

        careCreditEnabled = careCreditSelected.equals("1") && !careCreditSuppressed;

        insuranceMarketEnabled = remoteConfig.getString("enableInsuranceMarket_Android").equals("1");

        // Replaces the shared store with one built from this activity, discarding the instance
        // getPreferences cached earlier.
        preferenceStore = new SecurePreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume restores process-wide state found missing: analytics, the database loader
        // and currentUser, which stays null if the cache cannot rebuild it.
        if (!AnalyticsTracker.isInitialized()) {
            CrashLogger.warnForClass(getClass(), "onResume - PrinoTecAnalyticsTracker instance lost, reinitializing.");
            AnalyticsTracker.initialize(this.getApplicationContext());
        }

        if (dbAdapter == null) {
            CrashLogger.warnForClass(getClass(), "onResume - Global reference to the database helper was lost, refreshing.");
            ensureDatabase();
        }

        if (currentUser == null) {
            CrashLogger.warnForClass(getClass(), "onResume - Global reference to current user lost, refreshing from cache.");
            currentUser = loadCurrentUserFromCache(getApplicationContext());
        }

        // Rebuilds updateDialog on every resume.
        showUpdateDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     *
     * Redirect the application to the providers tab of the PetPartnerMainContainerActivity
     *
     *
     * @param origin : The location where our intent comes from, null parameters causes no origin extra
     *
     */
    public void openProvidersTab(String origin) {
        Intent providerIntent = new Intent(getApplicationContext(), PrinoTecMainContainerActivity.class);
        providerIntent.putExtra("TAB_PROVIDERS_INDEX", 2);
        if (origin != null && !origin.isEmpty()) {
            providerIntent.putExtra("origin", origin);
        }
        startActivity(providerIntent);
    }

    /**
     * Opens the profile editor with request code 3 and a right-to-left slide transition.
     */
    protected void openUserProfile(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), EditUserDetailsActivity.class);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Same as checkNetworkConnection, including showing the no-network alert when offline.
     */
    public boolean isNetworkConnected() { return checkNetworkConnection(); }

    public void ensureDatabase() {
        initDatabase(this);
    }

    /**
     * Converts 16 dp to pixels for all four paddings with rounding: density 2.75 gives 44.5,
     * truncated to 44, and 1.5 gives 24.5, truncated to 24. Since every side gets the same value,
     * the argument order passed to setPadding has no effect. The field is single-line with its
     * clear button shown.
     */
    public ClearableEditText createClearableEditText(Context context) {

        final float scale = getResources().getDisplayMetrics().density;
        int paddingBottom = (int) (16 * scale + 0.5f);
        int paddingEnd = (int) (16 * scale + 0.5f);
        int paddingTop = (int) (16 * scale + 0.5f);
        int paddingStart = (int) (16 * scale + 0.5f);

        ClearableEditText textView= new ClearableEditText(this);
        textView.setPadding(paddingStart,paddingEnd,paddingTop,paddingBottom);
        textView.setMaxLines(1);
        textView.setSelection(textView.getText().length());
        textView.showClearButton(true);

        return textView;

    }


    /**
     * Devices without telephony get a "Cannot Call" notice. Without the call permission it
     * requests it with code 104 and returns, so the caller must call again once it is granted.
     * Otherwise a prompt titled with the number offers Call and Cancel.
     */
    public void callPlace(final PlaceReference placeReference) {

        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

            if (!hasPermission(Manifest.permission.CALL_PHONE)) {
                String[] perms = {Manifest.permission.CALL_PHONE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(perms, 104);
                }
                return;
            }

            AlertDialog.Builder callPrompt = new AlertDialog.Builder(this);

            if(placeReference != null && !TextUtils.isEmpty(placeReference.getPhoneNumber())) {
                callPrompt.setTitle(placeReference.getPhoneNumber());
            } else {
                callPrompt.setTitle(placeReference != null ? placeReference.getPhoneNumber() : "");
            }

            callPrompt.setNeutralButton("Call", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Intent.ACTION_CALL);

                    if(placeReference != null && !TextUtils.isEmpty(placeReference.getPhoneNumber()))
                    {
                        intent.setData(Uri.parse("tel:" + placeReference.getPhoneNumber()));
                    } else {
                        intent.setData(Uri.parse("tel:" + (placeReference != null ? placeReference.getPhoneNumber() : "")));
                    }

                    // The permission is checked again at click time, since it can be revoked while
                    // the prompt is open; if it is missing, the click starts no call.
                    if (ContextCompat.checkSelfPermission(PetPartnerActivity.this.getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                        return;
                    }

                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            callPrompt.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = callPrompt.create();
            alert.show();
        }
        else
        {
            AlertDialog.Builder cannotCallPrompt = new AlertDialog.Builder(this);

            cannotCallPrompt.setTitle("Cannot Call");
            cannotCallPrompt.setMessage("Sorry you cannot make phone calls with this device");
            cannotCallPrompt.setPositiveButton("Ok", null);
            cannotCallPrompt.show();
        }
    }
    /**
     * Returns whether a network is available; when offline it also shows the no-network alert
     * unless one is already open or this activity is finishing, since a finishing activity cannot
     * host a new dialog window.
     */
    public boolean checkNetworkConnection() {
        if (!isNetworkAvailable()) {
            // networkAlertShown is static, so only one no-network alert shows across all
            // activities until it is dismissed, which resets the flag.
            if (this.networkDialog != null && !networkAlertShown && !isFinishing()) {
                this.networkDialog.show();
                networkAlertShown = true;
            }
            return false;
        }
        return true;
    }

    /**
     * Hides any progress indicators first; a null user stops there. Otherwise it stores the login
     * state, email and id in secure preferences and the statics, writes the user to the local
     * database and makes it currentUser. Tokens are not stored here; saveTokens does that.
     */
    public void saveCurrentUser(User apiUserObj) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        setSupportProgressBarIndeterminateVisibility(false);

        if (apiUserObj != null) {

            SecurePreferences prefs = getPreferences(this);
            prefs.putBoolean("SHOWLOGIN", false);
            prefs.putString("CURRENTEMAIL", apiUserObj.emailAddress);
            prefs.putLong("CURRENTUSERID", apiUserObj.userId);

            PetPartnerActivity.showLogin = false;
            PetPartnerActivity.currentEmail = apiUserObj.emailAddress;
            PetPartnerActivity.currentUserId = apiUserObj.userId;

            dbAdapter.CreateDBObject(apiUserObj);
            PetPartnerActivity.currentUser = apiUserObj;
        }
    }
}
