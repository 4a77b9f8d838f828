/*
 * Shows the detail screen for one loyalty reward, in an unlocked or a locked form chosen by a
 * boolean extra. onCreate inflates the binding, copies the loyalty data, reward item and
 * redeemable flag from the intent into fields, and wires the redeem button; onStart then fills the
 * views from those fields each time the screen becomes visible. The unlocked form shows cost and
 * redeem instructions, offers a share action that screenshots the scroll view into a chooser, and
 * has a button that starts an appointment request for the reward's place. The locked form shows
 * the points still missing and links to the loyalty details screen. readExtras must run before the
 * menu, populateUi or the companion helpers read the fields.
 */
package com.galmezo.petpartner.view.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.galmezo.petpartner.R
import app.binding.LoyaltyRewardBinding
import app.navigation.AppointmentRequestNavigator
import app.navigation.AppointmentType
import app.navigation.FragmentInjector
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import app.prinotec.helpers.PlaceAppointmentHelper
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.PlaceLoyalty
import com.galmezo.petpartner.data.models.PlaceRewardsItem
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.utils.fromHtml
import com.galmezo.petpartner.utils.ScreenshotUtils
import com.galmezo.petpartner.utils.TextFormatter
import com.galmezo.petpartner.utils.WindowInsetsHelper

import java.io.File
import java.security.SecureRandom
import java.util.Locale

class LoyaltyRewardActivity : PrinoTecActivity() {
    
    /**
     * Detail text followed by restriction text, rebuilt by populateUi on every onStart.
     */
    private var rewardText: String? = null
    private var rewardsItem: PlaceRewardsItem? = null
    private var placeLoyalty: PlaceLoyalty? = null
    private var loyaltyData: UserLoyaltyDataResponse? = null
    /**
     * Comes from the "isRedeemable" extra and is false when there are no extras or no such key; it
     * chooses the layout branch in populateUi and whether the share menu is inflated.
     */
    private var isRedeemable = false
    
    /**
     * populateUi picks one of these at random for the congratulations line, so the word can change
     * each time the screen is started again.
     */
    private val celebrationWords: Array<String> = arrayOf(
        "Hurray",
        "Congrats",
        "Yippie",
        "Oh Yeah",
        "Woohoo",
        "Booyah"
    )
    
    /**
     * Assigned first thing in onCreate; every other method reads it, so none of them may run
     * before that.
     */
    private lateinit var binding: LoyaltyRewardBinding
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = LoyaltyRewardBinding.inflate(layoutInflater)
        val rootLayout: RelativeLayout = binding.root
        setContentView(rootLayout)
        
        val extras = intent.extras
        // Fields must be filled before initViews and before onStart calls populateUi, which reads
        // them.
        readExtras(extras)
        
        initViews()
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false shows no menu, so locked rewards never get the share action.
        return if (isRedeemable) {
            menuInflater.inflate(R.menu.menu_loyalty_reward, menu)
            true
        } else {
            false
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
            R.id.action_share_loyalty_reward -> {
                val rewardScrollView = binding.loyaltyRewardScrollView
                // The screenshot file may be null, in which case shareScreenshot returns without
                // doing anything.
                val file = ScreenshotUtils.captureView(applicationContext, rewardScrollView)
                shareScreenshot(applicationContext, file, rewardsItem)
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // The share branch falls through to here, so the tap is reported as handled.
        return true
    }
    
    private fun initViews() {
        // Init Screen
        val toolbar = binding.toolbar
        WindowInsetsHelper.setupToolbar(this, toolbar)
        
        // Bottom CTA
        val bottomCta = binding.bottomCta
        bottomCta.buttonName.setText(R.string.redeem_reward)
        bottomCta.button.setOnClickListener{ view ->
            onRequestAppointmentClicked(this, view)
        }
    }
    
    private fun readExtras(extras: Bundle?) {
        // Read extras
        val loyaltyData: UserLoyaltyDataResponse?
        if (extras != null) {
            // API 33 and later use the typed getParcelable overload; older versions use the
            // untyped one. Either gives null when the key is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33
                loyaltyData = extras.getParcelable(
                    "userLoyaltyData",
                    UserLoyaltyDataResponse::class.java
                )
            } else {
                @Suppress("DEPRECATION") loyaltyData = extras.getParcelable("userLoyaltyData")
            }
        } else {
            loyaltyData = null
        }
        this.loyaltyData = loyaltyData
        
        val rewardsItem: PlaceRewardsItem?
        if (extras != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33
                rewardsItem = extras.getParcelable(
                    "placeRewardsItem",
                    PlaceRewardsItem::class.java
                )
            } else {
                @Suppress("DEPRECATION") rewardsItem = extras.getParcelable("placeRewardsItem")
            }
        } else {
            rewardsItem = null
        }
        this.rewardsItem = rewardsItem
        
        isRedeemable = extras?.getBoolean("isRedeemable", false) ?: false
        // Null whenever loyaltyData is null, so later reads of pointName show nothing rather than
        // fail.
        placeLoyalty = loyaltyData?.placeLoyalty
        
    }
    
    private fun shareScreenshot(context: Context, imagePath: File?, rewardItem: PlaceRewardsItem?) {
        if (imagePath == null) {
            return
        }
        
        // FileProvider.getUriForFile throws IllegalArgumentException if no provider with this
        // authority is configured to serve the file's path.
        val uri = FileProvider.getUriForFile(applicationContext,
            applicationContext.packageName + ".provider", imagePath)
        val intent = Intent()
        intent.type = "image/jpeg"
        // Without the read grant, the receiving app could not open the content URI passed in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.loyalty_redeem_request))
        intent.putExtra(Intent.EXTRA_TEXT,
            getString(R.string.i_would_like_to_redeem_reward, rewardItem?.rewardName))
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        
        // Bring up chooser
        try {
            // When no app can take the chooser intent, the ActivityNotFoundException is caught and
            // a short toast is shown instead.
            startActivity(Intent.createChooser(intent, getString(R.string.share_screenshot)))
        } catch (anfe: ActivityNotFoundException) {
            Toast.makeText(context,
                getString(R.string.no_application_available_to_share_reward),
                Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Resolves one color resource and applies it to both the toolbar background and the status
     * bar; populateUi passes purple for unlocked rewards and loyalty_red for locked ones.
     */
    private fun applyThemeColor(@ColorRes colorRes: Int) {
        // Set the toolbar background and the status bar style
        binding.toolbar.background = ColorDrawable(
            ContextCompat.getColor(
                applicationContext, colorRes
            )
        )
        WindowInsetsHelper.setStatusBarStyle(window,
            ContextCompat.getColor(this, colorRes), false)
    }
    
    private fun populateUi() {
        // With no reward item the activity is told to finish; the lines after this use safe calls,
        // so they still run with null values until the activity closes.
        if (rewardsItem == null) {
            CrashLogger.log(
                LoyaltyRewardActivity::class.java,
                "PlaceRewardItem is null, cannot populate UI -- finishing activity"
            )
            finish()
        }
        
        binding.loyaltyRewardNameText.text = rewardsItem?.rewardName
        
        // Details
        val details = if (rewardsItem?.detail == null) "" else rewardsItem?.detail + '\n'
        val restrictions = if (rewardsItem?.restrictionInfo == null) "" else rewardsItem?.restrictionInfo
        // With detail "Free bath" and restriction "One per visit" this yields "Free bath\nOne per
        // visit"; with neither present it is empty.
        rewardText = details + restrictions
        binding.loyaltyRewardDetails.text = getString(R.string.b_details_b, rewardText).fromHtml()
        
        // Expiration text
        if (rewardsItem?.expirationDateTime != null) {
            // Visibility depends on expirationDateTime, while the text shown is
            // expirationDateString.
            binding.loyaltyExpirationText.text = getString(R.string.b_valid_until_b, rewardsItem?.expirationDateString).fromHtml()
        } else {
            binding.loyaltyExpirationText.visibility = View.GONE
        }
        
        // Is the user's point level high enough to unlock the reward?
        if (isRedeemable) {
            // They have enough points to unlock the reward
            applyThemeColor(R.color.purple)
            
            // Get user name if available
            val optionalUser = PrinoTecActivity.currentUser
            if (optionalUser != null) {
                // With a signed-in user named Sam, both placeholders are filled, e.g. a random
                // word such as "Woohoo" followed by "Sam".
                binding.loyaltyRewardCongratsText.text = getString(R.string.s_s_you_ve_unlocked_this_reward,
                    celebrationWords[SecureRandom()
                        .nextInt(celebrationWords.size)],
                    PrinoTecActivity.currentUser?.firstName)
            } else {
                binding.loyaltyRewardCongratsText.text = String.format(
                    getString(R.string.s_you_ve_unlocked_this_reward),
                    celebrationWords[SecureRandom().nextInt(celebrationWords.size)])
            }
            
            // Append the place name if we have it
            var redeemText: String
            // The header names the current place when one is set, otherwise a generic header is
            // used.
            if (PrinoTecActivity.currentPlace != null) {
                redeemText = getString(R.string.b_how_to_redeem_at_b, PrinoTecActivity.currentPlace?.name)
            } else {
                redeemText = getString(R.string.b_how_to_redeem_b)
            }
            // Falls back to the generic clinic instruction when the reward has no redeemInfo.
            val rewardRedeem = if (rewardsItem?.redeemInfo != null) rewardsItem?.redeemInfo
            else getString(R.string.please_show_your_unlocked_reward_to_your_clinic)
            // The header and the redeem instruction are joined into one HTML string before it is
            // rendered.
            redeemText += rewardRedeem
            if (TextFormatter.isNullOrEmpty(redeemText)) { // No specific custom info
                binding.howToRedeemText.text = getString(R.string.b_how_to_redeem_b_please_show_your_unlocked_reward_to_your_clinic).fromHtml()
            } else { // We gotta custom message
                binding.howToRedeemText.text = redeemText.fromHtml()
            }
            
            // Set the gift image
            binding.loyaltyRewardIconImage.setImageDrawable(
                ContextCompat.getDrawable(
                    binding.root.context,
                    R.drawable.ic_present
                )
            )
            
            // Set the points needed
            binding.pointCostText.text = getString(R.string.cost,
                rewardsItem?.pointsToRedeem,
                placeLoyalty?.pointName)
            binding.pointCostText.setTextColor(ContextCompat.getColor(this, R.color.main_cta))
            
            // Show Cost, How to Redeem sections and CTA button -- Hide Need More
            // Points for viewer
            binding.pointCostText.visibility = View.VISIBLE
            binding.howToRedeemContainer.visibility = View.VISIBLE
            binding.loyaltyRewardCongratsText.visibility = View.VISIBLE
            binding.needMorePointsContainer.visibility = View.GONE
            binding.needMorePointsText.visibility = View.GONE
            // The CTA starts visible here and may be hidden by the place checks below.
            binding.bottomCta.ctaContainer.visibility = View.VISIBLE
            
            // If our app doesn't support appointment requests, or the place does not have the
            // service,
            // or the place has a Custom Request Appointment URL set, we will not show the request
            // appt CTA
            if (PrinoTecActivity.currentPlace != null) {
                // The label pair's first value is read as a deny flag; a null pair or null value
                // counts as not denied.
                val actionLabel = PlaceAppointmentHelper.getCtaPreferenceLabel(CTASourceType.APPOINTMENTS, PrinoTecActivity.currentPlace)
                val hasRequestAppt = PlaceAppointmentHelper.hasRequestAppointmentService(PrinoTecActivity.currentPlace)
                val hasCustomApptRequest = PrinoTecActivity.currentPlace
                    ?.customApptRequestURL?.isNotEmpty() == true
                var denyRequestAppt = actionLabel?.first
                if (denyRequestAppt == null) denyRequestAppt = false
                // Any one of these hides the button: a non-empty custom request URL, a deny flag,
                // or no request-appointment service at the place.
                if (hasCustomApptRequest || denyRequestAppt || !hasRequestAppt) {
                    binding.bottomCta.ctaContainer.visibility = View.GONE
                }
            }
        } else {
            // Locked branch: red theme, lock icon, missing points shown, no cost, instructions or
            // CTA.
            applyThemeColor(R.color.loyalty_red)
            
            // Set the lock image
            binding.loyaltyRewardIconImage.setImageDrawable(
                ContextCompat.getDrawable(
                    binding.root.context,
                    R.drawable.ic_locked
                )
            )
            
            // Set cost more text
            binding.costMoreText.text = getString(R.string.cost_more,
                rewardsItem?.pointsToRedeem,
                placeLoyalty?.pointName)
            
            // Set the user needs more points text
            binding.needMorePointsText.text = getString(R.string.need_more,
                pointsNeededText(loyaltyData, rewardsItem),
                placeLoyalty?.pointName)
            // Opens LoyaltyDetailsActivity with the same loyalty data this screen received.
            binding.needMorePointsContainer.setOnClickListener{ view ->
                openLoyaltyDetails(this, view)
            }
            
            // Hide Cost, How to Redeem sections and CTA button -- Show Need More
            // Points for viewer
            binding.pointCostText.visibility = View.GONE
            binding.howToRedeemContainer.visibility = View.GONE
            binding.loyaltyRewardCongratsText.visibility = View.GONE
            binding.needMorePointsContainer.visibility = View.VISIBLE
            binding.needMorePointsText.visibility = View.VISIBLE
            binding.bottomCta.ctaContainer.visibility = View.GONE
        }
    }
    
    /**
     * Subtracts the user's current points from the reward's cost, treating missing values as 0,
     * and formats the result with grouping for the default locale. For a cost of 1500 and 320
     * points this gives 1180, shown as "1,180" in an English locale; a user with more points than
     * the cost gets a negative number.
     */
    private fun pointsNeededText(loyaltyData: UserLoyaltyDataResponse?,
        rewardsItem: PlaceRewardsItem?): String {
        return String.format(Locale.getDefault(), "%,d", (rewardsItem?.pointsToRedeem ?: 0)
            - (loyaltyData?.currentPoints ?: 0))
    }
    
    /**
     * populateUi runs on every start, so returning from another screen rebuilds the texts and
     * visibilities from the stored fields.
     */
    override fun onStart() {
        super.onStart()
        
        populateUi()
        // Insets are applied after populateUi has set the visibility of the bottom CTA container.
        FragmentInjector.applySystemBarInsets(
            binding.toolbar,
            bottomView = binding.bottomCta.ctaContainer
        )
    }
    
    /**
     * These helpers take the activity as a parameter; being inside the class, they can still read
     * its private fields.
     */
    companion object {
        /**
         * Returns silently unless loyalty data, its place loyalty, that loyalty's place and the
         * reward item are all present.
         */
        private fun onRequestAppointmentClicked(activity: LoyaltyRewardActivity, v: View) {
            if (activity.loyaltyData == null || activity.loyaltyData!!.placeLoyalty == null
                || activity.loyaltyData!!.placeLoyalty!!.place == null
                || activity.rewardsItem == null) {
                return
            }
            
            // We have an appointment request, let's find the place...
            val placeId = activity.loyaltyData
                ?.placeLoyalty?.place?.placeId ?: return
            // A place id of zero or below is not looked up.
            if (placeId <= 0) return
            
            // We have a place object with a PlaceId in it, let's fetch the correct place object
            // with that PlaceId
            val placeObject = PrinoTecDB.getInstance(activity.applicationContext)
                .fetchObjectById(Place(), placeId)
            // The database result is used only when it is a Place; anything else ends the click
            // with no effect.
            if (placeObject is Place) {
                // Our place
                val place = placeObject as Place?
                if (place != null) {
                    // The tap is logged before deciding whether the request is allowed.
                    FirebaseAnalyticsHelper.logPlaceEvent(
                        FirebaseAnalyticsHelper
                            .buildEventName(AnalyticsAction.TAP,
                                "requestAppt",
                                AnalyticsScreen.LOYALTY_REWARD_DETAILS),
                        place)
                    
                    // Do we have a Request Appointment service?
                    // If we have a request appointment deny rule, we cannot launch it
                    if (PlaceAppointmentHelper.canRequestAppointment(place)) {
                        // Let's start an appointment request
                        activity.startAppointmentRequest(place)
                    } else {
                        // When requests are not allowed for the place, a deny dialog is built and
                        // shown if one is returned.
                        val denyDialog: Dialog? = PlaceAppointmentHelper
                            .buildRxRefillDeniedDialog(activity, place, false)
                        denyDialog?.show()
                    }
                }
            }
        }
        
        /**
         * The "userLoyaltyData" key matches the one readExtras reads, so the details screen gets
         * the same object.
         */
        private fun openLoyaltyDetails(activity: LoyaltyRewardActivity, v: View?) {
            val intent = Intent(activity.applicationContext,
                LoyaltyDetailsActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("userLoyaltyData", activity.loyaltyData)
            bundle.putString("breadcrumb",
                "Loyalty Information Action Button")
            intent.putExtras(bundle)
            
            FragmentInjector.launchActivity(activity, intent)
        }
    }
    
    /**
     * Builds a text description of the reward and hands it, with the place id, to the appointment
     * request flow; it does nothing without a reward item and place loyalty.
     */
    private fun startAppointmentRequest(place: Place) {
        if (rewardsItem == null || placeLoyalty == null) return
        
        // Get values for launching an intent
        val rewardName = rewardsItem?.rewardName
        val rewardDetail = rewardsItem?.detail
        val expirationDate = rewardsItem?.expirationDate
        // The description is assembled as: reward name, a blank line only if a name was added, the
        // cost line, the details line if any, then the expiration date if any.
        var description = if (rewardName == null || rewardName.isEmpty()) "" else getString(R.string.reward, rewardName)
        description += if (description.isEmpty()) "" else "\n\n"
        description += getString(R.string.cost_points_to_redeem_points_name,
            rewardsItem?.pointsToRedeem, placeLoyalty?.pointName)
        description += if (rewardDetail == null || rewardDetail.isEmpty()) "" else getString(
            R.string.reward_details, rewardDetail)
        // After trimIndent this raw string is two newlines followed by the date, so the date
        // follows a blank line.
        description += if (expirationDate == null || expirationDate.isEmpty()) "" else """
     
    
     ${expirationDate}
     """.trimIndent()
        
        // Construct an intent with extras
        val intent = Intent(this, AppointmentRequestActivity::class.java)
        // These extras, together with the screen name in "location", are read back by
        // RequestAppointmentDTO.create below.
        intent.putExtra("placeId", place.placeId)
        intent.putExtra("rewardsDescription", description)
        val source = AnalyticsScreen.LOYALTY_REWARD_DETAILS
        intent.putExtra("location", source.screenName)
        
        // Start an appointment request
        val dto = RequestAppointmentDTO.create(intent, source)
        dto.appointmentType = AppointmentType.REQUEST_APPOINTMENT
        // The place's provider services are copied into a new mutable list for the navigator; the
        // last argument is passed as null.
        AppointmentRequestNavigator.requestAppointment(this, place.providerServices.toMutableList(), dto, source,
            place, null)
    }
}
