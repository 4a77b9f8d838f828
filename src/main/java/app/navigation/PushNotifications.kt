/*
 * Turns push-notification extras into a typed destination and opens the matching screen.
 * parsePushNotification checks login, maps the integer "notifyType" to a NotificationType by its
 * position in the enum, and returns a ParsedPush subtype holding the ids read from the Bundle. The
 * open functions each hand those ids to a navigator or to the activity. handleNotification checks
 * login, looks the pet up on an IO coroutine, then on the main thread opens the container on the
 * Pets tab. When a pet passes the filter, it also runs the feature callback after timed delays.
 */
package app.navigation

import android.app.Activity
import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.InAppNotification.NotificationType
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity
import com.galmezo.petpartner.viewmodel.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import logging.Logger

abstract class PushNotifications : FragmentInjector() {
    /**
     * Every function lives in this companion, so callers use them without an instance.
     */
    companion object PushHandler {
        fun openPetScreen(
            activity: PrinoTecActivity,
            animalId: Long,
            placeId: Long,
        ) {
            // Tags the opened pet screen with PUSH_NOTIFICATION as its analytics source.
            FragmentInjector.openPet(activity, animalId, placeId, AnalyticsScreen.PUSH_NOTIFICATION)
        }

        fun openDetails(
            activity: Activity,
            appointmentId: Long,
            placeId: Long,
            showOptions: Boolean,
        ) {
            // A non-positive appointmentId becomes null. For example, the -1 that
            // parsePushNotification stores for a missing id reaches the navigator as null.
            DetailsNavigator.open(
                activity,
                if (appointmentId > 0L) appointmentId else null,
                placeId,
                AnalyticsScreen.PUSH_NOTIFICATION,
                showOptions,
                true,
            )
        }

        private fun openPrinoTecFromPush(activity: Activity) {
            PrinoTecNavigator.navigateToPrinoTec(activity, origin = "push_notification")
        }

        /**
         * Posts to the main looper, so the navigation runs on the main thread 500 ms later,
         * whatever thread calls this.
         */
        fun scheduleTabOpen(activity: Activity) {
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                openPrinoTecFromPush(activity)
            }, 500)
        }

        /**
         * Prefers "animalId" when it is positive and falls back to "petId" otherwise. For example,
         * animalId=0 and petId=7 gives 7. If neither key holds a positive value, the result is
         * "petId" as stored, or -1 when it is absent.
         */
        private fun readAnimalId(extras: Bundle): Long {
            val primary = extras.getLong("animalId", -1L)
            return if (primary > 0L) primary else extras.getLong("petId", -1L)
        }

        fun handleNotification(
            activity: PrinoTecActivity,
            animalId: Long,
            notificationType: NotificationType,
            filter: ((Animal) -> Boolean)? = null,
            navigateToFeature: (animal: Animal?) -> Unit,
        ) {
            // The same tag is used for every log line in this file.
            val logTag = "PETX-718"
            val actionName = notificationType.name

            Logger.forTag(logTag).log("$actionName: Starting - animalId=$animalId")
            // The login check runs before any coroutine starts, so a logged-out user gets neither
            // tab navigation nor the feature callback.
            if (!TokenManager.isLoggedIn()) {
                Logger.forTag(logTag).log("$actionName: User not logged in, aborting")
                return
            }

            // The scope is created per call and is not cancelled anywhere in this code, so the
            // lookup is not bound to the activity's lifecycle.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val repo = PetRepository.create(activity.application)
                    val pet = repo.findPetByIdOrSingle(animalId)

                    // True only when a pet was found and the filter accepts it; a null filter
                    // accepts every pet. For example, a found pet that the filter rejects yields
                    // false, so only the tab opens.
                    val shouldNavigate = pet != null && (filter?.invoke(pet) ?: true)

                    if (pet != null) {
                        Logger.forTag(logTag).log("$actionName: Pet resolved - ${pet.firstName}")
                    } else {
                        Logger.forTag(logTag).log("$actionName: No pet found for animalId=$animalId, navigating to Pets tab only")
                    }

                    // Intent construction and activity start happen on Main; only the repository
                    // lookup runs on IO.
                    withContext(Dispatchers.Main) {
                        // Always navigate to Pets tab first
                        val intent = android.content.Intent(activity, PrinoTecMainContainerActivity::class.java).apply {
                            putExtra(
                                "TAB_PROVIDERS_INDEX",
                                FragmentInjector.PrinoTecTab.PETS.index,
                            )
                            putExtra(
                                "origin",
                                AnalyticsScreen.PUSH_NOTIFICATION.value,
                            )
                            // The animalId extra is added only for a resolved pet, so the
                            // container receives no pet id when the lookup returned null.
                            if (pet != null) {
                                putExtra("animalId", pet.animalId)
                            }
                        }

                        // Without a pet, or when the filter rejects it, the activity starts at
                        // once and navigateToFeature is never called.
                        if (!shouldNavigate) {
                            // Just navigate to tab, no feature navigation
                            FragmentInjector.startActivity(activity, intent)
                            return@withContext
                        }

                        // Navigate to Pets tab and then perform feature navigation
                        val navAnimal = pet
                        // There are two chained delays: the Pets tab starts 500 ms after this
                        // block, and the feature runs 1000 ms after that, about 1.5 s in total.
                        // Each stage has its own catch with a distinct event name.
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                            try {
                                FragmentInjector.startActivity(activity, intent)

                                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                                    try {
                                        Logger.forTag(logTag).log("$actionName: Navigating to feature")
                                        navigateToFeature(navAnimal)
                                    } catch (e: Exception) {
                                        Logger.forTag(logTag).error(e, "$actionName: Failed to open feature")
                                        FirebaseCrashlytics.getInstance().recordException(e)
                                        // The event name comes from the enum name, lowercased. For
                                        // example, LabResultsPush logs "labresultspush_failed".
                                        FirebaseAnalyticsHelper.logTrackedEvent(
                                            AnalyticsAction.ERROR,
                                            "${actionName.lowercase()}_failed",
                                            AnalyticsScreen.PUSH_NOTIFICATION,
                                        )
                                    }
                                }, 1000)
                            } catch (e: Exception) {
                                Logger.forTag(logTag).error(e, "$actionName: Failed to navigate to Pets tab")
                                FirebaseCrashlytics.getInstance().recordException(e)
                                FirebaseAnalyticsHelper.logTrackedEvent(
                                    AnalyticsAction.ERROR,
                                    "pets_tab_failed",
                                    AnalyticsScreen.PUSH_NOTIFICATION,
                                )
                            }
                        }, 500)
                    }
                } catch (e: Exception) {
                    // This catch covers the repository lookup and anything thrown directly inside
                    // withContext, including startActivity on the tab-only path. Exceptions thrown
                    // inside the posted runnables happen later and are caught by their own
                    // handlers.
                    Logger.forTag(logTag).error(e, "$actionName: Database error")
                    FirebaseCrashlytics.getInstance().recordException(e)
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.ERROR,
                        "database_error",
                        AnalyticsScreen.PUSH_NOTIFICATION,
                    )
                }
            }
        }

        /**
         * Opens the pet of a push through [handleNotification]; [navigate] runs only with a
         * resolved pet.
         */
        fun openPetFromPush(
            activity: PrinoTecActivity,
            animalId: Long,
            notificationType: NotificationType,
            filter: ((Animal) -> Boolean)? = null,
            navigate: (Animal) -> Unit,
        ) {
            // handleNotification only passes a resolved pet, so the let just narrows the nullable
            // type before calling navigate.
            handleNotification(activity, animalId, notificationType, filter) { animal ->
                animal?.let(navigate)
            }
        }

        fun openMessagesFromPush(activity: Activity) {
            // Uses the same "push_notification" origin string as openPrinoTecFromPush.
            PrinoTecNavigator.openMessages(activity, "push_notification")
        }

        /** Opens the insurance flow of a push for the given pet and place. */
        fun openInsurance(activity: Activity, animalId: Long, placeId: Long, activePets: List<Animal>?) {
            // activePets is forwarded unchanged, including when it is null.
            InsuranceNavigator.openWithActivePets(
                activity,
                animalId,
                placeId,
                AnalyticsScreen.PUSH_NOTIFICATION,
                activePets,
            )
        }

        /** Resolves the place and pet of a push, then opens the appointment request flow. */
        fun openAppointmentRequest(activity: PrinoTecActivity, placeId: Long, animalId: Long) {
            // resolveAppointment is called on the IO dispatcher; nothing here switches to Main
            // before or after it.
            CoroutineScope(Dispatchers.IO).launch {
                activity.resolveAppointment(animalId, placeId, AnalyticsScreen.PUSH_NOTIFICATION)
            }
        }

        fun parsePushNotification(extras: Bundle): ParsedPush? {
            // Logs every key and value of the extras before the login check runs.
            Logger.forTag("PETX-718").log(
                "parsePushNotification: Received push notification extras: ${
                    extras.keySet().map { key ->
                        "$key=${extras.get(key)}"
                    }
                }",
            )

            // Null is returned only in this case; every logged-in path yields some ParsedPush.
            if (!TokenManager.isLoggedIn()) {
                Logger.forTag("PETX-718").log(
                    "parsePushNotification: User not logged in, returning null",
                )
                return null
            }

            // A missing "notifyType" reads as -1 and leads to MessagesPush rather than null.
            val notificationTypeId = extras.getInt("notifyType", -1)
            Logger.forTag("PETX-718").log(
                "parsePushNotification: notificationTypeId=$notificationTypeId",
            )
            if (notificationTypeId < 0) {
                Logger
                    .forTag("PETX-718")
                    .log("parsePushNotification: notificationTypeId < 0, returning Messages")
                return ParsedPush.MessagesPush
            }

            // The id is used as an index into the enum's entries, so reordering NotificationType
            // changes which push maps to which type. An index past the end gives null and falls to
            // the else branch.
            val notificationType = InAppNotification.NotificationType.entries.getOrNull(notificationTypeId)
            Logger
                .forTag("PETX-718")
                .log(
                    "parsePushNotification: notificationType=$notificationType (enum entries count=${InAppNotification.NotificationType.entries.size})",
                )

            return when (notificationType) {
                NotificationType.DaysBefore,
                NotificationType.ReadyForPickup,
                NotificationType.AppointmentConfirmed,
                NotificationType.AppointmentReminder1,
                NotificationType.AppointmentReminder2,
                NotificationType.BusinessSuggestedAlternateDates,
                NotificationType.AppointmentRequestSent,
                -> {
                    // "objectId" is read as an Int and widened. If it is not positive,
                    // "appointmentId" is read as a Long, which may still give -1. Bundle getters
                    // return the default when the key holds another type, so an objectId stored as
                    // a Long also falls through.
                    val appointmentId = extras.getInt("objectId", -1).toLong().let {
                        if (it <= 0L) extras.getLong("appointmentId", -1L) else it
                    }
                    ParsedPush.AppointmentPush(
                        appointmentId,
                        extras.getLong("animalId", -1L),
                        extras.getLong("placeId", -1L),
                    )
                }

                NotificationType.InsurancePush -> {
                    val animalId = readAnimalId(extras)
                    val placeId = extras.getLong("placeId", -1L)
                    ParsedPush.InsurancePush(animalId, placeId)
                }

                NotificationType.YouPageArticlePush -> {
                    // A numeric string wins. Otherwise an Int value is kept only when positive.
                    // For example, contentId="12" gives 12, while "abc" gives null because getInt
                    // on a String key returns the -1 default, which takeIf rejects.
                    val contentId = extras.getString("contentId")?.toIntOrNull()
                        ?: extras.getInt("contentId", -1).takeIf { it > 0 }
                    val categoryId = extras.getString("categoryId")?.toIntOrNull()
                        ?: extras.getInt("categoryId", -1).takeIf { it > 0 }
                    ParsedPush.ArticlePush(contentId, categoryId)
                }

                NotificationType.ToDosPush -> {
                    Logger.forTag("PETX-718").log(
                        "parsePushNotification: ToDosPush notification received",
                    )
                    ParsedPush.ToDosPush
                }

                NotificationType.AppointmentRequestPush -> {
                    // placeId defaults to -1 when absent and is passed on unchecked.
                    val placeId = extras.getLong("placeId", -1L)
                    val animalId = readAnimalId(extras)
                    Logger.forTag("PETX-718").log(
                        "parsePushNotification: AppointmentRequestPush - placeId=$placeId, animalId=$animalId",
                    )
                    ParsedPush.AppointmentRequestPush(placeId, animalId)
                }

                NotificationType.ReminderRecordsPush -> {
                    // This branch and the two below share readAnimalId, so they all accept either
                    // "animalId" or "petId".
                    val animalId = readAnimalId(extras)
                    Logger.forTag("PETX-718").log(
                        "parsePushNotification: ReminderRecordsPush - animalId=$animalId",
                    )
                    ParsedPush.ReminderRecordsPush(animalId)
                }

                NotificationType.LabResultsPush -> {
                    val animalId = readAnimalId(extras)
                    Logger.forTag("PETX-718").log(
                        "parsePushNotification: LabResultsPush - animalId=$animalId",
                    )
                    ParsedPush.LabResultsPush(animalId)
                }

                NotificationType.PrescriptionsPush -> {
                    val animalId = readAnimalId(extras)
                    Logger.forTag("PETX-718").log(
                        "parsePushNotification: PrescriptionsPush - animalId=$animalId",
                    )
                    ParsedPush.PrescriptionsPush(animalId)
                }

                else -> {
                    // Reached for a null type and for any NotificationType not listed above; all
                    // of these open Messages.
                    Logger.forTag("PETX-718").log(
                        "parsePushNotification: Unhandled notificationType=$notificationType, falling through to Messages",
                    )
                    ParsedPush.MessagesPush
                }
            }
        }

        sealed class ParsedPush {
            data class AppointmentPush(
                val appointmentId: Long,
                val animalId: Long,
                val placeId: Long,
            ) : ParsedPush()

            data class InsurancePush(
                val animalId: Long,
                val placeId: Long,
            ) : ParsedPush()

            data class ArticlePush(
                val contentId: Int?,
                val categoryId: Int?,
            ) : ParsedPush()

            data class AppointmentRequestPush(
                val placeId: Long,
                val animalId: Long,
            ) : ParsedPush()

            data class ReminderRecordsPush(
                val animalId: Long,
            ) : ParsedPush()

            data class LabResultsPush(
                val animalId: Long,
            ) : ParsedPush()

            data class PrescriptionsPush(
                val animalId: Long,
            ) : ParsedPush()

            object MessagesPush : ParsedPush()

            object ToDosPush : ParsedPush()
        }
    }
}
