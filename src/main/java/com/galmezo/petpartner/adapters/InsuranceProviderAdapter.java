/*
 * Feeds a RecyclerView of insurance pricing options followed by one extra footer row.
 * getItemViewType takes each row's type from its PricingOption, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder dispatches to the basic, group or complete bind
 * method. The inner holders read the adapter's pricingOptions list and listener directly and turn
 * taps, expand/collapse toggles and provider-group toggles into InsuranceActionListener callbacks
 * carrying the row position or the PricingOption. The expanded state is stored on the
 * PricingOption itself, so a recycled holder can restore it when it is rebound.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.b_2;
import androidx.transition.c_2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.InsuranceProviderDetail;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InsuranceProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown above the footer. The inner holder classes index into this same list by adapter
     * position, so its order must match what the RecyclerView was last told. A null list yields
     * zero rows.
     */
    private List<PricingOption> pricingOptions;
    private final InsuranceActionListener listener;
    /**
     * Used only to build the LinearLayoutManager for each benefits list.
     */
    private final Context context;


    /**
     * The list is kept as given, so later edits to it are seen by the adapter and its holders on
     * the next bind or click.
     */
    public InsuranceProviderAdapter(List<PricingOption> pricingOptions, InsuranceActionListener listener, Context applicationContext) {
        this.pricingOptions = pricingOptions;
        this.listener = listener;
        this.context = applicationContext;
    }

    /**
     * Fills a complete quote row: the price, deductible, reimbursement and annual-limit texts, the
     * provider logo and name, either the quote details or a blank-state message, the benefits list
     * and the saved expand state. The holder is cast to ViewHolderComplete, the class
     * onCreateViewHolder creates for the default view type.
     */
    private void bindCompleteHolder(RecyclerView.ViewHolder holder, PricingOption pricingOption) {

        ViewHolderComplete completeHolder = (ViewHolderComplete) holder;

        String monthlyPriceAsString = pricingOption.getFormattedMonthlyPremium();

        completeHolder.monthlyQuotePrice.setText(monthlyPriceAsString);

        String deductibleValueAsString = pricingOption.getFormattedDeductible();
        completeHolder.deductibleValue.setText(deductibleValueAsString);

        String reimbursementRateValue = pricingOption.getFormattedReimbursement();
        completeHolder.reimbursementValue.setText(reimbursementRateValue);

        String annualLimitValue = pricingOption.getFormattedAnnualCoverageAmount();
        completeHolder.yearlyLimitValue.setText(annualLimitValue);

        InsuranceProvider insuranceDetails = pricingOption.getInsuranceProvider();

        if (insuranceDetails != null) {
            // The provider name serves as both the logo's content description and its transition
            // name. When insuranceDetails is null, both keep whatever a previous bind set.
            completeHolder.insuranceProviderLogo.setContentDescription(insuranceDetails.getName());

            ImageView imageView = completeHolder.insuranceProviderLogo;
            imageView.setTransitionName(insuranceDetails.getName());
        }

        // In the empty state the quote figures, the show-less control and the action buttons are
        // hidden, and a text saying that no plan matches the filter is shown instead.
        if (pricingOption.isEmptyState()) {

            completeHolder.insuranceProviderLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            completeHolder.quoteBlankState.setVisibility(View.VISIBLE);

            completeHolder.quoteDescriptionContainer.setVisibility(View.GONE);
            completeHolder.quoteContainer.setVisibility(View.GONE);

            completeHolder.buttonShowLessContainer.setVisibility(View.GONE);
            completeHolder.insuranceButtonContainer.setVisibility(View.GONE);
            completeHolder.quoteContainer.setVisibility(View.GONE);

            String messageText;
            // The provider name is used in the message only when it is non-null and non-empty. For
            // example, a name "X" gives "X does not offer a plan...", while a null or "" name
            // falls back to the generic wording.
            if (insuranceDetails != null && insuranceDetails.getName() != null
                    && !insuranceDetails.getName().isEmpty()) {

                messageText = String.format("%s does not offer a plan that matches your filter criteria.", insuranceDetails.getName())
                        + " Please try a different filter.";
            } else {
                messageText = "This provider does not offer a plan that matches your filter criteria. Please try a different filter.";
            }

            completeHolder.quoteBlankState.setText(messageText);

        } else {

            // This branch makes visible again every container the empty branch may have hidden,
            // which matters because holders are recycled between rows of both kinds.
            completeHolder.insuranceProviderLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            completeHolder.quoteContainer.setVisibility(View.VISIBLE);

            completeHolder.quoteBlankState.setVisibility(View.GONE);
            completeHolder.quoteDescriptionContainer.setVisibility(View.VISIBLE);
            completeHolder.quoteContainer.setVisibility(View.VISIBLE);
            completeHolder.buttonShowLessContainer.setVisibility(View.VISIBLE);
            completeHolder.insuranceButtonContainer.setVisibility(View.VISIBLE);

        }

        if (insuranceDetails != null) {
            final int providerId = insuranceDetails.getInsuranceProviderID();

            final InsuranceProviderDetail providerDetail = insuranceDetails.getInsuranceProviderDetails();

            // The first logo load uses the pets-best drawable as its fallback. The switch below
            // reloads the logo with the provider's own fallback drawable for IDs 1 to 4, so any
            // other ID keeps this first result.
            loadProviderLogo(completeHolder, providerDetail, R.drawable.ic_pets_best);

            if (providerDetail != null) {
                List benefits = providerDetail.getInsuranceProviderBenefits();

                // The benefits list is attached only when there is at least one benefit. Otherwise
                // the RecyclerView's adapter is cleared.
                if (benefits != null && benefits.size() > 0) {
                    // A fresh BenefitsAdapter and layout manager are created on each bind, and the
                    // holder's onBenefitsLogoClicked is handed over as the adapter's callback.
                    BenefitsAdapter adapter = new BenefitsAdapter(benefits, completeHolder::onBenefitsLogoClicked); // Pass listener

                    RecyclerView rv = completeHolder.benefitsRecyclerView;
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
                    rv.setLayoutManager(layoutManager);
                    rv.setAdapter(adapter);
                } else {
                    // Clearing the adapter stops a recycled holder from showing a previous
                    // provider's benefits when this provider has none.
                    completeHolder.benefitsRecyclerView.setAdapter(null);
                }
            }
            switch (providerId) {
                case 1:
                    loadProviderLogo(completeHolder, providerDetail, R.drawable.ic_pets_best);
                    break;
                case 2:
                    loadProviderLogo(completeHolder, providerDetail, R.drawable.ic_aspca_logo);
                    break;
                case 3:
                    loadProviderLogo(completeHolder, providerDetail, R.drawable.ic_trupanion_logo);
                    break;
                case 4:
                    loadProviderLogo(completeHolder, providerDetail, R.drawable.ic_companion_connect);
                    break;
            }

        }

        // The argument is the inverse of the stored flag: an option whose isExpanded is true
        // passes false, which shows the description container. This call runs after the branches
        // above, so it sets the description container's final visibility in the empty state too.
        completeHolder.setExpandedState(!pricingOption.isExpanded());
    }

    /**
     * Fills a group row with a nested list of affiliate pricing options. Rows whose affiliate list
     * is null or empty return before the holder is touched, so a recycled group holder keeps its
     * previous contents.
     */
    private void bindGroupHolder(RecyclerView.ViewHolder holder, PricingOption pricingOption) {

        List<PricingOption> pricingOptions = pricingOption.getAffiliatePricingOptions();

        if (null == pricingOptions || pricingOptions.size() <= 0) {
            return;
        }

        ViewHolderGroup groupHolder = (ViewHolderGroup) holder;

        // Selections in the nested list are forwarded through notifyProviderSelected to the outer
        // listener.
        InsuranceBasicProviderAdapter childRecyclerViewAdapter = new InsuranceBasicProviderAdapter(
                pricingOptions, this::notifyProviderSelected);

        DividerItemDecoration itemDecorator =
                new DividerItemDecoration(groupHolder.insuranceProvidersSimpleList.getContext(), DividerItemDecoration.VERTICAL);

        Drawable drawable = ContextCompat.getDrawable(groupHolder.insuranceProvidersSimpleList.getContext(),
                R.drawable.divider);

        if (drawable != null) {
            itemDecorator.setDrawable(drawable);
        }

        // The flag lets the decorator call run at most once per holder, so rebinding a recycled
        // holder does not repeat it.
        if (!groupHolder.dividerAdded) {
            groupHolder.insuranceProvidersSimpleList.h(itemDecorator);
            groupHolder.dividerAdded = true;
        }
        groupHolder.insuranceProvidersSimpleList.setHasFixedSize(true);
        groupHolder.insuranceProvidersSimpleList.setAdapter(childRecyclerViewAdapter);

        // For example, three affiliate options give "3 more providers...".
        groupHolder.insuranceProviderCount.setText(pricingOptions.size() + " more providers...");
    }

    /**
     * Shows only the provider logo and its content description for a basic row. A null provider
     * returns before the cast, leaving the holder as it was.
     */
    private void bindBasicHolder(RecyclerView.ViewHolder holder, PricingOption pricingOption) {
        InsuranceProvider provider = pricingOption.getInsuranceProvider();

        if (null == provider) {
            return;
        }
        ViewHolderBasic basicHolder = (ViewHolderBasic) holder;

        basicHolder.insuranceProviderLogo.setContentDescription(provider.getName());

        final int providerId = provider.getInsuranceProviderID();
        // IDs 1 and 4 set the drawable directly, while IDs 2 and 3 go through Picasso. Any other
        // ID leaves the image view unchanged.
        switch (providerId) {
            case 1:
                basicHolder.insuranceProviderLogo.setImageResource(R.drawable.ic_pets_best);
                break;
            case 2:
                Picasso.get().load(R.drawable.ic_aspca_logo).into(basicHolder.insuranceProviderLogo);
                break;
            case 3:
                Picasso.get().load(R.drawable.ic_trupanion_logo).into(basicHolder.insuranceProviderLogo);
                break;
            case 4:
                basicHolder.insuranceProviderLogo.setImageResource(R.drawable.ic_companion_connect);
                break;
        }
    }

    /**
     * Passed as a method reference to each nested InsuranceBasicProviderAdapter.
     */
    private void notifyProviderSelected(PricingOption provider) {
        this.listener.onProviderSelected(provider);
    }

    /**
     * When the detail has a non-empty logo URL, the logo is loaded from that URL with drawableId
     * handed to the Picasso request chain. When the detail is null or its URL is null or empty,
     * the drawable is set directly.
     */
    private void loadProviderLogo(final ViewHolderComplete completeHolder,
                                  final InsuranceProviderDetail provider,
                                  int drawableId) {
        if (null == provider || null == provider.getLogoUrl() ||
                provider.getLogoUrl().isEmpty()) {
            completeHolder.insuranceProviderLogo.setImageResource(drawableId);
        } else {
            Picasso.get().load(provider.getLogoUrl())
                    .i(drawableId)
                    .d()
                    .a()
                    .into(completeHolder.insuranceProviderLogo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the footer.
        if (pricingOptions == null) {
            return 0;
        }

        // one extra row for the footer
        return pricingOptions.size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // While the list is null, getItemCount reports zero, so this branch only serves as a
        // default that returns the basic type.
        if (this.pricingOptions == null) {
            return 2;
        }

        // The position one past the last option is the footer row added by getItemCount. For
        // example, with 5 options, position 5 is the footer.
        if (position == this.pricingOptions.size()) {
            return 4;
        }

        PricingOption pricingOption = this.pricingOptions.get(position);

        // A null entry is treated as a basic row. onBindViewHolder skips it, so its holder is
        // created but never filled.
        if (pricingOption == null) {
            return 2;
        }

        // Any value other than 2, 3 or 4 leads onCreateViewHolder to build a complete holder.
        return pricingOption.getRowItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (null == this.pricingOptions) {
            return;
        }

        // The footer position has nothing to bind; its click handling is set up when
        // FooterViewHolder is created.
        if (i == this.pricingOptions.size()) {
            return;
        }

        PricingOption pricingOption = this.pricingOptions.get(i);

        if (pricingOption == null) {
            return;
        }
        // Dispatch reads the same getRowItemType value that getItemViewType returned, and that
        // value decided which holder class each bind method casts to.
        int rowItemType = pricingOption.getRowItemType();

        switch (rowItemType) {
            case 2:
                bindBasicHolder(holder, pricingOption);
                break;
            case 3:
                bindGroupHolder(holder, pricingOption);
                break;
            default:
                bindCompleteHolder(holder, pricingOption);
        }
    }

    // View types: 2 basic, 3 group, 4 footer, anything else complete
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each layout is inflated against the parent without being attached to it, leaving the
        // RecyclerView to add the row itself.
        switch (viewType) {
            case 2: {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.coverage_option_basic_item, viewGroup, false);
                return new ViewHolderBasic(itemView);
            }
            case 3: {
                View groupItemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.coverage_option_group_container_item, viewGroup, false);
                return new ViewHolderGroup(groupItemView);
            }
            case 4: {
                View footerItemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.coverage_option_footer, viewGroup, false);
                return new FooterViewHolder(footerItemView);
            }
            default: {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.coverage_option_complete_item, viewGroup, false);
                return new ViewHolderComplete(itemView);
            }
        }
    }

    /**
     * Holder for the full quote card. Its buttons and the row itself report to the adapter's
     * listener. It can collapse or expand the description section either instantly with
     * setExpandedState, which binding uses, or with a transition through animateExpansion, which a
     * tap uses.
     */
    public class ViewHolderComplete extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.quote_card_view)
        LinearLayout quoteCardView;

        @BindView(R.id.insurance_provider_logo_quote_item)
        ImageView insuranceProviderLogo;

        @BindView(R.id.monthly_quote_price)
        TextView monthlyQuotePrice;

        @BindView(R.id.deductible_title)
        TextView deductibleTitle;

        @BindView(R.id.deductible_value)
        TextView deductibleValue;

        @BindView(R.id.button_deductible)
        LinearLayout buttonDeductible;

        @BindView(R.id.reimbursement_title)
        TextView reimbursementTitle;

        @BindView(R.id.reimbursement_value)
        TextView reimbursementValue;

        @BindView(R.id.button_reimbursement)
        LinearLayout buttonReimbursement;

        @BindView(R.id.yearly_limit_title)
        TextView yearlyLimitTitle;

        @BindView(R.id.yearly_limit_value)
        TextView yearlyLimitValue;

        @BindView(R.id.button_yearly_limit)
        LinearLayout buttonYearlyLimit;

        @BindView(R.id.button_insure_a_pet)
        TextView buttonInsurePet;

        @BindView(R.id.button_view_policy)
        TextView buttonViewPolicy;

        @BindView(R.id.button_show_less_container)
        RelativeLayout buttonShowLessContainer;

        @BindView(R.id.insurance_logo_divider)
        View insuranceLogoDivider;

        @BindView(R.id.button_show_less)
        ImageView buttonShowLess;

        @BindView(R.id.quote_blank_state)
        TextView quoteBlankState;

        @BindView(R.id.quote_container)
        LinearLayout quoteContainer;

        @BindView(R.id.insurance_button_container)
        LinearLayout insuranceButtonContainer;

        @BindView(R.id.quote_description_container)
        LinearLayout quoteDescriptionContainer;

        @BindView(R.id.benefits_recycler_view)
        RecyclerView benefitsRecyclerView;

        ViewHolderComplete(View itemView) {
            super(itemView);
            // Views must be bound before the listeners below are attached, since the fields are
            // null until then.
            ButterKnife.bind(this, itemView);

            buttonShowLess.setOnClickListener(this);
            buttonInsurePet.setOnClickListener(this);
            buttonViewPolicy.setOnClickListener(this);

            // A tap anywhere on the row reports the position and the logo view, whose transition
            // name bindCompleteHolder set to the provider name.
            itemView.setOnClickListener(this::onRowClicked);
        }

        private void onRowClicked(View v) {
            listener.onLogoClicked(getAbsoluteAdapterPosition(), insuranceProviderLogo);
        }

        /**
         * True collapses the section: the arrow turns 180 degrees, the description hides and the
         * button's description becomes "Show more". False reverses all three. There is no
         * animation, so rebinding a recycled row does not replay the change.
         */
        public void setExpandedState(boolean isExpanded) {
            if (isExpanded) {
                buttonShowLess.setRotation(180);
                quoteDescriptionContainer.setVisibility(View.GONE);
                buttonShowLess.setContentDescription("Show more");
            } else {
                buttonShowLess.setRotation(0);
                quoteDescriptionContainer.setVisibility(View.VISIBLE);
                buttonShowLess.setContentDescription("Show less");
            }
        }

        /**
         * Gives the same states as setExpandedState, but calls beginDelayedTransition on the card
         * first so that the following visibility change is animated. Each direction also logs an
         * analytics event.
         */
        public void animateExpansion(boolean isExpanded) {

            if (isExpanded) {
                buttonShowLess.setRotation(180);
                TransitionManager.beginDelayedTransition(quoteCardView, new b_2());

                quoteDescriptionContainer.setVisibility(View.GONE);

                buttonShowLess.setContentDescription("Show more");

                AnalyticsTracker.logEvent("insurance_show", "action", "show_less");

            } else {
                buttonShowLess.setRotation(0f);
                TransitionManager.beginDelayedTransition(quoteCardView, new b_2());

                quoteDescriptionContainer.setVisibility(View.VISIBLE);
                buttonShowLess.setContentDescription("Show less");

                AnalyticsTracker.logEvent("insurance_show", "action", "show_more");
            }
        }

        public void onBenefitsLogoClicked() {
            listener.onLogoClicked(getAbsoluteAdapterPosition(), insuranceProviderLogo);
        }

        /**
         * Reads the current on-screen state rather than the stored flag. For example, with the
         * description visible, the option is saved as not expanded, animateExpansion(true)
         * collapses the card, and onExpandToggled receives the position.
         */
        public void toggleExpanded(int adapterPosition) {
            int quotePriceVisibility = quoteDescriptionContainer.getVisibility();

            PricingOption option = pricingOptions.get(adapterPosition);
            if (option != null) {
                // Storing the new state on the option lets bindCompleteHolder restore it when the
                // row is rebound.
                option.setExpanded(quotePriceVisibility != View.VISIBLE);
            }
            animateExpansion(quotePriceVisibility == View.VISIBLE);

            listener.onExpandToggled(adapterPosition);
        }

        @Override
        public void onClick(View v) {
            // The row-level tap has its own handler, so only the three buttons registered in the
            // constructor arrive here.
            switch (v.getId()) {

                case R.id.button_insure_a_pet:
                    if (null != pricingOptions) {
                        PricingOption insurance = pricingOptions.get(getAbsoluteAdapterPosition());
                        listener.onInsureClicked(insurance);
                    }
                    break;

                case R.id.button_show_less:
                    toggleExpanded(getAbsoluteAdapterPosition());
                    break;

                case R.id.button_view_policy:
                    // The view-policy button reports the same event as a tap on the row.
                    listener.onLogoClicked(getAbsoluteAdapterPosition(), insuranceProviderLogo);
                    break;
            }
        }
    }

    /* Group holder */
    public class ViewHolderGroup extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.insurance_provider_count)
        TextView insuranceProviderCount;

        @BindView(R.id.show_less_arrow)
        ImageView showLessArrow;

        @BindView(R.id.button_show_providers)
        LinearLayout buttonShowProviders;

        @BindView(R.id.insurance_providers_simple_list)
        RecyclerView insuranceProvidersSimpleList;

        @BindView(R.id.quote_simple_view_group)
        LinearLayout quoteSimpleViewGroup;

        /**
         * Set once the divider decorator call has run for this holder's nested list. It stays true
         * for the holder's lifetime, including after recycling.
         */
        boolean dividerAdded;

        ViewHolderGroup(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Both the row and the show-providers button route here, but only a view with the
            // button_show_providers id is acted on.
            itemView.setOnClickListener(this);
            buttonShowProviders.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_show_providers:

                    // The visibility is read before the transition starts, so it reflects the
                    // state being toggled away from.
                    int rvChildViewVisibility = this.insuranceProvidersSimpleList.getVisibility();
                    Transition transition = new c_2();
                    // Of the listener's callbacks only c does anything: it reports the group's
                    // position through onProvidersToggled.
                    transition.a(new Transition.TransitionListener() {
                        @Override
                        public void a(Transition transition) {
                            // Added for interface compliance
                        }

                        @Override
                        public void c(Transition transition) {
                            listener.onProvidersToggled(getAdapterPosition());
                        }

                        @Override
                        public void b(Transition transition) {
                            // Added for interface compliance
                        }

                        @Override
                        public void d(Transition transition) {
                            // Added for interface compliance
                        }

                        @Override
                        public void e(Transition transition) {
                            // Added for interface compliance
                        }
                    });

                    // When the list is visible, the arrow turns to 90 degrees and the list hides.
                    // When it is hidden, the arrow turns to 270 degrees and the list shows.
                    // beginDelayedTransition is called before the visibility change, so that
                    // change is what animates.
                    if (rvChildViewVisibility == View.VISIBLE) {
                        showLessArrow.setRotation(90);
                        TransitionManager.beginDelayedTransition(quoteSimpleViewGroup, transition);
                        insuranceProvidersSimpleList.setVisibility(View.GONE);
                    } else {

                        showLessArrow.setRotation(270f);
                        TransitionManager.beginDelayedTransition(quoteSimpleViewGroup, transition);
                        insuranceProvidersSimpleList.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Callbacks through which the holders hand user actions back to the adapter's owner. The only
     * data the adapter changes itself is the expanded flag on a PricingOption.
     */
    public interface InsuranceActionListener {
        void onFindQuoteClicked(PricingOption option);

        void onInsureClicked(PricingOption option);

        /**
         * Called for a tap on the row, for the benefits callback and for the view-policy button
         * alike, each time with the row's position and its logo view.
         */
        void onLogoClicked(int adapterPosition, ImageView view);

        void onFooterClicked();

        void onProviderSelected(PricingOption provider);

        /**
         * Fires after the option's expanded flag has been saved and the collapse or expand
         * animation has started.
         */
        void onExpandToggled(int adapterPosition);

        void onProvidersToggled(int adapterPosition);
    }

    /**
     * Holder for the footer row added after the last option. It has no bound views and reports
     * taps on the whole row.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View footerItemView) {
            super(footerItemView);
            footerItemView.setOnClickListener(this::onFooterClick);
        }

        private void onFooterClick(View view) {
            listener.onFooterClicked();
        }
    }

    /**
     * Holder for a basic row that shows only the provider logo and a find-a-quote button.
     */
    public class ViewHolderBasic extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.insurance_provider_logo)
        ImageView insuranceProviderLogo;

        @BindView(R.id.quote_card_view_preferred)
        CardView quoteCardView;

        @BindView(R.id.button_find_a_quote)
        TextView buttonFindAQuote;

        ViewHolderBasic(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            buttonFindAQuote.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The click looks up its option by the holder's current adapter position within the
            // shared list.
            if (v.getId() == R.id.button_find_a_quote && pricingOptions != null) {
                PricingOption option = pricingOptions.get(this.getAdapterPosition());
                listener.onFindQuoteClicked(option);
            }
        }
    }
}
