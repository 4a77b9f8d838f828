/*
 * Shows pricing options as rows, each displaying an insurer's logo. onBindViewHolder reads each
 * option's insuranceProvider: rows without one are made invisible and left unbound, while the rest
 * get a click listener and a logo. The logo comes from mapping the provider id through
 * Provider.fromId to a bundled drawable, with a name match and then a generic drawable as
 * fallbacks. That drawable goes to LogoLoader together with the provider detail. A tap reports the
 * whole PricingOption, looked up in data at tap time.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.binding.CoverageOptionRowBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProvider
import com.galmezo.petpartner.data.models.response.insurance.Provider
import com.galmezo.petpartner.utils.LogoLoader

class InsuranceProviderAdapter(
    private var items: List<PricingOption>,
    private val listener: PricingOptionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Exposes the current list so the click handler and outside callers read the same backing list
     * the adapter counts and binds from.
     */
    val data : List<PricingOption>
        get() = items

    interface PricingOptionClickListener {
        fun onPricingOptionClick(option: PricingOption)
    }

    inner class InsuranceViewHolder(private val binding: CoverageOptionRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindInsuranceProvider(insuranceProvider: InsuranceProvider) {
            binding.root.setOnClickListener {
                // bindingAdapterPosition is read when the row is tapped, not captured at bind, so
                // the option reported follows the row's current place in the list.
                listener.onPricingOptionClick(data[bindingAdapterPosition])
            }
            binding.insuranceLogo.apply {
                // Clears whatever logo a recycled row last showed before the new one is loaded.
                setImageDrawable(null)
                // FIT_XY stretches the image to fill the view on both axes, without keeping its
                // aspect ratio.
                scaleType = ImageView.ScaleType.FIT_XY
                // The provider's name doubles as the logo's accessibility description.
                contentDescription = insuranceProvider.name
            }

            // The same provider detail goes to every load call. Only the bundled drawable passed with
            // it changes per provider.
            val providerDetail = insuranceProvider.insuranceProviderDetail
            val insuranceId = insuranceProvider.insuranceProviderId

            // Ids that map to none of the four listed providers fall through to the name check in
            // else.
            when (Provider.fromId(insuranceId)) {
                Provider.PETS_BEST -> {
                    LogoLoader.loadLogo(binding.insuranceLogo, providerDetail, R.drawable.ic_pets_best)
                }

                Provider.ASPCA -> {
                    LogoLoader.loadLogo(binding.insuranceLogo, providerDetail, R.drawable.insurance_aspca_logo)
                }

                Provider.TRUPANION -> {
                    LogoLoader.loadLogo(
                        binding.insuranceLogo,
                        providerDetail,
                        R.drawable.insurance_trupanion_logo
                    )
                }

                Provider.PUMPKIN -> {
                    LogoLoader.loadLogo(
                        binding.insuranceLogo,
                        providerDetail,
                        R.drawable.insurance_pumpkin_logo
                    )
                }

                else -> {
                    // An exact, case-sensitive match on the display name picks the one named
                    // fallback logo. Every other unmatched provider gets the generic
                    // empty_insurance drawable.
                    when (insuranceProvider.name) {
                        "Companion Connect" ->
                            LogoLoader.loadLogo(
                                binding.insuranceLogo,
                                providerDetail,
                                R.drawable.insurance_companion_connect_logo
                            )

                        else -> LogoLoader.loadLogo(
                            binding.insuranceLogo, providerDetail, R.drawable.empty_insurance
                        )
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An option without a provider leaves the holder unbound and its row hidden.
        val insuranceProvider = items[position].insuranceProvider
        // Visibility is set in both cases because holders are recycled, so a row hidden for one
        // option is shown again when reused. INVISIBLE keeps the row's space in the layout, unlike
        // GONE.
        holder.itemView.visibility = if (insuranceProvider == null) View.INVISIBLE else View.VISIBLE
        if (insuranceProvider == null) return
        (holder as InsuranceViewHolder).bindInsuranceProvider(insuranceProvider)
    }

    /**
     * There is a single view type, so every holder is an InsuranceViewHolder, which is what lets
     * onBindViewHolder cast without checking.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val from = LayoutInflater.from(parent.context)
        // attachToParent is false so RecyclerView adds the row itself, while the parent's layout
        // params still apply to it.
        return InsuranceViewHolder(CoverageOptionRowBinding.inflate(from, parent, false))
    }
}
