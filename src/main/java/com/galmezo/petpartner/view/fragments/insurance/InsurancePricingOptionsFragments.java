/*
 * Shows the insurance pricing options for a pet, held in an activity-scoped
 * InsurancePricingViewModel, as either a list of quotes or an empty state. onCreateView inflates
 * and binds the layout and fetches the view model. onViewCreated then sets up the toolbar, hides
 * the keyboard, builds InsuranceProviderAdapter over the view model's providers and chooses
 * between the list and the empty state. The adapter's listener routes insure, view-policy, expand
 * and link actions to the hosting InsuranceMarketActivity, the view model, navigation or the
 * browser. The static InsuranceMarketActivity.selectedIndex carries the last opened quote
 * position, so the list can scroll back to it when the view is rebuilt.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.PetPartnerActivity;
import com.galmezo.petpartner.view.adapters.recyclerview.InsuranceProviderAdapter;
import com.galmezo.petpartner.view.custom.RoundButton;
import viewmodels.InsurancePricingViewModel;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import browser.UrlOpener;

import java.util.List;

public class InsurancePricingOptionsFragments extends Fragment {

    @BindView(R.id.quotes_empty_state)
    LinearLayout quotesEmptyState;
    @BindView(R.id.quotes_recycler_view)
    RecyclerView quotesRecyclerView;
    @BindView(R.id.edit_details_button)
    RoundButton editDetailsButton;
    @BindView(R.id.filter_pricing_button)
    RoundButton filterButton;
    @BindView(R.id.update_filter_button)
    TextView updateFilterButton;
    @BindView(R.id.pricing_quotes_toolbar)
    Toolbar pricingQuotesToolbar;
    @BindView(R.id.faq_button)
    RoundButton faqButton;

    /**
     * Obtained in onCreateView from the activity's ViewModelProvider. It is null until
     * onCreateView has run.
     */
    private InsurancePricingViewModel viewModel;
    /**
     * Reads cachingEnabled defensively: a missing view model, missing LiveData or unset value all
     * yield false, so the adapter always gets a plain boolean.
     */
    private boolean isCachingEnabled() {
        if (viewModel != null &&
                viewModel.cachingEnabled !=null &&
                viewModel.cachingEnabled.getValue() != null) {
            return viewModel.cachingEnabled.getValue();
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pricing_quotes, container, false);
        ButterKnife.bind(this, view);
        // Scoping to requireActivity returns the same instance any other fragment of this activity
        // gets, so the state it holds outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(InsurancePricingViewModel.class);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), "Insurance Pricing Options", InsurancePricingOptionsFragments.class.getSimpleName());
    }

    /**
     * One handler serves five views. The binding class passes in the clicked view, and its id
     * selects the action.
     */
    @OnClick({R.id.close_pricing_quotes, R.id.edit_details_button, R.id.filter_pricing_button, R.id.update_filter_button, R.id.faq_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_pricing_quotes:
                // Closing is delegated to the hosting activity. The cast expects an
                // InsuranceMarketActivity, and the null check covers a detached fragment.
                InsuranceMarketActivity act = (InsuranceMarketActivity) getActivity();
                if (act != null) act.closeMarket();
                break;
            case R.id.faq_button:
                AnalyticsTracker.trackEvent("insurance_help");
                Navigation.findNavController(view).n(R.id.navigateToFAQs);
                break;
            case R.id.edit_details_button:
                // Tracks the edit together with its source screen, then navigates to the
                // edit-details destination with a title argument.
                AnalyticsTracker.trackEvent("insure_open_edit_details", "location", "coverage_options");
                NavDirections action = InsuranceDirections.editDetails("Edit Details");
                Navigation.findNavController(view).navigate(action);
                break;
            // Both filter controls fall through to the same navigation action.
            case R.id.filter_pricing_button:
            case R.id.update_filter_button:
                Navigation.findNavController(view).n(R.id.navigateToFilter);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        PetPartnerActivity activity =  (PetPartnerActivity) getActivity();
        if (activity != null) {
            // With a view model and an animal, the title uses the animal's first name, e.g. "Rex's
            // recommended options". With no view model, the generic title is used. With a view
            // model but no animal, no title is set here.
            if (viewModel != null) {
                Animal animal = viewModel.animal.getValue(); // live data
                if (animal != null) {
                    pricingQuotesToolbar.setTitle(animal.firstName + "'s recommended options");
                }
            }
            else {
                pricingQuotesToolbar.setTitle("Recommended options");
            }
            pricingQuotesToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
            // The toolbar becomes the activity's action bar only after its title and navigation
            // icon are set.
            activity.setSupportActionBar(pricingQuotesToolbar);
            ActionBar ab = activity.getSupportActionBar();
            if(ab != null) {
                ab.y(true);
                ab.A(true);
            }
        }

        hideKeyboard();

        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        quotesRecyclerView.setLayoutManager(manager);

        // The same list goes to the adapter, to onViewPolicy and to the visibility check below, so
        // a position from the adapter indexes directly into it.
        List<PricingOption> providers = viewModel.getProviders();
        // The caching flag is read once, here. Later changes to cachingEnabled do not reach this
        // adapter.
        InsuranceProviderAdapter mAdapter = new InsuranceProviderAdapter(providers, new InsuranceProviderAdapter.PricingOptionListener() {
            @Override
            public void onInsureClicked(PricingOption option) {
                // Insuring is ignored when the fragment has no activity. Otherwise the activity
                // records the chosen quote before tracking and purchase run.
                InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
                if (activity != null) {
                    activity.selectQuote(option);
                    AnalyticsTracker.trackQuoteSelected("coverage_options", viewModel != null ? viewModel.zipCode.getValue() : null, option);
                    if (viewModel != null) {
                        // The event choice reads cachingPreference, not the cachingEnabled value
                        // the adapter received. An unset value counts as no caching.
                        Boolean shouldCache = viewModel.cachingPreference.getValue();
                        if (shouldCache != null && shouldCache) {
                            AnalyticsTracker.trackEvent("insure_pet_with_caching");
                        } else {
                            AnalyticsTracker.trackEvent("insure_pet_no_caching");
                        }
                        // The purchase runs last, after the quote is stored on the activity and
                        // both analytics events are sent.
                        viewModel.purchase(getContext(), option);
                    } else {
                        AnalyticsTracker.trackEvent("insure_pet_no_caching", "", "");
                    }
                }
            }

            @Override
            public void onViewPolicy(int position, ImageView sharedElement) {
                // Stored statically before any check, so scrollToSelectedQuote can return to this
                // row when the list view is rebuilt. For example, opening row 3 and coming back
                // scrolls to row 3.
                InsuranceMarketActivity.selectedIndex = position;
                PricingOption option = providers.get(position);
                // Null and empty-state rows have no policy to show, so they are skipped, although
                // the index above is still recorded.
                if (option != null && !option.isEmptyState()) {
                    // The shared element is keyed by the image's own transition name, which the
                    // destination must also use for the transition to match.
                    FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                            .addSharedElement(sharedElement, sharedElement.getTransitionName())
                            .build();
                    // The option gets its position and becomes the view model's selected option
                    // before it is passed to the quote details destination.
                    option.setIndex(position);
                    viewModel.setSelectedOption(option);

                    NavDirections action = InsuranceDirections.quoteDetails(option);
                    Navigation.findNavController(view).navigate(action, extras);
                }
            }

            @Override
            public void onExpandToggled(int position) {
                if (quotesRecyclerView != null) {
                    // Posted so the scroll runs after the current event has been handled. The null
                    // check covers a view that has already been unbound.
                    quotesRecyclerView.post(() -> smoothScrollTo(position));
                }
            }

            @Override
            public void onShowProvidersToggled(int position) {
                // A missing layout manager ends the call. Otherwise a scroll is posted when the
                // layout manager has no child view for the position, or when its check on that
                // view returns true.
                LayoutManager manager = quotesRecyclerView.getLayoutManager();

                if (manager == null) { return; }

                View v = manager.C(position);

                boolean shouldScroll = (v == null) || manager.y0(v, false, true);

                if (shouldScroll) {
                    quotesRecyclerView.post(() -> scrollToPosition(manager, position));
                }
            }

            private static void scrollToPosition(LayoutManager manager, int position) {
                manager.x1(position);
            }

            private void smoothScrollTo(int position) {
                quotesRecyclerView.r1(position);
            }

            @Override
            public void onFooterClicked() {
                InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
                if (activity != null) {
                    // Opens a fixed licences page tinted with grey_light_0, only while the
                    // fragment is attached to an activity.
                    UrlOpener.openUrlWithColor("https://vendor.example/insurance-licenses/", activity, R.color.grey_light_0);
                }
            }

            @Override
            public void onFindAQuote(PricingOption option) {
                // Both link actions open the option's affiliate referral URL, and do nothing if
                // the option or its URL is null.
                if (option != null && option.getAffiliateReferralURL() != null)
                    UrlOpener.openUrl(option.getAffiliateReferralURL(), getActivity());
            }

            @Override
            public void onProviderSelected(PricingOption option) {
                if (option != null && option.getAffiliateReferralURL() != null)
                    UrlOpener.openUrl(option.getAffiliateReferralURL(), getActivity());
            }
        }, requireContext(), isCachingEnabled());
        quotesRecyclerView.setAdapter(mAdapter);

        // The list is shown only for a non-null, non-empty providers list. A null or empty list
        // shows the empty state instead.
        if (providers != null && providers.size() > 0) {
            quotesRecyclerView.setVisibility(View.VISIBLE);
            quotesEmptyState.setVisibility(View.GONE);
        } else {
            quotesRecyclerView.setVisibility(View.GONE);
            quotesEmptyState.setVisibility(View.VISIBLE);
        }
        // Registered after the adapter is set, so the first layout pass that follows triggers the
        // scroll.
        scrollToSelectedQuote();
    }

    // After the first layout pass, scrolls to the quote last selected in the market activity.
    private void scrollToSelectedQuote() {
        quotesRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // The field may already have been cleared by unbind when this layout callback
                // arrives.
                if (quotesRecyclerView == null) return;
                // Removing the listener makes the scroll a one-time action, so later layouts such
                // as expand toggles leave the position alone.
                quotesRecyclerView.removeOnLayoutChangeListener(this);

                LayoutManager layoutManager = quotesRecyclerView.getLayoutManager();
                if (layoutManager == null) { return; }

                // Same scroll rule as onShowProvidersToggled, applied to the stored selectedIndex
                // instead of a clicked position.
                View v = layoutManager.C(InsuranceMarketActivity.selectedIndex);
                boolean shouldScroll = (v == null) || layoutManager.y0(v, false, true);

                if (shouldScroll) {
                    quotesRecyclerView.post(() -> scrollToSelectedPosition(layoutManager));
                }
            }

            private static void scrollToSelectedPosition(LayoutManager manager) {
                manager.x1(InsuranceMarketActivity.selectedIndex);
            }
        });
    }

    private void hideKeyboard() {
        // Hides the soft keyboard using the window token of this fragment's view. A missing
        // activity, input service or view makes the call a no-op.
        InsuranceMarketActivity activity  = (InsuranceMarketActivity) getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View view = getView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

}
