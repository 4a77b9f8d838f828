package com.galmezo.petpartner.view.activities

import android.os.Bundle
import android.view.MenuItem
import com.galmezo.petpartner.data.models.PlaceLoyalty
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.utils.WindowInsetsHelper
import app.binding.ActivityLoyaltyDetailsBinding
import app.navigation.ActivityStarter
import app.navigation.FragmentInjector
import java.util.Locale

/**
 * Shows one place's loyalty program, read from the launching intent's extras, with toolbar setup
 * split between onCreate and onStart.
 */
class LoyaltyDetailsActivity : PrinoTecActivity() {

    private lateinit var binding: ActivityLoyaltyDetailsBinding

    /**
     * Stays null when the extras hold no "userLoyaltyData" entry; the texts are then set from null
     * values or an empty string rather than failing.
     */
    private var userLoyaltyData: UserLoyaltyDataResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoyaltyDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        WindowInsetsHelper.setupToolbar(this, binding.toolbar)

        // A new instance always starts with this field null, so the extras are read on every
        // onCreate, including after recreation.
        if (userLoyaltyData == null) {
            loadLoyaltyData(intent.extras)
        }

        val loyalty = userLoyaltyData?.placeLoyalty

        with(binding) {
            loyaltyWelcomeMessageText.text = loyalty?.welcomeMessage

            loyaltyMainInfoText.text = loyalty?.mainInfo

            loyaltyHowToEarnText.text = loyalty?.howToEarnPointsMessage
            // Example: multiplier 2 and point name Paws give "For every $1 spent you earn 2.0
            // Paws".
            loyaltyPointsPerDollarText.text = formatEarnRateText(loyalty)

            // Opens the loyalty terms page
            loyaltyTermsOfService.setOnClickListener {
                ActivityStarter.openUrl("https://vendor.example/loyalty-terms/", this@LoyaltyDetailsActivity)
            }
        }

        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar, binding.appbar)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The Up arrow goes through the back dispatcher, so registered back callbacks run
            // before the default finish.
            onBackPressedDispatcher.onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun formatEarnRateText(loyalty: PlaceLoyalty?): String {
        if (loyalty == null) {
            return ""
        }

        // One decimal place, using the device locale, so 1.5 shows as "1,5" under a comma-decimal
        // locale.
        val pointsPerDollar = String.format(Locale.getDefault(), "%.1f", loyalty.pointMultiplier)
        val pointName = String.format(Locale.getDefault(), "%s", loyalty.pointName)

        return "For every \$1 spent you earn $pointsPerDollar $pointName"
    }

    private fun loadLoyaltyData(bundle: Bundle?) {
        userLoyaltyData = bundle?.getParcelable("userLoyaltyData", UserLoyaltyDataResponse::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after onCreate has initialized binding, so the toolbar is applied
        // again after returning.
        FragmentInjector.applyToolbar(this, toolbar = binding.toolbar)
    }
}
