/*
 * Shows a plan customization screen where the user picks coverage type, reimbursement level,
 * deductible and annual coverage limit, then asks the server for repriced coverage options. Setup
 * fills the three dropdown fields from fixed string arrays. onViewCreated prefills the fields from
 * the view model's stored filters or, when editing an existing policy, from the selected pricing
 * option. buildFilters turns the shown strings back into numbers for postFilters, which writes the
 * results into the activity-scoped view model and leaves the screen. A Bundle notes which fields
 * changed after the listeners were bound, and it is sent to analytics on apply.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import app.binding.FilterFragmentBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionFilters
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel2
import base.BaseFragment
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FilterFragment : BaseFragment() {
    /**
     * Set in onCreateView; every other method dereferences it with !!, so they may only run while
     * the fragment's view exists.
     */
    private var binding: FilterFragmentBinding? = null

    /**
     * Scoped to the host activity, so the filters, selected option and option list written here
     * are the same instances the screen underneath reads after this one is popped.
     */
    private val viewModel: PetInsuranceViewModel2 by activityViewModels {
        PetInsuranceViewModel2.ViewModelFactory(requireActivity().application)
    }

    /**
     * Taken from the navigation argument isPolicyDetails. When true, a filter request reprices
     * only the selected option; when false, it replaces the whole option list. It stays false when
     * no arguments are given.
     */
    private var editingExisting = false
    /**
     * Collects true flags under "coverage_type", "reimbursement", "deductible", "annual_coverage"
     * and "restore_original", and is passed whole to logCustomizePlanSelections on apply. Nothing
     * here ever clears it, so flags add up while the fragment lives.
     */
    private val changedFilters = Bundle()

    // options: Annual Coverage: $2,500, $5,000, $10,000, $15,000, Unlimited
    private val annualCoverageOptions = arrayOf("$2,500", "$5,000", "$10,000", "$15,000", "Unlimited")

    // options: Reimbursement Level: 70%, 80%, 90%
    private val reimbursementOptions = arrayOf("70%", "80%", "90%")

    // options: $0, $100, $200, $250, $500, $1,000
    private val deductibleOptions = arrayOf("$0", "$100", "$200", "$250", "$500", "$1,000")

    /**
     * Adapters are attached here, before the view is returned, so the fields already hold their
     * option lists when onViewCreated prefills them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FilterFragmentBinding.inflate(inflater, container, false)

        setupReimbursementDropdown()
        setupDeductibleDropdown()
        setupAnnualCoverageDropdown()

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null host skips toolbar and bar styling. Any non-null host must be a PrinoTecActivity,
        // or the cast throws.
        val parentActivity = activity as PrinoTecActivity?
        if (parentActivity != null) {
            binding!!.filterToolbar.title = getString(R.string.customize_your_plan)
            parentActivity.setSupportActionBar(binding!!.filterToolbar)

            parentActivity.supportActionBar?.also {
                it.setDisplayHomeAsUpEnabled(true)
                it.setDisplayShowHomeEnabled(true)

                // Apply status bar styling
                WindowInsetsHelper.setStatusBarStyle(
                    parentActivity.window,
                    ContextCompat.getColor(parentActivity, R.color.transparent_color),
                    true
                )

                // Apply navigation bar styling
                WindowInsetsHelper.setNavigationBarStyle(
                    parentActivity.window,
                    ContextCompat.getColor(parentActivity, R.color.transparent_color),
                    true
                )
            }

            WindowInsetsHelper.applyEdgeInsets(binding!!.appBarLayout, binding!!.applyContainer)
        }

        // Adjust scrollview padding when layout is ready to account for apply container height
        binding!!.applyContainer.post {
            // Posting defers the call until after layout, when the apply container has a measured
            // height.
            updateBottomPadding()
        }

        arguments?.also {
            // Only isPolicyDetails is read; it selects the editing mode used by prefill, restore
            // and postFilters.
            val args = FilterFragmentArgs.fromBundle(it)
            editingExisting = args.isPolicyDetails
        }

        // default to all coverage
        binding!!.coverageTypeGroup.check(R.id.radio_button_accidents_and_illness)

        // default to most recently selected coverage options, if any
        populateFromFilters(viewModel.coverageFilters?.value)

        // Runs after populateFromFilters. populateFromOption clears every field first, so in
        // editing mode the selected option's values fully replace the stored filters.
        if (editingExisting && viewModel.selectedPricingOption != null) {
            viewModel.selectedPricingOption?.value?.also { original ->
                populateFromOption(original)
            }
        }

        // Bound after all prefilling, so the programmatic setText and check calls above are not
        // recorded in changedFilters.
        bindTextListeners()
        bindClickListeners()

        FragmentInjector.applySystemBarInsets(topView = binding!!.appBarLayout, bottomView = binding!!.applyContainer)
    }

    /**
     * Example: an apply container 180 px tall gives the scroll view 180 px of bottom padding, so
     * its last rows can scroll clear of the container. A height of 0 means layout has not run yet,
     * and the fixed value is used instead.
     */
    private fun updateBottomPadding() {
        val applyContainerHeight = binding!!.applyContainer.height
        if (applyContainerHeight > 0) {
            binding!!.filterScrollView.setPadding(0, 0, 0, applyContainerHeight)
        } else {
            // If height is not available yet, use a default large padding
            binding!!.filterScrollView.setPadding(0, 0, 0, 700)
        }
    }

    private fun bindTextListeners() {
        // Fires on any change of checked button, including the programmatic ones made by the
        // restore paths.
        binding!!.coverageTypeGroup.setOnCheckedChangeListener { group, checkedId -> changedFilters.putBoolean("coverage_type", true) }
        binding!!.reimbursementInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // afterTextChanged runs for each edit, including setText("") from populate calls. A
            // restore therefore also marks the three text fields as changed.
            override fun afterTextChanged(s: Editable) {
                changedFilters.putBoolean("reimbursement", true)
            }
        })
        binding!!.deductibleInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                changedFilters.putBoolean("deductible", true)
            }
        })
        binding!!.annualCoverageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                changedFilters.putBoolean("annual_coverage", true)
            }
        })
    }

    /**
     * Parses the shown strings into a CoverageOptionFilters. Example: "80%" becomes "80", then
     * 0.8, then "0.80", then 0.8. "$1,000" becomes 1000; "$10,000" becomes 10000; "Unlimited"
     * becomes 99999. An empty field leaves its property as CoverageOptionFilters sets it. Text
     * that does not parse gives a null reimbursement, a null deductible and an annual amount of 0.
     */
    private fun buildFilters(): CoverageOptionFilters {
        val filters = CoverageOptionFilters()
        val coverageType = binding!!.coverageTypeGroup.checkedRadioButtonId
        val reimbursement = binding!!.reimbursementInput.text.toString()
        val deductible = binding!!.deductibleInput.text.toString()
        val annualCoverage = binding!!.annualCoverageInput.text.toString()

        val strippedReimbursement = reimbursement.replace("%", "").replace(",", "")
        val strippedDeductible = deductible.replace("$","").replace(",","")
        val strippedAnnual = annualCoverage.replace("$", "").replace(",","")

        val format: NumberFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

        var doubleReimbursement: Double? = null
        if (strippedReimbursement.isNotEmpty()) {
            try {
                // Format the number to 2 decimal places
                val reimbursement = strippedReimbursement.toDouble() * .01
                val formattedReimbursement = format.format(reimbursement)

                // Parse the formatted number back to double
                doubleReimbursement = formattedReimbursement.toDouble()
            } catch (_: Exception) {}
        }

        // Copies the selected option's provider id into the filters. postFilters sets it back to 0
        // unless an existing plan is being edited.
        viewModel.selectedPricingOption?.value?.also { option ->
            option.insuranceProvider?.also { insuranceProvider ->
                filters.insuranceProviderId = insuranceProvider.insuranceProviderId
            }
        }

        // Any checked id other than accidents-only maps to 2, including -1 when no button is
        // checked.
        val coverageTypeId = if (coverageType == binding!!.accidentsOnlyRadio.id)
            1 /* accidents only */
        else
            2 /* all conditions */

        filters.coverageType = coverageTypeId
        filters.reimbursementLevel = doubleReimbursement

        var intDeductible: Int? = null
        try {
            intDeductible = if (strippedDeductible.isNotEmpty()) strippedDeductible.toInt() else null
        } catch (_: Exception) {}
        // Assigned only for non-empty text, so unparseable text sends a null deductible while an
        // empty field sends nothing.
        if (strippedDeductible.isNotEmpty())
            filters.deductible = intDeductible

        var intMax = 0
        try {
            // "Unlimited" has no "$" or "," and survives stripping. It is excluded here because
            // toInt would throw on it.
            intMax = if ((strippedAnnual.isNotEmpty() && strippedAnnual != "Unlimited")) strippedAnnual.toInt() else 0
        } catch (_: Exception) {}
        if (strippedAnnual.isNotEmpty()) {
            filters.annualCoverageAmount = if (strippedAnnual == "Unlimited")  {
                99999
            } else {
                intMax
            }
        }

        return filters
    }

    /**
     * Apply sends filtersViewed = true; the editing-mode restore sends false. The flag reaches
     * updatePricingOption only in editing mode.
     */
    fun bindClickListeners() {
        binding!!.applyFilterButton.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "apply", AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN)
            FirebaseAnalyticsHelper.logCustomizePlanSelections(changedFilters)
            postFilters(true)
        }

        binding!!.restoreOriginalQuote.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "restoreOriginal", AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN)
            // Editing mode clears the fields and reposts, so the request carries only coverage
            // type 2 and the provider id. Otherwise the stored filters are dropped and the
            // unfiltered options are reloaded.
            changedFilters.putBoolean("restore_original", true)
            if (editingExisting) {
                populateFromOption(null)
                postFilters(false)
            } else {
                populateFromFilters(null)
                // Clearing the stored filters means the next visit to this screen prefills
                // nothing.
                viewModel.setCoverageFilters(null)
                loadCoverageOptions()
            }
        }

        setupHelpIcon(binding!!.coverageTypeHelp, "helpCoverageType")
        setupHelpIcon(binding!!.reimbursementHelp, "helpReimbursement")
        setupHelpIcon(binding!!.deductibleTypeHelp, "helpDeductible")
        setupHelpIcon(binding!!.annualCoverageHelp, "helpAnnualCoverage")
    }

    /**
     * Logs the tap under the given content label, then navigates to the description screen through
     * the controller that owns the help view.
     */
    private fun setupHelpIcon(help: View, tapContent : String) {
        help.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, tapContent, AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN)

            Navigation.findNavController(help)
                .navigate(R.id.navigateToInsuranceDescription)
        }
    }

    /**
     * Returns without a request if the host is gone or the network check fails. Outside editing
     * mode the filters are stored in the view model before the request is sent, so they remain
     * even if the call fails. A null quotesFilter is passed on without the filters attached.
     */
    private fun postFilters(filtersViewed: Boolean) {
        val activity = activity as InsuranceMarketActivity?
        if (activity == null || !activity.ensureNetworkConnected()) {
            return
        }

        val repository = InsuranceMarketRepository.create()
        val quotesFilter = viewModel.buildPricingQuotesFilter()
        val filters = buildFilters()
        // The host is kept in a local so the callbacks below use that activity instead of reading
        // the fragment's activity again later.
        val quotesActivity = activity

        // Clear the insurance provider unless editing an existing plan
        if (!editingExisting) {
            filters.insuranceProviderId = 0
            viewModel.setCoverageFilters(filters)
        }

        quotesFilter?.coverageOptionFilters = filters
        quotesActivity.showLoadingOnUiThread()

        // On Android, Retrofit runs these callbacks on the main thread, so the view model, dialogs
        // and navigation are used directly.
        repository.postCoverageOptionsFilter(quotesFilter, object : Callback<List<PricingOption>> {
            override fun onFailure(call: Call<List<PricingOption>>, t: Throwable) {
                quotesActivity.showErrorMessage(AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN, endPoint = ApiRequestType.COVERAGE_OPTIONS_FILTER)
                quotesActivity.dismissLoadingDialogs()
            }

            override fun onResponse(call: Call<List<PricingOption>>, response: Response<List<PricingOption>>) {
                if (response.isSuccessful()) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.API,
                        "changedFilters",
                        AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN
                    )
                    val options = response.body()

                    // A new search marks every returned option as modified and tags it with the
                    // filters used, replaces the list and goes back. An empty or null body keeps
                    // the user here with the no-results dialog.
                    if (!editingExisting) {
                        if (options == null || options.isEmpty()) {
                            quotesActivity.dismissLoadingDialogs()
                            showNoResultsDialog()
                            return
                        }

                        for (option in options) {
                            option.isModified = true
                            option.coverageOptionFilters = filters
                        }

                        viewModel.setPricingOptions(options)
                        quotesActivity.dismissLoadingDialogs()
                        quotesActivity.onBackPressed()
                    } else if (options == null || options.isEmpty()) {
                        quotesActivity.dismissLoadingDialogs()
                        showNoResultsDialog()
                    } else {
                        // Only the first returned option is used. It takes the current selection's
                        // index, keeps that selection as originalPricingOption, and then becomes
                        // both the selected option and the updated list entry.
                        val currentSelection = viewModel.selectedPricingOption?.value
                        val updatedOption = options[0]

                        // A returned option in its empty state counts as no result, the same as an
                        // empty list.
                        if (updatedOption.isEmptyState()) {
                            quotesActivity.dismissLoadingDialogs()
                            showNoResultsDialog()
                        } else {
                            updatedOption.coverageOptionFilters = filters
                            if (currentSelection != null) {
                                updatedOption.index = currentSelection.index
                            }
                            updatedOption.originalPricingOption = currentSelection
                            viewModel.setSelectedPricingOption(updatedOption)
                            viewModel.updatePricingOption(updatedOption, filtersViewed)
                            quotesActivity.trackCoverageFiltersViewed(filters, updatedOption)
                            quotesActivity.dismissLoadingDialogs()
                            quotesActivity.onBackPressed()
                        }
                    }
                } else {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.ERROR,
                        "changedFilters",
                        AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN
                    )
                    // Non-success HTTP responses are handed, with this screen and endpoint, to the
                    // activity's shared pricing-failure handling.
                    quotesActivity.onPricingFailed(response, AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN, ApiRequestType.COVERAGE_OPTIONS_FILTER)
                }
            }
        })
    }

    /**
     * Requests coverage options without the filters built here. It is used by restore outside
     * editing mode, and on success the body, even a null one, replaces the option list before
     * leaving.
     */
    private fun loadCoverageOptions() {
        val activity = activity as InsuranceMarketActivity? ?: return
        val repository = InsuranceMarketRepository.create()
        val quotesFilter = viewModel.buildPricingQuotesFilter()
        val quotesActivity = activity

        quotesActivity.showLoadingOnUiThread()

        repository.postCoverageOptions(quotesFilter, object : Callback<List<PricingOption>> {
            override fun onFailure(call: Call<List<PricingOption>>, t: Throwable) {
                quotesActivity.showErrorMessage(AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN, endPoint = ApiRequestType.COVERAGE_OPTIONS)
                quotesActivity.dismissLoadingDialogs()
            }

            override fun onResponse(call: Call<List<PricingOption>>, response: Response<List<PricingOption>>) {
                if (response.isSuccessful()) {
                    val options = response.body()
                    viewModel.setPricingOptions(options)
                    quotesActivity.dismissLoadingDialogs()
                    quotesActivity.onBackPressed()
                } else {
                    // Logged under the pricing-options screen with the HTTP message and status
                    // code before the shared failure handling runs.
                    FirebaseAnalyticsHelper.logErrorEvent(
                        AnalyticsAction.ERROR,
                        "getCoverageOptions",
                        AnalyticsScreen.INSURANCE_PRICING_OPTIONS,
                        message = response.message(),
                        statusCode = response.code()
                    )
                    quotesActivity.onPricingFailed(response,
                        AnalyticsScreen.INSURANCE_CUSTOMIZE_YOUR_PLAN, ApiRequestType.COVERAGE_OPTIONS)
                }
            }
        })
    }

    /**
     * The dialog's update button only closes the dialog, which leaves the user on the filter
     * screen to change values. A call after the user has left the screen does nothing.
     */
    fun showNoResultsDialog() {
        // isAdded is false once the fragment has been detached. Returning keeps requireActivity
        // and binding from being used on a screen the user has already left.
        if (!isAdded) return
        val inflater = layoutInflater
        // Passing the root with attachToRoot false gives the dialog view layout parameters without
        // adding it to the fragment's layout.
        val dialogView = inflater.inflate(R.layout.dialog_no_results, binding!!.root, false)

        val dialog = Dialog(requireActivity(), R.style.Dialog_ContactDialog)
        dialog.setContentView(dialogView)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        val updateButton = dialogView.findViewById<TextView>(R.id.update_filter_button)
        updateButton.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Clears all fields and selects accidents and illness, then fills from the filters. A value is
     * shown only if it exactly matches an entry in the option arrays. "$1,000" would fill the
     * deductible, while "$750" would leave it empty. A null argument just clears the form.
     */
    private fun populateFromFilters(filters: CoverageOptionFilters?) {
        // Reset all fields first
        binding!!.deductibleInput.setText("")
        binding!!.annualCoverageInput.setText("")
        binding!!.reimbursementInput.setText("")
        binding!!.accidentsAndIllnessRadio.isChecked = true // Default coverage type

        // If we have filters to populate from
        if (filters != null) {
            // Set coverage type
            val coverageTypeRadioId = if (filters.coverageType == 1)
                binding!!.accidentsOnlyRadio.id /* accidents only */
            else
                binding!!.accidentsAndIllnessRadio.id /* all conditions */

            if (coverageTypeRadioId == binding!!.accidentsOnlyRadio.id)
                binding!!.accidentsOnlyRadio.isChecked = true
            else
                binding!!.accidentsAndIllnessRadio.isChecked = true

            // Set deductible if it's in the list of options
            val formattedDeductible = filters.formattedDeductible
            // Only the deductible string is null-checked here; the other two formatted values are
            // used as non-null.
            if (formattedDeductible != null && !formattedDeductible.isEmpty()) {
                val isValidDeductible = deductibleOptions.contains(formattedDeductible)
                if (isValidDeductible) {
                    binding!!.deductibleInput.setText(formattedDeductible)
                }
            }

            // Set annual coverage if it's in the list of options
            val formattedAnnual = filters.formattedAnnualCoverageAmount
            if (formattedAnnual.isNotEmpty()) {
                val isValidAnnual = annualCoverageOptions.contains(formattedAnnual)
                if (isValidAnnual) {
                    binding!!.annualCoverageInput.setText(formattedAnnual)
                }
            }

            // Set reimbursement if it's in the list of options
            val formattedReimbursement = filters.formattedReimbursement
            if (formattedReimbursement.isNotEmpty()) {
                val isValidReimbursement = reimbursementOptions.contains(formattedReimbursement)
                if (isValidReimbursement) {
                    binding!!.reimbursementInput.setText(formattedReimbursement)
                }
            }
        }
    }

    /**
     * Same reset and exact-match filling as populateFromFilters, but reads the option's own
     * formatted values. Coverage type comes from the option's attached filters, and it stays on
     * accidents and illness when none are attached. Null only clears the form.
     */
    private fun populateFromOption(option: PricingOption?) {
        binding!!.deductibleInput.setText("")
        binding!!.annualCoverageInput.setText("")
        binding!!.reimbursementInput.setText("")
        binding!!.accidentsAndIllnessRadio.isChecked = true

        if (option != null) {
            // Set deductible if it's in the list of options
            val formattedDeductible = option.formattedDeductible
            if (formattedDeductible.isNotEmpty()) {
                val isValidDeductible = deductibleOptions.contains(formattedDeductible)
                if (isValidDeductible) {
                    binding!!.deductibleInput.setText(formattedDeductible)
                }
            }

            // Set annual coverage if it's in the list of options
            val formattedAnnual = option.formattedAnnualCoverageAmount
            if (formattedAnnual.isNotEmpty()) {
                val isValidAnnual = annualCoverageOptions.contains(formattedAnnual)
                if (isValidAnnual) {
                    binding!!.annualCoverageInput.setText(formattedAnnual)
                }
            }

            // Set reimbursement if it's in the list of options
            val formattedReimbursement = option.formattedReimbursement
            if (formattedReimbursement.isNotEmpty()) {
                val isValidReimbursement = reimbursementOptions.contains(formattedReimbursement)
                if (isValidReimbursement) {
                    binding!!.reimbursementInput.setText(formattedReimbursement)
                }
            }

            // Options returned by postFilters carry the filters that produced them, so a repriced
            // option shows its coverage type again here.
            val coverageFilters = option.coverageOptionFilters
            if (coverageFilters != null) {
                val coverageTypeRadioId = if (coverageFilters.coverageType == 1)
                    binding!!.accidentsOnlyRadio.id /* accidents only */
                else
                    binding!!.accidentsAndIllnessRadio.id /* all conditions */
                if (coverageTypeRadioId == binding!!.accidentsOnlyRadio.id) {
                    binding!!.accidentsOnlyRadio.isChecked = true
                } else {
                    binding!!.accidentsAndIllnessRadio.isChecked = true
                }
            }
        }
    }

    private fun setupReimbursementDropdown() {
        // The adapter lists the same array that populateFromFilters and populateFromOption check
        // against, so a prefilled value is always one of the listed entries.
        val reimbursementAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            reimbursementOptions
        )
        binding!!.reimbursementInput.setAdapter(reimbursementAdapter)

        // Suggestions only appear after 50 typed characters
        binding!!.reimbursementInput.threshold = 50
    }

    private fun setupDeductibleDropdown() {
        // The deductible entries keep their "$" and "," marks; buildFilters strips both before
        // parsing.
        val deductibleAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            deductibleOptions
        )
        binding!!.deductibleInput.setAdapter(deductibleAdapter)

        // Suggestions only appear after 50 typed characters
        binding!!.deductibleInput.threshold = 50
    }

    private fun setupAnnualCoverageDropdown() {
        // "Unlimited" is the one non-numeric entry, and buildFilters maps it to 99999.
        val annualCoverageAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            annualCoverageOptions
        )
        binding!!.annualCoverageInput.setAdapter(annualCoverageAdapter)

        // Suggestions only appear after 50 typed characters
        binding!!.annualCoverageInput.threshold = 50
    }
}
