/*
 * Connects a PolicyDetailsFragment to the views of its inflated layout and releases them again.
 * The constructor assigns each bound field from the source view and gives the filter and insure
 * buttons click listeners that forward to onFilterClicked(v) and onViewClicked(). The two
 * clickable views are also kept in their own fields, so unbind can detach their listeners after
 * nulling every field on the fragment.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.views.RoundButton;

public class PolicyDetailsFragment_ViewBinding implements Unbinder {
  private PolicyDetailsFragment target;

  /**
   * Kept separately from target.filterButton so unbind can still reach the view after the
   * fragment's field has been nulled.
   */
  private View filterButtonView;

  private View insureButtonView;

  public PolicyDetailsFragment_ViewBinding(final PolicyDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.insuranceProviderLogoPolicy = Utils.e(source, R.id.insurance_provider_logo_policy, "field 'insuranceProviderLogoPolicy'", ImageView.class);
    target.containerInsurePetPolicyDetails = Utils.e(source, R.id.container_insure_pet_policy_details, "field 'containerInsurePetPolicyDetails'", RelativeLayout.class);
    target.policyDetailsNestedScrollView = Utils.e(source, R.id.policy_details_nested_scroll_view, "field 'policyDetailsNestedScrollView'", NestedScrollView.class);
    // Each clickable view is looked up first as a plain view, then assigned to its typed field,
    // and the listener goes on that same view object.
    view = Utils.findRequiredView(source, R.id.filter_pricing_policy_details_button, "field 'filterButton' and method 'onFilterClicked'");
    target.filterButton = Utils.b(view, R.id.filter_pricing_policy_details_button, "field 'filterButton'", RoundButton.class);
    filterButtonView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives too soon after the
    // previous one before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_insure_pet_policy_details, "field 'buttonInsurePetPolicyDetails' and method 'onViewClicked'");
    target.buttonInsurePetPolicyDetails = Utils.b(view, R.id.button_insure_pet_policy_details, "field 'buttonInsurePetPolicyDetails'", TextView.class);
    insureButtonView = view;
    // The insure handler takes no view argument, so the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.monthlyQuotePrice = Utils.e(source, R.id.monthly_quote_price, "field 'monthlyQuotePrice'", TextView.class);
    target.deductibleValue = Utils.e(source, R.id.deductible_value, "field 'deductibleValue'", TextView.class);
    target.reimbursementValue = Utils.e(source, R.id.reimbursement_value, "field 'reimbursementValue'", TextView.class);
    target.yearlyLimitValue = Utils.e(source, R.id.yearly_limit_value, "field 'yearlyLimitValue'", TextView.class);
    target.disclaimer = Utils.e(source, R.id.disclaimer_value, "field 'disclaimer'", TextView.class);
    target.coverageDetailsViewpager = Utils.e(source, R.id.coverage_details_viewpager, "field 'coverageDetailsViewpager'", ViewPager2.class);
    target.coverageTabLayout = Utils.e(source, R.id.coverage_tab_layout, "field 'coverageTabLayout'", TabLayout.class);
    target.toolbarPolicyDetails = Utils.e(source, R.id.toolbar_policy_details, "field 'toolbarPolicyDetails'", Toolbar.class);
    target.coverageDetailsContainer = Utils.e(source, R.id.coverage_details_container, "field 'coverageDetailsContainer'", LinearLayout.class);
    target.policyBlankStateMessage = Utils.e(source, R.id.policy_blank_state_message, "field 'policyBlankStateMessage'", TextView.class);
    target.policyDetailsQuoteContainer = Utils.e(source, R.id.policy_details_quote_container, "field 'policyDetailsQuoteContainer'", LinearLayout.class);
    target.policyDetailsBlankStateContainer = Utils.e(source, R.id.policy_blank_state_container, "field 'policyDetailsBlankStateContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PolicyDetailsFragment target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insuranceProviderLogoPolicy = null;
    target.containerInsurePetPolicyDetails = null;
    target.policyDetailsNestedScrollView = null;
    target.filterButton = null;
    target.buttonInsurePetPolicyDetails = null;
    target.monthlyQuotePrice = null;
    target.deductibleValue = null;
    target.reimbursementValue = null;
    target.yearlyLimitValue = null;
    target.disclaimer = null;
    target.coverageDetailsViewpager = null;
    target.coverageTabLayout = null;
    target.toolbarPolicyDetails = null;
    target.coverageDetailsContainer = null;
    target.policyBlankStateMessage = null;
    target.policyDetailsQuoteContainer = null;
    target.policyDetailsBlankStateContainer = null;

    // Listeners are cleared last through the saved views, since the matching fields on the
    // fragment were already nulled above.
    filterButtonView.setOnClickListener(null);
    filterButtonView = null;
    insureButtonView.setOnClickListener(null);
    insureButtonView = null;
  }
}
