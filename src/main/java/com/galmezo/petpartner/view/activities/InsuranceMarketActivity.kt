/*
 * Hosts the insurance market flow, and its fragments call back into it to show or hide loading,
 * request a quote, report pricing errors and send tracking calls. User, pet, zip code and place id
 * come from the shared PetInsuranceViewModel2, which onCreate fills. onCreate must create or
 * restore the navigation host before onStart, which pushes the info screen once. Loading state
 * lives in the static PrinoTecActivity.progressDialog, and the quote list position in a companion
 * field saved across recreation. The exit dialog either closes the activity or saves a reminder on
 * a worker thread, then finishes on the main thread.
 */
package com.galmezo.petpartner.view.activities

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import app.binding.InsMarketPlaceBinding
import app.navigation.ActivityStarter
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionFilters
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionViewed
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.ApplicantDetails
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.RequestQuote
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.QuoteResponse
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.TextFormatter
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel2
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import logging.Logger

/**
 * Hosts the insurance market navigation graph and routes quote, pricing and tracking calls from
 * its fragments. The shared PrinoTecActivity.progressDialog and this activity's loadingDialog are
 * both treated as loading indicators.
 */
class InsuranceMarketActivity : PrinoTecActivity() {
    private lateinit var binding: InsMarketPlaceBinding

    /**
     * Set in onCreate, either to the host the fragment manager restored or to a new one; onStart
     * reads it, so it must not be touched before onCreate.
     */
    private lateinit var finalHost: NavHostFragment

    /**
     * Keeps onStart from pushing the info screen more than once; it is set true for a restored
     * host so recreation does not push it again over the restored back stack.
     */
    private var insuranceInfoShown: Boolean = false
    private val viewModel by viewModels<PetInsuranceViewModel2> { createViewModelFactory() }

    /**
     * Copied into the view model in onCreate, where fragments read it.
     */
    private var priceCachingEnabled = false
    private var loadingDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Can be called whether or not anything is showing; a BadTokenException, thrown when the
     * window is gone, is logged instead of crashing.
     */
    public fun dismissLoadingDialogs() {
        try {
            if (PrinoTecActivity.progressDialog != null && PrinoTecActivity.progressDialog?.isShowing == true) {
                PrinoTecActivity.progressDialog?.dismiss()
            }
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        } catch (exception: WindowManager.BadTokenException) {
            CrashLogger.error("Insurance Market", exception.message)
        }
    }

    /**
     * Posts to the UI thread, so network callbacks and fragments on any thread can call it;
     * showLoadingDialog first closes any progress dialog already up.
     */
    public fun showLoadingOnUiThread() {
        runOnUiThread {
            showLoadingDialog(this@InsuranceMarketActivity)
        }
    }

    public fun fetchQuote(pricingOption: PricingOption?, screenOnError: AnalyticsScreen) {
        // Loading is shown before the network check, so the early return must dismiss it again.
        showLoadingOnUiThread()
        if (!ensureNetworkConnected()) {
            dismissLoadingDialogs()
            return
        }
        // Values are read at call time; if any of them or pricingOption is null, no request is
        // made and the else branch shows a pricing error.
        val animal = viewModel.selectedAnimalLiveData?.value
        val user = viewModel.userLiveData.value
        val zipCode = viewModel.zipCodeLiveData.value
        // A missing or non-positive place id is sent as 0
        var propertyId = viewModel.placeId.value ?: 0L
        // For example, a null place id becomes 0, -5 becomes 0 and 42 is sent unchanged.
        if (propertyId <= 0) {
            propertyId = 0L
        }

        if (pricingOption != null && animal != null && user != null && zipCode != null) {
            val applicantDetails = ApplicantDetails.getInstance(user, animal, zipCode)
            val petDetails = PetDetails(animal)
            val request = RequestQuote.getInstance(pricingOption, propertyId, applicantDetails, petDetails)
            // The callback runs after the request completes; each branch dismisses loading before
            // showing a result or error.
            InsuranceMarketRepository.create().fetchQuote(request, object : Callback<QuoteResponse> {
                override fun onResponse(call: Call<QuoteResponse>, response: Response<QuoteResponse>) {
                    val responseObject = response.body()
                    // A 2xx response with no body goes to the error path like a failed status.
                    if (response.isSuccessful && responseObject != null) {
                        // The origin falls back to the UNDEFINED screen name, and eligibility
                        // counts as true only when isEligible holds true, so null is sent as
                        // false.
                        FirebaseAnalyticsHelper.logInsuranceFlowEvent(
                            FirebaseAnalyticsHelper.buildEventName(AnalyticsAction.API, "insurePet", screenOnError),
                            viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName,null,null,null,
                            null,pricingOption,null, viewModel.isEligible.value == true)
                        dismissLoadingDialogs()
                        // The quote is finished outside the app, at the URL the server returned.
                        ActivityStarter.openUrl(responseObject.url, this@InsuranceMarketActivity)
                    } else {
                        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.ERROR, "insurePet", screenOnError)
                        dismissLoadingDialogs()
                        handleRetrofitError(screenOnError, response, endPoint = ApiRequestType.FETCH_QUOTE)

                    }
                }


                // Transport failures get the generic error for screenOnError, with no response to
                // inspect.
                override fun onFailure(call: Call<QuoteResponse>, t: Throwable) {
                    dismissLoadingDialogs()
                    showErrorMessage(screenOnError)
                }
            })
        } else {
            dismissLoadingDialogs()
            showErrorMessage(
                screenOnError,
                getString(R.string.unable_to_get_pricing_data),
                getString(R.string.please_try_again_in_a_moment))
        }

    }

    /**
     * Fragments use this when a quote-related response fails; loading is closed before the error
     * handling runs.
     */
    public fun onQuoteResponseError(response: Response<*>, screenOnError: AnalyticsScreen,apiRequestType: ApiRequestType) {
        dismissLoadingDialogs()

        handleRetrofitError(screenOnError, response,
            this.getString(R.string.unable_to_get_pricing_data),
            endPoint = apiRequestType)
    }

    /**
     * A null response is passed on to handleRetrofitError; any exception it or getString throws is
     * logged at debug level and loading is dismissed again.
     */
    fun onPricingFailed(
        response: Response<*>?,
        screenOnError: AnalyticsScreen,
        apiRequestType: ApiRequestType
    ) {
        try {
            dismissLoadingDialogs()
            handleRetrofitError(
                    screenOnError, response, getString(R.string.unable_to_get_pricing_data),
                    getString(R.string.please_try_again_in_a_moment), apiRequestType)
        } catch (ex: java.lang.Exception) {
            CrashLogger.debug("FilterFragment", "onResponse: " + ex.message)
            dismissLoadingDialogs()
        }
    }

    /**
     * Same handling as onPricingFailed: dismiss loading, report through handleRetrofitError, and
     * on an exception log it and dismiss again.
     */
    fun onPricingResponseFailed(
        response: Response<*>?,
        screenOnError: AnalyticsScreen,
        apiRequestType: ApiRequestType
    ) {
        try {
            dismissLoadingDialogs()
            handleRetrofitError(
                    screenOnError, response, getString(R.string.unable_to_get_pricing_data),
                    getString(R.string.please_try_again_in_a_moment), apiRequestType)
        } catch (ex: java.lang.Exception) {
            CrashLogger.debug("FilterFragment", "onResponse: " + ex.message)
            dismissLoadingDialogs()
        }
    }

    /**
     * Sends nothing unless both the user and place id are loaded; inside apply, this is the User
     * passed to CoverageOptionViewed.
     */
    public fun trackCoverageFiltersViewed(coverageOptionFilters: CoverageOptionFilters?, chosenPlan: PricingOption?) {
        viewModel.userLiveData.value?.apply {
            viewModel.placeId.value?.let {
                val coverageOptionViewed = CoverageOptionViewed(chosenPlan,
                        this, it, coverageOptionFilters)
                sendPolicyDetailViewed(coverageOptionViewed)
            }
        }
    }

    /**
     * Same guard as trackCoverageFiltersViewed, but records the given pricing option instead of a
     * chosen plan.
     */
    public fun trackPricingOptionViewed(pricingOption: PricingOption, coverageOptionFilters: CoverageOptionFilters?) {

        viewModel.userLiveData.value?.apply {
            viewModel.placeId.value?.let {
                val coverageOptionViewed = CoverageOptionViewed(pricingOption,
                        this, it, coverageOptionFilters)
                sendPolicyDetailViewed(coverageOptionViewed)

            }
        }


    }

    /**
     * The result only goes to the log; the UI never waits on or reacts to this call.
     */
    private fun sendPolicyDetailViewed(viewed: CoverageOptionViewed) {
        val repository = InsuranceMarketRepository.create()
        repository.policyDetailWasViewed(viewed, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                Logger.log("sendPolicyDetailViewed onResponse: " + response.message())
            }

            override fun onFailure(call: Call<Void>, throwable: Throwable) {
                Logger.log("onFailure: " + throwable.message)
            }
        })
    }

    /**
     * The dialog is a lateinit local so the click lambdas can capture it before it is built;
     * close, leave and add-reminder are its three actions.
     */
    fun showExitDialog() {
        // Inflate the config dialog layout
        lateinit var exitDialog: Dialog
        val configView = this.layoutInflater.inflate(R.layout.dialog_exit_insurance, null)
        val confirmButton = configView.findViewById<TextView>(R.id.primary_button)
        val doLaterButton = configView.findViewById<TextView>(R.id.secondary_button)
        val messageTextView = configView.findViewById<TextView>(R.id.message_text_view)
        val titleTextView = configView.findViewById<TextView>(R.id.title_text_view)
        doLaterButton.setText(R.string.to_do_prompt_button)
        val closeButton = configView.findViewById<RelativeLayout>(R.id.close)
        titleTextView.setText(R.string.to_do_prompt_title)
        messageTextView.setText(R.string.to_do_prompt_message)
        // Create the dialog
        exitDialog = Dialog(this, R.style.Dialog_ContactDialog)
        exitDialog.setContentView(configView)
        exitDialog.setCanceledOnTouchOutside(true)
        exitDialog.setCancelable(true)
        // The window attributes ask for wrap content, but setLayout then sets width to match
        // parent, so the dialog ends full width, content height, centered.
        val window = exitDialog.window
        if (window != null) {
            val wlp = window.attributes
            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            wlp.gravity = Gravity.CENTER
            window.attributes = wlp
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        // Bind confirm button click listener
        confirmButton.setOnClickListener { v: View -> onExitConfirmClick(exitDialog, this, v) }

        //Bind close listener
        closeButton.setOnClickListener { v: View -> onExitCancelClick(exitDialog, v) }

        // Bind do later button click listener
        doLaterButton.setOnClickListener { v: View -> onAddToDoClick(exitDialog, this, v) }

        // Show the config dialog
        exitDialog.show()
    }

    /**
     * Does nothing if the animal is not stored or breed is null, and then the callback is never
     * called.
     */
    public fun updatePetBreed(animalId: Long, breed: String?, callback: Callback<Animal>?) {
        val prinoTecDB = PrinoTecDB
            .getInstance(this)
        val animal = prinoTecDB
            .fetchObjectById(Animal(), animalId) as? Animal
        if (animal != null) {
            if (breed!= null) {
                // Replaces the whole insurance detail object with one built from the breed alone.
                animal.animalInsuranceDetail = AnimalInsuranceDetail(breed)
                PetRepository.create(PrinoTecAPI.getInstance(), prinoTecDB).updatePetInsuranceBreed(animal, callback)
            }
        }
    }
    /**
     * Merges into the stored record: birth date only if non-null, species and gender only if
     * non-empty, weight only if positive. The breed is always replaced. A null animal or an
     * animal that is not stored returns without calling the callback.
     */
    public fun updateAnimalBreed( animal: Animal?,callback: Callback<Animal>?) {
        val prinoTecDB = PrinoTecDB.getInstance(this)
        if (animal == null) {
            return
        }
        val stored = prinoTecDB.fetchObjectById(Animal(), animal.animalId) as? Animal
        if (stored != null) {

            if (animal.birthDateTime != null) {
                stored.birthDateTime = animal.birthDateTime
            }
            if (!animal.species.isNullOrEmpty()) {
                stored.species = animal.species
            }
            if (!animal.gender.isNullOrEmpty()) {
                stored.gender = animal.gender
            }
            if (animal.weight > 0) {
                stored.weight = animal.weight
            }
            // Unlike the fields above, the breed is overwritten even when animal.breed is null
            // or empty.
            stored.animalInsuranceDetail =AnimalInsuranceDetail(animal.breed)
            PetRepository.create(this.application).updatePetInsuranceBreed(stored, callback)
        }
    }

    /**
     * Returns without calling the callback if the view model has no user yet.
     */
    public fun updateUserProfile(userUpdateCallback: Callback<User?>) {
        // We should have the user already loaded
        val user = viewModel.userLiveData.value
                ?: return
        // Only non-empty fields are copied into the current user; for example, an empty firstName
        // keeps the current first name.
        if (PrinoTecActivity.getCurrentUser() != null) {
            if (user.firstName.length > 0) {
                PrinoTecActivity.getCurrentUser()?.firstName = user.firstName
            }
            if (user.lastName.length > 0) {
                PrinoTecActivity.getCurrentUser()?.lastName = user.lastName
            }
            if (user.emailAddress.length > 0) {
                PrinoTecActivity.getCurrentUser()?.emailAddress = user.emailAddress
            }
            if (user.mobilePhoneNumber.length > 0) {
                PrinoTecActivity.getCurrentUser()?.mobilePhoneNumber = user.mobilePhoneNumber
            }
        }
        // The server update uses the view-model user as it is, whatever the current user has.
        UserRepository.create(this.application).updateUser(user.userId, user, userUpdateCallback)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // quoteListPosition is a companion field that outlives the activity, so a fresh start
        // resets it before any saved value is restored.
        quoteListPosition=0
        binding = InsMarketPlaceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if(savedInstanceState != null) {
            quoteListPosition = savedInstanceState.getInt("QUOTE_LIST_POSITION", 0)
        }
        // On recreation the fragment manager has restored the host, and it is looked up rather
        // than replaced, which would stack a second host.
        val restoredHost = savedInstanceState?.let {
            supportFragmentManager.findFragmentById(R.id.ins_base_nav) as? NavHostFragment
        }
        if (restoredHost != null) {
            finalHost = restoredHost
            insuranceInfoShown = true
        } else {
            // setPrimaryNavigationFragment lets the host take back presses for its own back stack.
            finalHost = NavHostFragment.create(R.navigation.insurance_market_nav_graph)
            supportFragmentManager.beginTransaction()
                .replace(R.id.ins_base_nav, finalHost)
                .setPrimaryNavigationFragment(finalHost)
                .commit()
        }
        // Only the value "1", in any case, turns caching on; any other value, including an empty
        // one, leaves it off.
        priceCachingEnabled = firebaseRemoteConfig.getString("enable_price_caching").equals("1", ignoreCase = true)
        viewModel.cachingEnabled.value = priceCachingEnabled
        // loadUser runs before loadFromIntent; the fragments' later reads of user, pet and place
        // id depend on both.
        viewModel.loadUser()
        viewModel.loadFromIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts the same as the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Saves the companion position, and onCreate reads it back under the same key.
     */
    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("QUOTE_LIST_POSITION",quoteListPosition)
    }

    private fun createViewModelFactory(): PetInsuranceViewModel2.ViewModelFactory {
        return PetInsuranceViewModel2.ViewModelFactory((application))
    }



    /**
     * onStart runs again after each return from the background, so the flag keeps the info screen
     * from being pushed again.
     */
    override fun onStart() {
        super.onStart()
        if (!insuranceInfoShown) {
            finalHost.navController.navigate(R.id.insuranceInfoFragment)
            insuranceInfoShown = true
        }
    }

    companion object {
        /**
         * The dialog is closed and progress shown first; without a pet with a non-empty name, the
         * failure result is shown at once, which also finishes the activity.
         */
        private fun onAddToDoClick(exitDialog: Dialog, activity: InsuranceMarketActivity, view: View) {
            if (exitDialog.isShowing) {
                exitDialog.dismiss()
            }
            activity.showProgress(activity.getString(R.string.saving_reminder))
            val animal = activity.viewModel.editedPet.value
            if (animal?.fullName() != null && animal.fullName().length > 0) {
                val finalAnimal = animal
                // The repository and database writes run on a worker thread, which posts its
                // result back to the main thread.
                Thread { createInsuranceReminder(finalAnimal, activity) }.start()
            } else {
                showReminderResult(null, activity)
            }
        }

        /**
         * For example, at 10:37:15 adding one week and one hour gives 11:37:15 a week later, and
         * clearing minutes and seconds gives 11:00:00 on that day.
         */
        private fun createInsuranceReminder(finalAnimal: Animal, activity: InsuranceMarketActivity) {
            // Reminder is due one week and one hour from now, on the full hour
            val reminderDate = Calendar.getInstance()
            reminderDate.add( Calendar.WEEK_OF_YEAR, 1)
            reminderDate.add( Calendar.HOUR, 1)
            reminderDate[Calendar.MINUTE] = 0
            reminderDate[Calendar.SECOND] = 0
            val possessiveName = TextFormatter.toPossessive(finalAnimal.fullName())
            val note = ToDoRepository.create(activity.application)
                .addPetToDo(
                    PrinoTecActivity.currentUserId,
                    finalAnimal.animalId,
                    activity.getString(R.string.review_pet_insurance_quotes, possessiveName),
                    activity.getString(R.string.you_can_review_insurance_plans_by_accessing_the_insurance_guide_from_profile, possessiveName),
                "",
                    reminderDate.time,
                Note.RepeatFrequency.None, "", true,
                    null, null
            )
            // A note is saved and tracked only when one came back with no errors; it goes into the
            // calendar only if calendar permission is granted.
            if (note != null && note.errors == null) {
                if (CalendarHelper.hasCalendarPermissions(activity)) {
                    note.addOrUpdateInCalendar(activity)
                }
                PrinoTecDB.getInstance(activity.application).createDBObject(note)
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP,"addToDo", AnalyticsScreen.INSURANCE_PRICING_OPTIONS_EXIT_MODAL)
            }
            val finalNote: Note? = note
            // Toasts and dialog dismissal must run on the main thread, so the result is posted to
            // the main looper.
            Handler(Looper.getMainLooper()).post { showReminderResult(finalNote, activity) }
        }

        /**
         * Either outcome ends with the progress dialog dismissed and the activity finished.
         */
        private fun showReminderResult(note: Note?, activity: InsuranceMarketActivity) {
            if (note != null && note.errors == null) {
                Toast.makeText(activity, R.string.reminder_successfully_created, Toast.LENGTH_LONG)
                    .show()
            } else {
                Toast.makeText(activity, R.string.reminder_failed_to_create_please_try_again, Toast.LENGTH_LONG)
                    .show()
            }
            if (PrinoTecActivity.progressDialog != null) {
                PrinoTecActivity.progressDialog?.dismiss()
            }

            activity.finish()
        }

        /**
         * Acts only while the dialog is showing, so a second tap after dismissal does not log or
         * finish again.
         */
        private fun onExitConfirmClick(exitDialog: Dialog, activity: InsuranceMarketActivity, v: View) {
            if (exitDialog.isShowing) {
                FirebaseAnalyticsHelper
                        .logTrackedEvent(AnalyticsAction.TAP,"leave", AnalyticsScreen.INSURANCE_PRICING_OPTIONS_EXIT_MODAL)
                exitDialog.dismiss()
                activity.finish()
            }
        }

        /**
         * Closes the dialog and leaves the user in the flow.
         */
        private fun onExitCancelClick(exitDialog: Dialog, v: View) {
            if (exitDialog.isShowing) {
                FirebaseAnalyticsHelper
                        .logTrackedEvent(AnalyticsAction.TAP,"cancel", AnalyticsScreen.INSURANCE_PRICING_OPTIONS_EXIT_MODAL)
                exitDialog.dismiss()
            }
        }

         /**
          * Shared by all instances, since it lives in the companion, and carried through
          * recreation by onSaveInstanceState and onCreate.
          */
         var quoteListPosition: Int =0

        /** Failed coverage requests in a row; the education screen resets it on success. */
        @JvmField
        var retryCount = 0

        /**
         * Any earlier progress dialog is dismissed before a new one is shown, so at most one stays
         * in the static field; no dialog is shown for a finishing activity.
         */
        private fun showLoadingDialog(activity: InsuranceMarketActivity) {
            try {
                if (PrinoTecActivity.progressDialog != null && PrinoTecActivity.progressDialog?.isShowing == true) {
                    PrinoTecActivity.progressDialog?.dismiss()
                }
                if (!activity.isFinishing) {
                    PrinoTecActivity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true)
                }
            } catch (exception: WindowManager.BadTokenException) {
                CrashLogger.error("Insurance Market", exception.message)
            }
        }

    }
}
