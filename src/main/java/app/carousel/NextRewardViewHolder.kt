/*
 * Binds a group header telling the user how many more points unlock the next reward. Text is only
 * written when the row is locked and the place has a point name. Otherwise the header keeps any
 * earlier text, including text from a previous binding of a recycled holder.
 */
package app.carousel

import androidx.recyclerview.widget.RecyclerView
import app.binding.LoyaltyRewardGroupHeaderBinding
import com.galmezo.petpartner.data.models.PlaceLoyalty
import java.util.Locale

class NextRewardViewHolder(
    private val binding: LoyaltyRewardGroupHeaderBinding,
    private val placeLoyalty: PlaceLoyalty?
) : RecyclerView.ViewHolder(binding.root) {
    private var selectedReward: RewardRowModel? = null

    fun bindRewardProgress(loyaltyRewardListItem: RewardRowModel) {
        selectedReward = loyaltyRewardListItem
        val reward = selectedReward
        if (reward?.isLocked == true) {
            val loyaltyPointsName = placeLoyalty?.pointName
            if (loyaltyPointsName != null) {
                // For example, pointsNeeded 40 with point name "stars" gives "40 more stars to
                // unlocked next reward".
                binding.loyaltyGroupHeaderText.text = String.format(
                    Locale.getDefault(),
                    "%d more %s to unlocked next reward",
                    loyaltyRewardListItem.pointsNeeded,
                    loyaltyPointsName
                )
            }
        }
    }
}
