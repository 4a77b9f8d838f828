/*
 * Shows the pricing option currently selected in the activity-scoped InsurancePricingViewModel:
 * quote figures, provider logo and disclaimer, a tabbed pager of coverage categories, or a
 * blank-state message when the option is an empty state. onViewCreated observes the selected
 * option, and bindPricingOption redraws the screen on each emission. It reuses one
 * CoverageDetailsPagerAdapter, whose pages are CoverageDetailsFragment instances, and each page
 * lists one category's Detail entries through CoverageDetailAdapter. Each page gets its data from
 * its arguments under the "policy_details" key. The insure button hands the option to the host
 * activity and the view model, and the filter button navigates to the filter screen.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.galmezo.petpartner.utils.AnalyticsTracker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import c0.f_2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.response.CustomPolicyDetail;
import com.galmezo.petpartner.data.models.response.Detail;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.InsuranceProviderDetail;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.PetPartnerActivity;
import com.galmezo.petpartner.view.custom.RoundButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import viewmodel.InsurancePricingViewModel;

public class PolicyDetailsFragment extends Fragment {
    @BindView(R.id.insurance_provider_logo_policy) ImageView insuranceProviderLogoPolicy;
    @BindView(R.id.disclaimer_value) TextView disclaimer;
    @BindView(R.id.filter_pricing_policy_details_button) RoundButton filterButton;
    @BindView(R.id.button_insure_pet_policy_details) TextView buttonInsurePetPolicyDetails;
    @BindView(R.id.yearly_limit_value) TextView yearlyLimitValue;
    @BindView(R.id.reimbursement_value) TextView reimbursementValue;
    @BindView(R.id.deductible_value) TextView deductibleValue;
    @BindView(R.id.monthly_quote_price) TextView monthlyQuotePrice;
    @BindView(R.id.coverage_tab_layout) TabLayout coverageTabLayout;
    @BindView(R.id.coverage_details_viewpager) ViewPager2 coverageDetailsViewpager;
    @BindView(R.id.container_insure_pet_policy_details) RelativeLayout containerInsurePetPolicyDetails;
    @BindView(R.id.policy_details_nested_scroll_view) NestedScrollView policyDetailsNestedScrollView;
    @BindView(R.id.toolbar_policy_details) Toolbar toolbarPolicyDetails;
    private InsurancePricingViewModel policyViewModel;
    @BindView(R.id.coverage_details_container) LinearLayout coverageDetailsContainer;
    @BindView(R.id.policy_blank_state_message) TextView policyBlankStateMessage;
    @BindView(R.id.policy_details_quote_container) LinearLayout policyDetailsQuoteContainer;
    @BindView(R.id.policy_blank_state_container) LinearLayout policyDetailsBlankStateContainer;

    /**
     * disabledColor and rippleBackground are loaded in onCreateView. bindPricingOption switches
     * the insure button between them for empty and non-empty options.
     */
    private int disabledColor;
    private Drawable rippleBackground;

    /**
     * Lists the Detail entries of one coverage category, one TextView row per entry.
     */
    public static class CoverageDetailAdapter extends RecyclerView.Adapter<CoverageDetailAdapter.DetailViewHolder> {
        /**
         * Stays null until setDetails runs, and getItemCount reports 0 for null, so no row is
         * bound before data arrives.
         */
        private ArrayList<Detail> details;

        public static class DetailViewHolder extends RecyclerView.ViewHolder {
            public TextView detailText;

            public DetailViewHolder(TextView detailText) {
                super(detailText);
                this.detailText = detailText;
            }
        }

        /**
         * The root of coverage_item must be a TextView, or this cast throws ClassCastException.
         */
        public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new DetailViewHolder((TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coverage_item, viewGroup, false));
        }

        /**
         * Keeps the caller's list reference rather than a copy, and redraws every row because no
         * finer change information is given.
         */
        public void setDetails(ArrayList<Detail> arrayList) {
            this.details = arrayList;
            notifyDataSetChanged();
        }

        public int getItemCount() {
            ArrayList<Detail> arrayList = this.details;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }

        public void onBindViewHolder(DetailViewHolder detailViewHolder, int i) {
            detailViewHolder.detailText.setText(this.details.get(i).getDisplayText());
        }
    }

    /**
     * One page of the coverage pager. createFragment puts its CustomPolicyDetail into the
     * arguments, and onResume reads it back from there.
     */
    public static class CoverageDetailsFragment extends Fragment {
        private CoverageDetailAdapter detailAdapter;
        @BindView(R.id.coverage_list) RecyclerView coverageRecyclerView;


        /**
         * The adapter is created here, empty, so onResume always has an adapter to fill, since
         * onCreateView runs before onResume in the fragment lifecycle.
         */
        public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(R.layout.fragment_collection_object, viewGroup, false);
            ButterKnife.c(this, inflate);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
            this.coverageRecyclerView.setHasFixedSize(true);
            this.coverageRecyclerView.setLayoutManager(linearLayoutManager);
            this.detailAdapter = new CoverageDetailAdapter();
            this.coverageRecyclerView.setAdapter(detailAdapter);

            return inflate;
        }


        /**
         * Reloads the details from the arguments each time the page resumes. With no arguments or
         * no "policy_details" entry, the adapter keeps whatever list it already had.
         */
        public void onResume() {
            RecyclerView recyclerView;
            super.onResume();
            if ((recyclerView = this.coverageRecyclerView) != null) {
                recyclerView.setVisibility(View.GONE);
                this.coverageRecyclerView.setVisibility(View.VISIBLE);
            }
            Bundle arguments = getArguments();
            if (arguments != null) {
                CustomPolicyDetail policyDetail = arguments.getParcelable("policy_details");
                if (policyDetail != null) {
                    ArrayList<Detail> details = policyDetail.getDetails();
                    this.detailAdapter.setDetails(details);
                }
            }
        }
    }

    /**
     * One page per CustomPolicyDetail. The adapter keeps its own copy of the list passed to the
     * constructor, and later clears and refills that copy in place.
     */
    public static class CoverageDetailsPagerAdapter extends FragmentStateAdapter {
        /**
         * The lambda in bindPricingOption reads this list object for tab titles. Because
         * updateCoverageDetails refills the same object, titles follow later updates.
         */
        private List<CustomPolicyDetail> coverageDetails;
        /**
         * Start of the current id range. Each update moves it past every id handed out before, so
         * old pages are never matched to new data.
         */
        private long firstItemId;

        public CoverageDetailsPagerAdapter(Fragment fragment, List<CustomPolicyDetail> list) {
            super(fragment);
            this.coverageDetails = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }

        @Override
        public long getItemId(int position) {
            // Example: with firstItemId 0 and two categories, the ids are 0 and 1. After an update
            // to three categories, firstItemId becomes 2 and the ids are 2, 3 and 4.
            return firstItemId + position;
        }

        @Override
        public boolean containsItem(long itemId) {
            // Ids from before the last update fall below firstItemId and report false, so
            // FragmentStateAdapter drops those fragments and asks createFragment for new ones.
            return itemId >= firstItemId && itemId < firstItemId + this.coverageDetails.size();
        }

        @NonNull
        public Fragment createFragment(int i) {
            // The position must be within getItemCount; the category is passed to the page as a
            // parcelable argument.
            CustomPolicyDetail customPolicyDetail = this.coverageDetails.get(i);
            Fragment coverageDetailsFragment = new CoverageDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("policy_details", customPolicyDetail);
            coverageDetailsFragment.setArguments(bundle);
            return coverageDetailsFragment;
        }

        /**
         * A null list yields zero pages. A new CustomPolicyDetail is built from each entry.
         */
        public void updateCoverageDetails(List<CustomPolicyDetail> list) {
            ArrayList arrayList = new ArrayList();
            if (list != null) {
                for (CustomPolicyDetail customPolicyDetail : list) {
                    arrayList.add(new CustomPolicyDetail(customPolicyDetail));
                }
            }
            // firstItemId must be advanced using the old size before clear; after clear, the size
            // would be 0 and the ids would repeat. The new list is built before clear, so it is
            // filled even if the caller passed this adapter's own list.
            this.firstItemId += this.coverageDetails.size();
            this.coverageDetails.clear();
            this.coverageDetails.addAll(arrayList);
            notifyDataSetChanged();
        }

        public int getItemCount() {
            return this.coverageDetails.size();
        }
    }


    /**
     * The ViewModelProvider is scoped to the activity, so this fragment shares the view model
     * instance with the activity's other users. If an option is already selected, its coverage
     * filters are applied again through the host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.policyViewModel = new ViewModelProvider(requireActivity()).get(InsurancePricingViewModel.class);

        InsuranceMarketActivity insuranceMarketActivity = (InsuranceMarketActivity) getActivity();
        if (insuranceMarketActivity != null) {
            if (policyViewModel != null) {
                PricingOption pricingOption = policyViewModel.getSelectedPricingOption().getValue();
                if (pricingOption != null) {
                    insuranceMarketActivity.applyPricingFilters(pricingOption, pricingOption.getCoverageOptionFilters());
                }
            }
        }
    }


    /**
     * Binds the views, loads the disabled colour and ripple drawable used by bindPricingOption,
     * and installs the toolbar as the host's support action bar with a back-arrow icon.
     */
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_policy_details, viewGroup, false);
        ButterKnife.c(this, inflate);
        this.disabledColor = getResources().getColor(R.color.main_disabled);
        this.rippleBackground = f_2.b(getResources(), R.drawable.ripple_main, null);

        PetPartnerActivity petPartnerActivity = (PetPartnerActivity) getActivity();
        if (petPartnerActivity != null) {
            toolbarPolicyDetails.setNavigationIcon(R.drawable.ic_back_arrow);
            petPartnerActivity.setSupportActionBar(toolbarPolicyDetails);
            ActionBar supportActionBar = petPartnerActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.y(true);
                supportActionBar.A(true);
            }
            toolbarPolicyDetails.setNextFocusDownId(R.id.toolbar_policy_details);
        }
        return inflate;
    }

    /**
     * Does nothing when no option is selected or the fragment has no activity. Otherwise the host
     * selects the option first, then the analytics events are logged, and then the view model's
     * insurePet runs.
     */
    @OnClick public void onViewClicked() {
        PricingOption selectedPricingOption = policyViewModel.getSelectedPricingOption().getValue();
        if (selectedPricingOption != null) {
            InsuranceMarketActivity insuranceMarketActivity = (InsuranceMarketActivity) getActivity();
            if (insuranceMarketActivity != null) {
                insuranceMarketActivity.selectPricingOption(selectedPricingOption);
                AnalyticsTracker.logPolicySelection("policy_details", policyViewModel.analyticsLabel.getValue(), selectedPricingOption);
                if (policyViewModel != null) {
                    LiveData<Boolean> hasCacheTracking = policyViewModel.cachingEnabled;
                    if (hasCacheTracking != null) {
                        Boolean hasCaching = hasCacheTracking.getValue();
                        // "insure_pet_with_caching" is logged only when cachingEnabled exists and
                        // holds TRUE. A null LiveData, a null value or false all log
                        // "insure_pet_no_caching".
                        if (hasCaching != null && hasCaching) {
                            AnalyticsTracker.logEvent("insure_pet_with_caching");
                        } else {
                            AnalyticsTracker.logEvent("insure_pet_no_caching");
                        }
                    } else {
                        AnalyticsTracker.logEvent("insure_pet_no_caching");
                    }
                } else {
                    AnalyticsTracker.logEvent("insure_pet_no_caching");
                }
                policyViewModel.insurePet(this.getContext(), selectedPricingOption);
            }
        }
    }

    /**
     * Observing with the view lifecycle owner ties the observer to this view, so it stops when the
     * view is destroyed. LiveData hands the current value to a new active observer, so an option
     * selected earlier is drawn at once.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        policyViewModel.getSelectedPricingOption().observe(getViewLifecycleOwner(), this::bindPricingOption);
        // The padding is posted so it runs after layout, when the container's height has been
        // measured; both views must be bound.
        if (!(this.containerInsurePetPolicyDetails == null | this.policyDetailsNestedScrollView == null)) {
            this.containerInsurePetPolicyDetails.post(this::updateScrollPadding);
        }
    }

    /**
     * Pads the bottom of the scroll view by the insure container's height, so content can scroll
     * clear of it. Example: a height of 168 gives bottom padding 168, while a height of 0 falls
     * back to a fixed 700.
     */
    private void updateScrollPadding() {
        int buttonHeight = this.containerInsurePetPolicyDetails.getHeight();
        if (buttonHeight > 0) {
            this.policyDetailsNestedScrollView.setPadding(0, 0, 0, buttonHeight);
        } else {
            this.policyDetailsNestedScrollView.setPadding(0, 0, 0, 700);
        }
    }

    /**
     * The flag set here tells the filter destination it was opened from policy details. The
     * clicked view is used to find the NavController.
     */
    @OnClick public void onFilterClicked(View view) {
        PolicyDetailsDirections.ActionToFilter action = PolicyDetailsDirections.actionToFilter();
        action.setFromPolicyDetails(true);
        Navigation.findNavController(view).navigate(action);
    }

    /**
     * A null provider detail, a null URL or an empty URL all show the fallback resource directly,
     * without going through Picasso.
     */
    private void loadProviderLogo(ImageView imageView, InsuranceProviderDetail providerDetail, int fallbackImageResource) {
        if (providerDetail != null && providerDetail.getLogoUrl() != null && !providerDetail.getLogoUrl().isEmpty()) {
            Picasso.get().load(providerDetail.getLogoUrl()).i(fallbackImageResource).e().b().into(imageView);
        } else {
            imageView.setImageResource(fallbackImageResource);
        }
    }

    /**
     * A null category at the given position leaves the tab without a title.
     */
    private static void setTabTitle(List<com.galmezo.petpartner.data.models.response.CustomPolicyDetail> categories, TabLayout.Tab tab, int position) {
        CustomPolicyDetail policyDetail = categories.get(position);
        if (policyDetail != null) {
            tab.u(policyDetail.getDisplayName());
        }
    }

    /**
     * A null option changes nothing on screen. A null provider returns after the four quote texts
     * are set, leaving the logo, pager and blank state as the previous emission left them.
     */
    private void bindPricingOption(PricingOption pricingOption) {
        if (pricingOption != null) {
            monthlyQuotePrice.setText(pricingOption.getFormattedMonthlyPremium());
            deductibleValue.setText(pricingOption.getFormattedDeductible());
            reimbursementValue.setText(pricingOption.getFormattedReimbursement());
            yearlyLimitValue.setText(pricingOption.getFormattedAnnualCoverageAmount());

            InsuranceProvider insuranceProvider = pricingOption.getInsuranceProvider();
            if (insuranceProvider == null) return;
            insuranceProviderLogoPolicy.setContentDescription(insuranceProvider.getName());

            int insuranceProviderID = insuranceProvider.getInsuranceProviderID();
            InsuranceProviderDetail insuranceProviderDetails = insuranceProvider.getInsuranceProviderDetails();
            // Without provider details, the disclaimer keeps its previous text.
            if (insuranceProviderDetails != null) {
                String disclaimerText = insuranceProviderDetails.getDisclaimerText();

                disclaimer.setText(disclaimerText);
            }
            // Provider IDs 1 to 4 each pick a fallback drawable for the logo. Any other ID leaves
            // the logo image unchanged.
            switch (insuranceProviderID) {
                case 1:
                    loadProviderLogo(insuranceProviderLogoPolicy, insuranceProviderDetails, R.drawable.ic_pets_best);
                    break;
                case 2:
                    loadProviderLogo(insuranceProviderLogoPolicy, insuranceProviderDetails, R.drawable.ic_aspca_logo);
                    break;
                case 3:
                    loadProviderLogo(insuranceProviderLogoPolicy, insuranceProviderDetails, R.drawable.ic_trupanion_logo);
                    break;
                case 4:
                    loadProviderLogo(insuranceProviderLogoPolicy, insuranceProviderDetails, R.drawable.ic_companion_connect);
                    break;
                default:
                    break;
            }
            List<CustomPolicyDetail> policyDetails = pricingOption.getCustomPolicyDetails();
            // The existing adapter is reused on later emissions. Only the first emission creates
            // one, which then holds a copy of this option's list.
            CoverageDetailsPagerAdapter createdAdapter = null;
            if (coverageDetailsViewpager != null) {
                CoverageDetailsPagerAdapter pagerAdapter = (CoverageDetailsPagerAdapter) coverageDetailsViewpager.getAdapter();
                if (pagerAdapter != null) {
                    pagerAdapter.updateCoverageDetails(policyDetails);
                } else {
                    pagerAdapter = new CoverageDetailsPagerAdapter(this, policyDetails);
                    coverageDetailsViewpager.setAdapter(pagerAdapter);
                    createdAdapter = pagerAdapter;
                }
            }
            if (policyDetails == null || policyDetails.size() == 0) {
                coverageDetailsContainer.setVisibility(View.GONE);
            } else {
                coverageDetailsContainer.setVisibility(View.VISIBLE);
            }
            // The mediator and the tab listener are attached only in the call that created the
            // adapter. Example: the first emission creates the adapter and attaches both, while a
            // second emission only updates the adapter, so createdAdapter stays null and neither
            // is attached again.
            if (coverageTabLayout != null && createdAdapter != null) {
                CoverageDetailsPagerAdapter tabAdapter = createdAdapter;
                new TabLayoutMediator(coverageTabLayout, coverageDetailsViewpager, (tab, position) -> setTabTitle(tabAdapter.coverageDetails, tab, position)).a();
                coverageTabLayout.d(new TabLayout.OnTabSelectedListener() {
                    // Logs "whats_covered" when the tab's h() value is 0 and "whats_not_covered"
                    // when it is 1. Other values and a null tab log nothing.
                    public void b(TabLayout.Tab tab) {
                        if (tab != null && tab.h() == 0) {
                            AnalyticsTracker.logScreenEvent("insurance_policy", "vista", "whats_covered");
                        } else if (tab != null && tab.h() == 1) {
                            AnalyticsTracker.logScreenEvent("insurance_policy", "vista", "whats_not_covered");
                        }
                    }

                    @Override
                    public void a(TabLayout.Tab tab) {

                    }

                    @Override
                    public void c(TabLayout.Tab tab) {

                    }
                });
            }
            // In an empty state, the insure button is disabled and greyed, and the quote and
            // coverage sections are replaced by the blank-state message.
            if (pricingOption.isEmptyState()) {
                buttonInsurePetPolicyDetails.setEnabled(false);
                buttonInsurePetPolicyDetails.setBackgroundColor(disabledColor);
                policyDetailsQuoteContainer.setVisibility(View.GONE);
                coverageDetailsContainer.setVisibility(View.GONE);
                policyBlankStateMessage.setVisibility(View.VISIBLE);
                policyDetailsBlankStateContainer.setVisibility(View.VISIBLE);

                String blankMessage;
                // The message names the provider only when its name is non-null and non-empty.
                if (insuranceProvider.getName() != null && !insuranceProvider.getName().isEmpty()) {
                    blankMessage = String.format("%s does not offer a plan that matches your filter criteria. Please try a different filter.", insuranceProvider.getName());
                } else {
                    blankMessage = "This provider does not offer a plan that matches your filter criteria. Please try a different filter.";
                }
                policyBlankStateMessage.setText(blankMessage);
            } else {
                // Restores everything the empty-state branch changed. Coverage is shown only when
                // the option has at least one category.
                buttonInsurePetPolicyDetails.setEnabled(true);
                buttonInsurePetPolicyDetails.setBackground(rippleBackground);
                policyDetailsQuoteContainer.setVisibility(View.VISIBLE);
                coverageDetailsContainer.setVisibility(policyDetails == null || policyDetails.isEmpty() ? View.GONE : View.VISIBLE);
                policyBlankStateMessage.setVisibility(View.GONE);
                policyDetailsBlankStateContainer.setVisibility(View.GONE);
            }
        }
    }
}
