/*
 * Feeds a RecyclerView of insurance pricing options, picking one of three row layouts from each
 * option's row type and appending one footer row after the list. getItemViewType and
 * onBindViewHolder both read getRowItemType, so the holder built in onCreateViewHolder is the one
 * each bind method casts to. The row holders are inner classes that read the shared pricingOptions
 * list at click time and report user actions through PricingOptionListener. A complete card writes
 * its expand state back to the PricingOption so that a later bind restores it, and purpleTheme
 * picks the button and text colours on every bind.
 */
package com.galmezo.petpartner.view.adapters.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import a0.a_2;

import com.galmezo.petpartner.utils.AnalyticsTracker;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.InsuranceProviderDetail;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.squareup.picasso.Picasso;

import h1.c_2;
import h1.l_2;
import h1.n_2;

import java.util.List;

public class InsuranceProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with every inner holder, which indexes it by adapter position when a click arrives;
     * null means an adapter with no rows and no footer.
     */
    private List<PricingOption> pricingOptions;
    /**
     * Receives every user action from the rows, the nested lists and the footer.
     */
    private final PricingOptionListener listener;
    private final boolean purpleTheme;
    /**
     * Used only to build the layout manager for each card's benefits list; the bind methods
     * declare a local context taken from the bound view, which shadows this field.
     */
    private final Context context;

    public InsuranceProviderAdapter(List<PricingOption> pricingOptions, PricingOptionListener listener, Context context, boolean purpleTheme) {
        this.pricingOptions = pricingOptions;
        this.listener = listener;
        this.context = context;
        this.purpleTheme = purpleTheme;
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the footer; otherwise, for example, 3
        // options give a count of 4, and position 3 is the footer.
        if (pricingOptions == null) return 0;

        // Add 1 to account for the footer
        return pricingOptions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types are 4 for the footer, 3 for a group, 2 for a basic row and any other value for
        // a complete card; a null list or a null entry falls back to basic.
        if (pricingOptions == null) return 2;
        // Build the footer if it's the last item
        if(position == pricingOptions.size()) return 4;

        PricingOption pricingOption = pricingOptions.get(position);
        if (pricingOption == null) return 2;
        // The value returned here must still be returned at bind time, because onBindViewHolder
        // reads it again to choose which holder class to cast to.
        return pricingOption.getRowItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder = null;

        // A Java switch matches its cases wherever default sits, so default only catches types
        // other than 2, 3 and 4, such as 0 or 1, and builds a complete card.
        switch (viewType) {
            case 4: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.coverage_option_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
            }
            default: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.coverage_option_complete_item, parent, false);
                holder = new ViewHolderComplete(v);
                break;
            }
            case 3: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.coverage_option_group_container_item, parent, false);
                holder = new ViewHolderGroup(v);
                break;
            }
            case 2: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.coverage_option_basic_item, parent, false);
                holder = new ViewHolderBasic(v);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (pricingOptions == null) return;
        // If for any reason it's the footer, don't bind afterwards
        if (position == pricingOptions.size()) return;

        PricingOption pricingOption = pricingOptions.get(position);
        // A null entry was given a basic holder by getItemViewType, and here it receives no
        // binding at all.
        if (pricingOption == null) return;

        // The type is re-read from the option rather than taken from the holder, so the casts in
        // the bind methods rely on the type being unchanged since the holder was created.
        int viewType = pricingOption.getRowItemType();
        switch (viewType) {
            case 2:
                bindBasicViewHolder(holder, pricingOption);
                break;
            case 3:
                bindGroupViewHolder(holder, pricingOption);
                break;
            default:{
                bindCompleteViewHolder(holder, pricingOption);
            }break;
        }
    }

    /**
     * Fills a complete quote card in a fixed order: theme colours, formatted amounts, provider
     * identity, empty-state or quote layout, logo and benefits, and finally the stored expand
     * state.
     */
    private void bindCompleteViewHolder(RecyclerView.ViewHolder holder, PricingOption pricingOption) {
        ViewHolderComplete viewHolderComplete = (ViewHolderComplete) holder;
        String formattedMonthlyPremium = pricingOption.getFormattedMonthlyPremium();

        // Colours are resolved against the button's own context; if that context were null, the
        // theme step would be skipped and the text would still be set.
        Context context = viewHolderComplete.buttonInsurePet.getContext();
        if(context != null){
            if(purpleTheme) {
                viewHolderComplete.buttonInsurePet.setBackground(a_2.d(context, R.drawable.rounded_purple_button));
                viewHolderComplete.monthlyQuotePrice.setTextColor(a_2.c(context, R.color.purple));
                viewHolderComplete.buttonViewPolicy.setTextColor(a_2.c(context, R.color.purple));
            }
            else {
                viewHolderComplete.buttonInsurePet.setBackground(a_2.d(context, R.drawable.rounded_blue_button));
                viewHolderComplete.monthlyQuotePrice.setTextColor(a_2.c(context, R.color.main_cta));
                viewHolderComplete.buttonViewPolicy.setTextColor(a_2.c(context, R.color.main_cta));
            }
        }


        viewHolderComplete.monthlyQuotePrice.setText(formattedMonthlyPremium);
        viewHolderComplete.deductibleValue.setText(pricingOption.getFormattedDeductible());
        viewHolderComplete.reimbursementValue.setText(pricingOption.getFormattedReimbursement());
        viewHolderComplete.yearlyLimitValue.setText(pricingOption.getFormattedAnnualCoverageAmount());

        InsuranceProvider insuranceProvider = pricingOption.getInsuranceProvider();
        // Set content description and transition name
        if(insuranceProvider != null) {
            viewHolderComplete.insuranceProviderLogo.setContentDescription(insuranceProvider.getName());
            viewHolderComplete.insuranceProviderLogo.setTransitionName(insuranceProvider.getName());
        }

        // The empty state hides the quote, the details, the show-less control and the action
        // buttons, leaving the logo and a blank-state message.
        if (pricingOption.isEmptyState())  {
            viewHolderComplete.insuranceProviderLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Show the blank state
            viewHolderComplete.quoteBlankState.setVisibility(View.VISIBLE);

            viewHolderComplete.quoteDescriptionContainer.setVisibility(View.GONE);
            viewHolderComplete.quoteContainer.setVisibility(View.GONE);

            viewHolderComplete.buttonShowLessContainer.setVisibility(View.GONE);
            viewHolderComplete.insuranceButtonContainer.setVisibility(View.GONE);

            viewHolderComplete.quoteContainer.setVisibility(View.GONE);

             String placeholder = "This provider does not offer a plan that matches your filter criteria. Please try a different filter.";
             // The provider's name is used only when it is present and non-empty, so a provider
             // named P reads "P does not offer a plan ..."; otherwise the generic sentence stays.
             if(insuranceProvider != null && insuranceProvider.getName() != null && !insuranceProvider.getName().isEmpty()) placeholder = String.format("%s does not offer a plan that matches your filter criteria. Please try a different filter.", insuranceProvider.getName());

             viewHolderComplete.quoteBlankState.setText(placeholder);
        } else {
            // A real quote brings back every container that the empty state hid; the final
            // visibility of quoteDescriptionContainer is still decided by applyExpandedState at
            // the end.
            viewHolderComplete.insuranceProviderLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            viewHolderComplete.quoteContainer.setVisibility(View.VISIBLE);
            viewHolderComplete.quoteBlankState.setVisibility(View.GONE);

            viewHolderComplete.quoteDescriptionContainer.setVisibility(View.VISIBLE);
            viewHolderComplete.quoteContainer.setVisibility(View.VISIBLE);

            viewHolderComplete.buttonShowLessContainer.setVisibility(View.VISIBLE);
            viewHolderComplete.insuranceButtonContainer.setVisibility(View.VISIBLE);
        }

        if (insuranceProvider != null) {
            // The first load uses ic_pets_best as its fallback, so provider ids outside 1 to 4
            // still get a logo; the switch below loads again for known ids with their own
            // drawable.
            int insuranceProviderId = insuranceProvider.getInsuranceProviderID();
            InsuranceProviderDetail insuranceProviderDetail = insuranceProvider.getInsuranceProviderDetails();

            // If we have a logo url, load it instead of adding dummy logos
            loadProviderLogo(viewHolderComplete, insuranceProviderDetail, R.drawable.ic_pets_best);

            if (insuranceProviderDetail != null) {
                // Show the provider's benefits on the card
                List insuranceProviderBenefits =
                        insuranceProviderDetail.getInsuranceProviderBenefits();

                // A missing or empty benefit list clears benefitsRecyclerView's adapter.
                if (insuranceProviderBenefits != null && insuranceProviderBenefits.size() > 0) {
                    // A new benefits adapter is built on every bind. Its callback routes a benefit
                    // click through notifyMoreDetails to this card's view-policy action, with the
                    // position read at click time.
                    InsuranceBenefitsAdapter insuranceBenefitsAdapter = new InsuranceBenefitsAdapter(insuranceProviderBenefits, () -> notifyMoreDetails(viewHolderComplete));
                    // The layout manager is replaced together with the adapter on every bind, and
                    // both are built from the adapter's context field.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
                    viewHolderComplete.benefitsRecyclerView.setLayoutManager(layoutManager);
                    viewHolderComplete.benefitsRecyclerView.setAdapter(insuranceBenefitsAdapter);
                } else {
                    viewHolderComplete.benefitsRecyclerView.setAdapter(null);
                }
            }

            // For ids 1 to 4 the logo is loaded a second time with that provider's drawable as
            // fallback; for id 1 this is the same drawable as in the first call.
            switch (insuranceProviderId) {
                case 1:
                    loadProviderLogo(viewHolderComplete, insuranceProviderDetail, R.drawable.ic_pets_best);
                    break;
                case 2:
                    loadProviderLogo(viewHolderComplete, insuranceProviderDetail, R.drawable.ic_aspca_logo);
                    break;
                case 3:
                    loadProviderLogo(viewHolderComplete, insuranceProviderDetail, R.drawable.ic_trupanion_logo);
                    break;
                case 4:
                    loadProviderLogo(viewHolderComplete, insuranceProviderDetail, R.drawable.ic_companion_connect);
                    break;
            }
        }

        // This step runs last, so its choice for quoteDescriptionContainer overrides the
        // visibility set by either branch above.
        boolean isExpanded = pricingOption.isExpanded();
        // applyExpandedState hides the details when passed true, hence the negation: an expanded
        // option passes false and shows them, a collapsed one passes true and hides them.
        viewHolderComplete.applyExpandedState(!isExpanded);
    }

    /**
     * Fills a group row with a nested list of affiliate pricing options and a label giving their
     * count.
     */
    private void bindGroupViewHolder(RecyclerView.ViewHolder holder, PricingOption pricingOption) {
        List<PricingOption> insuranceProvidersSimpleData = pricingOption.getAffiliatePricingOptions();
        // A null or empty affiliate list returns before any view is touched, so the holder gets
        // neither a new adapter nor a new label.
        if (insuranceProvidersSimpleData == null || insuranceProvidersSimpleData.size() <= 0)
            return;

        ViewHolderGroup viewHolderBasic = (ViewHolderGroup) holder;

        // Each bind builds a fresh nested adapter, and a selection in it goes straight to
        // listener.onProviderSelected.
        InsuranceBasicProviderAdapter groupAdapter =
                new InsuranceBasicProviderAdapter(insuranceProvidersSimpleData, this::notifyProviderSelected);

        // A decoration is built on every bind but added only once per holder, because adding one
        // on each rebind of a recycled holder would stack several dividers on the same list.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(viewHolderBasic.insuranceProvidersSimpleList.getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = a_2.d(viewHolderBasic.insuranceProvidersSimpleList.getContext(), R.drawable.divider);
        if (dividerDrawable != null)
            dividerItemDecoration.setDrawable(dividerDrawable);
        
        if (!viewHolderBasic.dividerAdded) {
            viewHolderBasic.insuranceProvidersSimpleList.addItemDecoration(dividerItemDecoration);
            viewHolderBasic.dividerAdded = true;
        }

        viewHolderBasic.insuranceProvidersSimpleList.setHasFixedSize(true);
        viewHolderBasic.insuranceProvidersSimpleList.setAdapter(groupAdapter);
        // For example, 3 affiliate options show "3 more providers...".
        viewHolderBasic.insuranceProviderCount.setText(insuranceProvidersSimpleData.size()+ " more providers...");
    }

    /**
     * Fills a basic row with an accessibility name, a themed find-a-quote button and a bundled
     * logo chosen by provider id.
     */
    private void bindBasicViewHolder(RecyclerView.ViewHolder holder, PricingOption pricingOption) {
        InsuranceProvider insuranceProvider = pricingOption.getInsuranceProvider();
        // Without a provider, nothing in the row is updated.
        if (insuranceProvider == null) return;

        ViewHolderBasic viewHolderBasic = (ViewHolderBasic) holder;
        viewHolderBasic.insuranceProviderLogo.setContentDescription(insuranceProvider.getName());

        Context context = viewHolderBasic.buttonFindAQuote.getContext();
        if(context != null){
            if(purpleTheme)
                viewHolderBasic.buttonFindAQuote.setBackground(a_2.d(context, R.drawable.rounded_purple_button));
            else
                viewHolderBasic.buttonFindAQuote.setBackground(a_2.d(context, R.drawable.rounded_blue_button));
        }

        int insuranceProviderID = insuranceProvider.getInsuranceProviderID();
        // Ids 1 and 4 set the drawable directly and ids 2 and 3 load it through Picasso; any other
        // id leaves the image the logo view already shows.
        switch (insuranceProviderID) {
            case 1:
                // Pets Best
                viewHolderBasic.insuranceProviderLogo.setImageResource(R.drawable.ic_pets_best);
                break;
            case 2:
                // Aspca
                Picasso.get().load(R.drawable.ic_aspca_logo).into(viewHolderBasic.insuranceProviderLogo);
                break;
            case 3:
                // Trupanion
                Picasso.get().load(R.drawable.ic_trupanion_logo).into(viewHolderBasic.insuranceProviderLogo);
                break;
            case 4:
                // Companion & Connect
                viewHolderBasic.insuranceProviderLogo.setImageResource(R.drawable.ic_companion_connect);
                break;
        }
    }

    /**
     * Uses the given drawable when there is no detail or the logo URL is null or empty; otherwise
     * Picasso fetches the URL into the logo view, and placeHolderImage is also handed to that
     * request.
     */
    private void loadProviderLogo(ViewHolderComplete viewHolderComplete, InsuranceProviderDetail insuranceProviderDetail, int placeHolderImage) {
        if(insuranceProviderDetail == null || insuranceProviderDetail.getLogoUrl() == null || insuranceProviderDetail.getLogoUrl().isEmpty())
            viewHolderComplete.insuranceProviderLogo.setImageResource(placeHolderImage);
        else
            Picasso.get()
                    .load(insuranceProviderDetail.getLogoUrl())
                    .i(placeHolderImage)
                    .e().b()
                    .into(viewHolderComplete.insuranceProviderLogo);
    }

    /**
     * Static helper for the benefits adapter's callback; it goes through the holder so that the
     * position is read when the benefit is clicked.
     */
    private static void notifyMoreDetails(ViewHolderComplete viewHolderComplete) {
        viewHolderComplete.onViewPolicyClick();
    }

    /**
     * Passed as a method reference to every nested group adapter.
     */
    private void notifyProviderSelected(PricingOption selectedOption) {
        listener.onProviderSelected(selectedOption);
    }

    /**
     * Callbacks the host implements. Positions are adapter positions read when the click or the
     * transition callback fires, and onViewPolicy also passes the card's logo view, whose
     * transition name is the provider's name.
     */
    public interface PricingOptionListener {
        void onShowProvidersToggled(int position);
        void onFindAQuote(PricingOption pricingOption);
        void onProviderSelected(PricingOption pricingOption);
        void onInsureClicked(PricingOption pricingOption);
        void onViewPolicy(int position, ImageView insuranceProviderLogoTarget);
        void onExpandToggled(int position);
        void onFooterClicked();
    }

    /**
     * Row for a basic provider option with a find-a-quote button.
     */
    public class ViewHolderBasic extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.insurance_provider_logo)
        ImageView insuranceProviderLogo;
        @BindView(R.id.button_find_a_quote)
        TextView buttonFindAQuote;
        @BindView(R.id.quote_card_view_preferred)
        CardView quoteCardView;

        ViewHolderBasic(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only the find-a-quote button gets a listener, so it is the one source of clicks for
            // this row.
            buttonFindAQuote.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.button_find_a_quote) {
                if (pricingOptions == null) return;
                // The option is looked up by the holder's current position rather than one
                // captured at bind time, so a row that has moved still reports its own option.
                PricingOption pricingOption = pricingOptions.get(getAdapterPosition());
                listener.onFindAQuote(pricingOption);
            }
        }
    }

    /**
     * Row that holds a collapsible nested list of affiliate providers.
     */
    public class ViewHolderGroup extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.insurance_provider_count)
        TextView insuranceProviderCount;
        @BindView(R.id.show_less_arrow)
        ImageView showLessArrow;
        @BindView(R.id.insurance_providers_simple_list)
        RecyclerView insuranceProvidersSimpleList;
        @BindView(R.id.button_show_providers)
        LinearLayout buttonShowProviders;
        @BindView(R.id.quote_simple_view_group)
        LinearLayout quoteSimpleViewGroup;

        /**
         * False for each new holder and true after its first successful bind, which keeps a
         * rebound holder from getting a second divider.
         */
        boolean dividerAdded;

        ViewHolderGroup(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The item view shares this listener, but onClick ignores any view whose id is not
            // button_show_providers.
            itemView.setOnClickListener(this);
            buttonShowProviders.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.button_show_providers) {
                // Visibility is read before the toggle, so a visible list is collapsed and a
                // hidden one is expanded.
                int visibility = insuranceProvidersSimpleList.getVisibility();
                // Toggle the simple list view and rotate the arrow
                l_2 transition = new c_2();
                transition.b(new l_2.f_2(){

                    @Override
                    public void c(@NonNull l_2 transition) {

                    }

                    @Override
                    public void e(@NonNull l_2 transition) {

                    }

                    @Override
                    public void a(@NonNull l_2 transition) {
                        // Of the five callbacks on the transition listener, only a reports back,
                        // sending this holder's position to onShowProvidersToggled.
                        listener.onShowProvidersToggled(getAdapterPosition());
                    }

                    @Override
                    public void d(@NonNull l_2 transition) {

                    }

                    @Override
                    public void b(@NonNull l_2 transition) {

                    }
                });

                // Collapsing turns the arrow to 90 degrees and expanding turns it to 270. Unlike
                // the complete card, the open or closed state lives only in the list's visibility
                // and is never written to the PricingOption.
                if (visibility == View.VISIBLE) {
                    showLessArrow.setRotation(90);
                    n_2.a(quoteSimpleViewGroup,transition);
                    insuranceProvidersSimpleList.setVisibility(View.GONE);
                } else {
                    showLessArrow.setRotation(270);
                    n_2.a(quoteSimpleViewGroup,transition);
                    insuranceProvidersSimpleList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Full quote card with amounts, a benefits list, an expand toggle, and insure and view-policy
     * actions.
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
        @BindView(R.id.button_show_less)
        ImageView buttonShowLess;
        @BindView(R.id.button_show_less_container)
        RelativeLayout buttonShowLessContainer;
        @BindView(R.id.quote_description_container)
        LinearLayout quoteDescriptionContainer;
        @BindView(R.id.quote_container)
        LinearLayout quoteContainer;
        @BindView(R.id.insurance_button_container)
        LinearLayout insuranceButtonContainer;
        @BindView(R.id.insurance_logo_divider)
        View insuranceLogoDivider;
        @BindView(R.id.quote_blank_state)
        TextView quoteBlankState;

        @BindView(R.id.benefits_recycler_view)
        RecyclerView benefitsRecyclerView;

        ViewHolderComplete(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            buttonShowLess.setOnClickListener(this);
            buttonInsurePet.setOnClickListener(this);
            buttonViewPolicy.setOnClickListener(this);

            // A tap on the card itself opens the policy view in the same way as buttonViewPolicy.
            itemView.setOnClickListener(this::onRootClick);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.button_insure_a_pet) {
                if (pricingOptions == null) return;
                // The position is read at click time to find the option to insure.
                PricingOption pricingOption = pricingOptions.get(getAbsoluteAdapterPosition());
                listener.onInsureClicked(pricingOption);
            } else if (id == R.id.button_show_less) {
                // Get the data model based on the position
                toggleDetails(getAbsoluteAdapterPosition());
            } else if (id == R.id.button_view_policy) {
                listener.onViewPolicy(getAbsoluteAdapterPosition(), insuranceProviderLogo);
            }
        }

        private void onRootClick(View v){
            listener.onViewPolicy(getAbsoluteAdapterPosition(), insuranceProviderLogo);
        }

        /**
         * The parameter means collapsed. false shows the details with the arrow at 0 degrees and
         * the label "Show less"; true hides them with the arrow at 180 and "Show more". It is used
         * on bind, with no animation and no analytics.
         */
        public void applyExpandedState(boolean isExpanded) {
            if (!isExpanded) {
                buttonShowLess.setRotation(0);
                quoteDescriptionContainer.setVisibility(View.VISIBLE);
                // Update the content description on screen reader
                buttonShowLess.setContentDescription("Show less");
            } else {
                buttonShowLess.setRotation(180);
                quoteDescriptionContainer.setVisibility(View.GONE);
                buttonShowLess.setContentDescription("Show more");
            }
        }

        /**
         * Uses the same mapping as applyExpandedState, and also calls n_2.a on quoteCardView with
         * a new h1.b_2 before each visibility change and logs an analytics event: showing the
         * details logs show_more, hiding them logs show_less.
         */
        public void animateExpandedState(boolean isExpanded) {
            if (!isExpanded) {
                buttonShowLess.setRotation(0);
                n_2.a(quoteCardView, new h1.b_2());
                quoteDescriptionContainer.setVisibility(View.VISIBLE);
                // Update the content description on screen reader
                buttonShowLess.setContentDescription("Show less");
                AnalyticsTracker.logEvent("insurance_show", "action", "show_more");
            } else {
                buttonShowLess.setRotation(180);
                n_2.a(quoteCardView, new h1.b_2());
                quoteDescriptionContainer.setVisibility(View.GONE);
                buttonShowLess.setContentDescription("Show more");
                AnalyticsTracker.logEvent("insurance_show", "action", "show_less");
            }
        }

        /**
         * Flips a card between open and closed. With the details visible, the option is stored as
         * collapsed and animateExpandedState(true) hides them; with the details hidden, it is
         * stored as expanded and animateExpandedState(false) shows them. Storing the state lets
         * bindCompleteViewHolder restore it after recycling, and the listener is told the position
         * last.
         */
        public void toggleDetails(int position) {
            // Get the current state of the item
            int visibility = quoteDescriptionContainer.getVisibility();
            // Change the state
            PricingOption pricingOption = pricingOptions.get(position);
            // pricingOptions itself must be non-null and hold an entry at position. A null entry
            // only skips the stored state; the animation and the listener call still happen.
            if (pricingOption != null)
                pricingOption.setExpanded(visibility != View.VISIBLE);

            animateExpandedState(visibility == View.VISIBLE);
            listener.onExpandToggled(position);
        }

        /**
         * Entry point for the benefits adapter's callback, reporting this card's current position
         * and its logo view.
         */
        public void onViewPolicyClick() {
            listener.onViewPolicy(getAbsoluteAdapterPosition(), insuranceProviderLogo);
        }
    }

    /**
     * Footer row added after the last option; onBindViewHolder never binds it, and it only reports
     * clicks.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onFooterClick);
        }

        private void onFooterClick(View v){
            listener.onFooterClicked();
        }
    }
}
