/*
 * Gathers the older screens' analytics calls into one object that Java code calls statically. Most
 * methods are aliases that feed three paths: logEventWithBundle for named events, send for
 * category/action/label events, and logScreen for screen views. The appointment-funnel methods
 * build bundles and map the steps onto Firebase's standard commerce events. The only shared state
 * is the FirebaseAnalytics instance stored by initialize, and only setCustomDimension and the two
 * status checks read it. The event methods go through FirebaseAnalyticsHelper and never read that
 * field, while the error methods forward to CrashLogger or to the helper's crash recording.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import android.os.Bundle
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Prescription
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Static analytics calls of the older screens. Events go to Firebase Analytics through
 * FirebaseAnalyticsHelper; category/action/label events are sent as "ga_event" with those three
 * values as parameters. Every event also leaves a Crashlytics breadcrumb.
 */
object AnalyticsTracker {
    /**
     * The tag on every breadcrumb and error this object writes to CrashLogger.
     */
    private const val TAG = "AnalyticsTracker"
    /**
     * One event name is shared by all category/action/label events, so they differ only in their
     * parameters.
     */
    private const val GA_EVENT = "ga_event"

    /**
     * Volatile so that an instance stored by initialize on one thread is seen by
     * setCustomDimension on another without locking. It stays null until initialize runs.
     */
    @Volatile
    private var analytics: FirebaseAnalytics? = null

    @JvmStatic
    fun initialize(context: Context) {
        // The helper is set up before the instance is stored, so once isInitialized returns true
        // the helper has been initialized as well.
        FirebaseAnalyticsHelper.initialize(context)
        analytics = FirebaseAnalytics.getInstance(context)
    }

    @JvmStatic
    fun isInitialized(): Boolean = analytics != null

    /**
     * There is no separate switch here: isEnabled reports exactly whether initialize has stored an
     * instance.
     */
    @JvmStatic
    fun isEnabled(): Boolean = isInitialized()

    /**
     * Index 1 is the user id, 2 the "user_type" and 3 the "is_new_user" user property; any other
     * index is only logged as unknown. Nothing is set before initialize().
     */
    @JvmStatic
    fun setCustomDimension(index: Int, value: String?) {
        // The volatile field is read once into a local, so the null check and the calls below use
        // the same instance and Kotlin can smart-cast it.
        val firebase = analytics
        if (firebase == null) {
            CrashLogger.error(TAG, "Custom dimension could not be set, tracker is uninitialized.")
            return
        }
        when (index) {
            // For example, setCustomDimension(1, "42") sets the Firebase user id to "42", and the
            // value is passed through unchanged.
            1 -> firebase.setUserId(value)
            2 -> firebase.setUserProperty("user_type", value)
            3 -> firebase.setUserProperty("is_new_user", value)
            else -> CrashLogger.warn(TAG, "Unknown custom dimension index $index")
        }
    }

    // --- Named events ---

    @JvmStatic
    fun logEvent(eventName: String) = logEventWithBundle(eventName, Bundle())

    /**
     * trackEvent(name) behaves the same as logEvent(name): both log the event with an empty
     * bundle.
     */
    @JvmStatic
    fun trackEvent(eventName: String) = logEventWithBundle(eventName, Bundle())

    @JvmStatic
    fun logEvent(eventName: String, params: Bundle?) = logEventWithBundle(eventName, params)

    /** Logs the event with one string parameter; an empty parameter name logs it without any. */
    @JvmStatic
    fun logEvent(eventName: String, paramName: String?, paramValue: String?) {
        val bundle = Bundle()
        // Only the name is checked. For example, logEvent("share", "method", null) still puts the
        // key "method" with a null value.
        if (!paramName.isNullOrEmpty()) {
            bundle.putString(paramName, paramValue)
        }
        logEventWithBundle(eventName, bundle)
    }

    /** An insurance-flow event, with the screen the flow was opened from as its origin. */
    @JvmStatic
    fun logEvent(eventName: String, origin: AnalyticsScreen?, funnel: String?) =
        FirebaseAnalyticsHelper.logInsuranceFlowEvent(eventName, (origin ?: AnalyticsScreen.UNDEFINED).screenName, funnel)

    /**
     * Every named-event alias ends here: the breadcrumb is written first, then the event is sent.
     * A null bundle is replaced by an empty one, so the helper never receives null.
     */
    @JvmStatic
    fun logEventWithBundle(eventName: String, params: Bundle?) {
        CrashLogger.logStringMessage(TAG, "event: $eventName")
        FirebaseAnalyticsHelper.logEventWithBundle(eventName, params ?: Bundle())
    }

    @JvmStatic
    fun logEventBundle(eventName: String, params: Bundle?) = logEventWithBundle(eventName, params)

    @JvmStatic
    fun trackEvent(eventName: String, params: Bundle?) = logEventWithBundle(eventName, params)

    /**
     * The label overloads pass "label" as the parameter name, so the key is always present, even
     * when the label itself is null.
     */
    @JvmStatic
    fun trackEvent(eventName: String, label: String?) = logEvent(eventName, "label", label)

    @JvmStatic
    fun trackEvent(eventName: String, paramName: String?, paramValue: String?) =
        logEvent(eventName, paramName, paramValue)

    @JvmStatic
    fun logEventWithParam(eventName: String, paramName: String?, paramValue: String?) =
        logEvent(eventName, paramName, paramValue)

    @JvmStatic
    fun trackEventWithParams(eventName: String, paramName: String?, paramValue: String?) =
        logEvent(eventName, paramName, paramValue)

    @JvmStatic
    fun trackEventWithProperties(eventName: String, paramName: String?, paramValue: String?) =
        logEvent(eventName, paramName, paramValue)

    @JvmStatic
    fun logScreenEvent(eventName: String, paramName: String?, paramValue: String?) =
        logEvent(eventName, paramName, paramValue)

    @JvmStatic
    fun trackAction(eventName: String, paramName: String?, paramValue: String?) =
        logEvent(eventName, paramName, paramValue)

    @JvmStatic
    fun trackPopupEvent(eventName: String, label: String?) = logEvent(eventName, "label", label)

    @JvmStatic
    fun trackDisplay(eventName: String, label: String?) = logEvent(eventName, "label", label)

    @JvmStatic
    fun trackAction(eventName: String, label: String?) = logEvent(eventName, "label", label)

    /**
     * Unlike the label overloads, a null or empty action or label is left out of the bundle
     * entirely.
     */
    @JvmStatic
    fun trackEventWithLabel(eventName: String, action: String?, label: String?) {
        val bundle = Bundle()
        if (!action.isNullOrEmpty()) bundle.putString("action", action)
        if (!label.isNullOrEmpty()) bundle.putString("label", label)
        logEventWithBundle(eventName, bundle)
    }

    @JvmStatic
    fun trackAction(eventName: String) = logEventWithBundle(eventName, Bundle())

    // --- Category / action / label events ---

    /** Null or empty fields are left out of the parameters. */
    @JvmStatic
    fun trackEvent(context: Context?, category: String?, action: String?, label: String?) =
        send(category, action, label, 0L)

    /**
     * None of these overloads reads the context. Only the strings and the value reach send.
     */
    @JvmStatic
    fun trackEvent(context: Context?, category: String?, action: String?, label: String?, value: Long) =
        send(category, action, label, value)

    @JvmStatic
    fun track(context: Context?, category: String?, action: String?, label: String?) =
        send(category, action, label, 0L)

    @JvmStatic
    fun trackAction(context: Context?, category: String?, action: String?, label: String?) =
        send(category, action, label, 0L)

    @JvmStatic
    fun logEvent(context: Context?, category: String?, action: String?, label: String?) =
        send(category, action, label, 0L)

    /**
     * The single-action overloads send no category or label. For example, trackAction(ctx, "Tap")
     * sends a ga_event whose only parameter is action "Tap".
     */
    @JvmStatic
    fun trackEvent(context: Context?, action: String?) = send(null, action, null, 0L)

    @JvmStatic
    fun trackAction(context: Context?, action: String?) = send(null, action, null, 0L)

    @JvmStatic
    fun trackEventWithValue(context: Context?, category: String?, action: String?, label: String?, value: Long) =
        send(category, action, label, value)

    @JvmStatic
    fun logEventWithValue(context: Context?, category: String?, action: String?, label: String?) =
        send(category, action, label, 0L)

    @JvmStatic
    fun logDrawerEvent(context: Context?, category: String?, action: String?, label: String?, value: Long) =
        send(category, action, label, value)

    @JvmStatic
    fun logPushNotification(context: Context?, category: String?, action: String?, label: String?) =
        send(category, action, label, 0L)

    /** A rating-prompt event; its text is sent as the label. */
    @JvmStatic
    fun logPromptEvent(context: Context?, event: Any?) =
        send("App Feedback", "Response", event?.toString(), 0L)

    /**
     * The screen name becomes the category. For example, logScreenComplete(ctx, "Signup") sends
     * item_category "Signup" with action "Complete".
     */
    @JvmStatic
    fun logScreenComplete(context: Context?, screenName: String?) = send(screenName, "Complete", null, 0L)

    /** A value of zero or below is left out. */
    private fun send(category: String?, action: String?, label: String?, value: Long) {
        val bundle = Bundle()
        // The category goes under Firebase's standard item-category parameter rather than a custom
        // key, while action and label use plain keys.
        if (!category.isNullOrEmpty()) bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        if (!action.isNullOrEmpty()) bundle.putString("action", action)
        if (!label.isNullOrEmpty()) bundle.putString("label", label)
        if (value > 0) bundle.putLong(FirebaseAnalytics.Param.VALUE, value)
        // The breadcrumb prints missing fields literally, for example "null | Tap | null", even
        // though those fields are absent from the bundle.
        CrashLogger.logStringMessage(TAG, "$category | $action | $label")
        FirebaseAnalyticsHelper.logEventWithBundle(GA_EVENT, bundle)
    }

    // --- Screens ---

    @JvmStatic
    fun logScreenView(context: Context?, screenName: String?, screenClass: String?) = logScreen(screenName, screenClass)

    @JvmStatic
    fun trackScreen(context: Context?, screenName: String?, screenClass: String?) = logScreen(screenName, screenClass)

    @JvmStatic
    fun logScreen(screenName: String?, screenClass: String?) {
        val bundle = Bundle()
        // Both values are put even when null; unlike send, nothing is filtered out here.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        CrashLogger.logStringMessage(TAG, "Screen: $screenName")
        // Sent as Firebase's standard screen_view event, using the standard screen name and class
        // parameters.
        FirebaseAnalyticsHelper.logEventWithBundle(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    // --- Appointment funnel ---

    /** The user opened an appointment request (add to cart). */
    @JvmStatic
    fun logRequestStart(userId: Long, placeId: Long, isRebook: Boolean, previousAppointment: Appointment?, previousPrescription: Prescription?) {
        // This goes straight to the helper instead of through logEventWithBundle, so no breadcrumb
        // is written for this event.
        val bundle = appointmentBundle(userId, placeId, isRebook, previousAppointment, previousPrescription)
        FirebaseAnalyticsHelper.logEventWithBundle(FirebaseAnalytics.Event.ADD_TO_CART, bundle)
    }

    /** The user chose the request's details. */
    @JvmStatic
    fun logAppointmentRequest(vetstoriaEnabled: Boolean, vetstoriaServicesSelected: Boolean, animal: Animal?, appointmentType: String?, notes: String?) {
        val bundle = Bundle()
        // The two flags are sent as the strings "yes" or "no", not as booleans.
        bundle.putString("vetstoriaEnabled", if (vetstoriaEnabled) "yes" else "no")
        bundle.putString("vetstoriaServicesSelected", if (vetstoriaServicesSelected) "yes" else "no")
        // The animal id is added only when an animal is given. The category and notes are always
        // put, possibly as null.
        animal?.let { bundle.putLong("animalId", it.animalId) }
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, appointmentType)
        bundle.putString("userNotes", notes)
        logEventWithBundle("appointment_request", bundle)
    }

    /** The request was submitted (begin checkout). */
    @JvmStatic
    fun logAppointmentSubmission(userId: Long, placeId: Long, isRebook: Boolean, appointmentType: String?, notes: String?, previousAppointment: Appointment?, previousPrescription: Prescription?) {
        // This starts from the same base bundle as logRequestStart, so the start and submission
        // events carry matching userId, placeId and item name, with the type and notes added.
        val bundle = appointmentBundle(userId, placeId, isRebook, previousAppointment, previousPrescription)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, appointmentType)
        bundle.putString("userNotes", notes)
        FirebaseAnalyticsHelper.logEventWithBundle(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle)
    }

    @JvmStatic
    fun logAppointmentCreated(appointmentId: Long, appointmentType: String?, origin: String?) {
        val bundle = Bundle()
        // The numeric id is converted to a string before it is stored under the item-id parameter.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appointmentId.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, appointmentType)
        bundle.putString("origin", origin)
        logEventWithBundle("appointment_created", bundle)
    }

    /** The appointment took place (purchase). */
    @JvmStatic
    fun trackAppointmentCompleted(userId: Long, placeId: Long, appointmentType: String?, notes: String?) {
        val bundle = Bundle()
        // Ids are stored as strings, matching appointmentBundle, so every funnel step carries ids
        // in the same form. The item name is fixed for this step.
        bundle.putString("userId", userId.toString())
        bundle.putString("placeId", placeId.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Appointment Completed")
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, appointmentType)
        bundle.putString("userNotes", notes)
        FirebaseAnalyticsHelper.logEventWithBundle(FirebaseAnalytics.Event.PURCHASE, bundle)
    }

    /**
     * A rebook is named "Appointment Rebook"; otherwise a previous appointment makes it "Request
     * New Time", and none "Appointment Request".
     */
    private fun appointmentBundle(userId: Long, placeId: Long, isRebook: Boolean, previousAppointment: Appointment?, previousPrescription: Prescription?): Bundle {
        val bundle = Bundle()
        bundle.putString("userId", userId.toString())
        bundle.putString("placeId", placeId.toString())
        // Traced case by case: isRebook true gives "Appointment Rebook" whether or not there is a
        // previous appointment. isRebook false with a previous appointment gives "Request New
        // Time", and false without one gives "Appointment Request".
        val itemName = if (isRebook || previousAppointment == null) {
            if (isRebook) "Appointment Rebook" else "Appointment Request"
        } else {
            "Request New Time"
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
        // The previous appointment type and prescription description are added only when those
        // objects are present.
        previousAppointment?.let { bundle.putString("previousAppointmentType", it.appointmentType) }
        previousPrescription?.let { bundle.putString("previousPrescription", it.description) }
        return bundle
    }

    // --- Errors ---

    @JvmStatic
    fun logMessage(tag: String?, message: String?) = CrashLogger.log(tag, message)

    /**
     * The log, warn and error methods only go to CrashLogger; no analytics event is sent.
     */
    @JvmStatic
    fun logWarning(tag: String?, message: String?) = CrashLogger.warn(tag, message)

    @JvmStatic
    fun logError(tag: String?, message: String?) = CrashLogger.error(tag, message)

    /** Records a non-fatal Crashlytics report of the message, with the cause text as its cause. */
    @JvmStatic
    fun trackError(message: String?, cause: String?) = FirebaseAnalyticsHelper.recordCrashMessage(message, cause)

    @JvmStatic
    fun reportError(message: String?, cause: String?) = FirebaseAnalyticsHelper.recordCrashMessage(message, cause)

    /**
     * The exception variants hand the Throwable itself to the helper, instead of only a text cause
     * as trackError does.
     */
    @JvmStatic
    fun logException(message: String?, throwable: Throwable?) = FirebaseAnalyticsHelper.recordCrashException(message, throwable)

    @JvmStatic
    fun reportException(message: String?, throwable: Throwable?) = FirebaseAnalyticsHelper.recordCrashException(message, throwable)
}
