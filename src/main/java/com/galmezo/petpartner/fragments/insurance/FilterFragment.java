/*
 * Lets the user narrow insurance pricing quotes by coverage type, reimbursement, deductible and
 * annual coverage. It sends those choices to the insurance market repository and writes the
 * results into the activity-scoped InsuranceMarketViewModel. When the view is created, the form is
 * filled from filters stored in the view model, or in policy-details mode from the selected
 * pricing option, and only then are change watchers attached. Apply builds a CoverageOptionFilters
 * from the form and posts it inside the shared PricingQuotesFilter. A usable response updates the
 * view model and leaves the screen, while an empty result shows a dialog instead. Each changed
 * field is recorded in a Bundle that is logged once when the fragment is destroyed.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.data.models.requests.insurancemarket.CoverageOptionFilters;
import com.galmezo.petpartner.data.models.requests.insurancemarket.PricingQuotesFilter;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.viewmodels.InsuranceMarketViewModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The navigation argument decides the mode. The hosting activity is cast to
 * InsuranceMarketActivity for apply and restore, and to PetPartnerActivity for the toolbar and the
 * close button.
 */
public class FilterFragment extends Fragment {

    @BindView(R.id.filter_apply_container)
    RelativeLayout filterApplyContainer;
    @BindView(R.id.filter_nested_scroll_view)
    NestedScrollView filterNestedScrollView;
    @BindView(R.id.filter_toolbar)
    Toolbar filterToolbar;
    @BindView(R.id.radio_button_accidents_and_illness)
    RadioButton radioButtonAccidentsAndIllness;
    @BindView(R.id.radio_button_accidents_only)
    RadioButton radioButtonAccidentsOnly;
    @BindView(R.id.radio_group_coverage_type)
    RadioGroup radioGroupCoverageType;
    @BindView(R.id.apply_filter)
    TextView applyFilter;
    @BindView(R.id.text_input_reimbursement)
    AppCompatAutoCompleteTextView textInputReimbursement;
    @BindView(R.id.text_input_deductible)
    AppCompatAutoCompleteTextView textInputDeductible;
    @BindView(R.id.text_input_annual_coverage)
    AppCompatAutoCompleteTextView textInputAnnualCoverage;


    /**
     * These option strings are also the accepted values for the form: pre-filling keeps a value
     * only if it equals one of them exactly, and building filters strips "$", "%" and "," from
     * them before parsing.
     */
    private final String[] annualCoverageOptions = new String[]{"$2,500", "$5,000", "$10,000", "$15,000", "Unlimited"};
    private final String[] reimbursementOptions = new String[]{"70%", "80%", "90%"};
    private final String[] deductibleOptions = new String[]{"$0", "$100", "$200", "$250", "$500", "$1,000"};

    /**
     * Set from the navigation argument in onViewCreated; true when editing the single selected
     * pricing option rather than the whole list of coverage options.
     */
    private boolean isPolicyDetailsMode = false;
    /**
     * Analytics record of which filters the user touched. Each key is only ever put as true, and
     * the bundle is logged in onDestroy.
     */
    private Bundle changedFilters = new Bundle();

    private InsuranceMarketViewModel viewModel;

    /**
     * Resets the form to blank with accidents and illness checked, then copies the stored filters
     * onto it, so a null argument leaves that blank default. Coverage type 1 selects accidents
     * only; any other value selects accidents and illness.
     */
    private void applyFiltersToForm(CoverageOptionFilters coverageOptionFilters) {
        textInputDeductible.setText("");
        textInputAnnualCoverage.setText("");
        textInputReimbursement.setText("");

        radioButtonAccidentsAndIllness.setChecked(true);

        if (coverageOptionFilters == null) {
            return;
        }

        if (coverageOptionFilters.getCoverageType() == 1) {
            radioButtonAccidentsOnly.setChecked(true);
        } else {
            radioButtonAccidentsAndIllness.setChecked(true);
        }

        String deductible = coverageOptionFilters.getFormattedDeductible();
        if (deductible != null && !deductible.isEmpty()) {
            // A formatted value missing from the option list, such as "$750", leaves the field
            // blank instead of showing text the dropdown can't offer.
            if (Arrays.asList(deductibleOptions).contains(deductible)) {
                textInputDeductible.setText(deductible);
            }
        }

        String annualCoverage = coverageOptionFilters.getFormattedAnnualCoverageAmount();
        if (annualCoverage != null && !annualCoverage.isEmpty()) {
            if (Arrays.asList(annualCoverageOptions).contains(annualCoverage)) {
                textInputAnnualCoverage.setText(annualCoverage);
            }
        }

        String reimbursement = coverageOptionFilters.getFormattedReimbursement();
        if (reimbursement != null && !reimbursement.isEmpty()) {
            if (Arrays.asList(reimbursementOptions).contains(reimbursement)) {
                textInputReimbursement.setText(reimbursement);
            }
        }
    }

    /**
     * Each dropdown setup returns early when the fragment has no context, since requireContext
     * would throw.
     */
    private void setupAnnualCoverageDropdown() {
        if (getContext() == null) {
            return;
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        requireContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        annualCoverageOptions);

        textInputAnnualCoverage.setAdapter(adapter);
        // Suggestions open only after 50 typed characters, which is longer than any option, so
        // typing does not filter the list.
        textInputAnnualCoverage.setThreshold(50);
    }

    private void setupDeductibleDropdown() {
        if (getContext() == null) {
            return;
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        requireContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        deductibleOptions);

        textInputDeductible.setAdapter(adapter);
        textInputDeductible.setThreshold(50);
    }

    private void setupReimbursementDropdown() {
        if (getContext() == null) {
            return;
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        requireContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        reimbursementOptions);

        textInputReimbursement.setAdapter(adapter);
        textInputReimbursement.setThreshold(50);
    }

    /**
     * Called last in onViewCreated so that the programmatic fills done there do not count as user
     * changes. Each watcher only puts true under its own key. Later programmatic text changes,
     * such as the clears done by restore, are counted as well.
     */
    private void setupTextWatchers() {
        radioGroupCoverageType.setOnCheckedChangeListener((group, checkedId) -> onCoverageTypeChanged(group, checkedId));

        textInputReimbursement.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        changedFilters.putBoolean("reimbursement", true);
                        String message = "textInputReimbursement afterTextChanged: " + editable.toString();
                    }
                });

        textInputDeductible.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        changedFilters.putBoolean("deductible", true);
                        String message = "textInputReimbursement afterTextChanged: " + editable.toString();
                    }
                });

        textInputAnnualCoverage.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        changedFilters.putBoolean("annual_coverage", true);
                    }
                });
    }

    /**
     * Builds coverage option filters from the filter form items / user selection
     *
     * @return CoverageOptionFilters
     */
    private CoverageOptionFilters buildCoverageOptionFilters() {
        // Worked example: "80%" gives reimbursement 0.8, "$1,000" gives deductible 1000 and
        // "Unlimited" gives annual coverage 99999. A blank deductible or annual coverage leaves
        // that setter uncalled, while a blank reimbursement is set as null.
        CoverageOptionFilters coverageOptionFilters = new CoverageOptionFilters();

        int checkedId = radioGroupCoverageType.getCheckedRadioButtonId();
        String reimbursement = textInputReimbursement.getText().toString();
        String deductible = textInputDeductible.getText().toString();
        String annualCoverageAmount = textInputAnnualCoverage.getText().toString();

        // Removing symbols and thousands separators turns "$1,000" into "1000" and "90%" into
        // "90", so the number parsers accept them.
        reimbursement = reimbursement.replace("%", "").replace(",", "");
        deductible = deductible.replace("$", "").replace(",", "");
        annualCoverageAmount = annualCoverageAmount.replace("$", "").replace(",", "");
        // US symbols keep the decimal separator a ".", so the formatted string always parses back
        // with Double.parseDouble whatever the device locale.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // Stays null when the field is blank or the text does not parse, and that null is still
        // passed to setReimbursementLevel.
        Double reimbursementDouble = null;
        if (reimbursement != null && !reimbursement.isEmpty()) {
            try {
                Double rawDouble = Double.valueOf(reimbursement);
                // Converts a percent to a fraction. Because 70 * 0.01 may not be exactly 0.7 in
                // binary, the value is formatted to two places ("0.70") and parsed back to drop
                // the rounding tail.
                Double rawDoubleAsPercecentage = rawDouble * 0.01;
                double reimbursementDouble01 = Double.parseDouble(df.format(rawDoubleAsPercecentage));
                reimbursementDouble = reimbursementDouble01;
            } catch (Exception nfe) {
            }
        }

        // The provider id comes from the currently selected pricing option; applyFilters later
        // overwrites it with 0 outside policy-details mode.
        PricingOption pricingOption = viewModel.getSelectedPricingOptionLiveData().getValue();

        // update insuranceProviderId
        if (pricingOption != null) {
            InsuranceProvider insuranceProvider = pricingOption.getInsuranceProvider();

            if (insuranceProvider != null) {
                coverageOptionFilters.setInsuranceProviderId(insuranceProvider.getInsuranceProviderID());
            }
        }

        // 1 means accidents only. Anything else, including no checked button (-1), maps to 2.
        coverageOptionFilters.setCoverageType(checkedId == radioButtonAccidentsOnly.getId() ? 1 : 2);
        coverageOptionFilters.setReimbursementLevel(reimbursementDouble);

        Integer deductibleInt = null;
        if (deductible != null) {
            try {
                if (!deductible.isEmpty()) {
                    deductibleInt = Integer.parseInt(deductible);
                }
            } catch (Exception e) {
            }
        }

        // A non-empty deductible that fails to parse still sets null, while an empty field leaves
        // the deductible untouched.
        if (deductible != null && !deductible.isEmpty()) {
            coverageOptionFilters.setDeductible(deductibleInt);
        }

        // Starts at 0, so annual coverage text that is not "Unlimited" and fails to parse is sent
        // as 0.
        Integer annualCoverageInt = 0;

        try {
            if (annualCoverageAmount != null && !annualCoverageAmount.isEmpty() && !annualCoverageAmount.equals("Unlimited")) {
                annualCoverageInt = Integer.parseInt(annualCoverageAmount);
            }
        } catch (Exception e) {
        }

        if (annualCoverageAmount != null && !annualCoverageAmount.isEmpty()) {
            // "Unlimited" has no number, so it is sent as 99999; "$5,000" arrives here as "5000"
            // and becomes 5000.
            coverageOptionFilters.setAnnualCoverageAmount(annualCoverageAmount.equals("Unlimited") ? 99999 : annualCoverageInt);
        }


        return coverageOptionFilters;
    }

    /**
     * The isPolicyDetails argument is forwarded only to updateOption; which branch handles the
     * response is decided by the isPolicyDetailsMode field. Returns without a request when the
     * activity is gone or not ready.
     */
    private void applyFilters(boolean isPolicyDetails) {

        // The callbacks below capture this activity reference and use it after the response
        // arrives.
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();

        if (activity == null) {
            return;
        }

        if (!activity.isReady()) {
            return;
        }

        InsuranceMarketRepository insuranceMarketRepository =
                InsuranceMarketRepository.getInstance();
        PricingQuotesFilter pricingQuotesFilter = viewModel.getPricingQuotesFilter();

        CoverageOptionFilters coverageOptionFilters = buildCoverageOptionFilters();

        // Outside policy-details mode the filters apply across providers, so the provider id is
        // reset to 0. The filters are also stored in the view model, which is where onViewCreated
        // reads them the next time the form opens.
        if (!isPolicyDetailsMode) {
            coverageOptionFilters.setInsuranceProviderId(0);
            viewModel.setCoverageOptionFilters(coverageOptionFilters);
        }

        // The PricingQuotesFilter comes from the view model, so this change stays on the shared
        // object after the request.
        pricingQuotesFilter.setCoverageOptionFilters(coverageOptionFilters);

        // The success and failure paths below end with dismissDialogs. An unsuccessful response is
        // passed to handlePricingResponse instead.
        activity.showProgress();
        insuranceMarketRepository.postCoverageOptionsFilter(
                pricingQuotesFilter,
                new Callback<List<PricingOption>>() {
                    @Override
                    public void onResponse(
                            Call<List<PricingOption>> call,
                            Response<List<PricingOption>> response) {
                        if (response.isSuccessful()) {
                            List<PricingOption> responsePricingOptions = response.body();

                            // In policy-details mode only the first returned option is used. An
                            // empty list, a null first item or an item in empty state counts as no
                            // results, and the form stays open.
                            if (isPolicyDetailsMode) {
                                if (responsePricingOptions == null || responsePricingOptions.size() <= 0) {
                                    activity.dismissDialogs();
                                    showNoResultsDialog();
                                } else {
                                    PricingOption selectedPricingOption = viewModel.getSelectedPricingOptionLiveData().getValue();
                                    PricingOption responsePricingOption = responsePricingOptions.get(0);

                                    if (responsePricingOption == null || responsePricingOption.isEmptyState()) {
                                        activity.dismissDialogs();
                                        showNoResultsDialog();
                                    } else {
                                        // The new option carries the filters that produced it, so
                                        // populateFromPricingOption can read the coverage type
                                        // back from it later.
                                        responsePricingOption.setCoverageOptionFilters(coverageOptionFilters);

                                        // updates index
                                        if (selectedPricingOption != null) {
                                            // Without a selected option, the new option keeps its
                                            // own index.
                                            responsePricingOption.setIndex(selectedPricingOption.getIndex());
                                        }

                                        responsePricingOption.setOriginalPricingOption(selectedPricingOption);
                                        viewModel.setSelectedPricingOption(responsePricingOption);
                                        viewModel.updateOption(responsePricingOption, isPolicyDetails);
                                        activity.trackCoverageOptionViewed(coverageOptionFilters, responsePricingOption);

                                        activity.dismissDialogs();
                                        activity.onBackPressed();
                                    }
                                }
                            } else {
                                if (responsePricingOptions != null && responsePricingOptions.size() > 0) {
                                    // Each returned option is flagged modified and tagged with the
                                    // filters used, and then the whole list replaces the view
                                    // model's pricing options.
                                    for (PricingOption responsePricingOption : responsePricingOptions) {
                                        // update flags
                                        responsePricingOption.setModified(true);
                                        responsePricingOption.setCoverageOptionFilters(coverageOptionFilters);
                                    }

                                    viewModel.setPricingOptions(responsePricingOptions);
                                    activity.dismissDialogs();
                                    activity.onBackPressed();
                                } else {
                                    activity.dismissDialogs();
                                    showNoResultsDialog();
                                }
                            }
                        } else {
                            // The error bundle is logged only when the view model has one; the
                            // response itself is always passed to the activity.
                            Bundle bundle = viewModel.getErrorBundle();

                            if (bundle != null) {
                                AnalyticsTracker.logEvent("insCoverageOpt_error", bundle);
                            }

                            activity.handlePricingResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PricingOption>> call, Throwable t) {
                        activity.onError("Insurance Market - FilterFragment", t);
                        activity.dismissDialogs();
                    }
                });
    }

    /**
     * Requests coverage options through postCoverageOptions with the view model's current
     * PricingQuotesFilter. Unlike applyFilters, it does not build filters from the form or check
     * isReady. A successful body, even a null one, is handed to setPricingOptions as it is before
     * leaving the screen.
     */
    private void fetchCoverageOptions() {
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();

        if (activity == null) {
            return;
        }

        InsuranceMarketRepository insuranceMarketRepository =
                InsuranceMarketRepository.getInstance();
        PricingQuotesFilter pricingQuotesFilter = viewModel.getPricingQuotesFilter();

        activity.showProgress();
        insuranceMarketRepository.postCoverageOptions(
                pricingQuotesFilter,
                new Callback<List<PricingOption>>() {
                    @Override
                    public void onResponse(
                            Call<List<PricingOption>> call,
                            Response<List<PricingOption>> response) {
                        if (response.isSuccessful()) {
                            List<PricingOption> responsePricingOptions = response.body();

                            viewModel.setPricingOptions(responsePricingOptions);
                            activity.dismissDialogs();
                            activity.onBackPressed();
                        } else {
                            Bundle bundle = viewModel.getErrorBundle();

                            if (bundle != null) {
                                AnalyticsTracker.logEvent("insCoverageOpt_error", bundle);
                            }

                            activity.handlePricingResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PricingOption>> call, Throwable t) {
                        activity.onError("Insurance Market - EducationFragment", t);
                        activity.dismissDialogs();
                    }
                });
    }


    /**
     * Any check change, on either button, records the coverage_type key.
     */
    private void onCoverageTypeChanged(RadioGroup radioGroup, int selectedId) {
        changedFilters.putBoolean("coverage_type", true);
    }

    /**
     * Runs through post from onViewCreated, so the apply container has already been laid out. A
     * height of 0 means there is no measurement yet, and the code falls back to 700 pixels of
     * bottom padding.
     */
    private void updateScrollPadding() {

        int containerHeight = this.filterApplyContainer.getHeight();

        if (containerHeight > 0) {
            this.filterNestedScrollView.setPadding(0, 0, 0, containerHeight);
        } else {
            this.filterNestedScrollView.setPadding(0, 0, 0, 700);
        }
    }

    /**
     * Fills the form from a single pricing option. The three amounts come from the option's own
     * formatted getters, while the coverage type comes from the filters attached to it and stays
     * on accidents and illness when none are attached. Passing null clears the form.
     */
    private void populateFromPricingOption(PricingOption pricingOption) {
        textInputDeductible.setText("");
        textInputAnnualCoverage.setText("");
        textInputReimbursement.setText("");
        radioButtonAccidentsAndIllness.setChecked(true);

        if (pricingOption == null) {
            return;
        }

        String deductible = pricingOption.getFormattedDeductible();
        if (deductible != null && !deductible.isEmpty()) {
            if (Arrays.asList(deductibleOptions).contains(deductible)) {
                textInputDeductible.setText(deductible);
            }
        }

        String annualCoverage = pricingOption.getFormattedAnnualCoverageAmount();
        if (annualCoverage != null && !annualCoverage.isEmpty()) {
            if (Arrays.asList(annualCoverageOptions).contains(annualCoverage)) {
                textInputAnnualCoverage.setText(annualCoverage);
            }
        }

        String reimbursement = pricingOption.getFormattedReimbursement();
        if (reimbursement != null && !reimbursement.isEmpty()) {
            if (Arrays.asList(reimbursementOptions).contains(reimbursement)) {
                textInputReimbursement.setText(reimbursement);
            }
        }

        CoverageOptionFilters coverageOptionFilters = pricingOption.getCoverageOptionFilters();

        if (coverageOptionFilters == null) {
            return;
        }

        if (coverageOptionFilters.getCoverageType() == 1) {
            radioButtonAccidentsOnly.setChecked(true);
        } else {
            radioButtonAccidentsAndIllness.setChecked(true);
        }
    }

    /**
     * Dismissable by tapping outside, by back, or by its button. The filter form stays open so the
     * user can adjust it. A call after the user has left the screen does nothing.
     */
    public void showNoResultsDialog() {
        if (!isAdded()) return;
        // Inflated without a parent, since the dialog supplies its own window.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_no_results, null);

        final Dialog dialog = new Dialog(requireActivity(), R.style.Dialog_ContactDialog);
        dialog.setContentView(contentView);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView updateFilterButton = contentView.findViewById(R.id.update_filter_button);
        updateFilterButton.setOnClickListener(
                v -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Finishes the whole hosting activity rather than going back to the previous screen.
     */
    @OnClick
    public void closeFilterClicked() {
        Activity activity = (PetPartnerActivity) getActivity();

        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick
    public void onApplyFilterClicked() {
        // Always passes true on to updateOption, whatever the mode. The analytics event is logged
        // after the request has started.
        applyFilters(true);
        AnalyticsTracker.logEvent("insure_apply_filters","","");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_fragment, container, false);
        // Scoped to the activity, so the same InsuranceMarketViewModel instance is shared with the
        // activity's other fragments. It must exist before onViewCreated reads the stored filters.
        viewModel = new ViewModelProvider(this.requireActivity()).get(InsuranceMarketViewModel.class);
        // Binding has to come before the dropdown setup, which uses the bound text fields.
        ButterKnife.bind(this, view);

        setupReimbursementDropdown();
        setupDeductibleDropdown();
        setupAnnualCoverageDropdown();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Logs the whole bundle once if any key is true. Since keys are only ever put as true, any
        // recorded change triggers the event, and an untouched form logs nothing.
        Set<String> changedFilterKeys = changedFilters.keySet();

        for (String key : changedFilterKeys) {
            if (changedFilters.getBoolean(key)) {
                AnalyticsTracker.logEvent("insure_change_filters", changedFilters);
                break;
            }
        }
    }

    @OnClick
    public void onViewClicked(View view) {
        // The four help icons all take the same path, and the nav controller is found from the
        // clicked view.
        switch (view.getId()) {
            case R.id.question_mark_reimbursement:
            case R.id.question_mark_annual_coverage:
            case R.id.question_mark_coverage_type:
            case R.id.question_mark_deductible_type:
                NavController navController = Navigation.findNavController(view);
                navController.l(R.id.navigateToInsuranceDescription);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PetPartnerActivity activity = (PetPartnerActivity) getActivity();

        if (activity != null) {
            filterToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
            filterToolbar.setTitle("Customize Your Plan");
            activity.setSupportActionBar(filterToolbar);
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.y(true);
                actionBar.A(true);
            }
        }

        // Padding is computed only when both bound views exist.
        if (this.filterApplyContainer != null & this.filterNestedScrollView!= null) {
            this.filterApplyContainer.post(() -> updateScrollPadding());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the fragment stays in coverage-options mode.
            isPolicyDetailsMode = FilterFragmentArgs.fromBundle(bundle).getIsPolicyDetails();
        }

        // This default check happens before any filters are applied. setupTextWatchers has not run
        // yet, so neither this check nor the fills below mark coverage_type as changed.
        radioGroupCoverageType.check(R.id.radio_button_accidents_and_illness);

        // These are the filters saved by an earlier apply outside policy-details mode. If they are
        // null, the form stays blank.
        applyFiltersToForm(viewModel.getCoverageOptionFiltersLiveData().getValue());

        // In policy-details mode the selected option overwrites what applyFiltersToForm just
        // filled, including clearing fields that match no option.
        if (isPolicyDetailsMode) {
            if (viewModel.getSelectedPricingOptionLiveData() != null) {
                PricingOption pricingOption = viewModel.getSelectedPricingOptionLiveData().getValue();

                if (pricingOption != null) {
                    populateFromPricingOption(pricingOption);
                }
            }

            AnalyticsTracker.logEvent("insure_open_filters","location", "policy_details");
        } else {
            AnalyticsTracker.logEvent("insure_open_filters","location", "coverage_options");
        }

        setupTextWatchers();
    }

    @OnClick
    public void setRestoreOriginalQuoteClicked() {
        // In policy-details mode the form is cleared and applied again through
        // applyFilters(false), so the request carries coverage type 2, a null reimbursement and
        // the selected option's provider id. Otherwise the form and the stored filters are cleared
        // and the list is reloaded through fetchCoverageOptions.
        changedFilters.putBoolean("restore_original", true);

        if (isPolicyDetailsMode) {
            populateFromPricingOption(null);
            applyFilters(false);
        } else {
            applyFiltersToForm(null);
            viewModel.setCoverageOptionFilters(null);
            fetchCoverageOptions();
        }
    }
}
