package com.galmezo.petpartner.data.local

import android.content.Context
import analytics.CrashLogger
import com.google.gson.Gson
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.mappers.Search.ListItem
import com.galmezo.petpartner.utils.DateFormatter
import com.galmezo.petpartner.utils.JsonListParser
import com.galmezo.petpartner.utils.TimestampFormatter
import preferences.SharedPrefsProvider
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

object SharedPreferencesUtil {

    /**
     * These strings are the keys already persisted on devices. Changing one makes the stored value
     * unreadable and falls back to the default.
     */
    private const val KEY_TO_DO_BANNER_DISMISSED = "to_do_banner_shown"
    private const val KEY_BIOMETRICS_ENABLED = "biometrics_enabled"
    private const val KEY_BIOMETRICS_USER_LOG_OUT = "key_biometrics_user_log_out"
    private const val KEY_BIOMETRICS_SESSION_ENABLED = "biometrics_session_enabled"
    private const val KEY_ALARM_FIRST_TIME_REQUEST_PERMISSION = "alarm_permission_first_time_requested"
    private const val KEY_ALARM_REMINDER_ENABLED = "alarm_permission_reminder_enabled"
    private const val KEY_NOTIFICATION_PERMISSION_COUNT = "notification_permission_count"
    private const val KEY_USER_HAS_MADE_APPT = "user_has_made_an_appt"
    private const val KEY_DID_EDIT_BOOKING_TIMESTAMP = "did_edit_booking"
    private const val KEY_HOME_HEADER_SERVER_BACKUP_CHECK = "home_header_is_backed_up"
    private const val KEY_24_SYNC_BANNER = "24_hr_sync_banner"
    private const val KEY_USER_SESSION_COUNTER = "user_session_counter"
    private const val KEY_PROVIDER_SEARCH_OPTIONS = "provider_search_options"
    private const val KEY_INSURANCE_SECTION_1_COMPLETE = "insurance_section_1_is_completed"
    private const val KEY_INSURANCE_SECTION_2_COMPLETE = "insurance_section_2_is_completed"
    private const val KEY_INSURANCE_SECTION_3_COMPLETE = "insurance_section_3_is_completed"
    /**
     * Public so callers outside this object can read the calendar-sync flag written by
     * saveNotifications.
     */
    const val KEY_CALENDAR_SYNC = "notifications_calendarsync"
    private const val KEY_PUSH_BANNER_DISMISS_TIMESTAMP = "push_banner_dismiss_timestamp"
    /**
     * Public so callers can pass it to saveTimestamp, which schedules when canShowPetsToDoBanner
     * may show the banner again.
     */
    const val KEY_TO_DO_BANNER_TIMESTAMP = "to_do_banner_shown_timestamp"
    private const val KEY_SEND_PUSH = "notifications_sendpush"
    private const val KEY_NOTIFICATION_COUNT = "notifications_count"
    private const val KEY_SEND_EMAIL = "notifications_sendemail"
    private const val KEY_SEND_SMS = "notifications_sendsms"
    private const val KEY_ACCEPT_TERMS_OF_USE = "terms_of_use_accept"
    private const val KEY_PUSH_BANNER_SHOWN_COUNTER = "push_banner_dismiss_counter"
    private const val KEY_USER_DISMISSED_SYNC_DIALOG = "user_dismissed_sync_dialog"
    private const val KEY_INSURANCE_INTRO_SHOWN = "insurance_intro_shown"
    private const val KEY_INSURANCE_MODAL_DISABLED = "insurance_modal_disabled"
    private const val KEY_CARE_CREDIT_DISABLED = "care_credit_disabled"
    private const val KEY_PET_PROFILE_BASIC_INFO_HAS_SHOWN = "pet_profile_basic_info_has_shown"
    private const val KEY_TODO_PROGRESSIVE_ONBOARDING = "todo_progressive_onboarding"
    private const val KEY_FOOD_SURVEY_WAS_SHOWN = "food_survey_was_shown"

    // Time till next API request can be called for fetching the following
    private const val REQUEST_REFRESH_RATE_MINUTES = 1

    /**
     * enum class ThrottledRequest - these are the networking requests that we are throttling amongst
     * and storing the timestamp after which they may be requested again in SharedPreferences
     */
    enum class ThrottledRequest(val key: String) {
        /**
         * Each key names a persisted timestamp. Renaming one orphans the old value, and
         * clearAllRequestTimeStamps resets every entry listed here.
         */
        CONTENT("home_content_timestamp"),
        PETS("pets_timestamp"),
        LOYALTY("loyalty_timestamp"),
        PROVIDERS("providers_timestamp"),
        APPOINTMENTS("appointments_timestamp"),
        MESSAGES("messages_timestamp"),
        UPCOMING_APPOINTMENTS("upcoming_appointments_timestamp"),
        TODOS("todos_timestamp"),
        MEDICAL_RECORDS("medical_records"),
        USER_LOYALTY("user_loyalty"),
        APPOINTMENT_HISTORY("appointment_history")
    }



    private fun getStringPreference(context: Context?, key: String?, defaultValue: String?): String? {
        var result = defaultValue
        // check if we have valid params
        val isContextInvalid = context == null
        val isKeyInvalid = key == null || key.isEmpty()

        if (isContextInvalid || isKeyInvalid) {
            // A null context or an empty key yields the default without touching storage.
            return defaultValue
        }

        // retrieve the string preference
        // return either saved value, or default value if no saved value exists
        val preferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)
        if (preferences != null) {
            result = preferences.getString(key, defaultValue)
        }
        return result
    }

    private fun getIntegerPreference(context: Context?, key: String?, defaultValue: Int): Int {
        var result = defaultValue
        // check if we have valid params
        val isContextInvalid = context == null
        val isKeyInvalid = key == null || key.isEmpty()

        if (isContextInvalid || isKeyInvalid) {
            return defaultValue
        }

        // retrieve the integer preference
        // return either saved value, or default value if no saved value exists
        val preferences = SharedPrefsProvider.getPreferences(context)
        if (preferences != null) {
            result = preferences.getInt(key, defaultValue)
        }
        return result
    }

    private fun getLongPreference(context: Context?, key: String?, defaultValue: Long): Long {
        var result = defaultValue
        // check if we have valid params
        val isContextInvalid = context == null
        val isKeyInvalid = key == null || key.isEmpty()

        if (isContextInvalid || isKeyInvalid) {
            return defaultValue
        }

        // retrieve the long preference
        // return either saved value, or default value if no saved value exists
        val preferences = SharedPrefsProvider.getPreferences(context)
        if (preferences != null) {
            result = preferences.getLong(key, defaultValue)
        }
        return result
    }

    /**
     * Public, unlike the other typed getters, so callers can read any boolean key, including
     * KEY_CALENDAR_SYNC.
     */
    fun getBooleanPreference(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        var result = defaultValue
        // check if we have valid params
        val isContextInvalid = context == null
        val isKeyInvalid = key == null || key.isEmpty()

        if (isContextInvalid || isKeyInvalid) {
            return defaultValue
        }

        // retrieve the boolean preference
        // return either saved value, or default value if no saved value exists
        val preferences = SharedPrefsProvider.getPreferences(context)
        if (preferences != null) {
            result = preferences.getBoolean(key, defaultValue)
        }
        return result
    }

    private fun setBooleanPreference(context: Context?, key: String?, value: Boolean): Boolean {
        var updated = false
        if (context != null) {
            // check if we have a valid key
            val isKeyValid = key != null && key.isNotEmpty()
            val preferences = SharedPrefsProvider.getPreferences(context)
            if (preferences != null && isKeyValid) {
                val editor = preferences.edit()
                editor.putBoolean(key, value)
                // commit() writes synchronously on the calling thread and reports success. false
                // also covers a null context or an empty key.
                updated = editor.commit()
            }
        }
        return updated
    }

    private fun setIntegerPreference(context: Context?, key: String?, value: Int): Boolean {
        var updated = false
        if (context != null) {
            // check if we have a valid key
            val isKeyInvalid = key == null || key.isEmpty()
            val preferences = SharedPrefsProvider.getPreferences(context)
            if (preferences != null && !isKeyInvalid) {
                val editor = preferences.edit()
                editor.putInt(key, value)
                updated = editor.commit()
            }
        }
        return updated
    }

    private fun setLongPreference(context: Context?, key: String?, value: Long): Boolean {
        var updated = false
        if (context != null) {
            // check if we have a valid key
            val isKeyInvalid = key == null || key.isEmpty()
            val preferences = SharedPrefsProvider.getPreferences(context)
            if (preferences != null && !isKeyInvalid) {
                val editor = preferences.edit()
                editor.putLong(key, value)
                updated = editor.commit()
            }
        }
        return updated
    }




    // NOTIFICATIONS
    fun getNotificationCount(context: Context?): Int {
        return getIntegerPreference(context, KEY_NOTIFICATION_COUNT, 0)
    }

    fun saveNotificationCount(context: Context?, num: Int): Boolean {
        return setIntegerPreference(context, KEY_NOTIFICATION_COUNT, num)
    }

    // User session counter functions
    fun getUserSessionCount(context: Context?): Int {
        // The default is 1, so the first saveUserSessionCounter writes 2.
        // shouldShowToDoProgressiveOnboarding needs >= 2, which is first met after one increment.
        return getIntegerPreference(context, KEY_USER_SESSION_COUNTER, 1)
    }

    fun saveUserSessionCounter(context: Context?): Boolean {
        // Read then write without locking, so two concurrent calls can both store the same
        // incremented value.
        val currentCount = getUserSessionCount(context)
        return setIntegerPreference(context, KEY_USER_SESSION_COUNTER, currentCount + 1)
    }

    // Recent search & suggested search
    private fun getRecentSearchesFromSharedPrefs(context: Context) : ArrayList<String> {
        // get json string of recent searches
        val securePreferences = SecurePreferences(context)
        val jsonRecentSearch = securePreferences.getString("RECENT_SEARCH_TERM_JSON_LIST_KEY", "")
        // convert to list
        return JsonListParser.parseStringList(jsonRecentSearch)
    }

    /**
     * Returns null only for a null context or a null stored string, so callers must handle null
     * separately from an empty list.
     */
    fun getLocationSearchesFromSharedPrefs(context: Context?) : ArrayList<String>? {
        if (context == null) {
            return null
        }

        // get json string of recent searches
        val securePreferences = SecurePreferences(context)
        val locationSearchesJSON = securePreferences.getString("RECENT_SEARCH_LOCATION_LIST_KEY", "")
        // convert to list
        return if (locationSearchesJSON != null) JsonListParser.parseStringList(locationSearchesJSON) else null
    }

    fun getSuggestedProviderSearchOption(context: Context) : ArrayList<String> {
        // group of saved search terms preloaded into sharedPrefs
        // set a flag in sharedPrefs that these have been saved (only once)
        val searchOptionsSaved = isProviderSearchOptionSaved(context)
        // Seeding must come before the read below. apply() updates the in-memory map at once, so
        // the freshly written list is visible here even before it reaches disk.
        if (!searchOptionsSaved) {
            saveSuggestedSearchOptions(context)
        }

        // load the stored set of allowed provider search terms
        val suggestedSearchOptions = getStringPreference(context, "SUGGESTED_SEARCH_TERM_JSON_LIST_KEY", "")
        return JsonListParser.parseStringList(suggestedSearchOptions)
    }

    private fun loadDefaultSearchOptions() : ArrayList<String> {
        // these are the pre-loaded search terms
        return arrayListOf("veterinary", "animal hospital", "grooming", "boarding")
    }

    private fun saveSuggestedSearchOptions(context: Context) {
        val sharedPreferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)
        val listData: ArrayList<String> = loadDefaultSearchOptions()
        val gson = Gson()
        val jsonText = gson.toJson(listData)
        sharedPreferences.edit().putString("SUGGESTED_SEARCH_TERM_JSON_LIST_KEY", jsonText).apply()
    }

    fun deleteSuggestedSearchOptions(context: Context, listItem: ListItem) {
        val title = listItem.name
        val sharedPreferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)

        // suggested searches: remove string from shared prefs
        if (listItem.type == 1) {
            val currentSearches = getSuggestedProviderSearchOption(context)
            // ArrayList.remove(Object) drops only the first equal entry, and an absent title
            // leaves the list unchanged.
            currentSearches.remove(title)
            val gson = Gson()
            val jsonText = gson.toJson(currentSearches)
            sharedPreferences.edit().putString("SUGGESTED_SEARCH_TERM_JSON_LIST_KEY", jsonText).apply()
        }
        // recent searches: remove string from secure shared prefs
        else if (listItem.type == 2) {
            val securePreferences = SecurePreferences(context)
            val currentSearches = getRecentSearchesFromSharedPrefs(context)
            currentSearches.remove(title)
            val gson = Gson()
            val jsonText = gson.toJson(currentSearches)
            securePreferences.putString("RECENT_SEARCH_TERM_JSON_LIST_KEY", jsonText)
        }
    }

    fun deleteLocationHistorySearchOptions(context: Context, listItem: ListItem) {
        // Locations are matched by value, not by name as in deleteSuggestedSearchOptions.
        val title = listItem.value
        val securePreferences = SecurePreferences(context)

        // recent locations: remove string from secure shared prefs
        if (listItem.type == 2) {
            val currentSearches = getLocationSearchesFromSharedPrefs(context)
            if (currentSearches != null) {
                currentSearches.remove(title)
                val gson = Gson()
                val locationSearchesJSON = gson.toJson(currentSearches)
                securePreferences.putString("RECENT_SEARCH_LOCATION_LIST_KEY", locationSearchesJSON)
            }
        }
    }

    /**
     * This read has a side effect: the first call returns false and sets the flag to true, so only
     * that first caller seeds the default list. The flag goes through SharedPrefsProvider while
     * the list itself lives in prinotec_preferences.
     */
    private fun isProviderSearchOptionSaved(context: Context): Boolean {
        val searchTermOptionsExist = getBooleanPreference(context, KEY_PROVIDER_SEARCH_OPTIONS, false)
        if (!searchTermOptionsExist) {
            setBooleanPreference(context, KEY_PROVIDER_SEARCH_OPTIONS, true)
        }
        return searchTermOptionsExist
    }

    // @returns {boolean} - whether data was fetched recently and the request should be throttled
    fun hasFetchedDataRecently(context: Context?, request: ThrottledRequest, forceUpdate: Boolean = false): Boolean {

        if (context == null) {
            return false
        }

        // CASE: immediately update if forcing an update
        if (forceUpdate) {
            CrashLogger.instance.log("Throttling", "${request.name} - ✅ Force update for ${request.name} request")
            return false
        }

        // The stored value is the time after which the request may run again, not the time of the
        // last fetch. Example: saved at 1,000,000 ms it holds 1,060,000; a check at 1,030,000
        // leaves 30,000 ms, so the call is throttled and the log shows 0 minutes because toMinutes
        // truncates.
        val requestTimeStamp = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE).getLong(request.key, 0)
        // CASE: timestamp unknown or unset - let's immediately request
        if (requestTimeStamp <= 0) {
            return false
        }

        // check how much time is left to wait before we can request new data
        val timeRemaining = requestTimeStamp - Date().time
        val throttleCalls: Boolean = timeRemaining > 0
        if (throttleCalls) {
            CrashLogger.instance.log("Throttling", "${request.name} - ❌ Can't make ${request.name} request, need to wait ⏱ ${TimeUnit.MILLISECONDS.toMinutes(timeRemaining)} minutes more to be able to make ${request.name} requests")
        } else {
            CrashLogger.instance.log("Throttling", "${request.name} - ✅ $REQUEST_REFRESH_RATE_MINUTES minutes have passed since the last ${request.name} request, let's get new data... ")
        }
        return throttleCalls
    }

    fun clearAllRequestTimeStamps(context: Context?) {
        if (context == null) {
            return
        }

        CrashLogger.instance.log("Throttling", "clearAllRequestTimeStamps")
        for (request in ThrottledRequest.values()) {
            clearRequestTimeStamps(context, request)
        }
        CrashLogger.instance.log("Throttling", "clearAllRequestTimeStamps | complete")
    }


    fun clearRequestTimeStamps(context: Context?, throttledRequest: ThrottledRequest) {
        if (context == null) {
            return
        }
        CrashLogger.instance.log("Throttling", "${throttledRequest.name} - \uD83D\uDDD1 Clearing ${throttledRequest.name} timestamp ")
        val sharedPreferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)
        if (sharedPreferences != null) {
            val editor = sharedPreferences.edit()
            // Writing -1 rather than removing the key still makes hasFetchedDataRecently return
            // false, because any value <= 0 counts as unset.
            editor.putLong(throttledRequest.key, -1)
            editor.commit()
        }
    }


    fun saveRequestTimeStamp(context: Context?, request: ThrottledRequest): Boolean {

        if (context == null) {
            return false
        }

        // Calculate the timestamp of what the refresh time's interval
        var throttledTimestamp = TimestampFormatter.addMinutes(Date(), REQUEST_REFRESH_RATE_MINUTES)

        // Okay to update default if can't calculate throttled refresh timestamp
        if (throttledTimestamp == null) {
            // With this fallback the stored time is "now", so the throttle has already expired by
            // the next check.
            throttledTimestamp = Date()
        }

        var updated = false
        val sharedPreferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)
        CrashLogger.instance.log("Throttling", "${request.name} data has been updated - \uD83D\uDCBE Saving new timestamp, can request ${request.name} again ${DateFormatter().formatRelativeDateTime(throttledTimestamp)}")
        if (sharedPreferences != null) {
            val editor = sharedPreferences.edit()
            editor.putLong(request.key, throttledTimestamp.time)
            updated = editor.commit()
        }
        return updated
    }


    fun wasInsuranceIntroShown(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_INSURANCE_INTRO_SHOWN, false)
    }


    fun setInsuranceIntroWasShown(context: Context?, shown: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_INSURANCE_INTRO_SHOWN, shown)
    }



    /**
     * Stores an absolute future time, now plus the given number of minutes, for
     * isAfterTimestamp to compare against. It returns false for a null context or an empty key.
     */
    fun saveTimestamp(context: Context?, key: String?, minutes: Int) : Boolean {
        // check if we have valid params
        val isContextInvalid = context == null
        val isKeyInvalid = key == null || key.isEmpty()

        if (isContextInvalid || isKeyInvalid) {
            return false
        }

        // Calculate the timestamp
        val buttonOnCooldownTimestamp = TimestampFormatter.addMinutes(Date(), minutes)!!

        var updated = false
        val sharedPreferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)
        CrashLogger.instance.log("saveTimestamp", "${key} - \uD83D\uDCBE Saving new timestamp " + DateFormatter().formatRelativeDateTime(buttonOnCooldownTimestamp))
        if (sharedPreferences != null) {
            val editor = sharedPreferences.edit()
            editor.putLong(key, buttonOnCooldownTimestamp.time)
            updated = editor.commit()
        }
        return updated
    }


    /**
     * Returns true if the timestamp saved under [key] has already passed.
     * Returns false if no timestamp has been saved yet.
     */
    fun isAfterTimestamp(context: Context?, key: String?) : Boolean {
        // check if we have valid params
        val isContextInvalid = context == null

        if (isContextInvalid) {
            return false
        }

        // default to 0 if no timestamp exists in shared prefs
        var reenableButtonTime = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE).getLong(key, 0)
        // this timestamp has not been saved yet
        if (reenableButtonTime <= 0) {
            // A missing key reads as 0 and a cleared one may hold -1; both count as "not saved"
            // and give false.
            return false
        }

        // get time remaining
        // milliseconds remaining if positive
        val remainingButtonDisabledTime = reenableButtonTime - Date().time
        // Exactly at the stored millisecond the wait is over: 0 counts as passed.
        return remainingButtonDisabledTime <= 0
    }




    // ALARM NOTIFICATIONS
    fun hasAlarmPermissionBeenShown(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_ALARM_FIRST_TIME_REQUEST_PERMISSION, false)
    }

    fun setAlarmPermissionHasBeenShown(context: Context?) : Boolean {
        return setBooleanPreference(context, KEY_ALARM_FIRST_TIME_REQUEST_PERMISSION, true)
    }

    fun hasUserOptedOutOfAlarmPermissionReminders(context: Context?) : Boolean {
        // With the key unset this returns false. Once
        // setHasUserOptedOutOfAlarmPermissionReminders stores true, it returns true.
        return getBooleanPreference(context, KEY_ALARM_REMINDER_ENABLED, false)
    }

    fun setHasUserOptedOutOfAlarmPermissionReminders(context: Context?) : Boolean {
        return setBooleanPreference(context, KEY_ALARM_REMINDER_ENABLED, true)
    }


    fun getPushPermissionAskCount(context: Context?): Int {
        return getIntegerPreference(context, KEY_NOTIFICATION_PERMISSION_COUNT, 0)
    }

    fun saveTimesAskedForPushPermission(context: Context?, numberOfTimes: Int): Boolean {
        return setIntegerPreference(context, KEY_NOTIFICATION_PERMISSION_COUNT, numberOfTimes)
    }


    // BIOMETRICS

    fun setBiometricsEnabled(context: Context?, enabled: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_BIOMETRICS_ENABLED, enabled)
    }

    fun isBiometricsEnabled(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_BIOMETRICS_ENABLED, false)
    }

    fun setUserRequestedLogout(context: Context?, requestedLogOut: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_BIOMETRICS_USER_LOG_OUT, requestedLogOut)
    }

    fun didUserRequestedLogout(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_BIOMETRICS_USER_LOG_OUT, false)
    }

    fun setBiometricsSessionEnabled(context: Context?, enabled: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_BIOMETRICS_SESSION_ENABLED, enabled)
    }

    fun isBiometricsSessionEnabled(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_BIOMETRICS_SESSION_ENABLED, false)
    }


    // PET PROFILE

    fun hasPetProfileBasicInfoBeenShown(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_PET_PROFILE_BASIC_INFO_HAS_SHOWN, false)
    }

    fun setOneTimePetProfileBasicInfoExpanded(context: Context?) : Boolean {
        return setBooleanPreference(context, KEY_PET_PROFILE_BASIC_INFO_HAS_SHOWN, true)
    }

    // TO DO

    fun setToDoBannerDismissed(context: Context?, dismissed: Boolean): Boolean {
        return setBooleanPreference(context, KEY_TO_DO_BANNER_DISMISSED, dismissed)
    }

    fun canShowPetsToDoBanner(context: Context?, petsList: List<Animal>?): Boolean {

        if (context == null) return false

        val noPetsOnDevice = petsList == null || petsList.isEmpty()

        // Time stamp can be expired based on KEY_TO_DO_BANNER_TIMESTAMP
        val isTimeStampExpired = isAfterTimestamp(context, KEY_TO_DO_BANNER_TIMESTAMP)

        // no timestamp has been saved on device yet
        val hasLegacyPref = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE).getLong(KEY_TO_DO_BANNER_TIMESTAMP, -1) == -1L

        // we either don't have a saved on device pref yet OR timestamp to be shown has expired
        val timeStampIsReadyForDisplay = hasLegacyPref || isTimeStampExpired

        // Has the user already dismissed this banner?
        val didDismissPetNoteBanner = getBooleanPreference(context, KEY_TO_DO_BANNER_DISMISSED, false)

        // All three must hold: not dismissed, timestamp ready, and at least one pet. A null or
        // empty list always hides the banner.
        return !didDismissPetNoteBanner && timeStampIsReadyForDisplay && !noPetsOnDevice
    }

    // return true if has been applied, and saved successfully
    fun saveDidEditBookingTimestamp(context: Context?, appointment: Appointment?, minutesAfterNow: Int? = 0): Boolean {

        if (appointment == null) {
            return false
        }

        // The key is scoped per appointment, so each appointment keeps its own edit time under
        // "<appointmentId>_did_edit_booking".
        val keyPref = appointment.appointmentId.toString() + "_" + KEY_DID_EDIT_BOOKING_TIMESTAMP
        val isContextInvalid = context == null || keyPref.isEmpty()

        if (isContextInvalid) {
            return false
        }

        val updateTime = Date()
        CrashLogger.instance.log("saveDidEditBookingTimestamp", "$keyPref - \uD83D\uDCBE Saving new timestamp " + DateFormatter().formatRelativeDateTime(updateTime))

        return setLongPreference(context, keyPref, updateTime.time)
    }

    fun shouldEditBookingBannerBeShown(context: Context?, appointment: Appointment?): Boolean {

        if (appointment == null) {
            return false
        }

        val keyPref = appointment.appointmentId.toString() + "_" + KEY_DID_EDIT_BOOKING_TIMESTAMP
        // get timestamp
        val appointmentIdTimeStamp = getLongPreference(context, keyPref, 0)
        // get business logic data - should we show the banner
        return TimestampFormatter.isWithinEditWindow(appointmentIdTimeStamp)
    }


    fun hasUserMadeAnApptYet(context: Context?): Boolean {
        return getBooleanPreference(context, KEY_USER_HAS_MADE_APPT, false)
    }

    fun saveUserHasMadeAnAppointment(context: Context?): Boolean {
        return setBooleanPreference(context, KEY_USER_HAS_MADE_APPT, true)
    }

    fun hasVerifiedHeaderImageExists(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_HOME_HEADER_SERVER_BACKUP_CHECK, false)
    }

    fun saveHeaderImageHasBeenBackedUp(context: Context?, isBackedUp: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_HOME_HEADER_SERVER_BACKUP_CHECK, isBackedUp)
    }

    // BOOKING FLOW

    fun saveShow24HrSyncBanner(context: Context) {
        // Sets a plain boolean flag; clear24HrSyncBannerTimestamp removes it so the read falls
        // back to false.
        context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)?.let {
            val editor = it.edit()
            editor.putBoolean(KEY_24_SYNC_BANNER, true)
            editor.apply()
        }
    }

    fun shouldShow24HrSyncBanner(context: Context) : Boolean {
        val sharedPreferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(KEY_24_SYNC_BANNER, false)
    }

    fun clear24HrSyncBannerTimestamp(context: Context) {
        val sharedPreferences = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE)
        sharedPreferences.edit().apply{
            // Removing the key instead of storing false leaves nothing behind, and
            // shouldShow24HrSyncBanner returns its default, false.
            remove(KEY_24_SYNC_BANNER)
            apply()
        }
    }

    ///////////
    // Getters
    ///////////

    fun isInsuranceSection1Complete(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_INSURANCE_SECTION_1_COMPLETE, false)
    }

    fun isInsuranceSection2Complete(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_INSURANCE_SECTION_2_COMPLETE, false)
    }

    fun isInsuranceSection3Complete(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_INSURANCE_SECTION_3_COMPLETE, false)
    }

    fun isInsuranceModalDisabled(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_INSURANCE_MODAL_DISABLED, false)
    }

    // Push Notifications Banner Dismiss count
    private fun getPushBannerShownCounter(context: Context?): Int {
        return getIntegerPreference(context, KEY_PUSH_BANNER_SHOWN_COUNTER, 0)
    }

    /**
     * The counter is only ever incremented here, from savePushBannerTimeStamp; nothing in this
     * object resets it short of clearing the store.
     */
    private fun savePushBannerShownCounter(context: Context?): Boolean {
        val bannerCounter: Int = getPushBannerShownCounter(context)
        return setIntegerPreference(context, KEY_PUSH_BANNER_SHOWN_COUNTER, bannerCounter + 1)
    }

    /////////////////////
    // Save new settings
    /////////////////////
    fun saveNotificationsEnabled(context: Context?, notificationsEnabled: Boolean): Boolean {
        return setBooleanPreference(context, KEY_SEND_PUSH, notificationsEnabled)
    }

    fun saveEmailNotificationsEnabled(context: Context?, enabled: Boolean): Boolean {
        return setBooleanPreference(context, KEY_SEND_EMAIL, enabled)
    }

    fun saveSMSNotificationsEnabled(context: Context?, enabled: Boolean): Boolean {
        return setBooleanPreference(context, KEY_SEND_SMS, enabled)
    }

    fun saveAcceptTermsOfUseChanges(context: Context?, accepted: Boolean): Boolean {
        return setBooleanPreference(context, KEY_ACCEPT_TERMS_OF_USE, accepted)
    }

    fun setInsuranceSection1Complete(context: Context?, isComplete: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_INSURANCE_SECTION_1_COMPLETE, isComplete)
    }

    fun setInsuranceSection2Complete(context: Context?, isComplete: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_INSURANCE_SECTION_2_COMPLETE, isComplete)
    }

    fun setInsuranceSection3Complete(context: Context?, isComplete: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_INSURANCE_SECTION_3_COMPLETE, isComplete)
    }

    fun saveNotifications(context: Context?, userResponse: User): Boolean {

        // check if we have valid params
        if (context == null) {
            return false

        }

        var updated = false
        val sharedPreferences = SharedPrefsProvider.getPreferences(context)
        if (sharedPreferences != null) {
            val editor = sharedPreferences.edit()
            // All four flags go into one editor, so a single commit writes them together or not at
            // all.
            editor.putBoolean(KEY_SEND_PUSH, userResponse.pushNotify)
            editor.putBoolean(KEY_SEND_EMAIL, userResponse.emailNotify)
            editor.putBoolean(KEY_SEND_SMS, userResponse.smsNotify)
            editor.putBoolean(KEY_CALENDAR_SYNC, userResponse.allowCalendarSync)
            updated = editor.commit()
        }

        return updated
    }

    /////////////////////////////////////////////
    // Push notifications dismiss banner
    /////////////////////////////////////////////

    fun shouldShowPushBanner(context: Context?): Boolean {

        // Determine if user has dismissed Push Banner recently
        val bannerDismiss = getLongPreference(context, KEY_PUSH_BANNER_DISMISS_TIMESTAMP, -1)
        val dateAfterDismiss = TimeUnit.DAYS.toMillis(15)

        // The default -1 makes the difference larger than 15 days, so a never-dismissed banner
        // shows. After a dismissal at T ms it shows again only once the current time passes T +
        // 1,296,000,000.
        val validTimeStamp = (System.currentTimeMillis() - bannerDismiss) > dateAfterDismiss
        // savePushBannerTimeStamp adds 1 per dismissal, so after the third dismissal the banner is
        // never shown again, whatever the timestamp.
        val underShownLimit = getPushBannerShownCounter(context) < 3
        return validTimeStamp && underShownLimit
    }

    fun savePushBannerTimeStamp(context: Context?) {
        setLongPreference(context, KEY_PUSH_BANNER_DISMISS_TIMESTAMP, System.currentTimeMillis())
        savePushBannerShownCounter(context)
    }


    // INSURANCE GUIDE MODAL
    // this time stamp is used to determine if we should show the guide again
    fun setLastShownInsuranceGuideTimestamp(context: Context?) {
        setLongPreference(context, "insuranceGuideModalShownTimeStamp", System.currentTimeMillis())
    }


    // should we show the modal? use time stamp and current time
    // if 7 days have passed, we should show the insurance guide again
    fun shouldShowInsuranceGuideModal(context: Context?): Boolean {
        val insuranceGuideModalShownTimeStamp = getLongPreference(context, "insuranceGuideModalShownTimeStamp", -1)
        val sevenDaysInMillis = TimeUnit.DAYS.toMillis(7)
        // The default -1 makes this true before the first save. After that it is true only once
        // 604,800,000 ms have passed since the stored time.
        return (System.currentTimeMillis() - insuranceGuideModalShownTimeStamp) > sevenDaysInMillis
    }


    /////////////////////////////////////////////
    // Clearing shared prefs logic
    /////////////////////////////////////////////

    fun clearPrivateSharedPreferences(context: Context?) {

        // check if we have valid params
        if (context == null) {
            return
        }

        // Clears only prinotec_preferences: search suggestions, throttle timestamps and the flags
        // written directly there. Values written through SharedPrefsProvider need
        // clearDefaultSharedPreferences.
        val editor = context.getSharedPreferences("prinotec_preferences", Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.apply()
    }

    fun clearDefaultSharedPreferences(context: Context?) {

        // check if we have valid params
        if (context == null) {
            return
        }

        val sharedPreferences = SharedPrefsProvider.getPreferences(context)
        // apply() clears asynchronously, so a following read sees the cleared in-memory map while
        // the disk write may still be pending.
        val editor = sharedPreferences.edit()
        editor.clear()
        editor.apply()
    }

    // User Dismissed Sync Dialog
    fun hasUserDismissedSyncDialog(context: Context?): Boolean {
        return getBooleanPreference(context, KEY_USER_DISMISSED_SYNC_DIALOG, false)
    }

    fun setUserHasDismissedSyncDialog(context: Context?): Boolean {
        return setBooleanPreference(context, KEY_USER_DISMISSED_SYNC_DIALOG, true)
    }

    // CARD MODALS
    fun saveDisableCareCreditModal(context: Context?, isDisabled: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_CARE_CREDIT_DISABLED, isDisabled)
    }

    fun isCareCreditModalDisabled(context: Context?) : Boolean {
        return getBooleanPreference(context, KEY_CARE_CREDIT_DISABLED, false)
    }

    fun saveDisableInsuranceModal(context: Context?, isDisabled: Boolean) : Boolean {
        return setBooleanPreference(context, KEY_INSURANCE_MODAL_DISABLED, isDisabled)
    }

    // ToDo Progressive onboarding
    private fun isToDoOnboardingBlankStateShown(context: Context?): Boolean {
        return getBooleanPreference(context, KEY_TODO_PROGRESSIVE_ONBOARDING, false)
    }

    fun saveToDoOnboardingBlankStateShown(context: Context?, isNoteQuestionAnswered: Boolean) : Boolean {
        // only saved while the flag has not been set yet
        if (!isToDoOnboardingBlankStateShown(context)) {
            return setBooleanPreference(context, KEY_TODO_PROGRESSIVE_ONBOARDING, isNoteQuestionAnswered)
        }
        return false
    }


    /// Should we show the user the progressive onboarding because we can only show on conditions such as 2nd app session and notes array is empty
   fun shouldShowToDoProgressiveOnboarding(notes: List<Note>?, context: Context?) : Boolean {
       // Shown only with a non-null empty notes list, at least two sessions, and the blank-state
       // flag not yet stored as true.
       return context != null && notes != null && notes.isEmpty() && getUserSessionCount(context) >= 2 && !isToDoOnboardingBlankStateShown(context)
    }


    fun hasFoodSurveyBeenShown(context: Context?): Boolean {
        return getBooleanPreference(context, KEY_FOOD_SURVEY_WAS_SHOWN, false)
    }

    fun setWasFoodSurveyShown(context: Context?) : Boolean {
        return setBooleanPreference(context, KEY_FOOD_SURVEY_WAS_SHOWN, true)
    }




}
