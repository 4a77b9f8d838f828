/*
 * Assigns the PolicyDetailsFragment's view fields from the given root view and wires two click
 * listeners. The filter button forwards the clicked view to onFilterClicked, and the insure button
 * calls onViewClicked. unbind reverses both steps.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.RoundButton;

public class PolicyDetailsFragment_ViewBinding implements Unbinder {
    private PolicyDetailsFragment target;
    /**
     * The two clickable views are kept only so unbind can remove their listeners after the
     * fragment's fields are cleared.
     */
    private View filterButtonView;
    private View buttonInsureView;

    public PolicyDetailsFragment_ViewBinding(final PolicyDetailsFragment fragment, View view) {
        target = fragment;
        fragment.insuranceProviderLogoPolicy = m1.c_2.e(view, R.id.insurance_provider_logo_policy, "field 'insuranceProviderLogoPolicy'", ImageView.class);
        fragment.containerInsurePetPolicyDetails = m1.c_2.e(view, R.id.container_insure_pet_policy_details, "field 'containerInsurePetPolicyDetails'", RelativeLayout.class);
        fragment.policyDetailsNestedScrollView = m1.c_2.e(view, R.id.policy_details_nested_scroll_view, "field 'policyDetailsNestedScrollView'", NestedScrollView.class);
        View view1 = m1.c_2.d(view, R.id.filter_pricing_policy_details_button, "field 'filterButton' and method 'onFilterClicked'");
        fragment.filterButton = m1.c_2.b(view1, R.id.filter_pricing_policy_details_button, "field 'filterButton'", RoundButton.class);
        filterButtonView = view1;
        // The clicked view is passed on so onFilterClicked can find the navigation controller from
        // it.
        view1.setOnClickListener(new m1.b_2() {
            @Override
            public void b(View view3) {
                fragment.onFilterClicked(view3);
            }
        });
        View view2 = m1.c_2.d(view, R.id.button_insure_pet_policy_details, "field 'buttonInsurePetPolicyDetails' and method 'onViewClicked'");
        fragment.buttonInsurePetPolicyDetails = m1.c_2.b(view2, R.id.button_insure_pet_policy_details, "field 'buttonInsurePetPolicyDetails'", android.widget.TextView.class);
        buttonInsureView = view2;
        // The insure button's listener calls onViewClicked without the view, because that method
        // reads the selection from the view model.
        view2.setOnClickListener(new m1.b_2() {
            @Override
            public void b(View view3) {
                fragment.onViewClicked();
            }
        });
        fragment.monthlyQuotePrice = m1.c_2.e(view, R.id.monthly_quote_price, "field 'monthlyQuotePrice'", android.widget.TextView.class);
        fragment.deductibleValue = m1.c_2.e(view, R.id.deductible_value, "field 'deductibleValue'", android.widget.TextView.class);
        fragment.reimbursementValue = m1.c_2.e(view, R.id.reimbursement_value, "field 'reimbursementValue'", android.widget.TextView.class);
        fragment.yearlyLimitValue = m1.c_2.e(view, R.id.yearly_limit_value, "field 'yearlyLimitValue'", android.widget.TextView.class);
        fragment.disclaimer = m1.c_2.e(view, R.id.disclaimer_value, "field 'disclaimer'", android.widget.TextView.class);
        fragment.coverageDetailsViewpager = m1.c_2.e(view, R.id.coverage_details_viewpager, "field 'coverageDetailsViewpager'", ViewPager2.class);
        fragment.coverageTabLayout = m1.c_2.e(view, R.id.coverage_tab_layout, "field 'coverageTabLayout'", TabLayout.class);
        fragment.toolbarPolicyDetails = m1.c_2.e(view, R.id.toolbar_policy_details, "field 'toolbarPolicyDetails'", Toolbar.class);
        fragment.coverageDetailsContainer = m1.c_2.e(view, R.id.coverage_details_container, "field 'coverageDetailsContainer'", LinearLayout.class);
        fragment.policyBlankStateMessage = m1.c_2.e(view, R.id.policy_blank_state_message, "field 'policyBlankStateMessage'", android.widget.TextView.class);
        fragment.policyDetailsQuoteContainer = m1.c_2.e(view, R.id.policy_details_quote_container, "field 'policyDetailsQuoteContainer'", LinearLayout.class);
        fragment.policyDetailsBlankStateContainer = m1.c_2.e(view, R.id.policy_blank_state_container, "field 'policyDetailsBlankStateContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Clears the target reference, the fragment's view fields and the click listeners.
        PolicyDetailsFragment fragment = target;
        // A second unbind finds target already null and returns, so the listener views are not
        // touched again.
        if (fragment == null) {
            return;
        }
        target = null;
        fragment.insuranceProviderLogoPolicy = null;
        fragment.containerInsurePetPolicyDetails = null;
        fragment.policyDetailsNestedScrollView = null;
        fragment.filterButton = null;
        fragment.buttonInsurePetPolicyDetails = null;
        fragment.monthlyQuotePrice = null;
        fragment.deductibleValue = null;
        fragment.reimbursementValue = null;
        fragment.yearlyLimitValue = null;
        fragment.disclaimer = null;
        fragment.coverageDetailsViewpager = null;
        fragment.coverageTabLayout = null;
        fragment.toolbarPolicyDetails = null;
        fragment.coverageDetailsContainer = null;
        fragment.policyBlankStateMessage = null;
        fragment.policyDetailsQuoteContainer = null;
        fragment.policyDetailsBlankStateContainer = null;
        // Removing the listeners stops the views from calling into a fragment that has let go of
        // its view fields.
        filterButtonView.setOnClickListener(null);
        filterButtonView = null;
        buttonInsureView.setOnClickListener(null);
        buttonInsureView = null;
    }
}
