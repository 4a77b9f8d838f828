/*
 * Binds one reward row: its name, its point cost coloured by whether it can be redeemed, and
 * optional expiration text. bindReward stores the reward and the redeem flag, then calls
 * updateViews, which reads both. A click forwards the bound reward to the adapter's listener.
 */
package app.carousel

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import app.binding.LoyaltyRewardItemBinding
import com.galmezo.petpartner.data.models.PlaceRewardsItem
import ui.adapters2.LoyaltyRewardsAdapter
import java.util.Locale

class RewardViewHolder(
    private val binding: LoyaltyRewardItemBinding,
    private val listener: LoyaltyRewardsAdapter.RewardClickListener
) : RecyclerView.ViewHolder(binding.root) {

    private var reward: PlaceRewardsItem? = null
    private var canRedeem = false

    private fun updateViews() {
        // hide expiration date initially
        binding.loyaltyRewardExpirationDate.visibility = View.GONE
        reward?.let {
            binding.loyaltyRewardName.text = it.rewardName

            if (canRedeem) {
                binding.loyaltyRewardCost.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.main_cta
                    )
                )
            } else {
                binding.loyaltyRewardCost.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.todo_text_red_color
                    )
                )
            }
            // Grouped according to the default locale; for example, 2500 becomes "2,500" in
            // English.
            binding.loyaltyRewardCost.text =
                String.format(Locale.getDefault(), "%,d", it.pointsToRedeem)

            // show expiration date if it has a date
            val expirationDate = it.getExpiration()
            // Null or empty expiration text leaves the field hidden.
            if (expirationDate?.isNotEmpty() == true) {
                binding.loyaltyRewardExpirationDate.visibility = View.VISIBLE
                binding.loyaltyRewardExpirationDate.text = it.getExpiration()
            }

        }
    }

    fun bindReward(loyaltyReward: RewardRowModel) {
        this.reward = loyaltyReward.reward
        // The listener is replaced on every bind, capturing the current row model.
        binding.root.setOnClickListener {
            onRewardClick(loyaltyReward)
        }
        // Must be set before updateViews, which reads this flag to choose the cost colour.
        this.canRedeem = loyaltyReward.canRedeem
        updateViews()
    }

    private fun onRewardClick(loyaltyReward: RewardRowModel) {
        // Only the reward item reaches the listener, without the canRedeem flag.
        listener.onRewardClick(loyaltyReward.reward)
    }
}
