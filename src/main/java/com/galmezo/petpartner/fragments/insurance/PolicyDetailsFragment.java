/*
 * Shows the insurance pricing option currently selected in the activity-scoped
 * InsuranceMarketViewModel: quote figures, provider logo and disclaimer, a tabbed pager of
 * coverage categories, or a blank-state message when the option has no matching plan. The LiveData
 * observer registered in onViewCreated drives every refresh through bindPricingOption, which
 * writes the views bound in onCreateView and creates the pager adapter and its tabs on the first
 * bind that reaches that step. CoverageDetailsAdapter hands each coverage to a
 * CoverageDetailsFragment page as a parcelable argument, and that page lists the coverage's Detail
 * entries through DetailListAdapter. The two buttons either open the filter screen or ask the host
 * activity for a quote.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.data.models.response.CustomPolicyDetail;
import com.galmezo.petpartner.data.models.response.Detail;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.InsuranceProviderDetail;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.viewmodels.InsuranceMarketViewModel;
import com.galmezo.petpartner.views.RoundButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * getActivity() is cast to InsuranceMarketActivity in onCreate and onViewClicked and to
 * PetPartnerActivity in onCreateView, so the host must be usable as both types.
 */
public class PolicyDetailsFragment extends Fragment {

    @BindView(R.id.insurance_provider_logo_policy)
    ImageView insuranceProviderLogoPolicy;
    @BindView(R.id.container_insure_pet_policy_details)
    RelativeLayout containerInsurePetPolicyDetails;
    @BindView(R.id.policy_details_nested_scroll_view)
    NestedScrollView policyDetailsNestedScrollView;
    @BindView(R.id.filter_pricing_policy_details_button)
    RoundButton filterButton;
    @BindView(R.id.button_insure_pet_policy_details)
    TextView buttonInsurePetPolicyDetails;
    @BindView(R.id.monthly_quote_price)
    TextView monthlyQuotePrice;
    @BindView(R.id.deductible_value)
    TextView deductibleValue;
    @BindView(R.id.reimbursement_value)
    TextView reimbursementValue;
    @BindView(R.id.yearly_limit_value)
    TextView yearlyLimitValue;
    @BindView(R.id.disclaimer_value)
    TextView disclaimer;
    @BindView(R.id.coverage_details_viewpager)
    ViewPager2 coverageDetailsViewpager;
    @BindView(R.id.coverage_tab_layout)
    TabLayout coverageTabLayout;
    @BindView(R.id.toolbar_policy_details)
    Toolbar toolbarPolicyDetails;
    @BindView(R.id.coverage_details_container)
    LinearLayout coverageDetailsContainer;
    @BindView(R.id.policy_blank_state_message)
    TextView policyBlankStateMessage;
    @BindView(R.id.policy_details_quote_container)
    LinearLayout policyDetailsQuoteContainer;
    @BindView(R.id.policy_blank_state_container)
    LinearLayout policyDetailsBlankStateContainer;
    /**
     * Obtained from the activity's ViewModelProvider, so any fragment of the same activity that
     * asks for it gets this same instance and the same selected pricing option.
     */
    private InsuranceMarketViewModel insuranceViewModel;
    /**
     * Resolved once in onCreateView and reused by bindPricingOption to style the insure button for
     * the empty and normal states.
     */
    private int disabledColor;
    private Drawable rippleBackground;

    public PolicyDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity means a pricing option selected by another fragment of the same
        // activity is visible here.
        insuranceViewModel = new ViewModelProvider(requireActivity()).get(InsuranceMarketViewModel.class);

        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();

        if (activity != null && insuranceViewModel != null) {
            // Logs one provider-policy view per fragment creation, using whatever option is
            // selected at that moment; with no selection nothing is tracked.
            PricingOption pricingOption = insuranceViewModel.getSelectedPricingOption().getValue();

            if (pricingOption != null) {
                activity.trackProviderPolicyViewed(pricingOption, pricingOption.getCoverageOptionFilters());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_policy_details, container, false);

        ButterKnife.bind(this, view);

        // Set before returning the view, so they are ready when bindPricingOption first runs from
        // the observer registered later in onViewCreated.
        disabledColor = getResources().getColor(R.color.main_disabled);
        rippleBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_main, null);

        // With no attached activity the toolbar is left unconfigured.
        PetPartnerActivity activity = (PetPartnerActivity) getActivity();

        if (activity != null) {
            toolbarPolicyDetails.setNavigationIcon(R.drawable.ic_back_arrow);
            // The toolbar becomes the activity's action bar, so the back arrow set just above is
            // the navigation icon the activity shows.
            activity.setSupportActionBar(toolbarPolicyDetails);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.y(true);
                actionBar.A(true);
            }

            // Focus moving down from the toolbar is pointed back at the toolbar itself.
            toolbarPolicyDetails.setNextFocusDownId(R.id.toolbar_policy_details);
        }

        return view;
    }

    // Keeps the scrollable content clear of the bottom insure button container
    private void adjustScrollPadding() {
        // Example: a 180 px insure container gives 180 px of bottom padding, so the last content
        // can scroll above it; a height of 0 means layout has not measured the container yet.
        int containerHeight = containerInsurePetPolicyDetails.getHeight();
        if (containerHeight > 0) {
            policyDetailsNestedScrollView.setPadding(0, 0, 0, containerHeight);
        } else {
            // Fallback nếu height chưa được tính toán
            policyDetailsNestedScrollView.setPadding(0, 0, 0, 700);
        }
    }

    @OnClick(R.id.filter_pricing_policy_details_button)
    public void onFilterClicked(View view) {
        // The fromPolicyDetails flag tells the filter destination it was opened from this screen;
        // the NavController is found from the clicked view's place in the hierarchy.
        PolicyDetailsFragmentDirections.ActionToFilter action = PolicyDetailsFragmentDirections.actionToFilter();
        action.setFromPolicyDetails(true);
        Navigation.findNavController(view).navigate(action);
    }

    @OnClick(R.id.button_insure_pet_policy_details)
    public void onViewClicked() {
        // Reads the selection at click time, so the quote uses the option last published to the
        // ViewModel; with no option or no activity the click does nothing.
        PricingOption pricingOption = insuranceViewModel.getSelectedPricingOption().getValue();
        if (pricingOption != null) {
            InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
            if (activity != null) {
                activity.requestQuote2(pricingOption);
                AnalyticsTracker.trackEvent("insure_pet", "location", "policy_details");
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, and
        // because LiveData delivers its current value to a new observer, the current selection is
        // bound as soon as the view starts.
        insuranceViewModel.getSelectedPricingOption().observe(getViewLifecycleOwner(), this::bindPricingOption);
        if (containerInsurePetPolicyDetails != null & policyDetailsNestedScrollView != null) {
            // Posting runs the padding adjustment later on the main thread, after this layout pass
            // has had a chance to measure the container.
            containerInsurePetPolicyDetails.post(() -> {
                adjustScrollPadding();
            });
        }
    }

    /**
     * Runs for every value the selected-option LiveData publishes, so each branch sets visibility
     * and button state explicitly instead of relying on what a previous call left behind.
     */
    private void bindPricingOption(PricingOption pricingOption) {
        // A null value leaves every view as it was last bound.
        if (pricingOption == null) return;

        monthlyQuotePrice.setText(pricingOption.getFormattedMonthlyPremium());
        deductibleValue.setText(pricingOption.getFormattedDeductible());
        reimbursementValue.setText(pricingOption.getFormattedReimbursement());
        yearlyLimitValue.setText(pricingOption.getFormattedAnnualCoverageAmount());

        // Without a provider only the four quote figures above are refreshed; logo, disclaimer,
        // coverages and blank-state views keep their previous content.
        InsuranceProvider provider = pricingOption.getInsuranceProvider();
        if (provider == null) return;
        insuranceProviderLogoPolicy.setContentDescription(provider.getName());
        int providerId = provider.getInsuranceProviderID();
        InsuranceProviderDetail providerDetail = provider.getInsuranceProviderDetails();

        // With no provider detail the disclaimer keeps its previous text, and the logo falls back
        // to the bundled drawable.
        if (providerDetail != null) {
            String disclaimerText = providerDetail.getDisclaimerText();
            disclaimer.setText(disclaimerText);
        }

        // IDs 1 to 4 each pick a bundled fallback logo; any other ID loads nothing, so the image
        // view keeps whatever it showed before.
        switch (providerId) {
            case 1:
                loadProviderLogo(insuranceProviderLogoPolicy, providerDetail, R.drawable.ic_pets_best);
                break;
            case 2:
                loadProviderLogo(insuranceProviderLogoPolicy, providerDetail, R.drawable.ic_aspca_logo);
                break;
            case 3:
                loadProviderLogo(insuranceProviderLogoPolicy, providerDetail, R.drawable.ic_trupanion_logo);
                break;
            case 4:
                loadProviderLogo(insuranceProviderLogoPolicy, providerDetail, R.drawable.ic_companion_connect);
                break;
            default:
                break;
        }

        // A missing coverage list is treated as empty, giving the pager zero pages.
        List<CustomPolicyDetail> pricingOptionCoverages = pricingOption.getCustomPolicyDetails() != null
                ? pricingOption.getCustomPolicyDetails() : new ArrayList<>();
        boolean adapterCreated = false;
        if (coverageDetailsViewpager != null) {
            // Later binds update the existing adapter in place; only the first bind creates it,
            // with its own copy of the list so the adapter's clear and addAll never modify the
            // pricing option's list.
            CoverageDetailsAdapter adapter = (CoverageDetailsAdapter) coverageDetailsViewpager.getAdapter();
            if (adapter != null) {
                adapter.updateItems(pricingOptionCoverages);
            } else {
                adapter = new CoverageDetailsAdapter(this, new ArrayList<>(pricingOptionCoverages));
                coverageDetailsViewpager.setAdapter(adapter);
                adapterCreated = true;
            }
        }

        // The isEmptyState branch below sets this visibility again in both of its cases, keeping
        // it hidden when there are no coverages.
        if (pricingOptionCoverages == null || pricingOptionCoverages.size() == 0) {
            coverageDetailsContainer.setVisibility(View.GONE);
        } else {
            coverageDetailsContainer.setVisibility(View.VISIBLE);
        }

        // adapterCreated limits attaching the mediator and the tab listener to once per pager
        // adapter, so rebinding does not stack duplicate mediators or listeners.
        if (coverageTabLayout != null && adapterCreated) {
            // Each tab is titled with its coverage's display name, and a null entry leaves its tab
            // untitled. The callback indexes the adapter's current list, and the mediator and
            // listener are added only when the adapter is created.
            new TabLayoutMediator(coverageTabLayout, coverageDetailsViewpager, (tab, position) -> {
                CustomPolicyDetail coverageDetail = ((CoverageDetailsAdapter) coverageDetailsViewpager.getAdapter()).customPolicyDetails.get(position);

                if (coverageDetail != null)
                    tab.u(coverageDetail.getDisplayName());
            }).a();

            // Only the b override has a body: it records an 'insurance_policy' 'view' event named
            // after the tab's title, skipping tabs whose title is null or empty.
            coverageTabLayout.d(new TabLayout.d_2() {
                @Override
                public void b(TabLayout.Tab tab) {
                    if (tab != null) {
                        CharSequence tabTitle = tab.j();
                        if (tabTitle != null && tabTitle.length() > 0) {
                            AnalyticsTracker.trackEvent("insurance_policy", "view", tabTitle.toString());
                        }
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

        // The empty state overrides the coverage check above: it disables the insure button and
        // hides both the quote and coverage sections in favour of the blank-state message.
        if (pricingOption.isEmptyState()) {
            buttonInsurePetPolicyDetails.setEnabled(false);
            buttonInsurePetPolicyDetails.setBackgroundColor(disabledColor);

            policyDetailsQuoteContainer.setVisibility(View.GONE);
            coverageDetailsContainer.setVisibility(View.GONE);

            policyBlankStateMessage.setVisibility(View.VISIBLE);
            policyDetailsBlankStateContainer.setVisibility(View.VISIBLE);

            String blankMessageText;
            // provider is non-null here because of the earlier return; a set name starts the
            // message with the provider's name, while a null or empty name uses the generic 'This
            // provider' wording.
            if (provider.getName() != null && !provider.getName().isEmpty()) {
                blankMessageText = String.format("%s does not offer a plan that matches your filter criteria. Please try a different filter.", provider.getName());
            } else {
                blankMessageText = "This provider does not offer a plan that matches your filter criteria. Please try a different filter.";
            }

            policyBlankStateMessage.setText(blankMessageText);
        } else {
            // Restoring the ripple drawable undoes the flat disabled color applied if a previous
            // bind was in the empty state.
            buttonInsurePetPolicyDetails.setEnabled(true);
            buttonInsurePetPolicyDetails.setBackground(rippleBackground);

            policyDetailsQuoteContainer.setVisibility(View.VISIBLE);
            // Example: a non-empty option with zero coverages shows its quote but hides the
            // coverage section.
            coverageDetailsContainer.setVisibility(pricingOptionCoverages.isEmpty() ? View.GONE : View.VISIBLE);

            policyBlankStateMessage.setVisibility(View.GONE);
            policyDetailsBlankStateContainer.setVisibility(View.GONE);
        }
    }

    // Loads the provider's logo URL when present, otherwise the bundled drawable
    private void loadProviderLogo(ImageView imageView, InsuranceProviderDetail providerDetail, int defaultLogoResId) {
        // A null detail, a null URL and an empty URL all count as absent; on the Picasso path the
        // image is filled asynchronously and defaultLogoResId is also handed to the request chain.
        if (providerDetail == null || providerDetail.getLogoUrl() == null || providerDetail.getLogoUrl().isEmpty()) {
            imageView.setImageResource(defaultLogoResId);
        } else {
            Picasso.get()
                    .load(providerDetail.getLogoUrl())
                    .i(defaultLogoResId)
                    .d()
                    .a()
                    .into(imageView);
        }
    }

    /**
     * Each page is a CoverageDetailsFragment built from one CustomPolicyDetail; item ids are
     * itemIdOffset plus position, and the offset grows on every update so ids from an earlier list
     * are never reused.
     */
    public static class CoverageDetailsAdapter extends FragmentStateAdapter {
        private List<CustomPolicyDetail> customPolicyDetails;
        /**
         * Example: three coverages get ids 0, 1 and 2; after updateItems with two new coverages
         * the offset is 3 and their ids are 3 and 4.
         */
        private long itemIdOffset;

        public CoverageDetailsAdapter(Fragment fragment, List<CustomPolicyDetail> customPolicyDetails) {
            super(fragment);
            this.customPolicyDetails = customPolicyDetails;
        }

        @Override
        public Fragment createFragment(int position) {
            // The coverage travels as a parcelable under 'policy_details', the key
            // CoverageDetailsFragment reads back in onResume; changing one key requires changing
            // the other.
            CustomPolicyDetail customPolicyDetail = customPolicyDetails.get(position);
            Fragment fragment = new CoverageDetailsFragment();
            Bundle args = new Bundle();
            args.putParcelable("policy_details", customPolicyDetail);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Reads the live list that updateItems clears and refills, so the count follows the
            // current data.
            return customPolicyDetails.size();
        }

        @Override
        public long getItemId(int position) {
            return itemIdOffset + position;
        }

        @Override
        public boolean containsItem(long itemId) {
            // ViewPager2 asks this whether a kept page fragment still belongs to the data; ids
            // from an earlier list fall below itemIdOffset and return false, so those fragments
            // are dropped and new pages are created for the new list.
            return itemId >= itemIdOffset && itemId < itemIdOffset + customPolicyDetails.size();
        }

        public void updateItems(List<CustomPolicyDetail> items) {
            // Create a copy of each new item
            List<CustomPolicyDetail> newItems = new ArrayList<>();
            // The copies are built before the old list is cleared, so the new contents survive
            // even if the caller passes the adapter's own list.
            for (CustomPolicyDetail item : items) {
                newItems.add(new CustomPolicyDetail(item));
            }

            // Clear the existing items
            itemIdOffset += customPolicyDetails.size();
            // The offset is raised by the old size before clearing; raising it after the clear
            // would add 0, letting new pages reuse old ids and show stale fragments.
            customPolicyDetails.clear();

            // Add the new items to the existing list
            customPolicyDetails.addAll(newItems);

            // Notify the adapter that the data set has changed
            this.notifyDataSetChanged();
        }
    }

    /**
     * One pager page: a RecyclerView listing the display texts of a single coverage's details,
     * which arrive as the 'policy_details' argument.
     */
    public static class CoverageDetailsFragment extends Fragment {
        @BindView(R.id.coverage_list)
        RecyclerView coverageRecyclerView;

        private DetailListAdapter coverageAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_collection_object, container, false);
            ButterKnife.bind(this, view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());

            coverageRecyclerView.setHasFixedSize(true);
            coverageRecyclerView.setLayoutManager(layoutManager);

            // The adapter starts with no details and shows zero rows until onResume supplies them.
            coverageAdapter = new DetailListAdapter();
            coverageRecyclerView.setAdapter(coverageAdapter);

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (coverageRecyclerView != null) {
                // Toggle visibility
                coverageRecyclerView.setVisibility(View.GONE);

                // Hiện lại sau khi cập nhật visibility
                coverageRecyclerView.setVisibility(View.VISIBLE);
            }
            // Details are reapplied on every resume from the same argument; a missing argument or
            // parcelable leaves the list as it was.
            Bundle args = getArguments();
            if (args != null) {
                CustomPolicyDetail customPolicyDetail = args.getParcelable("policy_details");

                if (customPolicyDetail != null) {
                    ArrayList<Detail> details = customPolicyDetail.getDetails();
                    coverageAdapter.setDetails(details);
                }
            }
        }
    }

    /**
     * Keeps the caller's list by reference rather than copying it; a null list counts as zero
     * rows.
     */
    public static class DetailListAdapter extends RecyclerView.Adapter<DetailListAdapter.DetailViewHolder> {
        private ArrayList<Detail> details;

        public static class DetailViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public DetailViewHolder(TextView v) {
                super(v);
                label = v;
            }
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            // RecyclerView binds only positions below getItemCount, which is 0 for a null list, so
            // details is non-null here.
            holder.label.setText(details.get(position).getDisplayText());
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
            // create a new view
            TextView v = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coverage_item, parent, false);

            DetailViewHolder vh = new DetailViewHolder(v);
            return vh;
        }

        public void setDetails(ArrayList<Detail> details) {
            this.details = details;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (details == null) return 0;
            return details.size();
        }
    }
}
