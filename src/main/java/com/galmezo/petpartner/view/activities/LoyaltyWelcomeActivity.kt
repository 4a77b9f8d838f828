/*
 * Shows a loyalty welcome screen for a UserLoyaltyDataResponse passed in the launching intent's
 * extras, and closes at once if that response or its placeLoyalty is absent. onCreate reads the
 * extras and filters a copy of the place actions through removeExpiredActions. It then shows one
 * of two layouts: a points view for new loyalty users who still have an action left, or a
 * returning-user text view otherwise. The terms link opens an external page, and the dismiss
 * button passes the same response to LoyaltyActivity and finishes this screen.
 */
package com.galmezo.petpartner.view.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.galmezo.petpartner.R
import app.binding.LoyaltyWelcomeBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.data.models.PlaceActionsItem
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.utils.CounterAnimator
import java.util.Calendar

class LoyaltyWelcomeActivity : PrinoTecActivity() {
    /**
     * Assigned in onCreate before any view is touched; reading it earlier throws, because it is
     * lateinit.
     */
    private lateinit var binding: LoyaltyWelcomeBinding

    /**
     * Opens the loyalty terms page
     */
    private fun openLoyaltyTerms(activity: LoyaltyWelcomeActivity, view: View) {
        FragmentInjector.activityStarter.openUrl(
            "https://company.example/loyalty-terms/",
            activity
        )
    }

    /**
     * Opens the LoyaltyActivity
     * @param activity the current activity using this method
     * @param loyaltyDataResponse the main client loyalty object
     * @param view the view object which is being interacted with by the user
     */
    private fun openLoyaltyActivity(
        activity: LoyaltyWelcomeActivity,
        loyaltyDataResponse: UserLoyaltyDataResponse,
        view: View
    ) {
        // The intent is built from the application context, and the bundle carries the response
        // under a key read from string resources, with isFirstUse set to true.
        val loyaltyIntent = Intent(
            activity.applicationContext,
            LoyaltyActivity::class.java
        )
        val dataBundle = Bundle()
        dataBundle.putParcelable(
            activity.getString(R.string.user_loyalty_data_response),
            loyaltyDataResponse
        )
        dataBundle.putBoolean("isFirstUse", true)
        loyaltyIntent.apply {
            putExtras(dataBundle)
        }
        FragmentInjector.activityStarter.launchActivity(activity, loyaltyIntent)
        // Finishing right after the launch takes this screen off the back stack, so pressing back
        // in LoyaltyActivity does not come back here.
        activity.finish()
    }

    /**
     * Keeps only the unexpired actions of type 0
     */
    private fun removeExpiredActions(placeActions: MutableList<PlaceActionsItem>?) {
        // A null list is left as it is. Matches are collected first and removed after the loop,
        // because removing inside the for loop would break its iterator.
        placeActions?.let { placeActionsRemovable ->
            val actionsToRemove = mutableListOf<PlaceActionsItem>()
            val todaysDate = Calendar.getInstance()

            for (actionItem in placeActionsRemovable) {
                // Example: a type-0 action expiring tomorrow is kept, while one that expired
                // yesterday, or any action of type 1, is removed. Calendar.after returns false for
                // a null argument, so a type-0 action with no expiration is kept.
                if (actionItem.actionType != 0 || todaysDate.after(actionItem.expirationDateTimeCalendar)) {
                    actionsToRemove.add(actionItem)
                }
            }

            placeActionsRemovable.removeAll(actionsToRemove)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoyaltyWelcomeBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        supportActionBar?.hide()

        val intentBundle = intent.extras
        // From API 33 the typed getParcelable overload is used; older releases fall back to the
        // deprecated untyped one.
        val loyaltyDataResponse = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intentBundle?.getParcelable(
                "userLoyaltyDataResponse",
                UserLoyaltyDataResponse::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intentBundle?.getParcelable<UserLoyaltyDataResponse>("userLoyaltyDataResponse")
        }
        // This is null when the intent has no extras; the check below compares with true, so null
        // counts as not new.
        val newLoyaltyUser = intent.extras?.getBoolean("isNewLoyaltyUser", false)

        if (loyaltyDataResponse == null || loyaltyDataResponse.placeLoyalty == null) {
            finish()
            return
        }

        val placeLoyalty = loyaltyDataResponse.placeLoyalty
        val placeActions = placeLoyalty?.placeActions
        // Filtering a new mutable copy leaves the response's own placeActions unchanged, so
        // LoyaltyActivity later receives the unfiltered list.
        val placeActionsMutable = placeActions?.toMutableList()
        removeExpiredActions(placeActionsMutable)

        if (newLoyaltyUser == true && placeActionsMutable != null && placeActionsMutable.isNotEmpty()) {
            binding.loyaltyReturnWelcomeContainer.visibility = View.GONE
            binding.welcomePointsContainer.visibility = View.VISIBLE

            // Only the first remaining type-0 action supplies the detail text and points; any
            // further actions are not shown.
            val pointsAction = placeActionsMutable[0]

            binding.loyaltyActionWelcomeMessage.text = loyaltyDataResponse.placeLoyalty?.welcomeMessage
            binding.loyaltyHowToEarnPointsText.text = pointsAction.detail

            CounterAnimator.animateCount(
                binding.loyaltyActionPointsText, 0,
                pointsAction.points,
                1500L,
                "+", ""
            )
        } else {
            // Returning users, and new users whose list is empty after filtering, see the static
            // place texts instead.
            binding.loyaltyReturnWelcomeContainer.visibility = View.VISIBLE
            binding.welcomePointsContainer.visibility = View.GONE
            binding.loyaltyReturnWelcomeMessage.text = loyaltyDataResponse.placeLoyalty?.welcomeMessage
            binding.loyaltyReturnHowToEarnPointsText.text = loyaltyDataResponse.placeLoyalty?.howToEarnPointsMessage
            binding.loyaltyPlaceMainInfoText.text = loyaltyDataResponse.placeLoyalty?.mainInfo
        }

        binding.loyaltyTermsOfService.setOnClickListener { luv -> openLoyaltyTerms(this@LoyaltyWelcomeActivity, luv) }
        // The lambda captures loyaltyDataResponse, a local val already checked for null above, so
        // it stays non-null inside the click handler.
        binding.dismissLoyaltyDialogButton.setOnClickListener { dbv ->
            openLoyaltyActivity(
                this@LoyaltyWelcomeActivity,
                loyaltyDataResponse,
                dbv
            )
        }
    }
}
