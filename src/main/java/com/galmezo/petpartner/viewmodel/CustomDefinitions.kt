/*
 * Turns app data (the signed-in user, pets, places, notification extras and in-app messages) into
 * Firebase Analytics user properties and custom dimensions. Each function in the companion object
 * maps its input onto a CustomDimensionKey and calls FirebaseAnalyticsHelper to set or clear that
 * value; channel strings come from CommunicationChannel. Values persist between calls, so a key
 * that a function skips keeps whatever an earlier call wrote. The two notification paths and
 * resetCommsFunnel share the same set of comms keys, and both notification paths end by stamping
 * NOTIFICATION_TIMESTAMP. Several functions catch exceptions and log them rather than letting them
 * reach the caller.
 */
package com.galmezo.petpartner.viewmodel

import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.place.Place
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no instance state; it only groups the reporting functions in its companion object and the
 * two key enums.
 */
abstract class CustomDefinitions {

    /**
     * The companion is named, so callers can reach these functions either through
     * CustomDefinitions or through CustomDimensions.
     */
    companion object CustomDimensions {
        /**
         * Buckets a whole-year age into a label using inclusive ranges, so the label's upper bound
         * is exclusive: 1 gives "0-2", 2 gives "2-8", 11 gives "8-12" and 12 or more gives "12+".
         */
        fun ageRange(ageInYears: Long): String {
            when (ageInYears) {
                in 0..1 -> return "0-2"
                in 2..7 -> return "2-8"
                in 8..11 -> return "8-12"
                in 12..Long.MAX_VALUE -> return "12+"
            }
            // Reached only for negative ages, because the ranges above cover every value from 0 up
            // to Long.MAX_VALUE.
            return "not set"
        }

        fun sendUserDimensions(user: User?, sessionCount: Int) {
            // A null user and a user with null additionalData both report "not-set"; otherwise
            // TokenManager decides between "sync" and "non-sync".
            val userTypeValue = if (user != null) {
                if (user.additionalData == null)
                    "not-set"
                else
                    if (TokenManager.isAdditionalDataSynced(user)) "sync" else "non-sync"
            } else {
                "not-set"
            }

            FirebaseAnalyticsHelper.setCustomDimension(CustomDimensionKey.USER_TYPE, userTypeValue)

            // Account created
            if (user != null) {
                try {
                    // No time zone is set, so dates are formatted in the device's default zone;
                    // Locale.US keeps the digits and separators fixed whatever the device locale.
                    val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                    // Each date is sent only when present, so a null date leaves any earlier value
                    // of that dimension in place.
                    user.createDateTime?.let {
                        val value = sdf.format(user.createDateTime!!)
                        FirebaseAnalyticsHelper.setCustomDimension(CustomDimensionKey.ACCOUNT_CREATED_DATE, value)
                    }

                    // Account last modified
                    user.modifiedDateTime?.let {
                        val value = sdf.format(user.modifiedDateTime!!)
                        FirebaseAnalyticsHelper.setCustomDimension(CustomDimensionKey.ACCOUNT_LAST_ACTIVITY_DATE, value)
                    }
                } catch (ex: Exception) {
                    // A formatting failure is recorded to Crashlytics and does not stop the
                    // session count below from being sent.
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }

            // Session Count
            val value: String = sessionCount.toString()
            // An Int always converts to at least one digit, so SESSION_COUNT is written on every
            // call; for example a count of 0 is sent as "0".
            if (value.isNotEmpty()) {
                FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.SESSION_COUNT, value)
            }
        }

        /**
         * Insurance eligibility is written on every call, while PET_AGE is cleared for a null or
         * empty age rather than being left stale. The push-notification flag is written only when
         * a user is given; otherwise its previous value stays.
         */
        fun sendHomeDimensions(isInsuranceEligible: Boolean,
                               petAge: String?,
                               user: User?) {
            try {
                FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.INSURANCE_ELIGIBLE, if (isInsuranceEligible) "YES" else "NO")

                if (petAge.isNullOrEmpty()) {
                    FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.PET_AGE)
                } else {
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.PET_AGE, petAge)
                }
                if (user != null) {
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.PUSH_NOTIFICATIONS_ENABLED,
                                       if (user.pushNotify) "YES" else "NO")
                }
            } catch (ex: Exception) {
                // Only exceptions with a non-empty message are logged; one without a message is
                // swallowed silently.
                if (ex.message?.isNotEmpty() == true)
                    CrashLogger.e("CustomDefinitions", "sendHomeCustomDimensions error: ${ex.message}")
            }
        }

        /**
         * Counts species by a case-insensitive substring match, testing "dog" first, so a species
         * containing both words counts as a dog. Pets with a null or empty species add to the list
         * size but to neither count.
         */
        fun sendPetOwnerDimensions(pets: List<Animal>?) {
            var dogCount: Int = 0
            var catCount: Int = 0
            if (!pets.isNullOrEmpty()) {
                for (pet in pets) {
                    val species = pet.species
                    if (species?.isNotEmpty() == true) {
                        if (species.contains("dog", true)) {
                            dogCount++
                        } else if (species.contains("cat", true)) {
                            catCount++
                        }
                    }
                }

                // send dimension
                if (dogCount == pets.count()) {
                    // The list size decides the label: [Dog, Dog] gives 2 == 2, so "dog_person";
                    // [Dog, Cat] and [Dog, Rabbit] both fail the two equality tests but have a
                    // dog, so "mix_person"; [Rabbit] gives "other_pets".
                    FirebaseAnalyticsHelper.setCustomDimension(
                        CustomDimensionKey.PET_OWNER_TYPE,
                        "dog_person")
                } else if (catCount == pets.count()) {
                    FirebaseAnalyticsHelper.setCustomDimension(
                        CustomDimensionKey.PET_OWNER_TYPE,
                        "cat_person")
                } else if (dogCount > 0 || catCount > 0) {
                    FirebaseAnalyticsHelper.setCustomDimension(
                        CustomDimensionKey.PET_OWNER_TYPE,
                        "mix_person")
                } else if (dogCount == 0 && catCount == 0) {
                    // By this point neither count can be positive, so this branch runs whenever
                    // the earlier ones did not.
                    FirebaseAnalyticsHelper.setCustomDimension(
                        CustomDimensionKey.PET_OWNER_TYPE,
                        "other_pets")
                }
            }

            // track total cats & dogs counts
            // This runs for a null or empty list too, reporting "0" for both totals while
            // PET_OWNER_TYPE is left unchanged.
            FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.PET_TOTAL_CATS, "$catCount")
            FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.PET_TOTAL_DOGS, "$dogCount")
        }

        /**
         * Clears exactly the ten keys that sendCommsFunnelDimensions writes;
         * NOTIFICATION_TIMESTAMP is not cleared.
         */
        fun resetCommsFunnel() {
            // clear comms user properties

            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.COMMUNICATION_SOURCE)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.CAMPAIGN_TYPE)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.CAMPAIGN_SUB_TYPE)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.CAMPAIGN)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.REFERRAL_CODE)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.SYNC_CODE)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.NOTIFICATION_REFERENCE_ID)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.REMINDERS)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.APPOINTMENTS)
            FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.COMMUNICATION_CHANNEL)
        }

        /**
         * A null bundle does nothing at all, not even the timestamp. Bundle.getString returns null
         * for an absent key, and that null is passed straight to setUserProperty.
         */
        fun sendCommsFunnelDimensions(extras: Bundle?) {
            // set comms funnel tracking params
            extras?.let {
                try {

                    // set comms user properties
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.COMMUNICATION_SOURCE, extras.getString("communication_source"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.CAMPAIGN_TYPE, extras.getString("campaign_type"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.CAMPAIGN_SUB_TYPE, extras.getString("campaign_sub_type"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.CAMPAIGN, extras.getString("campaign"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.REFERRAL_CODE, extras.getString("referral_code"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.SYNC_CODE, extras.getString("sync_code"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.NOTIFICATION_REFERENCE_ID, extras.getString("notification_reference_id"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.REMINDERS, extras.getString("reminders"))
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.APPOINTMENTS, extras.getString("appointments"))

                    val isLocalNotification = extras.getBoolean("alarmNotification", false)
                    if (isLocalNotification) {
                        FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.COMMUNICATION_CHANNEL, CommunicationChannel.TODO_PUSH.value)
                    } else {
                        FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.COMMUNICATION_CHANNEL, CommunicationChannel.PUSH.value)
                    }
                } catch (ex: Exception) {
                    if (ex.message?.isNotEmpty() == true)
                        // The timestamp call sits after this try block, so it still runs when
                        // setting the properties above throws.
                        CrashLogger.e("CustomDefinitions", "sendCommsFunnelUserDimensions error: ${ex.message}")
                }

                // record timestamp
                recordNotificationTimestamp()
            }
        }

        /**
         * A null message is ignored. The channel is set to IN_APP and the campaign type to the
         * notification type's enum name, and the push-only fields are cleared so values from an
         * earlier push do not mix with this message.
         */
        fun sendInAppMessageDimensions(message: InAppNotification?) {
            message?.let {
                try {

                    // set comms user properties
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.COMMUNICATION_CHANNEL, CommunicationChannel.IN_APP.value)
                    FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.CAMPAIGN_TYPE, message.notificationType.name)

                    // An empty reference id clears the key instead of sending an empty string.
                    if (message.referenceId.isNotEmpty()) {
                        FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.NOTIFICATION_REFERENCE_ID, message.referenceId)
                    } else {
                        FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.NOTIFICATION_REFERENCE_ID)
                    }

                    // A missing appointment falls back to -1, and only a positive id is sent; for
                    // example an id of 0 or a missing appointment both clear APPOINTMENTS.
                    val appointmentId = message.appointment?.appointmentId ?: -1L
                    if (message.appointment != null && appointmentId > 0) {
                        FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.APPOINTMENTS, "$appointmentId")
                    } else {
                        FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.APPOINTMENTS)
                    }

                    // clear all other comms fields
                    FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.COMMUNICATION_SOURCE)
                    FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.CAMPAIGN_SUB_TYPE)
                    FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.CAMPAIGN)
                    FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.REFERRAL_CODE)
                    FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.SYNC_CODE)
                    FirebaseAnalyticsHelper.clearUserProperty(CustomDimensionKey.REMINDERS)

                    // record timestamp
                    recordNotificationTimestamp()
                } catch (ex: Exception) {
                    if (ex.message?.isNotEmpty() == true)
                        CrashLogger.e("CustomDefinitions", "sendInAppMessageCustomDimensions error: ${ex.message}")
                }
            }
        }

        // region LOYALTY

        fun sendLoyaltyDimensions(places: List<Place>?, db: PrinoTecDB?) {
            // A place counts as opted in only when hasValidLoyaltyProgram is true and the database
            // returns a loyalty record for its placeId; with a null db no place can count. The
            // loop keeps querying after the first match, and one match is enough for "opt-in".
            if (!places.isNullOrEmpty()) {
                var hasOptedInToLoyalty = false
                for (p in places) {
                    if (p.hasValidLoyaltyProgram == true) {
                        // is this place opted into loyalty?
                        val loyalty = db?.fetchPlaceLoyaltyByPlaceId(p.placeId)
                        loyalty?.let { hasOptedInToLoyalty = true }
                    }
                }

                // set dimension for referral codes identifying places associated with this user
                FirebaseAnalyticsHelper.setCustomDimension(
                    CustomDimensionKey.REFERRAL_CODES,
                    referralCodesValue(places))

                // set dimension identifying whether this user has opted into any loyalty place
                FirebaseAnalyticsHelper.setUserProperty(
                    CustomDimensionKey.HAS_LOYALTY,
                    if (hasOptedInToLoyalty) "opt-in" else "not-opt-in"
                )

            } else {
                // With no places, HAS_LOYALTY is passed null and REFERRAL_CODES is set to
                // "not-set".
                FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.HAS_LOYALTY, null)
                FirebaseAnalyticsHelper.setCustomDimension(CustomDimensionKey.REFERRAL_CODES, "not-set")
            }
        }

        /**
         * Keeps only positive referral codes and puts a pipe before, between and after them: codes
         * 12, 0 and 34 give "|12|34|". Places present but none with a positive code give an empty
         * string, unlike "not-set" for no places.
         */
        private fun referralCodesValue(places: List<Place>?): String {
            if (places.isNullOrEmpty())
                return "not-set"

            val codes = ArrayList<String>()
            for (p in places) {
                if (p.referralCode > 0) {
                    codes.add(p.referralCode.toString())
                }
            }

            if (codes.isEmpty())
                return ""
            return "|"+codes.joinToString("|")+"|"
        }

        // endregion

        private fun recordNotificationTimestamp() {
            // The 'Z' is a literal character in the pattern, so the output is a true UTC time only
            // because the zone is set to UTC on the next line.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            // Without this, local time would be printed with a literal Z suffix.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val currentDate = sdf.format(Date())
            FirebaseAnalyticsHelper.setUserProperty(CustomDimensionKey.NOTIFICATION_TIMESTAMP, currentDate)
        }
    }

    /**
     * Each constant carries its analytics property name in key; the comms funnel group is the set
     * that resetCommsFunnel clears, plus NOTIFICATION_TIMESTAMP, which it does not clear.
     */
    enum class CustomDimensionKey(val key: String) {
        // pdUser properties
        USER_TYPE("usertype"),

        // user properties
        ACCOUNT_CREATED_DATE("accountcreateddate"),
        ACCOUNT_LAST_ACTIVITY_DATE("lastactivedate"),
        PUSH_NOTIFICATIONS_ENABLED("pushnotificationenabled"),
        RECEIVES_PUSH_NOTIFICATION("receivespushnotification"),

        // loyalty
        REFERRAL_CODES("referral_codes"),

        // comms funnel tracking
        COMMUNICATION_SOURCE("communication_source"),
        CAMPAIGN_TYPE("campaign_type"),
        CAMPAIGN_SUB_TYPE("campaign_sub_type"),
        CAMPAIGN("campaign"),
        REFERRAL_CODE("referral_code"),
        SYNC_CODE("sync_code"),
        NOTIFICATION_REFERENCE_ID("notification_referenceid"),
        REMINDERS("reminders"),
        APPOINTMENTS("appointments"),
        NOTIFICATION_TIMESTAMP("notification_timestamp"),
        COMMUNICATION_CHANNEL("communication_channel"),

        // pet owner type
        PET_OWNER_TYPE("petOwnerType"),
        PET_TOTAL_CATS("totalcats"),
        PET_TOTAL_DOGS("totaldogs"),

        // loyalty
        HAS_LOYALTY("hasloyalty"),

        // pet insurance
        INSURANCE_ELIGIBLE("insurance_eligible"),
        PET_AGE("pet_age"),

        // session
        SESSION_COUNT("session_count")
    }

    // region utils

    enum class CommunicationChannel(val value: String) {
        PUSH("push"),           // push notifications
        EMAIL("email"),
        SMS("sms"),
        IN_APP("inapp"),        // in-app notifications
        TODO_PUSH("todo_push"), // local alarm notifications
        NOT_SET("not-set")
    }

    // endregion

}
