/*
 * Shows insurance benefit texts in a RecyclerView and reports taps on any benefit's text to one
 * listener. Each BenefitViewHolder wires its click handler once, when it is created, and binding
 * only sets the text. setBenefits swaps the whole list and redraws every row.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.InsuranceBenefitsItemBinding
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProviderBenefits

class InsuranceBenefitsAdapter(
    localDataSet: List<InsuranceProviderBenefits>,
    private val listener: BenefitClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * onBenefitClick takes no argument, so the listener is not told which benefit was tapped.
     */
    interface BenefitClickListener {
        fun onBenefitClick()
    }

    private var benefits: List<InsuranceProviderBenefits> = localDataSet

    /**
     * The given list is kept by reference, not copied, and notifyDataSetChanged makes every
     * visible row rebind against it.
     */
    fun setBenefits(benefits: List<InsuranceProviderBenefits>) {
        this.benefits = benefits
        notifyDataSetChanged()
    }

    class BenefitViewHolder(
        private val binding: InsuranceBenefitsItemBinding,
        listener: BenefitClickListener
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun setDisplayText(displayText: String?) {
            binding.benefitTextView.text = displayText
        }

        /**
         * The handler is attached once per holder, so a recycled holder keeps it and
         * onBindViewHolder does not need to set it again.
         */
        init {
            binding.benefitTextView.setOnClickListener { view: View? ->
                listener.onBenefitClick()
            }
        }
    }

    override fun getItemCount(): Int {
        return benefits.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BenefitViewHolder
        val item = benefits[position]
        viewHolder.setDisplayText(item.displayText)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BenefitViewHolder {
        val binding = InsuranceBenefitsItemBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return BenefitViewHolder(binding, listener)
    }
}
