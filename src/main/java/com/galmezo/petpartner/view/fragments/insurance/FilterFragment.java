/*
 * Shows a form for narrowing pet insurance quotes by coverage type, reimbursement, deductible and
 * annual coverage, and sends the choices to the insurance market service. The form is filled from
 * the activity-scoped view model and parsed back into a CoverageOptionFilters object by
 * buildFilters. How a successful response is used depends on fromPolicyDetails, which comes from
 * the navigation arguments. If set, the first returned option replaces the selected option.
 * Otherwise the whole option list is replaced. Each field the user touches is recorded in
 * changedFilters, which is logged once when the fragment is destroyed.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionFilters;
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotesFilter;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository;
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.PetPartnerActivity;

import navargs.FilterFragmentArgs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import viewmodels.InsurancePricingViewModel;

import com.galmezo.petpartner.utils.AnalyticsTracker;

public class FilterFragment extends Fragment {


  @BindView(R.id.radio_group_coverage_type)
  RadioGroup radioGroupCoverageType;
  @BindView(R.id.radio_button_accidents_only)
  RadioButton radioButtonAccidentsOnly;
  @BindView(R.id.radio_button_accidents_and_illness)
  RadioButton radioButtonAccidentsAndIllness;
  @BindView(R.id.text_input_reimbursement)
  AppCompatAutoCompleteTextView textInputReimbursement;
  @BindView(R.id.text_input_deductible)
  AppCompatAutoCompleteTextView textInputDeductible;
  @BindView(R.id.text_input_annual_coverage)
  AppCompatAutoCompleteTextView textInputAnnualCoverage;
  @BindView(R.id.filter_toolbar)
  Toolbar filterToolbar;
  @BindView(R.id.filter_nested_scroll_view)
  NestedScrollView filterNestedScrollView;
  @BindView(R.id.apply_filter)
  TextView applyFilter;
  @BindView(R.id.filter_apply_container)
  RelativeLayout filterApplyContainer;

  /**
   * Obtained from the activity's ViewModelProvider, so the selected option, the options list and
   * the applied and draft filters are shared with the other screens of the same activity.
   */
  private InsurancePricingViewModel viewModel;
  /**
   * Stays false unless the navigation arguments say otherwise. It decides whether applying
   * replaces the selected option or the whole option list.
   */
  private boolean fromPolicyDetails;
  /**
   * These strings are the dropdown choices and also the only values the populate methods will
   * show. buildFilters strips "$" and "," from them, so each must reduce to an integer, except
   * "Unlimited".
   */
  private final String[] annualCoverageOptions = new String[]{
      "$2,500", "$5,000", "$10,000", "$15,000", "Unlimited"
  };
  /**
   * buildFilters strips the "%" sign, so each entry must reduce to a number such as 70, 80 or 90.
   */
  private final String[] reimbursementOptions = new String[]{
      "70%", "80%", "90%"
  };
  /**
   * "$1,000" loses both "$" and "," in buildFilters and parses as 1000; "$0" parses as 0.
   */
  private final String[] deductibleOptions = new String[]{
      "$0", "$100", "$200", "$250", "$500", "$1,000"
  };
  // Tracks which filters the user touched, reported when the fragment is destroyed
  private Bundle changedFilters;

  /**
   * fromPolicyDetails starts false and is only overwritten when arguments are present.
   */
  public FilterFragment() {
    fromPolicyDetails = false;
    changedFilters = new Bundle();
  }

  /**
   * Each watcher fires on any text change, including setText from the populate methods.
   * onViewCreated therefore calls this last, so the initial filling of the form is not counted as
   * a user change.
   */
  private void setUpListeners() {
    radioGroupCoverageType.setOnCheckedChangeListener(this::onCoverageTypeChanged);

    textInputReimbursement.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only true is ever stored, so the presence of a key alone means that field changed.
        changedFilters.putBoolean("reimbursement", true);
      }
    });

    textInputDeductible.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        changedFilters.putBoolean("deductible", true);
      }
    });

    textInputAnnualCoverage.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        changedFilters.putBoolean("annual_coverage", true);
      }
    });
  }

  /**
   * Reads the current form into a new CoverageOptionFilters. Empty deductible and annual coverage
   * fields leave those setters uncalled. Reimbursement is always set, to null when it is empty or
   * unparsable. The provider id comes from the view model's selected option when there is one.
   */
  private CoverageOptionFilters buildFilters() {
    String annualCoverage, deductible, reimbursement;
    annualCoverage = textInputAnnualCoverage.getText().toString();
    deductible = textInputDeductible.getText().toString();
    reimbursement = textInputReimbursement.getText().toString();

    CoverageOptionFilters filters = new CoverageOptionFilters();
    int coverageType = radioGroupCoverageType.getCheckedRadioButtonId();
    // The inputs are stripped so the numeric parsers see plain digits, e.g. "$15,000" becomes
    // "15000". "Unlimited" passes through unchanged and is handled below.
    String reimbursementNoFormat = reimbursement.replace("%", "").replace(",", "");
    String deductibleNoFormat = deductible.replace("$", "").replace(",", "");
    String annualCoverageAmountNoFormat = annualCoverage.replace("$", "").replace(",", "");
    // US symbols force "." as the decimal separator. The formatted text must stay parsable by
    // Double.parseDouble whatever the device locale is.
    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    Double reimbursementLevel = null;

    Double reimbursementValue = null;
    Integer deductibleValue = 0;
    Integer annualCoverageAmountValue = 0;

    // Reimbursement is sent as a fraction rounded to two decimals (e.g. "80%" -> 0.8)
    if (reimbursementNoFormat != null && !reimbursementNoFormat.isEmpty()) {
      try {
        reimbursementValue = Double.parseDouble(reimbursementNoFormat);
        reimbursementValue = reimbursementValue * 0.01;
        // Multiplying by 0.01 can leave binary noise in the last digits. Formatting to "0.00" and
        // parsing back trims it, and also rounds to two places.
        reimbursementLevel = Double.parseDouble(df.format(reimbursementValue));
      } catch (Exception e) {
        reimbursementLevel = null;
      }
    }

    // This provider id is overwritten with 0 by applyFilters whenever the screen was not opened
    // from policy details.
    PricingOption selectedOption = viewModel.getSelectedOptionData().getValue();
    if (selectedOption != null) {
      InsuranceProvider insuranceProvider = selectedOption.getInsuranceProvider();
      if (insuranceProvider != null) {
        filters.setInsuranceProviderId(insuranceProvider.getInsuranceProviderID());
      }
    }
    // Any checked id other than accidents-only maps to 2, including -1 when nothing is checked.
    filters.setCoverageType(coverageType == radioButtonAccidentsOnly.getId() ? 1 : 2);
    filters.setReimbursementLevel(reimbursementLevel);
    try {
      if (deductibleNoFormat != null && !deductibleNoFormat.isEmpty()) {
        deductibleValue = Integer.parseInt(deductibleNoFormat);
      }
    } catch (Exception e) {
      // A value that cannot be parsed is passed on as null, because the non-empty check below
      // still calls setDeductible.
      deductibleValue = null;
    }

    if (deductibleNoFormat != null && !deductibleNoFormat.isEmpty()) {
      filters.setDeductible(deductibleValue);
    }

    try {
      if (annualCoverageAmountNoFormat != null && !annualCoverageAmountNoFormat.isEmpty()) {
        if (!annualCoverageAmountNoFormat.equals("Unlimited")) {
          annualCoverageAmountValue = Integer.parseInt(annualCoverageAmountNoFormat);
        }
      }
    } catch (Exception e) {
      // An unparsable amount falls back to 0, not null. For example, text typed by hand such as
      // "abc" sends 0.
      annualCoverageAmountValue = 0;
    }

    // "Unlimited" coverage is sent as 99999
    if (annualCoverageAmountNoFormat != null && !annualCoverageAmountNoFormat.isEmpty()) {
      filters.setAnnualCoverageAmount(
          annualCoverageAmountNoFormat.equals("Unlimited") ? 99999 : annualCoverageAmountValue
      );
    }

    return filters;
  }

  /**
   * Returns without any message when the activity is gone or the network is unavailable. The
   * selected_apply flag is passed unchanged to viewModel.applyOptionChange on the policy-details
   * path; false comes from restoring the original quote.
   */
  private void applyFilters(boolean selected_apply) {
    InsuranceMarketActivity activity = ((InsuranceMarketActivity) getActivity());

    if (activity == null) {
      return;
    }

    if (!activity.isNetworkAvailable()) {
      return;
    }

    InsuranceMarketRepository repository = InsuranceMarketRepository.create();
    PricingQuotesFilter pricingQuotesFilter = viewModel.createPricingQuotesFilter();

    CoverageOptionFilters filters = buildFilters();
    // In the list flow the filters are not tied to one provider, and they are saved as drafts
    // before the request is sent, so they persist even if the request fails.
    if (!fromPolicyDetails) {
      filters.setInsuranceProviderId(0);
      viewModel.setDraftFilters(filters);
    }

    pricingQuotesFilter.setCoverageOptionFilters(filters);

    activity.showLoading();

    repository.postCoverageOptionsFilter(pricingQuotesFilter, new Callback<List<PricingOption>>() {
      @Override
      public void onFailure(Call<List<PricingOption>> call, Throwable error) {
        activity.showError("Insurance Market - FilterFragment", error);
        activity.hideLoading();
      }

      @Override
      public void onResponse(Call<List<PricingOption>> call, Response<List<PricingOption>> response) {
        if (response.isSuccessful()) {
          List<PricingOption> options = response.body();
          // In the policy-details flow only the first returned option is used.
          if (FilterFragment.this.fromPolicyDetails) {
            if (options != null && options.size() > 0) {
              PricingOption originalPricingOption = viewModel.getSelectedOptionData().getValue();
              PricingOption pricingOption = options.get(0);
              // An option reporting an empty state is treated the same as an empty response: the
              // no-results dialog is shown and the screen stays open.
              if (pricingOption == null || pricingOption.isEmptyState()) {
                activity.hideLoading();
                showNoResultsDialog();
                return;
              }
              // The new option takes over the list index of the option it replaces and keeps a
              // link back to it. This lets the shared view model find the right slot and restore
              // the previous quote.
              pricingOption.setCoverageOptionFilters(filters);
              if (originalPricingOption != null) {
                pricingOption.setIndex(originalPricingOption.getIndex());
              }
              pricingOption.setOriginalPricingOption(originalPricingOption);
              viewModel.setSelectedOption(pricingOption);
              viewModel.applyOptionChange(pricingOption, selected_apply);
              activity.onOptionUpdated(filters, pricingOption);
              activity.hideLoading();
              // Pops back to the previous screen once the view model and the activity have the new
              // option.
              activity.onBackPressed();
            } else {
              activity.hideLoading();
              showNoResultsDialog();
            }
          } else {
            if (options != null && options.size() > 0) {
              // Every returned option is flagged as modified and carries the filters that produced
              // it, before the shared list is replaced.
              for (PricingOption option : options) {
                option.setModified(true);
                option.setCoverageOptionFilters(filters);
              }
              viewModel.setOptions(options);
              activity.hideLoading();
              activity.onBackPressed();
            } else {
              activity.hideLoading();
              showNoResultsDialog();
            }
          }
        } else {
          Bundle errorBundle;

          // Error details come from the view model; the analytics event is skipped when there are
          // none. The response itself is handed to the activity either way.
          errorBundle = viewModel.getErrorBundle();
          if (errorBundle != null) {
            AnalyticsTracker.logEventWithBundle("insCoverageOpt_error", errorBundle);
          }

          activity.handleErrorResponse(response);
        }
      }
    });
  }

  /**
   * Used by the restore action in the list flow. It sends the view model's quote filter without
   * calling buildFilters. A successful response replaces the options list as is and leaves the
   * screen.
   */
  private void fetchCoverageOptions() {
    InsuranceMarketActivity activity = ((InsuranceMarketActivity) getActivity());

    if (activity == null) {
      return;
    }
    InsuranceMarketRepository repository = InsuranceMarketRepository.create();
    PricingQuotesFilter pricingQuotesFilter = viewModel.createPricingQuotesFilter();

    activity.showLoading();

    // Unlike applyFilters, this request does not check network availability first.
    repository.postCoverageOptions(pricingQuotesFilter, new Callback<List<PricingOption>>() {
      @Override
      public void onFailure(Call<List<PricingOption>> call, Throwable error) {
        activity.showError("Insurance Market - EducationFragment", error);
        activity.hideLoading();
      }

      @Override
      public void onResponse(Call<List<PricingOption>> call, Response<List<PricingOption>> response) {
        if (response.isSuccessful()) {
          List<PricingOption> options = response.body();
          viewModel.setOptions(options);
          activity.hideLoading();
          activity.onBackPressed();
        } else {
          Bundle errorBundle;
          errorBundle = viewModel.getErrorBundle();
          if (errorBundle != null) {
            AnalyticsTracker.logEventWithBundle("insCoverageOpt_error", errorBundle);
          }
          activity.handleErrorResponse(response);
        }
      }
    });
  }

  // Keeps the scrolling content clear of the apply bar at the bottom
  private void updateScrollPadding() {
    // The height is zero until the apply bar has been laid out, which is why onViewCreated posts
    // this call instead of running it directly.
    int paddingBottom = filterApplyContainer.getHeight();
    if (paddingBottom > 0) {
      filterNestedScrollView.setPadding(0, 0, 0, paddingBottom);
    } else {
      // If the bar still has no height, a fixed bottom padding of 700 pixels is used.
      filterNestedScrollView.setPadding(0, 0, 0, 700);
    }
  }

  @OnClick
  public void closeFilterClicked() {
    // Finishes the whole hosting activity instead of popping this fragment.
    PetPartnerActivity activity = (PetPartnerActivity) getActivity();

    if (activity != null) {
      activity.finish();
    }
  }

  /**
   * Checking isShowing avoids dismissing a dialog that the back key or an outside touch has
   * already closed.
   */
  private static void dismissDialog(Dialog dialog, View view) {
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * First resets the form to blanks and accidents-and-illness, so a null option clears it. A value
   * is shown only if it exactly matches one of the dropdown strings, e.g. a formatted deductible
   * of "$300" leaves that field empty.
   */
  private void populateFromOption(PricingOption option) {
    textInputDeductible.setText("");
    textInputAnnualCoverage.setText("");
    textInputReimbursement.setText("");
    radioButtonAccidentsAndIllness.setChecked(true);

    if (option == null) {
      return;
    }

    String deductibleOption = option.getFormattedDeductible();
    if (deductibleOption != null && !deductibleOption.isEmpty()) {
      if (Arrays.asList(deductibleOptions).contains(deductibleOption)) {
        textInputDeductible.setText(deductibleOption);
      }
    }

    String annualCoverage = option.getFormattedAnnualCoverageAmount();
    if (annualCoverage != null && !annualCoverage.isEmpty()) {
      if (Arrays.asList(annualCoverageOptions).contains(annualCoverage)) {
        textInputAnnualCoverage.setText(annualCoverage);
      }
    }

    String reimbursement = option.getFormattedReimbursement();
    if (reimbursement != null && !reimbursement.isEmpty()) {
      if (Arrays.asList(reimbursementOptions).contains(reimbursement)) {
        textInputReimbursement.setText(reimbursement);
      }
    }

    // The coverage type can only come from filters attached to the option. Without them the
    // default accidents-and-illness choice stays.
    if (option.getCoverageOptionFilters() == null) {
      return;
    }
    CoverageOptionFilters filters = option.getCoverageOptionFilters();

    if (filters.getCoverageType() == 1) {
      radioButtonAccidentsOnly.setChecked(true);
    } else {
      radioButtonAccidentsAndIllness.setChecked(true);
    }
  }

  /**
   * Same reset-then-fill rule as populateFromOption, but it reads every value, including the
   * coverage type, from a filters object.
   */
  private void populateFromFilters(CoverageOptionFilters filters) {
    textInputDeductible.setText("");
    textInputAnnualCoverage.setText("");
    textInputReimbursement.setText("");
    radioButtonAccidentsAndIllness.setChecked(true);

    if (filters == null) {
      return;
    }

    if (filters.getCoverageType() == 1) {
      radioButtonAccidentsOnly.setChecked(true);
    } else {
      radioButtonAccidentsAndIllness.setChecked(true);
    }
    String deductibleOption = filters.getFormattedDeductible();
    if (deductibleOption != null && !deductibleOption.isEmpty()) {
      if (Arrays.asList(deductibleOptions).contains(deductibleOption)) {
        textInputDeductible.setText(deductibleOption);
      }
    }

    String annualCoverage = filters.getFormattedAnnualCoverageAmount();
    if (annualCoverage != null && !annualCoverage.isEmpty()) {
      if (Arrays.asList(annualCoverageOptions).contains(annualCoverage)) {
        textInputAnnualCoverage.setText(annualCoverage);
      }
    }

    String reimbursement = filters.getFormattedReimbursement();
    if (reimbursement != null && !reimbursement.isEmpty()) {
      if (Arrays.asList(reimbursementOptions).contains(reimbursement)) {
        textInputReimbursement.setText(reimbursement);
      }
    }
  }

  private void setUpAnnualCoverageAdapter() {
    if (getContext() == null) {
      return;
    }

    // The adapter offers the fixed option strings as a dropdown for the field.
    ArrayAdapter<String> adapter = new ArrayAdapter<>(
        this.requireContext(),
        android.R.layout.simple_dropdown_item_1line,
        annualCoverageOptions
    );
    textInputAnnualCoverage.setAdapter(adapter);
    // With a threshold of 50 characters, suggestions appear from typing only after 50 characters,
    // which is longer than any option string.
    textInputAnnualCoverage.setThreshold(50);
  }

  private void setUpDeductibleAdapter() {
    if (getContext() == null) {
      return;
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<>(
        this.requireContext(),
        android.R.layout.simple_dropdown_item_1line,
        deductibleOptions
    );
    textInputDeductible.setAdapter(adapter);
    textInputDeductible.setThreshold(50);
  }

  private void setUpReimbursementAdapter() {
    if (getContext() == null) {
      return;
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<>(
        this.requireContext(),
        android.R.layout.simple_dropdown_item_1line,
        reimbursementOptions
    );
    textInputReimbursement.setAdapter(adapter);
    textInputReimbursement.setThreshold(50);
  }

  /**
   * Inflates a fresh dialog on each call. It can be closed by the back key, by touching outside,
   * or by its update-filter button.
   */
  public void showNoResultsDialog() {
    LayoutInflater inflater = getLayoutInflater();
    View v = inflater.inflate(R.layout.dialog_no_results, null);
    Dialog mPopUpDialog = new Dialog(requireActivity(), R.style.Dialog_ContactDialog);
    mPopUpDialog.setContentView(v);
    mPopUpDialog.setCanceledOnTouchOutside(true);
    mPopUpDialog.setCancelable(true);
    TextView ok_button = v.findViewById(R.id.update_filter_button);
    ok_button.setOnClickListener((view) -> FilterFragment.dismissDialog(mPopUpDialog, view));
    mPopUpDialog.show();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views are bound and adapters set here. onViewCreated later relies on these fields being
    // non-null.
    View view = inflater.inflate(R.layout.filter_fragment, container, false);

    // Scoped to the activity, not the fragment, so the state survives this fragment and is seen by
    // its siblings.
    viewModel = new ViewModelProvider(requireActivity()).get(InsurancePricingViewModel.class);

    ButterKnife.bind(this, view);

    setUpReimbursementAdapter();
    setUpDeductibleAdapter();
    setUpAnnualCoverageAdapter();

    return view;
  }

  /**
   * Logs the collected change flags once, and only if the user changed at least one field or
   * restored the original quote.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    boolean changed = false;
    for (String k : changedFilters.keySet()) {
      if (changedFilters.getBoolean(k)) {
        changed = true;
        break;
      }
    }

    if (changed) {
      AnalyticsTracker.logEventWithBundle("insure_change_filters", changedFilters);
    }
  }

  /**
   * All four help icons open the same description screen.
   */
  @OnClick({R.id.question_mark_annual_coverage, R.id.question_mark_coverage_type, R.id.question_mark_deductible_type, R.id.question_mark_reimbursement})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.question_mark_annual_coverage:
      case R.id.question_mark_coverage_type:
      case R.id.question_mark_deductible_type:
      case R.id.question_mark_reimbursement:
        Navigation.findNavController(view).navigate(R.id.navigateToInsuranceDescription);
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
      ActionBar ab = activity.getSupportActionBar();
      if (ab != null) {
        ab.y(true);
        ab.A(true);
      }
    }

    // Padding is applied after layout through post, because the apply bar's height is not known
    // yet.
    if (filterApplyContainer != null & filterNestedScrollView != null) {
      filterApplyContainer.post(this::updateScrollPadding);
    }

    // Arguments are read before the form is filled, because fromPolicyDetails decides which source
    // overrides the applied filters.
    Bundle arguments = getArguments();
    if (arguments != null) {
      FilterFragmentArgs args = FilterFragmentArgs.fromBundle(arguments);
      fromPolicyDetails = args.getFromPolicyDetails();
    }

    radioGroupCoverageType.check(R.id.radio_button_accidents_and_illness);

    // The applied filters are loaded first. In the policy-details flow the selected option then
    // replaces them.
    populateFromFilters(viewModel.getAppliedFiltersData().getValue());

    if (fromPolicyDetails) {
      if (viewModel.getSelectedOptionData() != null) {
        PricingOption option = viewModel.getSelectedOptionData().getValue();
        if (option != null) {
          populateFromOption(option);
        }
      }

      AnalyticsTracker.logEvent("insure_open_filters", "location", "policy_details");
    } else {
      AnalyticsTracker.logEvent("insure_open_filters", "location", "coverage_options");
    }

    // Registered after all programmatic filling, so only later edits set change flags.
    setUpListeners();
  }

  @OnClick({R.id.apply_filter})
  public void onApplyFilterClicked() {
    applyFilters(true);
    AnalyticsTracker.logEvent("insure_apply_filters", "", "");
  }

  @OnClick
  public void setRestoreOriginalQuoteClicked() {
    // Flagged directly because restoring calls the populate methods after the listeners exist.
    // Those calls may also set field flags.
    changedFilters.putBoolean("restore_original", true);

    // The policy-details flow clears the form and re-queries with empty filters, without the apply
    // flag. The list flow clears the drafts and refetches the unfiltered options.
    if (fromPolicyDetails) {
      populateFromOption(null);
      applyFilters(false);
    } else {
      populateFromFilters(null);
      viewModel.setDraftFilters(null);
      fetchCoverageOptions();
    }
  }

  /**
   * Records only that the coverage type was changed, not which button was chosen.
   */
  private void onCoverageTypeChanged(RadioGroup group, int checkedId) {
    changedFilters.putBoolean("coverage_type", true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
