/*
 * Connects five option views of a footer card to a QuickActionsListener once, when the holder is
 * created. Each tap calls one listener method with no arguments, so there is no bind step and the
 * wiring persists across recycling.
 */
package app.carousel

import androidx.recyclerview.widget.RecyclerView
import app.binding.ProviderFooterCardBinding

class QuickActionsViewHolder(
    private val binding: ProviderFooterCardBinding,
    private val listener: QuickActionsListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Implementations learn which option was tapped only from which method is called; no item data
     * is passed.
     */
    interface QuickActionsListener {
        fun onInsuranceClick()
        fun onPetsClick()
        fun onFoodGuideClick()
        fun onPurchaseClick()
        fun onWebLinkClick()
    }

    init {
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.providerFooterSearchOption.setOnClickListener {
            listener.onInsuranceClick()
        }

        binding.providerSearchOptionContainer.setOnClickListener {
            listener.onPetsClick()
        }

        binding.providerFooterSearchBoardingOption.setOnClickListener {
            listener.onFoodGuideClick()
        }

        binding.providerFooterSearchGroomerOption.setOnClickListener {
            listener.onPurchaseClick()
        }

        binding.providerFooterReferralCode.setOnClickListener {
            listener.onWebLinkClick()
        }
    }
}
