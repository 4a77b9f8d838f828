/*
 * Builds and starts Intents for the app's main screens: the container on a chosen tab, place and
 * pet details, to-do creation, messages, loyalty, food guide and user details. Tab switches go
 * through PrinoTecMainContainerActivity with the index under TAB_PROVIDERS_INDEX, while other
 * screens have their own activity classes. Every entry point taking a nullable Activity or
 * Fragment starts nothing when it, or the fragment's activity, is null. Some also require a
 * logged-in Session or a feature flag from PrinoTecActivity. Screens that report back go through
 * startActivityForResult or an ActivityResultLauncher that the caller passes in.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.view.activities.CreateToDoActivity
import com.galmezo.petpartner.activities.EditUserDetailsActivity
import com.galmezo.petpartner.view.activities.FoodActivity
import com.galmezo.petpartner.view.activities.LoyaltyActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity
import com.galmezo.petpartner.view.tabs.MessagesFragmentActivity
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity
import com.galmezo.petpartner.view.tabs.ToDosFragmentActivity
import com.galmezo.petpartner.viewmodel.TokenManager.Session
import analytics.AnalyticsScreen
import java.util.Calendar

abstract class PrinoTecNavigator : FragmentInjector() {

    companion object {


        /** Opens the main container on its current tab, with [origin] as the origin extra. */
        fun navigateToPrinoTec(activity: Activity?, origin: String?) {
            // A logged-out session starts nothing, even with a valid activity.
            if (activity != null && Session.isLoggedIn()) {
                val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
                intent.putExtra("origin", origin)
                startActivity(activity, intent)
            }
        }

        fun openPetsTab(activity: Activity?) {
            openPrinoTecTab(activity, PrinoTecTab.PETS.tabIndex)
        }

        /**
         * Waits 500 ms on the main looper; the null and login checks in openPetDetail run when the
         * delay ends, not at call time.
         */
        fun openPetDetailDelayed(activity: Activity?, animalId: Long) {
            Handler(Looper.getMainLooper()).postDelayed({
                openPetDetail(activity,animalId)
            }, 500)
        }


        private fun openPetDetail(activity: Activity?, animalId: Long) {
            if (activity != null && Session.isLoggedIn()) {
                val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
                intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.PETS.tabIndex)
                // An id of 0 still counts; a negative id opens the pets tab without a selected
                // pet.
                if (animalId >= 0) {
                    intent.putExtra("animalId", animalId)
                }
                startActivity(activity, intent)
            }
        }

        fun openPlace(activity: Activity?, place: Place?) {
            // A null activity or place, or an id of zero or below, starts nothing.
            if (activity != null && place != null && place.placeId > 0) {
                val intent = Intent(activity, PlacesFragmentActivity::class.java)
                intent.putExtra("placeId", place.placeId)
                // Started for a result with request code 3, which the caller's result handling has
                // to match.
                startActivityForResult(activity, intent, 3)
            }
        }

        fun openProvidersTab(activity: Activity?) {
            openPrinoTecTab(activity, PrinoTecTab.PROVIDERS.tabIndex)
        }

        /**
         * Shared by the tab helpers here and by DeepLinkRouter.openHome; a null activity or a
         * logged-out session starts nothing.
         */
        fun openPrinoTecTab(activity: Activity?, tabIndex: Int) {
            if (activity != null && Session.isLoggedIn()) {
                val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
                intent.putExtra("TAB_PROVIDERS_INDEX", tabIndex)
                startActivity(activity, intent)
            }
        }

        /**
         * Opens the to-dos tab
         */
        fun openTodosTab(fragment: Fragment?) {
            openPrinoTecTabFromFragment(fragment, PrinoTecTab.TODOS.tabIndex)
        }

        /**
         * Opens the Appointments tab
         */
        fun openAppointments(fragment: Fragment?) {
            openPrinoTecTabFromFragment(fragment, PrinoTecTab.APPOINTMENTS.tabIndex)
        }

        /**
         * Unlike openPrinoTecTab there is no login check here. A fragment without an activity
         * starts nothing.
         */
        fun openPrinoTecTabFromFragment(fragment: Fragment?, tabIndex: Int) {
            if (fragment?.activity != null) {
                val intent = Intent(fragment.activity, PrinoTecMainContainerActivity::class.java)
                intent.putExtra("TAB_PROVIDERS_INDEX", tabIndex)
                startActivity(fragment.activity, intent)
            }
        }

        fun openToDos(fragment: Fragment?) {
            if (fragment?.activity != null) {
                val intent = Intent(fragment.activity, ToDosFragmentActivity::class.java)
                startActivity(fragment.activity, intent)
            }
        }

        /**
         * Optional extras are added only when present: animalId only for an id above 0, noteTitle
         * when non-null, and targetDate as the Calendar's epoch milliseconds. origin is always
         * set. There is no login check.
         */
        fun openCreateToDo(
            activity: Activity?,
            eventLocation: AnalyticsScreen,
            animal: Animal? = null,
            noteTitle: String? = null,
            calendar: Calendar? = null
        ) {
            if (activity != null) {
                val intent = Intent(activity, CreateToDoActivity::class.java)
                if (animal != null && animal.animalId > 0) {
                    intent.putExtra("animalId", animal.animalId)
                }
                if (noteTitle != null) {
                    intent.putExtra("noteTitle", noteTitle)
                }
                intent.putExtra("origin", eventLocation.screenName)
                if (calendar != null) {
                    intent.putExtra("targetDate",calendar.timeInMillis)
                }
                startActivity(activity, intent)
            }
        }

        /**
         * Opens Create To-Do from the home page, passing the note message when one is given
         */
        fun openCreateToDoFromHome(fragment: Fragment?, noteMessage: String? = null) {
            if (fragment?.activity != null){
                val intent = Intent(fragment.activity, CreateToDoActivity::class.java)
                noteMessage?.let {
                    intent.putExtra("todoNoteMessage", it)
                }
                intent.putExtra("origin", "home_page")
                startActivity(fragment.activity, intent)
            }
        }

        /**
         * The reminder type travels as its enum ordinal, so the receiver has to map the Int back
         * using the same ReminderType order. A null type leaves the bundle empty and putExtras
         * adds nothing. The result returns through the caller's launcher via launchActivity.
         */
        fun openCreateToDoWithReminder(
            launcher: ActivityResultLauncher<Intent>,
            activity: Activity?,
            reminderType: ReminderType?
        ) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, CreateToDoActivity::class.java)
            val reminderTypeBundle = Bundle()
            reminderType?.let {
                reminderTypeBundle.putInt("reminderType", reminderType.ordinal)
            }
            intent.putExtra("origin", AnalyticsScreen.TO_DOS_TAB.screenName)
            intent.putExtras(reminderTypeBundle)
            launchActivity(activity, intent, launcher)
        }

        fun openMessages(activity: Activity?, origin: String?) {
            if (activity != null) {
                // A stored count above 0 gives enabled and anything else disabled, e.g. 3 gives
                // enabled and 0 gives disabled.
                val notificationCount = SharedPreferencesUtil.getNotificationCount(activity)
                val badgeStatus = if (notificationCount > 0) {
                    "enabled"
                }else{
                    "disabled"
                }
                val intent = Intent(activity, MessagesFragmentActivity::class.java)
                val originAndBadgeStatusExtras = Bundle()
                // badgeStatus is never empty, so both args are written together exactly when
                // origin is non-null and non-empty; otherwise the screen opens with neither.
                if (origin != null && !origin.isEmpty() && badgeStatus.isNotEmpty()) {
                    originAndBadgeStatusExtras.putString("MESSAGES_ORIGIN_ARG", origin)
                    originAndBadgeStatusExtras.putString("BADGE_STATUS_ARG", badgeStatus)
                }
                intent.putExtras(originAndBadgeStatusExtras)
                startActivity(activity, intent)
            }
        }

        fun openLoyalty(
            activity: Activity?,
            userLoyaltyDataResponse: UserLoyaltyDataResponse?,
            isNewLoyaltyUser: Boolean = false
        ) {
            // Nothing starts while the loyalty flag is off. isNewLoyaltyUser is written only
            // together with a non-null userLoyaltyDataResponse, so a null response drops the flag
            // too.
            if (activity != null && PrinoTecActivity.getLoyaltyEnabled()) {
                val intent = Intent(activity, LoyaltyActivity::class.java)
                val loyaltyUserAccountAndFlagBundle = Bundle()
                if (userLoyaltyDataResponse != null) {
                    loyaltyUserAccountAndFlagBundle.putParcelable("userLoyaltyDataResponse",
                        userLoyaltyDataResponse)
                    loyaltyUserAccountAndFlagBundle.putBoolean("isNewLoyaltyUser",
                    isNewLoyaltyUser)
                }
                intent.putExtras(loyaltyUserAccountAndFlagBundle)
                startActivity(activity, intent)
            }
        }

        /**
         * Returns without starting anything while the food guide flag is off. DeepLinkRouter's You
         * link reaches the food screen through this method, so the same flag gates it.
         */
        fun openFood(activity: Activity, eventLocation: AnalyticsScreen) {

            if (!PrinoTecActivity.getFoodGuideEnabled()) {
                return
            }

            val intent = Intent(activity, FoodActivity::class.java)
            intent.putExtra("origin", eventLocation.screenName)
            startActivity(activity, intent)
        }

        /**
         * Same flag gate as openFood, with an extra destination naming the screen to show inside
         * FoodActivity.
         */
        fun openFoodWithDestination(
            activity: Activity,
            eventLocation: AnalyticsScreen,
            destination: AnalyticsScreen
        ) {

            if (!PrinoTecActivity.getFoodGuideEnabled()) {
                return
            }

            val intent = Intent(activity, FoodActivity::class.java)
            intent.putExtra("origin", eventLocation.screenName)
            // The destination uses AnalyticsScreen.destinationName, while origin uses
            // AnalyticsScreen.screenName.
            intent.putExtra("destination", destination.destinationName)
            startActivity(activity, intent)

        }

        /**
         * Started through the caller's launcher, so the edit result goes to that launcher's
         * callback and not to onActivityResult.
         */
        fun openEditUserDetails(fragment: Fragment?, launcher: ActivityResultLauncher<Intent>) {
            if (fragment?.activity != null) {
                val intent = Intent(fragment.activity, EditUserDetailsActivity::class.java)
                launchActivity(fragment.activity, intent, launcher)
            }
        }


    }
}
