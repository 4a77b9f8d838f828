/*
 * Renders insurance pricing options as rows of three kinds, plus one footer row after the last
 * option. getItemViewType asks each PricingOption for its row type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the holder back to that kind, so the two must
 * map each type to the same holder; unknown types fall back to the complete-quote layout in both.
 * Holders read pricingOptions at tap time and report through PricingClickListener. Expanded state
 * lives on each PricingOption: the complete-quote holder writes it on toggle and reads it back on
 * every bind.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager

import app.binding.CoverageOptionCompleteItemBinding
import app.binding.CoverageOptionFooterBinding
import app.binding.CoverageOptionGroupItemBinding
import app.binding.CoverageOptionProviderLogoBinding
import app.prinotec.helpers.InsuranceHelper

import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProvider
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProviderDetail
import com.galmezo.petpartner.data.models.response.insurance.Provider
import com.galmezo.petpartner.utils.LogoLoader

class PricingOptionAdapter(
    private var pricingOptions: List<PricingOption>,
    private val clickListener: PricingClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Chooses a bundled drawable by provider id. A provider with no id match is checked by its
         * exact display name, and anything else gets the empty_insurance image. Logo rows use the
         * result directly, and quote rows pass it to LogoLoader as the fallback.
         */
        fun getProviderLogo(insuranceProvider: InsuranceProvider): Int {
            return when (Provider.fromId(insuranceProvider.insuranceProviderId)) {
                Provider.PETS_BEST -> R.drawable.ic_pets_best
                Provider.ASPCA -> R.drawable.insurance_aspca_logo
                Provider.TRUPANION -> R.drawable.insurance_trupanion_logo
                Provider.PUMPKIN -> R.drawable.insurance_pumpkin_logo
                else -> if (insuranceProvider.name == "Companion Connect") {
                    R.drawable.insurance_companion_connect_logo
                } else {
                    R.drawable.empty_insurance
                }
            }
        }

    }

    /**
     * An empty option list still yields one row, the footer.
     */
    override fun getItemCount(): Int {
        // Add one for the footer
        return pricingOptions.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at index pricingOptions.size, one past the last option, so this check
        // must run before the list is indexed.
        if (position == pricingOptions.size) {
            // Footer row
            return PricingOption.RowItemType.FOOTER
        }

        return pricingOptions[position].getRowItemType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == pricingOptions.size) {
            // Footnotes are rebuilt from the whole option list each time the footer binds, so they
            // follow the current list rather than any single row.
            val footerText = InsuranceHelper.buildBenefitsFootnotes(pricingOptions)
            (holder as FooterViewHolder).setDisclaimer(footerText)
        } else {
            val pricingOption = pricingOptions[position]
            when (pricingOption.getRowItemType()) {
                PricingOption.RowItemType.COMPLETE -> (holder as PricingOptionViewHolder).bind(pricingOption)
                PricingOption.RowItemType.BASIC -> (holder as ProviderLogoViewHolder).bindProvider(pricingOption)
                PricingOption.RowItemType.GROUP -> (holder as AffiliatesViewHolder).bindAffiliates(
                    holder,
                    pricingOption
                )
                else -> (holder as PricingOptionViewHolder).bind(pricingOption)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PricingOption.RowItemType.COMPLETE -> PricingOptionViewHolder(
                CoverageOptionCompleteItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            PricingOption.RowItemType.BASIC -> ProviderLogoViewHolder(
                CoverageOptionProviderLogoBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            PricingOption.RowItemType.GROUP -> AffiliatesViewHolder(
                CoverageOptionGroupItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            PricingOption.RowItemType.FOOTER -> FooterViewHolder(
                CoverageOptionFooterBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            else -> PricingOptionViewHolder(
                CoverageOptionCompleteItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

    }

    interface PricingClickListener {
        /**
         * Every position reported here is read from the holder at tap time, not captured at bind
         * time.
         */
        fun onViewPolicy(position: Int, view: ImageView?)
        fun onDisclaimerClicked()
        fun onAffiliateClicked(pricingOption: PricingOption?)
        fun onInsureClicked(pricingOption: PricingOption?)
        fun onAffiliatesToggled(position: Int)
        fun onFindQuote(pricingOption: PricingOption?)
        fun onExpandChanged(position: Int)
    }

    /**
     * Shows a full quote card with an expandable description. Listeners are attached once in init,
     * and each reads the holder's current position when tapped, so they stay correct after
     * recycling.
     */
    inner class PricingOptionViewHolder(private val binding: CoverageOptionCompleteItemBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            binding.buttonShowLess.setOnClickListener(this)
            binding.buttonInsureAPet.setOnClickListener(this)
            binding.buttonViewPolicy.setOnClickListener(this)
            binding.root .setOnClickListener {
                // A tap on the card does the same as the view-policy button. This path reports
                // absoluteAdapterPosition, which counts rows across the RecyclerView's whole
                // adapter, while the other paths use bindingAdapterPosition, the index within this
                // adapter; the two match when this adapter is used on its own.
                clickListener.onViewPolicy(this.absoluteAdapterPosition, binding.insuranceProviderLogo)
            }
        }

        fun bind(pricingOption: PricingOption) {
            val insuranceProvider = pricingOption.insuranceProvider

            // Setup labels
            binding.monthlyQuotePrice.text = pricingOption.formattedMonthlyPremium
            binding.deductibleValue.text = pricingOption.formattedDeductible
            binding.reimbursementValue.text = pricingOption.formattedReimbursement
            binding.yearlyLimitValue.text = pricingOption.formattedAnnualCoverageAmount

            if (insuranceProvider != null) {
                // The provider name serves as both the logo's accessibility label and its
                // transition name. This logo view is the one handed to onViewPolicy.
                binding.insuranceProviderLogo.contentDescription = insuranceProvider.name
                binding.insuranceProviderLogo.transitionName = insuranceProvider.name
            }

            if (pricingOption.isEmptyState()) {
                showEmptyState(insuranceProvider)
            } else {
                showPlans()
            }

            // With no provider, the logo and benefits list are left as they were and are not
            // rebound.
            if (insuranceProvider != null) {
                loadLogo(insuranceProvider)
                bindBenefits(insuranceProvider.insuranceProviderDetail)
            }

            // This runs after showPlans or showEmptyState, so it decides the description
            // container's final visibility. isExpanded is negated because the method takes a
            // collapsed flag: an option with isExpanded false gets the arrow at 180 degrees and a
            // hidden description.
            setExpandedState(!pricingOption.isExpanded)
        }

        private fun showEmptyState(provider: InsuranceProvider?) {
            binding.insuranceProviderLogo.scaleType = ImageView.ScaleType.FIT_CENTER

            // Show not available state - short
            binding.quoteBlankState.visibility = View.VISIBLE
            binding.quoteDescriptionContainer.visibility = View.GONE
            binding.quoteContainer.visibility = View.GONE
            binding.buttonShowLessContainer.visibility = View.GONE
            binding.insuranceButtonContainer.visibility = View.GONE

            val name = provider?.name
            binding.quoteBlankState.text =
                if (name.isNullOrEmpty()) {
                    "This provider does not offer a plan that matches your filter criteria. Please try a different filter."
                } else {
                    "$name does not offer a plan that matches your filter criteria. Please try a different filter."
                }
        }

        private fun showPlans() {
            binding.insuranceProviderLogo.scaleType = ImageView.ScaleType.CENTER_INSIDE

            // Show quote
            binding.quoteContainer.visibility = View.VISIBLE
            binding.quoteBlankState.visibility = View.GONE
            binding.quoteDescriptionContainer.visibility = View.VISIBLE
            binding.buttonShowLessContainer.visibility = View.VISIBLE
            binding.insuranceButtonContainer.visibility = View.VISIBLE
        }

        private fun setExpandedState(collapsed: Boolean) {
            if (collapsed) {
                binding.buttonShowLess.rotation = 180.0f
                binding.quoteDescriptionContainer.visibility = View.GONE
                binding.buttonShowLess.contentDescription = "Show more"
            } else {
                binding.buttonShowLess.rotation = 0.0f
                binding.quoteDescriptionContainer.visibility = View.VISIBLE
                binding.buttonShowLess.contentDescription = "Show less"
            }
        }

        /**
         * Takes the state before the toggle: true collapses the card and false expands it.
         * beginDelayedTransition is called just before the visibility change, so that change is
         * animated across quoteCardView.
         */
        private fun animateExpanded(expanded: Boolean) {
            if (expanded) {
                binding.buttonShowLess.rotation = 180.0f
                TransitionManager.beginDelayedTransition(binding.quoteCardView, AutoTransition())
                binding.quoteDescriptionContainer.visibility = View.GONE
                binding.buttonShowLess.contentDescription = "Show more"
            } else {
                binding.buttonShowLess.rotation = 0.0f
                TransitionManager.beginDelayedTransition(binding.quoteCardView, AutoTransition())
                binding.quoteDescriptionContainer.visibility = View.VISIBLE
                binding.buttonShowLess.contentDescription = "Show less"
            }
        }

        private fun bindBenefits(detail: InsuranceProviderDetail?) {
            val benefits = detail?.insuranceProviderBenefits

            if (!benefits.isNullOrEmpty()) {
                // The layout manager is attached once and kept across rebinds.
                if (binding.benefitsRecyclerView.layoutManager == null) {
                    binding.benefitsRecyclerView.layoutManager =
                        LinearLayoutManager(binding.benefitsRecyclerView.context)
                }
                val adapter = binding.benefitsRecyclerView.adapter
                // A recycled holder keeps its benefits adapter and only swaps in the new data,
                // instead of building a new adapter on each bind.
                if (adapter is InsuranceBenefitsAdapter) {
                    adapter.setBenefits(benefits)
                } else {
                    binding.benefitsRecyclerView.adapter =
                        InsuranceBenefitsAdapter(
                            benefits,
                            object : InsuranceBenefitsAdapter.BenefitClickListener {
                                // Tapping a benefit does the same as the view-policy button.
                                override fun onBenefitClick() {
                                    onPolicyClicked()
                                }
                            }
                        )
                }
            } else {
                // Clearing the adapter removes benefits that a recycled row showed for an earlier
                // provider.
                binding.benefitsRecyclerView.adapter = null
            }
        }

        private fun loadLogo(provider: InsuranceProvider) {
            LogoLoader.loadLogo(
                binding.insuranceProviderLogo,
                provider.insuranceProviderDetail,
                getProviderLogo(provider)
            )

        }

        private fun onPolicyClicked() {
            clickListener.onViewPolicy(bindingAdapterPosition, binding.insuranceProviderLogo)
        }

        private fun toggleExpanded(position: Int) {
            // The current state comes from the view, not the model. The model is then set to the
            // opposite, so a later rebind shows what the user chose. Example: the description is
            // visible, so expanded is true, isExpanded becomes false and the card collapses.
            val expanded: Boolean = binding.quoteDescriptionContainer.visibility == View.VISIBLE
            pricingOptions[position].isExpanded = !expanded
            animateExpanded(expanded)
            clickListener.onExpandChanged(position)
        }

        /**
         * Dispatches on the clicked view's id, since all three buttons share this holder as their
         * listener.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.button_show_less -> {
                    toggleExpanded(bindingAdapterPosition)
                }
                R.id.button_insure_a_pet -> {
                    val pricingOption = pricingOptions[bindingAdapterPosition]
                    clickListener.onInsureClicked(pricingOption)
                }
                R.id.button_view_policy -> {
                    onPolicyClicked()
                }
            }
        }
    }

    /**
     * Shows a group of affiliate providers in a nested list that the user can show or hide.
     */
    inner class AffiliatesViewHolder(private val binding: CoverageOptionGroupItemBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            binding.root.setOnClickListener(this)
            binding.showProvidersButton.setOnClickListener(this)
        }

        fun bindAffiliates(holder: RecyclerView.ViewHolder, pricingOption: PricingOption) {
            val affiliates = pricingOption.affiliatePricingOptions
            // With no affiliates, the method returns before touching any view.
            if (affiliates == null || affiliates.isEmpty()) {
                return
            }

            // A new nested adapter is built on every bind, and taps on its rows go straight to
            // onAffiliateClicked.
            val adapter = InsuranceProviderAdapter(
                affiliates,
                object : InsuranceProviderAdapter.PricingOptionClickListener {
                    override fun onPricingOptionClick(pricingOption: PricingOption) {
                        clickListener.onAffiliateClicked(pricingOption)
                    }
                }
            )

            val divider = DividerItemDecoration(
                binding.providersList.context,
                androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
            )
            ContextCompat.getDrawable(
                binding.providersList.context,
                R.drawable.divider
            ).also {
                // If the divider drawable cannot be loaded, the decoration keeps its default
                // drawable.
                if (it != null) {
                    divider.setDrawable(it)
                }
            }

            // Added only while the list has no decorations, so rebinding a recycled holder does
            // not stack dividers.
            if (binding.providersList.itemDecorationCount == 0) {
                binding.providersList.addItemDecoration(divider)
            }
            binding.providersList.setHasFixedSize(true)

            binding.providersList.adapter = adapter
            // Example: three affiliates give "3 more providers...".
            binding.providerCount.text =
                affiliates.size.toString() + " more providers..."
        }

        /**
         * The root view also routes here, but only the show-providers button id toggles the list.
         */
        override fun onClick(v: View) {
            if (v.id == R.id.button_show_providers) {
                val providersVisibility = binding.providersList.visibility
                val providersTransition: Transition = ChangeBounds()

                providersTransition.addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {}

                    override fun onTransitionCancel(transition: Transition) {}

                    // The listener hears of the toggle only when the bounds animation ends, after
                    // the list has its new size. A cancelled transition sends nothing.
                    override fun onTransitionEnd(transition: Transition) {
                        clickListener.onAffiliatesToggled(bindingAdapterPosition)
                    }

                    override fun onTransitionPause(transition: Transition) {}

                    override fun onTransitionResume(transition: Transition) {}

                })

                // An arrow at 90 degrees means the list is hidden and 270 means it is shown.
                // beginDelayedTransition comes before the visibility change so that ChangeBounds
                // animates quoteGroup's resize.
                if (providersVisibility == View.VISIBLE) {
                    binding.showLessArrow.rotation = 90.0f
                    TransitionManager.beginDelayedTransition(binding.quoteGroup, providersTransition)
                    binding.providersList.visibility = View.GONE
                } else {
                    binding.showLessArrow.rotation = 270.0f
                    TransitionManager.beginDelayedTransition(binding.quoteGroup, providersTransition)
                    binding.providersList.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Shows just a provider logo with a find-a-quote action.
     */
    inner class ProviderLogoViewHolder(private val binding: CoverageOptionProviderLogoBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            binding.providerButton.setOnClickListener(this)
        }

        fun bindProvider(insuranceProviderItem: PricingOption) {
            val provider = insuranceProviderItem.insuranceProvider
            // A row without a provider returns before its label or image is set.
            if (provider == null) {
                return
            }

            binding.providerLogo.contentDescription = provider.name

            binding.providerLogo.setImageResource(getProviderLogo(provider))
        }

        override fun onClick(v: View) {
            // Only a view with the button_find_a_quote id triggers the call, which passes the
            // option at the holder's current position.
            if (v.id == R.id.button_find_a_quote) {
                val pricingOption = pricingOptions[bindingAdapterPosition]
                clickListener.onFindQuote(pricingOption)
            }
        }


    }

    inner class FooterViewHolder(private val binding: CoverageOptionFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // The whole footer is clickable, even while its text is hidden.
            binding.root.setOnClickListener {
                clickListener.onDisclaimerClicked()
            }
        }

        /**
         * A null or empty disclaimer hides the footer text instead of showing an empty block.
         */
        fun setDisclaimer(disclaimer: String?) {
            if (disclaimer.isNullOrEmpty()) {
                binding.insuranceFooter.visibility = View.GONE
            } else {
                binding.insuranceFooter.visibility = View.VISIBLE
                binding.insuranceFooter.text = disclaimer
            }
        }
    }
}
