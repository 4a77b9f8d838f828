/*
 * Builds Firebase Analytics events and user properties from app objects such as provider services,
 * deep link payloads, appointments and insurance choices, and reports failures to Crashlytics. It
 * is a singleton that holds one nullable analytics handle, set by initialize(context). Firebase
 * sends go through that handle and are skipped while it is null, so events logged before
 * initialize are lost, not queued. Tracked events take names from buildEventName, and item events
 * share the bundle layout built by toItemBundle. initUserSession fills in the user ID and loyalty
 * dimensions on a background coroutine, so those values appear some time after the call returns.
 */
package analytics

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.DeepLink
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.dto.food.FoodArticle
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.DeepLinkParams
import com.galmezo.petpartner.utils.ScreenViewReporter
import com.galmezo.petpartner.viewmodel.CustomDefinitions
import com.galmezo.petpartner.viewmodel.TokenManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.Logger

import org.json.JSONObject

object FirebaseAnalyticsHelper {
    /**
     * Null until initialize runs. Every use below is null-checked or called through ?., so nothing
     * here throws before setup.
     */
    private var analytics: FirebaseAnalytics? = null

    /** The helper itself, for callers that reach it through an instance. */
    val instance: FirebaseAnalyticsHelper
        get() = this

    /**
     * Returns one item bundle per service, in input order; an empty list gives an empty result.
     * logPurchase uses it and copies the result into an ArrayList, because putParcelableArrayList
     * needs that type.
     */
    private fun toItemBundles(services: List<ProviderService>): List<Bundle> {
        val items = ArrayList<Bundle>(services.size)
        services.forEach { service ->
            items.add(toItemBundle(service))
        }
        return items
    }

    /**
     * ITEM_ID is the ordinal of the service type as text, or "-1" when the type is null; a type at
     * ordinal 2 gives "2". The brand is the constant "Android" for every item.
     */
    private fun toItemBundle(service: ProviderService): Bundle {
        return Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, "${service.type?.ordinal?: -1}")
            putString(FirebaseAnalytics.Param.ITEM_NAME, service.name)
            putString(FirebaseAnalytics.Param.ITEM_BRAND, "Android")
        }
    }
    /**
     * Puts the item bundles under ITEMS. view_item_list, add_to_cart and begin_checkout all use
     * it. An empty list still produces an ITEMS entry holding an empty array, and the event is
     * still sent.
     */
    private fun buildItemsBundle(services: List<ProviderService>): Bundle {
        val items = ArrayList<Bundle>(services.size)
        services.forEach { service ->
            items.add(toItemBundle(service))
        }
        return Bundle().apply {
            putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items)
        }
    }

    /**
     * Only the screen name is sent to Firebase; the category appears only in the debug log.
     * ScreenViewReporter.report runs even when analytics is null.
     */
    fun logScreenView(screenView: ScreenView) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenView.screenName)
        }
        Logger.tag("PDAI-2256").debug("logScreenView: screen_name=${screenView.screenName}, category=${screenView.category}")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        ScreenViewReporter.report(screenView)
    }

    /**
     * Log select_item event
     */
    fun logSelectItem(service: ProviderService) {
        // Unlike the list events, select_item carries the item fields at the top level of the
        // bundle, not under ITEMS.
        val selectItemBundle = toItemBundle(service)
        analytics?.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, selectItemBundle)
    }

    /**
     * Log view_item_list event
     */
    fun logViewItemList(services: List<ProviderService>) {
        val viewItemsBundle = buildItemsBundle(services)
        analytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, viewItemsBundle)
    }

    /**
     * For each key whose value reads as true, logs a SAVE event named after that key on the
     * edit-details screen. Bundle.getBoolean returns false for missing or non-boolean values, so
     * those keys are skipped. A null bundle logs nothing, and keySet gives no fixed order.
     */
    fun logEditDetailsSelections(selections: Bundle?) {
        selections?.let { bundle ->
            for (key in bundle.keySet()) {
                if (bundle.getBoolean(key)) {
                    logTrackedEvent(type = AnalyticsAction.SAVE, name = key, location = AnalyticsScreen.INSURANCE_EDIT_DETAILS)
                }
            }
        }
    }

    /**
     * Set a Custom Dimension Key as a Firebase user property
     */
    fun setCustomDimension(key: CustomDefinitions.CustomDimensionKey?, value: String) {
        // With no analytics handle, nothing is set and an error is logged instead. For USER_TYPE
        // the value argument is ignored and TokenManager.userType is used. A null key or any other
        // key only logs a warning.
        if (analytics != null) {
            when (key) {
                CustomDefinitions.CustomDimensionKey.USER_TYPE -> setUserProperty(
                    CustomDefinitions.CustomDimensionKey.USER_TYPE, TokenManager.userType
                )

                CustomDefinitions.CustomDimensionKey.ACCOUNT_CREATED_DATE -> setUserProperty(
                    CustomDefinitions.CustomDimensionKey.ACCOUNT_CREATED_DATE, value
                )

                CustomDefinitions.CustomDimensionKey.ACCOUNT_LAST_ACTIVITY_DATE -> setUserProperty(
                    CustomDefinitions.CustomDimensionKey.ACCOUNT_LAST_ACTIVITY_DATE, value
                )

                CustomDefinitions.CustomDimensionKey.REFERRAL_CODES -> setUserProperty(
                    CustomDefinitions.CustomDimensionKey.REFERRAL_CODES, value
                )

                CustomDefinitions.CustomDimensionKey.PET_OWNER_TYPE -> setUserProperty(
                    CustomDefinitions.CustomDimensionKey.PET_OWNER_TYPE, value
                )

                else -> CrashLogger.warn("AppAnalyticsTracker", "Unknown custom dimension index")
            }
        } else {
            CrashLogger.error(
                "AppAnalyticsTracker", "Custom dimension could not be set, tracker is either null or uninitialized."
            )
        }
    }

    /**
     * Does nothing until initialize has set the handle.
     */
    fun setUserId(userId: String?) {
        analytics?.setUserId(userId)
    }

    /**
     * A null or empty value does not reach Firebase. The property is cleared to the "not-set"
     * placeholder instead. If analytics is null, the call does nothing and logs nothing.
     */
    fun setUserProperty(customDimension: CustomDefinitions.CustomDimensionKey, value: String?) {
        if (analytics != null) {
            if((value?.isEmpty() ?: true )) {
                clearUserProperty(customDimension)
                return
            }
            analytics?.setUserProperty(customDimension.key, value)
        }
    }

    /**
     * Each UTM value prefers the utm_* key and falls back to the ~feature, ~channel or ~campaign
     * key. optString returns "" for a missing key, and a value still empty becomes "undefined".
     * For example, {"~channel":"email"} gives utm_source "email", utm_medium "undefined" and
     * utm_campaign "undefined".
     */
    fun logDeepLink(deeplink: DeepLink, data: JSONObject) {
        val bundle = Bundle()
        bundle.putString("user", TokenManager.userType)
        val medium =
            data.optString("utm_medium").takeIf { it.isNotEmpty() } ?: data.optString("~feature")
        val source =
            data.optString("utm_source").takeIf { it.isNotEmpty() } ?: data.optString("~channel")
        val campaign =
            data.optString("utm_campaign").takeIf { it.isNotEmpty() } ?: data.optString("~campaign")
        val UTM_MEDIUM = if ((medium.length > 0)) medium else "undefined"
        val UTM_SOURCE = if (source.length > 0) source else "undefined"
        val UTM_CAMPAIGN = if (campaign.length > 0) campaign else "undefined"
        bundle.putString("utm_medium", UTM_MEDIUM)
        bundle.putString("utm_source", UTM_SOURCE)
        bundle.putString("utm_campaign", UTM_CAMPAIGN)

        // The when covers every DeepLink case shown. For OTHER the type comes from the payload's
        // "deeplink" field and may be empty.
        val type = when (deeplink) {
            DeepLink.AUTOLOGIN -> "autologin"
            DeepLink.APPOINTMENTS -> "appointments"
            DeepLink.FOOD -> "food"
            DeepLink.PETS -> "pets"
            DeepLink.TODOS -> "to_dos"
            DeepLink.PROVIDERS -> "providers"
            DeepLink.ARTICLE -> "article"
            DeepLink.NEW_APPOINTMENT -> "create_appointment"
            DeepLink.NEW_TODO -> "create_to_do"
            DeepLink.INSURANCE -> "insurance"
            DeepLink.CARE_CREDIT -> "care_credit"
            DeepLink.MARKETING_ICE_CREAM -> "mktgevent250903"
            DeepLink.OTHER -> data.optString("deeplink", "")
        }
        // Only evaluated for the deep links that can come from the login flow
        val isDeepLinkFromPushLoginFlow by lazy { DeepLinkParams.buildLoginBundle(data) != null }
        // CARE_CREDIT and INSURANCE links that carry a login bundle get an "autologin_" prefix, so
        // they can be told apart from ordinary opens. For example, an insurance link with login
        // data is reported as "autologin_insurance".
        val deeplinkParam = when (deeplink) {
            DeepLink.CARE_CREDIT -> {
                if(isDeepLinkFromPushLoginFlow) "autologin_care_credit"
                else type
            }
            DeepLink.INSURANCE -> {
                if(isDeepLinkFromPushLoginFlow) "autologin_insurance"
                else type
            }
            else -> type
        }
        bundle.putString("type", deeplinkParam)

        // Sent under the fixed name load_deeplink, whatever the link type.
        analytics?.logEvent("load_deeplink", bundle)

        // MARKETING_ICE_CREAM links also send a second event. It reuses the same bundle, so the
        // UTM values and type go with it, and "user" is written again from TokenManager.
        if (deeplink == DeepLink.MARKETING_ICE_CREAM) {
            bundle.putString("user", TokenManager.userType)
            logEventWithBundle("mktgevent_250903", bundle)
        }
    }

    /**
     * The place ID is turned into text after the safe call, so an appointment without a place
     * gives the string "null", not a missing entry.
     */
    fun buildAppointmentParams(appointment: Appointment): Map<String, String> {
        return mapOf(
            "placeId" to (appointment.place?.placeId).toString(),
            "appointmentId" to appointment.appointmentId.toString(),
        )
    }

    /**
     * Clearing writes the literal "not-set" rather than removing the property, so reports show a
     * placeholder value.
     */
    fun clearUserProperty(customDimension: CustomDefinitions.CustomDimensionKey) {
        if (analytics != null) {
            analytics!!.setUserProperty(customDimension.key, "not-set")
            Logger.debug(customDimension.key)
        } else {
            Logger.debug("%s could not clear, firebase analytics is null", customDimension.key)
        }
    }

    /**
     * ifEmpty runs before trim. An empty name becomes "not_set", but a name of only spaces trims
     * to "" and leaves a double underscore. With a type value "tap" and a location value "home",
     * "" gives "tap_not_set_home" and " " gives "tap__home".
     */
    fun buildEventName(type: AnalyticsAction, name: String, location: AnalyticsScreen): String {
        val cleanedName = name.ifEmpty { "not_set" }.trim()
        return "${type.value}_${cleanedName}_${location.value}"
    }

    /**
     * Only the first call takes effect. Later calls keep the existing instance and ignore their
     * context.
     */
    fun initialize(context: Context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context)
        }
    }

    /**
     * Initialize a new user session.
     * Sets the user ID and hydrates custom dimensions from local database.
     */
    fun initUserSession(context: Context) {
        // Runs on the process lifecycle scope on the IO dispatcher, so this method returns at
        // once. If initialize has not run by the time setUserId executes, the ID is dropped. The
        // context's applicationContext must be an Application for the casts to succeed.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                val userRepo = UserRepository.create(context.applicationContext as Application)
                val placeRepo = PlaceRepository.create(context.applicationContext as Application)

                val user = userRepo.findUser()
                if (user != null) {
                    // Set the user ID
                    setUserId(user.userId.toString())

                    // Hydrate custom dimensions from local data
                    val homes = placeRepo.findHomePlaces(maxNum = 50)
                    // Loyalty dimensions are sent only when at least one home place is found,
                    // reading no more than 50.
                    if (!homes.isNullOrEmpty()) {
                        val db = PrinoTecDB.getInstance(context)
                        CustomDefinitions.sendLoyaltyDimensions(homes, db)
                    }

                    CrashLogger.info("AppAnalytics", "User session initialized for user ${user.userId}")
                }
            } catch (e: Exception) {
                // Any exception is logged and recorded in Crashlytics, so the coroutine ends
                // without crashing the app, and the user ID may already be set when the failure
                // happens.
                CrashLogger.error("AppAnalytics", "Failed to initialize user session: ${e.message}")
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
                    .recordException(e)
            }
        }
    }

    /**
     * Log add_to_cart event
     */
    fun addToCart(services: List<ProviderService>) {
        // Uses the same ITEMS layout as view_item_list.
        val viewItemsBundle = buildItemsBundle(services)
        analytics?.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, viewItemsBundle)
    }
    fun beginCheckout(services: List<ProviderService>) {
        val viewItemsBundle = buildItemsBundle(services)
        analytics?.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, viewItemsBundle)
    }

    /**
     * Each optional string is added only when it is non-null and non-empty. A status code is added
     * whenever it is non-null, including 0. The event name comes from buildEventName, like other
     * tracked events.
     */
    fun logErrorEvent(
        type: AnalyticsAction,
        name: String,
        location: AnalyticsScreen,
        method: String? = null,
        message: String? = null,
        statusCode: Int? = null,
        error: String? = null
    ) {
        val bundle = Bundle()
        if (method?.isNotEmpty() == true) bundle.putString("method", method)
        if (message?.isNotEmpty() == true) bundle.putString("message", message)
        statusCode?.let { bundle.putInt("status_code", it) }
        if (error?.isNotEmpty() == true) bundle.putString("error", error)
        logTrackedEvent(type, name, location, bundle)
    }

    /**
     * Sends the raw name with no parameters, without going through buildEventName.
     */
    fun logSimpleEvent(eventName: String) {
        val emptyBundle = Bundle()
        analytics?.logEvent(eventName, emptyBundle)
    }

    fun logEventWithBundle(eventName: String, bundle: Bundle) {
        analytics?.logEvent(eventName, bundle)
    }

    /**
     * Every value is stored as a string. Keys come from a Map, so each appears once.
     */
    fun logEventWithParams(eventName: String, parameters: Map<String, String>) {
        val bundle = Bundle()
        parameters.forEach { (key, value) ->
            bundle.putString(key, value)
        }
        analytics?.logEvent(eventName, bundle)
    }

    /**
     * The default creates a fresh empty bundle on each call, so callers never share one.
     */
    fun logTrackedEvent(
        type: AnalyticsAction,
        name: String,
        location: AnalyticsScreen,
        bundle: Bundle = Bundle()
    ) {
        val eventName = buildEventName(type, name, location)
        Logger.tag("PDAI-2256").debug("logEvent: $eventName")
        analytics?.logEvent(eventName, bundle)
    }

    fun logTrackedEventWithParams(
        type: AnalyticsAction,
        name: String,
        location: AnalyticsScreen,
        parameters: Map<String, String>,
    ) {
        val bundle = Bundle()
        parameters.forEach { (key, value) ->
            bundle.putString(key, value)
        }
        logTrackedEvent(type, name, location, bundle)
    }

    fun recordCrashMessage(message: String?, cause: String?) {
        try {
            // The cause text is wrapped in its own Exception, so Crashlytics shows it as a nested
            // cause. A RuntimeException from getInstance or recordException is caught and only
            // logged.
            FirebaseCrashlytics.getInstance().recordException(Exception(message, Exception(cause)))
        } catch (_: RuntimeException) {
            Logger.warn("FirebaseCrashlytics failed to logException.")
        }
    }

    fun recordCrashException(message: String?, cause: Throwable?) {
        try {
            // Unlike recordCrashMessage, the caller's Throwable is kept as the real cause, and a
            // failure is reported through CrashLogger, not Logger.
            FirebaseCrashlytics.getInstance().recordException(Exception(message, cause))
        } catch (_: RuntimeException) {
            CrashLogger.error("AppAnalyticsTracker", "FirebaseCrashlytics failed to logException.")
        }
    }

    /**
     * The parts are joined with no separator; a frozen order of "Beef" gives the name
     * "frozenBeef".
     */
    fun logFoodOrderSave(isFrozen: Boolean, proteinName: String) {
        logTrackedEvent(
            type = AnalyticsAction.TAP,
            name = "${if (isFrozen) "frozen" else "pantry"}${proteinName}",
            location = AnalyticsScreen.FOOD_ORDER_SAVE
        )
    }

    /**
     * A null article logs nothing. Otherwise the name is "quickBuy" followed by the article ID.
     */
    fun logQuickBuy(article: FoodArticle?) {
        article?.let { a ->
            logTrackedEvent(
                type = AnalyticsAction.TAP,
                name = "quickBuy${a.articleID}",
                location = AnalyticsScreen.FOOD_ARTICLE
            )
        }
    }

    fun logInsuranceFlowEvent(
        eventName: String, 
        origin: String, 
        funnel: String? = null,
        isCorrectAnswer: Boolean? = null,
        type: String? = null,
        customPlan: String? = null,
        pricingOption: PricingOption? = null,
        animal: Animal? = null,
        didShowCaching: Boolean? = null,
        isEligible: Boolean? = null,
        hasPaymentCard: Boolean? = null
    ) {
        // "origin" is always present. Booleans become "yes" or "no", and empty strings are left
        // out. A price is added only when the monthly premium is above zero.
        val parameters = mutableListOf<Pair<String, String>>()
        parameters.add("origin" to origin)
        funnel?.takeIf { it.isNotEmpty() }?.let { parameters.add("funnel" to it) }
        isCorrectAnswer?.let { parameters.add("isCorrectAnswer" to if (it) "yes" else "no") }
        type?.takeIf { it.isNotEmpty() }?.let { parameters.add("type" to it) }
        customPlan?.takeIf { it.isNotEmpty() }?.let { parameters.add("planSelected" to it) }
        pricingOption?.insuranceProvider?.name?.takeIf { it.isNotEmpty() }?.let { parameters.add("insuranceProvider" to it) }
        pricingOption?.monthlyPremium?.takeIf { it > 0 }?.let { parameters.add("price" to it.toString()) }
        didShowCaching?.let { parameters.add("didShowCaching" to if (it) "yes" else "no") }
        isEligible?.let { parameters.add("isEligible" to if (it) "yes" else "no") }
        hasPaymentCard?.let { parameters.add("hasPaymentCard" to if (it) "yes" else "no") }

        // The parameters are built even when the name is empty, but nothing is sent in that case.
        // The name is used as given, not passed through buildEventName.
        if (eventName.length > 0) {
            logEventWithParams("$eventName", parameters.toMap())
        }
    }

    /**
     * Same key-by-key rule as logEditDetailsSelections, but reported on the customize-your-plan
     * screen.
     */
    fun logCustomizePlanSelections(selections: Bundle?) {
        selections?.let { bundle ->
            for (key in bundle.keySet()) {
                if (bundle.getBoolean(key)) {
                    logTrackedEvent(type = AnalyticsAction.SAVE, name = key, location = AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN)
                }
            }
        }
    }

    /**
     * Sends only the place ID, stored as a long rather than a string.
     */
    fun logPlaceEvent(eventName:String, place:Place){
        val placeBundle: Bundle = Bundle()
        placeBundle.putLong("placeId", place.placeId)
        logEventWithBundle(eventName, placeBundle)
    }

    fun logPurchase(services: List<ProviderService>?, place: Place?, appointment: Appointment?) {
        // A null or empty service list sends no purchase event at all.
        if (!services.isNullOrEmpty()) {
            val bundle = Bundle()
            val items = toItemBundles(services)
            bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, ArrayList(items))
            // A missing place gives an affiliation of "-1".
            bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "${place?.referralCode ?: -1}")
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_LIST_NAME,
                "Appointment Request"
            )
            // The value, currency and list name are fixed for every purchase, whatever services
            // were chosen.
            bundle.putDouble(
                FirebaseAnalytics.Param.VALUE,
                125.toDouble()
            )
            // The appointment ID as a long, or "-1" when there is no appointment.
            bundle.putString(
                FirebaseAnalytics.Param.TRANSACTION_ID,
                "${appointment?.appointmentId?.toLong() ?: -1L}"
            )
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            analytics?.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
        }
    }
}
