/*
 * Wraps the view tree of R.layout.fragment_policy_details, rooted in a CoordinatorLayout, in an
 * object with typed public final fields for twenty-six child views. Two of those fields use the
 * app's custom ShadowButton and RoundButton types. inflate builds the tree and passes it to bind,
 * which finds each child by id in turn. bind calls the private constructor only when every child
 * was found, so a caller never gets a partial binding; otherwise it throws a NullPointerException
 * naming the first absent id, and getRoot returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.RoundButton;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class PolicyDetailsBinding {
    private final CoordinatorLayout rootView;

    /**
     * This and the other two button fields are typed as LinearLayout, not as Button, so callers
     * can use only layout and general View APIs such as click listeners on them.
     */
    public final LinearLayout buttonDeductible;

    /**
     * Filled from the view with id button_insure_pet_policy_details. The field name lacks the pet
     * part, so search the layout by that id, not by the field name.
     */
    public final ShadowButton buttonInsurePolicyDetails;

    public final LinearLayout buttonReimbursement;

    public final LinearLayout buttonYearlyLimit;

    public final LinearLayout coverageDetailsContainer;

    /**
     * The ViewPager2 and the TabLayout below are both required lookups, but this class does not
     * link them to each other.
     */
    public final ViewPager2 coverageDetailsViewpager;

    public final TabLayout coverageTabLayout;

    public final RelativeLayout ctaContainer;

    public final TextView deductibleTitle;

    public final TextView deductibleValue;

    public final LinearLayout disclaimerContainer;

    public final TextView disclaimerValue;

    public final RoundButton filterPricingPolicyDetailsButton;

    public final ImageView insuranceProviderLogoPolicy;

    public final TextView monthlyQuotePrice;

    public final LinearLayout policyBlankStateContainer;

    public final TextView policyBlankStateMessage;

    /**
     * Found by id as a child, like every other field. Only the root itself is taken without a
     * lookup.
     */
    public final AppBarLayout policyDetailsAppBarLayout;

    public final NestedScrollView policyDetailsNestedScrollView;

    public final LinearLayout policyDetailsQuoteContainer;

    public final LinearLayout quoteCardViewPolicyDetails;

    public final TextView reimbursementTitle;

    public final TextView reimbursementValue;

    public final Toolbar toolbar;

    public final TextView yearlyLimitTitle;

    public final TextView yearlyLimitValue;

    /**
     * Private, with twenty-seven parameters, including eight LinearLayouts and nine TextViews.
     * Swapping two of the same type in the call from bind would compile but wire fields to the
     * wrong views.
     */
    private PolicyDetailsBinding(CoordinatorLayout rootView,
            LinearLayout buttonDeductible, ShadowButton buttonInsurePolicyDetails,
            LinearLayout buttonReimbursement, LinearLayout buttonYearlyLimit,
            LinearLayout coverageDetailsContainer,
            ViewPager2 coverageDetailsViewpager, TabLayout coverageTabLayout,
            RelativeLayout ctaContainer, TextView deductibleTitle,
            TextView deductibleValue, LinearLayout disclaimerContainer,
            TextView disclaimerValue,
            RoundButton filterPricingPolicyDetailsButton,
            ImageView insuranceProviderLogoPolicy, TextView monthlyQuotePrice,
            LinearLayout policyBlankStateContainer,
            TextView policyBlankStateMessage,
            AppBarLayout policyDetailsAppBarLayout,
            NestedScrollView policyDetailsNestedScrollView,
            LinearLayout policyDetailsQuoteContainer,
            LinearLayout quoteCardViewPolicyDetails,
            TextView reimbursementTitle, TextView reimbursementValue,
            Toolbar toolbar, TextView yearlyLimitTitle,
            TextView yearlyLimitValue) {
        this.rootView = rootView;
        this.buttonDeductible = buttonDeductible;
        this.buttonInsurePolicyDetails = buttonInsurePolicyDetails;
        this.buttonReimbursement = buttonReimbursement;
        this.buttonYearlyLimit = buttonYearlyLimit;
        this.coverageDetailsContainer = coverageDetailsContainer;
        this.coverageDetailsViewpager = coverageDetailsViewpager;
        this.coverageTabLayout = coverageTabLayout;
        this.ctaContainer = ctaContainer;
        this.deductibleTitle = deductibleTitle;
        this.deductibleValue = deductibleValue;
        this.disclaimerContainer = disclaimerContainer;
        this.disclaimerValue = disclaimerValue;
        this.filterPricingPolicyDetailsButton = filterPricingPolicyDetailsButton;
        this.insuranceProviderLogoPolicy = insuranceProviderLogoPolicy;
        this.monthlyQuotePrice = monthlyQuotePrice;
        this.policyBlankStateContainer = policyBlankStateContainer;
        this.policyBlankStateMessage = policyBlankStateMessage;
        this.policyDetailsAppBarLayout = policyDetailsAppBarLayout;
        this.policyDetailsNestedScrollView = policyDetailsNestedScrollView;
        this.policyDetailsQuoteContainer = policyDetailsQuoteContainer;
        this.quoteCardViewPolicyDetails = quoteCardViewPolicyDetails;
        this.reimbursementTitle = reimbursementTitle;
        this.reimbursementValue = reimbursementValue;
        this.toolbar = toolbar;
        this.yearlyLimitTitle = yearlyLimitTitle;
        this.yearlyLimitValue = yearlyLimitValue;
    }

    /**
     * Returns the root that was given to bind, typed as CoordinatorLayout.
     */
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static PolicyDetailsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false stops the inflater from attaching the root, and parent only supplies
        // layout parameters.
        View root = inflater.inflate(R.layout.fragment_policy_details, parent, false);
        // The root is attached after inflation, so parent must be non-null whenever attachToParent
        // is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a CoordinatorLayout whose children carry these ids and types. Lookups run
     * in a fixed order, and the first one that fails decides which id the error names.
     */
    public static PolicyDetailsBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // and its id is reported.
        int id;
        missingId: {
            id = R.id.button_deductible;
            // findChildViewById is generic, so a child with this id but of another type fails here
            // with a ClassCastException rather than the missing-view error; the same holds for
            // each lookup below.
            LinearLayout buttonDeductible = ViewBindings.findChildViewById(rootView, id);
            if (buttonDeductible == null) {
                break missingId;
            }

            // Both the id and the local carry the pet part of the name. The value reaches
            // buttonInsurePolicyDetails only through its position in the constructor call.
            id = R.id.button_insure_pet_policy_details;
            ShadowButton buttonInsurePetPolicyDetails = ViewBindings.findChildViewById(rootView, id);
            if (buttonInsurePetPolicyDetails == null) {
                break missingId;
            }

            id = R.id.button_reimbursement;
            LinearLayout buttonReimbursement = ViewBindings.findChildViewById(rootView, id);
            if (buttonReimbursement == null) {
                break missingId;
            }

            id = R.id.button_yearly_limit;
            LinearLayout buttonYearlyLimit = ViewBindings.findChildViewById(rootView, id);
            if (buttonYearlyLimit == null) {
                break missingId;
            }

            id = R.id.coverage_details_container;
            LinearLayout coverageDetailsContainer = ViewBindings.findChildViewById(rootView, id);
            if (coverageDetailsContainer == null) {
                break missingId;
            }

            id = R.id.coverage_details_viewpager;
            ViewPager2 coverageDetailsViewpager = ViewBindings.findChildViewById(rootView, id);
            if (coverageDetailsViewpager == null) {
                break missingId;
            }

            id = R.id.coverage_tab_layout;
            TabLayout coverageTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (coverageTabLayout == null) {
                break missingId;
            }

            id = R.id.ctaContainer;
            RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
            if (ctaContainer == null) {
                break missingId;
            }

            id = R.id.deductible_title;
            TextView deductibleTitle = ViewBindings.findChildViewById(rootView, id);
            if (deductibleTitle == null) {
                break missingId;
            }

            id = R.id.deductible_value;
            TextView deductibleValue = ViewBindings.findChildViewById(rootView, id);
            if (deductibleValue == null) {
                break missingId;
            }

            id = R.id.disclaimerContainer;
            LinearLayout disclaimerContainer = ViewBindings.findChildViewById(rootView, id);
            if (disclaimerContainer == null) {
                break missingId;
            }

            id = R.id.disclaimer_value;
            TextView disclaimerValue = ViewBindings.findChildViewById(rootView, id);
            if (disclaimerValue == null) {
                break missingId;
            }

            id = R.id.filter_pricing_policy_details_button;
            RoundButton filterPricingPolicyDetailsButton = ViewBindings.findChildViewById(rootView, id);
            if (filterPricingPolicyDetailsButton == null) {
                break missingId;
            }

            id = R.id.insurance_provider_logo_policy;
            ImageView insuranceProviderLogoPolicy = ViewBindings.findChildViewById(rootView, id);
            if (insuranceProviderLogoPolicy == null) {
                break missingId;
            }

            id = R.id.monthly_quote_price;
            TextView monthlyQuotePrice = ViewBindings.findChildViewById(rootView, id);
            if (monthlyQuotePrice == null) {
                break missingId;
            }

            id = R.id.policy_blank_state_container;
            LinearLayout policyBlankStateContainer = ViewBindings.findChildViewById(rootView, id);
            if (policyBlankStateContainer == null) {
                break missingId;
            }

            id = R.id.policy_blank_state_message;
            TextView policyBlankStateMessage = ViewBindings.findChildViewById(rootView, id);
            if (policyBlankStateMessage == null) {
                break missingId;
            }

            id = R.id.policy_details_app_bar_layout;
            AppBarLayout policyDetailsAppBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (policyDetailsAppBarLayout == null) {
                break missingId;
            }

            id = R.id.policy_details_nested_scroll_view;
            NestedScrollView policyDetailsNestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (policyDetailsNestedScrollView == null) {
                break missingId;
            }

            id = R.id.policy_details_quote_container;
            LinearLayout policyDetailsQuoteContainer = ViewBindings.findChildViewById(rootView, id);
            if (policyDetailsQuoteContainer == null) {
                break missingId;
            }

            id = R.id.quote_card_view_policy_details;
            LinearLayout quoteCardViewPolicyDetails = ViewBindings.findChildViewById(rootView, id);
            if (quoteCardViewPolicyDetails == null) {
                break missingId;
            }

            id = R.id.reimbursement_title;
            TextView reimbursementTitle = ViewBindings.findChildViewById(rootView, id);
            if (reimbursementTitle == null) {
                break missingId;
            }

            id = R.id.reimbursement_value;
            TextView reimbursementValue = ViewBindings.findChildViewById(rootView, id);
            if (reimbursementValue == null) {
                break missingId;
            }

            // R.id.toolbar is also looked up by FoodArticleBinding. Each lookup searches only
            // inside the rootView it was given, so the same id in another layout does not
            // interfere.
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.yearly_limit_title;
            TextView yearlyLimitTitle = ViewBindings.findChildViewById(rootView, id);
            if (yearlyLimitTitle == null) {
                break missingId;
            }

            id = R.id.yearly_limit_value;
            TextView yearlyLimitValue = ViewBindings.findChildViewById(rootView, id);
            if (yearlyLimitValue == null) {
                break missingId;
            }

            // Reached only after all twenty-six lookups succeed, and the CoordinatorLayout cast is
            // the last step that can fail. The arguments follow the lookup order, which is also
            // the constructor's parameter order, so a misplaced one stands out.
            return new PolicyDetailsBinding((CoordinatorLayout) rootView, buttonDeductible,
                    buttonInsurePetPolicyDetails, buttonReimbursement, buttonYearlyLimit,
                    coverageDetailsContainer, coverageDetailsViewpager, coverageTabLayout,
                    ctaContainer, deductibleTitle, deductibleValue, disclaimerContainer,
                    disclaimerValue, filterPricingPolicyDetailsButton, insuranceProviderLogoPolicy,
                    monthlyQuotePrice, policyBlankStateContainer, policyBlankStateMessage,
                    policyDetailsAppBarLayout, policyDetailsNestedScrollView,
                    policyDetailsQuoteContainer, quoteCardViewPolicyDetails, reimbursementTitle,
                    reimbursementValue, toolbar, yearlyLimitTitle, yearlyLimitValue);
        }
        // For example, if every child exists except yearly_limit_value, the last lookup breaks out
        // with id set to R.id.yearly_limit_value, and the message ends with id/yearly_limit_value.
        String missingId = rootView.getResources().getResourceName(id);
        // inflate returns bind's result directly, so this exception also reaches callers of
        // inflate, and no partly built binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
