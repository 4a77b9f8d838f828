/*
 * Turns incoming deep links into screen changes. Each entry point checks the activity and, for
 * most links, that Session reports a logged-in user. It then builds an Intent for
 * PrinoTecMainContainerActivity with a tab index under TAB_PROVIDERS_INDEX and an origin extra,
 * and posts the start to the main looper after a fixed delay. Two-step links first open the
 * container and then, after a second delay, push a further screen on top: create to-do,
 * appointment detail or food guide. Link parameters come from a referring JSONObject read with opt
 * calls, so missing keys fall back to 0 or an empty string instead of throwing.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.data.models.DeepLink
import com.galmezo.petpartner.view.activities.CreateToDoActivity
import com.galmezo.petpartner.view.activities.LaunchActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity
import com.galmezo.petpartner.view.tabs.AppointmentsDetailActivity
import com.galmezo.petpartner.viewmodel.TokenManager.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * All entry points live in the companion, so callers use them without an instance.
 */
abstract class DeepLinkRouter : FragmentInjector() {

    companion object {

        /**
         * Returns silently for a null activity or a logged-out session. Otherwise, after 500 ms,
         * it starts the container on the to-dos tab, with origin taken from the caller's
         * eventLocation instead of fixed to DEEPLINK.
         */
        fun openTodosDeepLink(activity: PrinoTecActivity?, eventLocation: AnalyticsScreen) {
            if (activity == null || !Session.isLoggedIn()) {
                return
            }

            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.TODOS.tabIndex)
            intent.putExtra("origin", eventLocation.screenName)

            Handler(Looper.getMainLooper()).postDelayed({
                startDeepLinkActivity(activity, intent)
            }, 500)
        }

        /**
         * optLong yields 0 for a missing or non-numeric key, so a link without placeId or animalId
         * passes 0 on to resolveAppointment. No activity null check or login check happens on this
         * path.
         */
        fun openPlaceAnimalDeepLink(activity: PrinoTecActivity, referringParams: JSONObject) {
            val placeId = referringParams.optLong("placeId")
            val animalId = referringParams.optLong("animalId")
            // The place and pet are resolved off the main thread, then the request flow opens.
            CoroutineScope(Dispatchers.IO).launch {
                activity.resolveAppointment(animalId, placeId, AnalyticsScreen.DEEPLINK)
            }
        }


        /**
         * The place is attached only after a 1000 ms delay, in openPlaceDeepLink. A placeId of 0
         * or below just opens the providers tab, while a positive one, e.g. 42, adds newPlaceId=42
         * and the link's branchKey under deeplinkDestinationKey.
         */
        fun openProvidersDeepLink(activity: Activity?, placeId: Long, deeplink: DeepLink) {
            if (activity == null || !Session.isLoggedIn()) {
                return
            }

            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.PROVIDERS.tabIndex)
            intent.putExtra("origin", AnalyticsScreen.DEEPLINK.screenName)

            Handler(Looper.getMainLooper()).postDelayed({
                openPlaceDeepLink(placeId, intent, deeplink, activity)
            }, 1000)
        }

        /**
         * Runs two delays in a chain: after 500 ms the container opens on the You tab, and 600 ms
         * after that (about 1100 ms from the call) the food guide opens on top. The activity is
         * non-null here, so only the login check applies.
         */
        fun openYouDeepLink(activity: PrinoTecActivity) {
            if (!Session.isLoggedIn()) {
                return
            }

            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.YOU.tabIndex)
            intent.putExtra("origin", AnalyticsScreen.DEEPLINK.screenName)

            Handler(Looper.getMainLooper()).postDelayed({
                openHomeDeepLinkDelayed(activity, intent)
            }, 500)

        }

        /**
         * Starts the container intent at once and the second intent 1000 ms later, so the second
         * screen lands above the container.
         */
        private fun openAnimalDeepLinkDelayed(
            activity: PrinoTecActivity?,
            intent: Intent,
            animalId: Long,
            animalIntent: Intent
        ) {
            startActivity(activity, intent)

            Handler(Looper.getMainLooper()).postDelayed({
                openAnimalDeepLink(animalId, animalIntent, activity)
            }, 1000)
        }

        private fun openAnimalDeepLink(animalId: Long, intent: Intent, activity: PrinoTecActivity?) {
            // Zero counts as an id here (>= 0), unlike the > 0 checks elsewhere; a negative id
            // leaves the extra off.
            if (animalId >= 0) {
                intent.putExtra("animalId", animalId)
            }
            startActivity(activity, intent)
        }


        private fun openHomeDeepLinkDelayed(activity: PrinoTecActivity, intent: Intent) {
            startActivity(activity, intent)

            Handler(Looper.getMainLooper()).postDelayed({
                openHomeTabFromDeepLink(activity)
            }, 600)
        }

        /**
         * Goes through PrinoTecNavigator.openFood, which starts nothing when the food guide
         * feature flag is off, so the You tab still opens alone.
         */
        private fun openHomeTabFromDeepLink(activity: PrinoTecActivity) {
            PrinoTecNavigator.openFood(activity, AnalyticsScreen.DEEPLINK)
        }

        /**
         * Both ids are read as strings with an empty default, and each extra is added only when
         * non-empty, so a missing key leaves that extra absent instead of set to an empty string.
         * The ARTICLE branchKey under deeplinkDestinationKey marks the target on the You tab.
         */
        fun openContentDeepLink(activity: Activity?, referringParams: JSONObject) {
            if (activity == null || !Session.isLoggedIn()) {
                return
            }
            val contentId = referringParams.optString("contentId", "")
            val categoryId = referringParams.optString("categoryId", "")

            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.YOU.tabIndex)
            intent.putExtra("deeplinkDestinationKey", DeepLink.ARTICLE.branchKey)
            intent.putExtra("origin", AnalyticsScreen.DEEPLINK.screenName)
            if (contentId.length > 0) {
                intent.putExtra("contentId", contentId)
            }
            if (categoryId.length > 0) {
                intent.putExtra("categoryId", categoryId)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                startActivityNow(activity, intent)
            }, 500)
        }

        /**
         * Opens the appointments tab after 500 ms and the detail screen 1000 ms after that;
         * referringParams is read only at the second step, in openAppointmentDetail.
         */
        fun openAppointmentsDeepLink(activity: PrinoTecActivity, referringParams: JSONObject) {
            if (!Session.isLoggedIn()) {
                return
            }

            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.APPOINTMENTS.tabIndex)
            intent.putExtra("origin", AnalyticsScreen.DEEPLINK.screenName)

            Handler(Looper.getMainLooper()).postDelayed({
                openAppointmentDeepLinkDelayed(activity, intent, referringParams)
            }, 500)
        }

        private fun openAppointmentDeepLinkDelayed(
            activity: PrinoTecActivity,
            intent: Intent,
            referringParams: JSONObject
        ) {
            startActivity(activity, intent)

            Handler(Looper.getMainLooper()).postDelayed({
                openAppointmentDetail(referringParams, activity)
            }, 1000)
        }

        /**
         * Logs a LOAD analytics event for NEW_TODO before any checks, so the event is recorded
         * even when a null activity or logged-out session stops the navigation. The create screen
         * is started on top of the to-dos tab through openAnimalDeepLinkDelayed, 500 ms plus 1000
         * ms after the call.
         */
        fun openNewTodoDeepLink(
            activity: PrinoTecActivity?,
            animalId: Long,
            eventLocation: AnalyticsScreen
        ) {
            val props = mapOf("origin" to AnalyticsScreen.DEEPLINK.screenName)
            FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.LOAD,
                DeepLink.NEW_TODO.analyticsType,
                AnalyticsScreen.DEEPLINK,
                props)

            if (activity == null || !Session.isLoggedIn()) {
                return
            }

            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.TODOS.tabIndex)
            intent.putExtra("origin", eventLocation.screenName)
            val createToDo = Intent(activity, CreateToDoActivity::class.java)

            Handler(Looper.getMainLooper()).postDelayed({
                openAnimalDeepLinkDelayed(activity, intent, animalId, createToDo)
            }, 500)
        }

        /**
         * The else branch covers both a null activity and a disabled insurance flag, and goes to
         * openLaunchScreen, which returns on null; a logged-out user with the flag on gets nothing
         * started. toLong throws NumberFormatException on non-numeric text such as "abc". animalId
         * is stored under petId.
         */
        fun openInsuranceDeepLink(activity: Activity?, referringParams: JSONObject) {
            if (activity != null && PrinoTecActivity.getInsuranceEnabled()) {
                if (Session.isLoggedIn()) {
                    val placeId = referringParams.optString("placeId", "")
                    val animalId = referringParams.optString("animalId", "")
                    // The intent is built from the application context but still started through
                    // the activity; no tab index is set.
                    val intent = Intent(activity.applicationContext,
                        PrinoTecMainContainerActivity::class.java)
                    intent.putExtra("isInsMarketAutoDeepLink", true)
                    if (placeId.length > 0) {
                        intent.putExtra("placeId", placeId.toLong())
                    }
                    if (animalId.length > 0) {
                        intent.putExtra("petId", animalId.toLong())
                    }
                    intent.putExtra("origin", AnalyticsScreen.DEEPLINK.screenName)
                    startActivity(activity, intent)
                }
            } else {
                openLaunchScreen(activity)
            }
        }

        /**
         * Unlike the insurance link, a null activity does nothing at all: the launch screen
         * appears only when the activity exists and the care credit flag is off. The container
         * gets the auto-deep-link flag and an optional placeId, with no tab index.
         */
        fun openPlaceCareCreditDeepLink(activity: Activity?, referringParams: JSONObject) {
            if (activity != null) {
                if (PrinoTecActivity.getCareCreditEnabled()) {
                    if (Session.isLoggedIn()) {
                        val placeId = referringParams.optString("placeId", "")
                        val intent = Intent(activity.applicationContext,
                            PrinoTecMainContainerActivity::class.java)
                        intent.putExtra("isCareCreditAutoDeepLink", true)
                        if (placeId.length > 0) {
                            intent.putExtra("placeId", placeId.toLong())
                        }
                        startActivity(activity, intent)
                    }
                } else {
                    openLaunchScreen(activity)
                }
            }
        }

        /** Opens the main container on the You tab, for a logged-in user. */
        fun openHome(activity: Activity?) {
            PrinoTecNavigator.openPrinoTecTab(activity, PrinoTecTab.YOU.tabIndex)
        }

        /**
         * Starts LaunchActivity and then finishes the calling activity, so back navigation does
         * not return to it.
         */
        fun openLaunchScreen(activity: Activity?) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, LaunchActivity::class.java)
            startActivity(activity, intent)
            activity.finish()
        }

        private fun openPlaceDeepLink(
            placeId: Long,
            intent: Intent,
            link: DeepLink,
            activity: Activity?
        ) {
            // A placeId of 0 or below leaves both extras off, including the destination key, so
            // the link type is passed only together with a place.
            if (placeId > 0) {
                intent.putExtra("newPlaceId", placeId)
                intent.putExtra("deeplinkDestinationKey", link.branchKey)
            }
            startActivity(activity, intent)
        }

        /**
         * Plain pass-through with no delay of its own; its caller already posts it.
         */
        private fun startActivityNow(activity: Activity, intent: Intent) {
            startActivity(activity, intent)
        }

        private fun startDeepLinkActivity(activity: PrinoTecActivity?, intent: Intent) {
            startActivity(activity, intent)
        }

        private fun openAppointmentDetail(referringParams: JSONObject, activity: PrinoTecActivity) {
            // optLong gives 0 when the key is missing. An id of 0 or below starts nothing, even
            // though the intent was built, and a positive one opens the detail with request code
            // 1.
            val appointmentId = referringParams.optLong("appointmentId")
            val intent = Intent(activity, AppointmentsDetailActivity::class.java)
            if (appointmentId > 0) {
                intent.putExtra("appointmentId", appointmentId)
                startActivityForResult(activity, intent, 1)
            }
        }
    }

}
