/*
 * Abstract base activity that reads deep-link flags from its launching intent in onCreate, loads
 * the current user if none is cached, and later hands those flags plus signup extras to the next
 * screen. readDeepLinkExtras must run before navigateNext, because navigateNext copies the fields
 * it fills. The onboarding start and end analytics events are guarded by companion-level flags, so
 * each fires at most once per process across all subclasses. Neither fires when the intent marked
 * a login. The view model is built lazily from a factory that combines the API, the local database
 * and the application.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.navigation.FragmentInjector.PrinoTecTab
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.viewmodel.NotificationViewModel

abstract class BaseActivity() : PrinoTecActivity() {
    companion object {
        /**
         * Companion flags are shared by every instance and subclass and are never reset here, so
         * each onboarding event is logged at most once per process.
         */
        private var onboardStartTracked = false
        private var onboardEndTracked = false

        /**
         * Called lazily by viewModels the first time viewModel is read, so the activity must
         * already be attached to its application by then.
         */
        private fun createViewModelFactory(activity: BaseActivity): NotificationViewModel.NotificationViewModelFactory {
            return NotificationViewModel.NotificationViewModelFactory(
                UserRepository(
                    PrinoTecAPI.getInstance(),
                    PrinoTecDB.getInstance(activity)
                ), activity.application
            )
        }
    }

    /**
     * -1 means no place; navigateNext forwards a care-credit link only when placeId is above 0.
     */
    private var placeId: Long = -1
    private var petId: Long = 0
    private var isCareCreditDeepLink: Boolean = false
    private var isInsMarketDeepLink: Boolean = false
    private var fromLogin = false

    val viewModel: NotificationViewModel by viewModels {
        createViewModelFactory(this)
    }

    private fun readDeepLinkExtras() {
        intent?.apply {
            isCareCreditDeepLink = getBooleanExtra("isCareCreditAutoDeepLink", false)
            isInsMarketDeepLink = getBooleanExtra("isInsMarketAutoDeepLink", false)
            // Care credit is checked first, so when both flags are set only placeId is read and
            // petId stays 0.
            when {
                isCareCreditDeepLink -> {
                    placeId = getLongExtra("placeId", -1)
                }
                isInsMarketDeepLink -> {
                    placeId = getLongExtra("placeId", -1)
                    // A missing petId reads as -1 and is forwarded unchanged.
                    petId = getLongExtra("petId", -1)
                }
            }
            fromLogin = getBooleanExtra("isLogin", false)
        }
    }


    /**
     * Picks the container screen or the push-permission screen, forwards any deep link, and adds
     * fixed signup extras.
     */
    fun navigateNext(withContainerActivity: Boolean) {
        val destinationClass = if (withContainerActivity)
            PrinoTecMainContainerActivity::class.java
        else PushNotificationPermissionActivity::class.java
        val intent = Intent(applicationContext, destinationClass)
        // A care-credit link is dropped unless placeId is positive; for example, -1 forwards
        // nothing. An ins-market link is forwarded even with placeId -1.
        if (isCareCreditDeepLink && placeId > 0) {
            intent.putExtra("isCareCreditAutoDeepLink", true)
            intent.putExtra("placeId", placeId)
        } else if (isInsMarketDeepLink) {
            intent.putExtra("isInsMarketAutoDeepLink", true)
            intent.putExtra("placeId", placeId)
            intent.putExtra("petId", petId)
        }
        intent.apply {
            putExtra("userId", PrinoTecActivity.getCurrentUserId())
            putExtra("isSignupFlow", true)
            putExtra("addedToDoFromSignup", true)
            putExtra("startingTabIndex", PrinoTecTab.YOU.index)
            putExtra("isLogin", fromLogin)
            // Clearing the task makes the destination the new root, so back does not return to
            // this flow.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // onboardEnd is logged only on the container route and only when this flow did not start
        // from login.
        if (withContainerActivity && !fromLogin) {
            PrinoTecActivity.getCurrentUser()?.let { user ->
                if (!onboardEndTracked) {
                    if (user.isSynced())
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.LOAD,
                            "onboardEnd", AnalyticsScreen.SYNC
                        )
                    else
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.LOAD,
                            "onboardEnd", AnalyticsScreen.NON_SYNC
                        )
                }
                // The flag is set only when a user exists; with no user, a later call can still
                // log.
                onboardEndTracked = true
            }
        }
        startActivity(intent)
        this.setResult(Activity.RESULT_OK);
    }

    fun trackOnboardStart() {
        if (!fromLogin) {
            PrinoTecActivity.getCurrentUser()?.let { user ->
                if (!onboardStartTracked) {
                    if (user.isSynced())
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.LOAD, "onboardStart",
                            AnalyticsScreen.SYNC
                        )
                    else
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.LOAD, "onboardStart",
                            AnalyticsScreen.NON_SYNC
                        )
                }
                onboardStartTracked = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readDeepLinkExtras()
        // Loads a user only when none is cached; until one exists, both tracking methods skip
        // their events.
        if (PrinoTecActivity.getCurrentUser() == null)
            PrinoTecActivity.loadCurrentUser(this)
    }
}
