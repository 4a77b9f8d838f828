/*
 * Shows the insurance pricing options for the current pet as a list and routes what the user does
 * with them. onCreateView inflates the layout, binds the annotated views with ButterKnife and
 * fetches the InsuranceMarketViewModel from the host activity's provider. onViewCreated then sets
 * up the toolbar, builds the adapter from the view model's pricing options and switches between
 * the list and the empty state. Button clicks go through onViewClicked to navigation actions or
 * the host activity, and adapter callbacks open quote details, launch referral URLs or request a
 * quote. The tapped row index is kept in the static InsuranceMarketActivity.quoteListPosition and
 * read back by scrollToSelectedOnLayout after the next layout.
 */
package com.galmezo.petpartner.fragments.insurance;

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
import androidx.navigation.fragment.FragmentNavigator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.adapters.InsuranceProviderAdapter;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.util.ActivityLauncher;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.views.RoundButton;
import com.galmezo.petpartner.viewmodels.InsuranceMarketViewModel;

import java.util.List;

/**
 * Several handlers cast getActivity() to InsuranceMarketActivity and onViewCreated casts it to
 * PetPartnerActivity, so a host of another type makes those casts throw ClassCastException.
 */
public class PricingOptionsFragments extends Fragment {

    /**
     * Fetched from a provider scoped to requireActivity(), so every fragment that asks the same
     * activity's provider for this class gets this same instance.
     */
    private InsuranceMarketViewModel viewModel;

    /**
     * Set in onCreateView and cleared in onDestroyView. Setting it to null after unbind stops a
     * later onDestroyView from calling unbind a second time, which would throw.
     */
    private Unbinder unbinder;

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

    @BindView(R.id.pricing_quotes_header)
    View pricingQuotesHeader;

    public PricingOptionsFragments() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pricing_quotes, container, false);
        // Binding here, before onViewCreated runs, is what lets onViewCreated and the click
        // handler use the annotated fields.
        unbinder = ButterKnife.bind(this, view);
        viewModel = new ViewModelProvider(requireActivity()).get(InsuranceMarketViewModel.class);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * A single handler serves four ids, and the filter and update-filter buttons share one branch.
     * The close button has no field of its own, only this click binding.
     */
    @OnClick({R.id.edit_details_button, R.id.filter_pricing_button, R.id.close_pricing_quotes, R.id.update_filter_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.edit_details_button:
                AnalyticsTracker.logEvent("insure_open_edit_details", "location", "coverage_options");
                PricingOptionsDirections.EditDetailsAction editDetailsAction = PricingOptionsDirections.actionEditDetails("Edit Details");
                Navigation.findNavController(view).navigate(editDetailsAction);
                break;
            case R.id.filter_pricing_button:
            case R.id.update_filter_button:
                Navigation.findNavController(view).l(R.id.navigateToFilter);
                break;
            case R.id.close_pricing_quotes:
                // getActivity() returns null once the fragment is detached, so the leave dialog is
                // only shown while the fragment is attached.
                InsuranceMarketActivity parentActivity = (InsuranceMarketActivity) getActivity();
                if (parentActivity != null) {
                    parentActivity.showLeaveDialog();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar setup runs only while the fragment is attached. The list setup below runs in
        // either case.
        final PetPartnerActivity activity = (PetPartnerActivity) getActivity();

        if (activity != null) {
            // For a current animal named Rex, the title and the content description both read
            // "Rex's recommended options". The generic title is used only when viewModel itself is
            // null.
            if (viewModel != null) {
                Animal animal = viewModel.currentAnimal.getValue();
                if (animal != null) {
                    pricingQuotesToolbar.setTitle(animal.firstName + "'s recommended options");
                    pricingQuotesHeader.setContentDescription(animal.firstName + "'s recommended options");
                }
            } else {
                pricingQuotesToolbar.setTitle("Recommended options");
                pricingQuotesHeader.setContentDescription("Recommended options");
            }

            pricingQuotesToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
            // The toolbar must be installed as the support action bar before getSupportActionBar
            // can return it for the two calls below.
            activity.setSupportActionBar(pricingQuotesToolbar);

            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.y(true);
                supportActionBar.A(true);
            }
        }

        hideKeyboard();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        quotesRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives this same list, so an index passed to a callback can be used
        // directly with pricingOptions.get(index).
        List<PricingOption> pricingOptions = viewModel.getPricingOptions();
        final InsuranceProviderAdapter adapter = new InsuranceProviderAdapter(pricingOptions, new InsuranceProviderAdapter.InsuranceActionListener() {
            @Override
            public void onLogoClicked(int index, ImageView imageView) {
                // The index is stored before the null and empty-state check. Tapping an
                // empty-state row therefore still changes the position that
                // scrollToSelectedOnLayout uses.
                InsuranceMarketActivity.quoteListPosition = index;
                PricingOption option = pricingOptions.get(index);
                if (option==null || option.isEmptyState()) return;

                // The extras pair the tapped logo view with its transition name so the navigation
                // can run a shared-element transition from it.
                FragmentNavigator.Extras options = new FragmentNavigator.Extras.Builder()
                        .addSharedElement(imageView, imageView.getTransitionName())
                        .build();

                // The index is written onto the option, and the option into the shared view model,
                // before navigating. The selection is then held in the view model as well as
                // passed as the action argument.
                option.setIndex(index);
                viewModel.setSelectedOption(option);
                PricingOptionsDirections.QuoteDetailsAction quoteDetailsAction = PricingOptionsDirections.actionQuoteDetails(option);
                Navigation.findNavController(view).navigate(quoteDetailsAction, options);
            }

            // Used by onExpandToggled. It returns quietly once unbind has set quotesRecyclerView
            // to null.
            private void scrollToPosition(int index) {
                final RecyclerView recyclerView = quotesRecyclerView;
                if (recyclerView == null) return;
                recyclerView.s1(index);
            }

            @Override
            public void onExpandToggled(int position) {
                RecyclerView recyclerView = quotesRecyclerView;
                if (recyclerView != null) {
                    // Posting runs the call in a later main-thread message rather than inside the
                    // adapter's callback.
                    recyclerView.post(() -> {
                        scrollToPosition(position);
                    });
                }
            }

            @Override
            public void onProvidersToggled(int position) {
                // x1 is posted when C returns null for the position, or when the returned view is
                // not fully inside the bounds. isViewPartiallyVisible with completelyVisible false
                // returns true unless the view is fully visible. A fully visible view leads to no
                // call.
                RecyclerView.LayoutManager layoutManager = quotesRecyclerView.getLayoutManager();
                if (layoutManager == null) return;
                View child = layoutManager.C(position);
                if (child == null || layoutManager.isViewPartiallyVisible(child, false, true)) {
                    quotesRecyclerView.post(() -> layoutManager.x1(position));
                }
            }

            @Override
            public void onInsureClicked(PricingOption pricingOption) {
                // The analytics event is logged only after the quote request has been handed to an
                // attached activity.
                InsuranceMarketActivity parentActivity = (InsuranceMarketActivity) getActivity();
                if (parentActivity != null) {
                    parentActivity.requestQuote2(pricingOption);
                    AnalyticsTracker.logEvent("insure_pet", "location", "coverage_options");
                }
            }

            @Override
            public void onFindQuoteClicked(PricingOption pricingOption) {
                // Both referral callbacks behave the same way. They do nothing for a null option
                // or one with no referral URL, and otherwise ActivityLauncher opens that URL from
                // the host activity.
                if (pricingOption==null || pricingOption.getAffiliateReferralURL()==null) return;
                ActivityLauncher.launchUrl(requireActivity(), pricingOption.getAffiliateReferralURL());
            }

            @Override
            public void onProviderSelected(PricingOption pricingOption) {
                if (pricingOption==null || pricingOption.getAffiliateReferralURL()==null) return;
                ActivityLauncher.launchUrl(requireActivity(), pricingOption.getAffiliateReferralURL());
            }

            @Override
            public void onFooterClicked() {
                // The fixed page opens in the activity's web view only while the fragment is
                // attached.
                InsuranceMarketActivity parentActivity = (InsuranceMarketActivity) getActivity();
                if (parentActivity!=null) {
                    parentActivity.openWebView("https://vendor.example/insurance-licenses/");
                }
            }
        }, requireContext());
        quotesRecyclerView.setAdapter(adapter);

        // display different views based on quotes list size
        if (pricingOptions != null && pricingOptions.size() > 0) {
            quotesRecyclerView.setVisibility(View.VISIBLE);
            quotesEmptyState.setVisibility(View.GONE);
        } else {
            // This branch is reached for a null list as well as an empty one.
            quotesRecyclerView.setVisibility(View.GONE);
            quotesEmptyState.setVisibility(View.VISIBLE);
        }

        // The listener is registered once the adapter is set, and it acts on the list's next
        // layout change.
        scrollToSelectedOnLayout();
    }

    /**
     * Uses the window token of the fragment's root view. It does nothing while detached or before
     * the view exists.
     */
    private void hideKeyboard() {
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                View view = getView();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * The listener is one-shot: it removes itself on its first callback, so only the first layout
     * after registration uses the stored position. The position is read again inside the posted
     * lambda, so a change made between the post and the run is picked up. It uses the same
     * visibility rule as onProvidersToggled.
     */
    private void scrollToSelectedOnLayout() {
        quotesRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (quotesRecyclerView==null) return;
                quotesRecyclerView.removeOnLayoutChangeListener(this);

                final RecyclerView.LayoutManager layoutManager = quotesRecyclerView.getLayoutManager();
                if(layoutManager == null)
                    return;
                View child = layoutManager.C(InsuranceMarketActivity.quoteListPosition);
                if (child == null || layoutManager.isViewPartiallyVisible(child, false, true)) {
                    quotesRecyclerView.post(() -> layoutManager.x1(InsuranceMarketActivity.quoteListPosition));
                }
            }
        });
    }
}
