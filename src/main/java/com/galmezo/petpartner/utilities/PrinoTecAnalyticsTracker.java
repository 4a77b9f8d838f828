/*
 * Sends app analytics to Google Analytics, Firebase Analytics and Crashlytics/Answers through
 * static methods that share one set of static tracker handles. setInstance must run first, since
 * the screen and event methods use those handles without null checks. Each event or screen view
 * goes to the Google Analytics tracker with the three user custom dimensions, is mirrored to
 * Firebase, and is left as a Crashlytics breadcrumb. setCustomDimension updates those shared
 * dimension values. The appointment methods report commerce-style events to Answers instead, and
 * logException records wrapped exceptions.
 */
package com.galmezo.petpartner.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.github.pellafen.amplify.tracking.interfaces.IEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.Appointment;
import com.galmezo.petpartner.models.Prescription;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class PrinoTecAnalyticsTracker {

    private static final String TAG = "PrinoTecAnalyticsTracker";

    /**
     * Google Analytics tracker built in setInstance from the tracking id resource; it is null
     * until then.
     */
    private static Tracker mPrinoTecAnalyticsTracker;
    private static GoogleAnalytics mPrinoTecAnalyticsInstance;
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These user values are attached as custom dimensions 3, 1 and 2 on each screen and event hit,
     * and stay "not set" until setCustomDimension replaces them.
     */
    private static String mIsNewUser = "not set";
    private static String mUserId = "not set";
    private static String mUserType = "not set";

    /**
     * True only after setInstance has created the Google Analytics instance and its tracker
     * reports itself initialized.
     */
    public static boolean hasInstance() {
        return mPrinoTecAnalyticsInstance != null && mPrinoTecAnalyticsTracker.isInitialized();
    }

    /**
     * Creates the Firebase and Google Analytics handles and configures the tracker, taking the
     * dispatch period and tracking id from resources. The Application is needed to enable
     * automatic activity reports.
     */
    public static void setInstance(Application application, Context context) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        PDLog.i(TAG, "Firebase Analytics Instance Set");

        mPrinoTecAnalyticsInstance = GoogleAnalytics.getInstance(context);
        mPrinoTecAnalyticsTracker = mPrinoTecAnalyticsInstance.newTracker(context.getResources().getString(R.string.google_analytics_tracking_id));
        mPrinoTecAnalyticsInstance.setLocalDispatchPeriod(context.getResources().getInteger(R.integer.dispatch_interval));
        mPrinoTecAnalyticsInstance.enableAutoActivityReports(application);
        mPrinoTecAnalyticsTracker.enableAdvertisingIdCollection(true);
        mPrinoTecAnalyticsTracker.enableAutoActivityTracking(true);
        mPrinoTecAnalyticsTracker.enableExceptionReporting(true);
        PDLog.i(TAG, "Google Analytics Instance Set");

    }

    /**
     * Sends one screen view hit carrying the three user dimensions, then records the same screen
     * in Firebase.
     */
    public static void setAndSendScreenName(Context context, String screenName) {

        mPrinoTecAnalyticsTracker.setScreenName(screenName);
        mPrinoTecAnalyticsTracker.send(
                new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, mUserId)
                        .setCustomDimension(2, mUserType)
                        .setCustomDimension(3, mIsNewUser)
                        .build()
        );
        // Clears the screen name so it is not left set on the shared tracker for later hits.
        mPrinoTecAnalyticsTracker.setScreenName(null);

        // The cast requires an Activity. Any failure here, including a non-Activity context, is
        // reported to Crashlytics as a new exception rather than thrown to the caller.
        try {
            mFirebaseAnalytics.setCurrentScreen((Activity) context, screenName, null);
        } catch (Exception e) {
            Exception messageLogged = new Exception(TAG + "-Exception thrown from screenname: " + screenName + "\nException message: " + e.getMessage());
            Crashlytics.logException(messageLogged);
        }

        Log.i(TAG, "screenname sent " + screenName);
        dropCrashlyticsBreadCrumb(context, String.format("Screen: %s", screenName));
    }

    /**
     * Builds one event from whichever of category, action and label are non-empty and writes it
     * both to Google Analytics and as a Firebase "ga_event" with matching bundle keys. For
     * example, send(ctx, "Login", "Tap", "") sends the category and action only.
     */
    public static void send(Context context, String category, String action, String label) {

        // Null arguments appear as "null" in this log text but are left off the event.
        String sendAnalyticsEventMessage = String.format("%s | %s | %s", category, action, label);

        Bundle bundle = new Bundle();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        if (!TextUtils.isEmpty(category)) {
            addCategoryToEvent(eventBuilder, category);
            addCategoryToBundle(bundle, category);
        }
        if (!TextUtils.isEmpty(action)) {
            addActionToEvent(eventBuilder, action);
            addActionToBundle(bundle, action);
        }
        if (!TextUtils.isEmpty(label)) {
            addLabelToEvent(eventBuilder, label);
            addLabelToBundle(bundle, label);
        }
        setEventCustomDimensions(eventBuilder);

        Log.i(TAG, "sending event: " + sendAnalyticsEventMessage);
        dropCrashlyticsBreadCrumb(context, sendAnalyticsEventMessage);
        mPrinoTecAnalyticsTracker.send(eventBuilder.build());
        mFirebaseAnalytics.logEvent("ga_event", bundle);

    }

    /**
     * Works like the three-string send, plus a value that is added only when it is greater than
     * zero. A value of 0 or a negative value is dropped from both hits but still appears in the
     * log text.
     */
    public static void send(Context context, String category, String action, String label, long value) {

        String sendAnalyticsEventMessage = String.format(Locale.getDefault(), "%s | %s | %s | %d", category, action, label, value);

        Bundle bundle = new Bundle();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        if (!TextUtils.isEmpty(category)) {
            addCategoryToEvent(eventBuilder, category);
            addCategoryToBundle(bundle, category);
        }
        if (!TextUtils.isEmpty(action)) {
            addActionToEvent(eventBuilder, action);
            addActionToBundle(bundle, action);
        }
        if (!TextUtils.isEmpty(label)) {
            addLabelToEvent(eventBuilder, label);
            addLabelToBundle(bundle, label);
        }
        if (value > 0) {
            addValueToEvent(eventBuilder, value);
            addValueToBundle(bundle, value);
        }

        setEventCustomDimensions(eventBuilder);

        Log.i(TAG, "sending event: " + sendAnalyticsEventMessage);
        dropCrashlyticsBreadCrumb(context, sendAnalyticsEventMessage);
        mPrinoTecAnalyticsTracker.send(eventBuilder.build());
        mFirebaseAnalytics.logEvent("ga_event", bundle);

    }

    /**
     * Indexes 1, 2 and 3 match the values setCustomDimension stores, so events carry the latest
     * user values.
     */
    private static void setEventCustomDimensions(HitBuilders.EventBuilder eventBuilder) {
        eventBuilder.setCustomDimension(1, mUserId);
        eventBuilder.setCustomDimension(2, mUserType);
        eventBuilder.setCustomDimension(3, mIsNewUser);
    }

    /**
     * Category goes under Firebase's standard item-category parameter, while action and label use
     * custom keys.
     */
    private static void addCategoryToBundle(Bundle bundle, String category) {
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
    }

    private static void addActionToBundle(Bundle bundle, String action) {
        bundle.putString("action", action);
    }

    private static void addLabelToBundle(Bundle bundle, String label) {
        bundle.putString("label", label);
    }

    private static void addValueToBundle(Bundle bundle, long value) {
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
    }

    private static void addValueToEvent(HitBuilders.EventBuilder eventBuilder, long value) {
        eventBuilder.setValue(value);
    }

    private static void addLabelToEvent(HitBuilders.EventBuilder eventBuilder, String label) {
        eventBuilder.setLabel(label);
    }

    private static void addActionToEvent(HitBuilders.EventBuilder eventBuilder, String action) {
        eventBuilder.setAction(action);
    }

    private static void addCategoryToEvent(HitBuilders.EventBuilder eventBuilder, String category) {
        eventBuilder.setCategory(category);
    }

    /**
     * Adds a Crashlytics log line. If Crashlytics throws, which the code treats as not yet
     * initialized, it initializes Fabric with Crashlytics when a context is available. The
     * breadcrumb that failed is not logged again.
     */
    private static void dropCrashlyticsBreadCrumb(Context context, String inputString) {

        try {
            Crashlytics.log(inputString);
        } catch (RuntimeException e) {
            Log.e(TAG, "Crashlytics has not be initialized.");
            if (context != null) {
                Log.w(TAG, "Attempting Crashlytics Initialization");
                Fabric.with(context.getApplicationContext(), new Crashlytics());
            }
        }

    }

    /**
     * Reports a prompt event to analytics services
     */
    public static void reportPromptEvent(Context context, IEvent event) {

        PDLog.d(PrinoTecAnalyticsTracker.class.getName(), "Logging App Feedback Response: " + event.toString());

        // Category and action come from string resources, and the event's toString text becomes
        // the label.
        PrinoTecAnalyticsTracker.send(context,
                context.getString(R.string.analytics_category_app_feedback),
                context.getString(R.string.analytics_action_app_feedback_response_local),
                event.toString());

    }

    /**
     * Reports a finished appointment to Answers as a purchase with a fixed price of 125.00 USD,
     * tagged with the current user type and new-user values.
     */
    public static void sendAppointmentCompletionEvent(long appointmentId, long placeId, String noteType, String note) {

        /**
         * Add logging purchase event to crashlytics
         */
        PDLog.d(PrinoTecAnalyticsTracker.class.getName(), "Logging Appointment Completeion (Purchase)");
        PurchaseEvent purchaseEvent = new PurchaseEvent()
                .putItemId(String.valueOf(appointmentId))
                .putItemType(noteType)
                .putItemName("Appointment Completed")
                .putCustomAttribute("userNotes", note)
                .putCustomAttribute("placeId", placeId)
                .putCustomAttribute("User Type", mUserType)
                .putCustomAttribute("New / Existing User", mIsNewUser)
                .putItemPrice(BigDecimal.valueOf(125.00))
                .putCurrency(Currency.getInstance("USD"));
        Answers.getInstance().logPurchase(purchaseEvent);

    }

    /**
     * Reports an appointment request to Answers as a start-checkout event with the same fixed
     * 125.00 USD total. Every item field goes in as a custom attribute.
     */
    public static void sendAppointmentBookingEvent(long appointmentId, long placeId, boolean isRebook, String noteType, String note, Appointment previousAppointment, Prescription previousPrescription) {

        /**
         * Add logging start checkout event to crashlytics
         */
        PDLog.d(PrinoTecAnalyticsTracker.class.getName(), "Logging Appointment Request (StartCheckout)");
        StartCheckoutEvent startCheckoutEvent = new StartCheckoutEvent()
                .putCustomAttribute("itemId", String.valueOf(appointmentId))
                .putCustomAttribute("itemType", noteType)
                .putCustomAttribute("userNotes", note)
                .putCustomAttribute("placeId", placeId)
                .putCustomAttribute("User Type", mUserType)
                .putCustomAttribute("New / Existing User", mIsNewUser)
                .putTotalPrice(BigDecimal.valueOf(125.00))
                .putCurrency(Currency.getInstance("USD"));

        // Rebook takes precedence: isRebook true gives "Appointment Rebook". Otherwise no previous
        // appointment gives "Appointment Request", and a previous appointment gives "Request New
        // Time".
        if (isRebook || previousAppointment == null) {
            startCheckoutEvent.putCustomAttribute("itemName", isRebook ? "Appointment Rebook" : "Appointment Request");
        } else {
            startCheckoutEvent.putCustomAttribute("itemName", "Request New Time");
        }

        // Previous appointment and prescription details are added only when present.
        if (previousAppointment != null) {
            startCheckoutEvent.putCustomAttribute("previousAppointmentType", previousAppointment.appointmentType);
        }

        if (previousPrescription != null) {
            startCheckoutEvent.putCustomAttribute("previousPrescription", previousPrescription.description);
        }

        Answers.getInstance().logStartCheckout(startCheckoutEvent);

    }

    /**
     * Reports the start of a booking to Answers as add-to-cart, using the same item-name rules as
     * sendAppointmentBookingEvent. The item type is the previous appointment's type, so it is left
     * unset when there is none.
     */
    public static void sendInitiateAppointmentBookingEvent(long appointmentId, long placeId, boolean isRebook, Appointment previousAppointment, Prescription previousPrescription) {

        /**
         * Add logging add to cart event to crashlytics
         */
        PDLog.d(PrinoTecAnalyticsTracker.class.getName(), "Logging Initiation of Appointment Request (Add to Cart)");
        AddToCartEvent addToCartEvent = new AddToCartEvent()
                .putItemId(String.valueOf(appointmentId))
                .putCustomAttribute("placeId", placeId)
                .putCustomAttribute("User Type", mUserType)
                .putCustomAttribute("New / Existing User", mIsNewUser)
                .putItemPrice(BigDecimal.valueOf(125.00))
                .putCurrency(Currency.getInstance("USD"));

        if (isRebook || previousAppointment == null) {
            addToCartEvent.putItemName(isRebook ? "Appointment Rebook" : "Appointment Request");
        } else {
            addToCartEvent.putItemName("Request New Time");
        }

        if (previousAppointment != null) {
            addToCartEvent.putItemType(previousAppointment.appointmentType);
            addToCartEvent.putCustomAttribute("previousAppointmentType", previousAppointment.appointmentType);
        }

        if (previousPrescription != null) {
            addToCartEvent.putCustomAttribute("previousPrescription", previousPrescription.description);
        }

        Answers.getInstance().logAddToCart(addToCartEvent);

    }


    /**
     * Wraps the second message as the cause of the first so both reach Crashlytics. A
     * RuntimeException from Crashlytics is logged locally instead of propagating.
     */
    public static void logException(String exceptionMessage, String throwableMessage) {
        try {
            Crashlytics.logException(new Exception(exceptionMessage, new Exception(throwableMessage)));
        } catch (RuntimeException e) {
            Log.e(TAG, "Crashlytics failed to logException.");
        }
    }

    /**
     * Stores a user value for later hits and mirrors it to Firebase: index 1 sets the Firebase
     * user id, while 2 and 3 set user properties. Nothing changes unless the tracker exists and is
     * initialized.
     */
    public static void setCustomDimension(int index, String value) {
        if (mPrinoTecAnalyticsTracker != null && mPrinoTecAnalyticsTracker.isInitialized()) {
            PDLog.i(TAG, "Custom Dimension Set - index: " + index + " value: " + value);
            switch (index) {
                case 1:
                    mUserId = value;
                    mFirebaseAnalytics.setUserId(mUserId);
                    break;
                case 2:
                    mUserType = value;
                    mFirebaseAnalytics.setUserProperty("user_type", mUserType);
                    break;
                case 3:
                    mIsNewUser = value;
                    mFirebaseAnalytics.setUserProperty("is_new_user", mIsNewUser);
                    break;
                default:
                    PDLog.w(TAG, "Unknown custom dimension index");
                    break;
            }
            // Runs for every index, including unknown ones; for example, index 2 sets the "&cd2"
            // parameter on the tracker.
            mPrinoTecAnalyticsTracker.set("&cd" + index, value);
        } else {
            PDLog.e(TAG, "Custom dimension could not be set, tracker is either null or uninitialized.");
        }
    }

}
