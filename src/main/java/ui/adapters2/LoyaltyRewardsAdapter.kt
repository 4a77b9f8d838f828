/*
 * Shows a place's loyalty rewards as one flat list of rows: an optional specials header, an
 * optional group of expiring points, an optional rewards header, then every reward in ascending
 * point cost. A single "points needed" progress row sits before the first reward the user cannot
 * yet afford. rebuildItems turns the constructor data into RewardRowModel rows in the shared items
 * list. getItemViewType classifies each row, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts to that holder, so the three checks must stay in step. updateRewards
 * swaps the expiring-points input and rebuilds the whole list.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.LoyaltyGroupHeaderBinding
import app.binding.LoyaltyRewardGroupHeaderBinding
import app.binding.LoyaltyRewardItemBinding
import app.binding.LoyaltyRewardsExpiringContainerBinding
import app.carousel.ExpiringPointsViewHolder
import app.carousel.LoyaltyViewHolder
import app.carousel.NextRewardViewHolder
import app.carousel.RewardRowModel
import app.carousel.RewardViewHolder
import com.galmezo.petpartner.data.models.PlaceRewardsItem
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse
import java.util.Collections

/**
 * response supplies currentPoints, the specials and the placeLoyalty given to header holders.
 * rewards is sorted in place by sortAndRebuild. selectedRewards is the only input that
 * updateRewards can replace.
 */
class LoyaltyRewardsAdapter(
    private val response: UserLoyaltyDataResponse?,
    private val rewards: List<PlaceRewardsItem>?,
    private var selectedRewards: List<UserLoyaltyExpiringPointsDataResponse?>?,
    private val onClickListener: RewardClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are indexed directly by adapter position, so the list is rebuilt in full rather than
     * patched.
     */
    private val items = ArrayList<RewardRowModel>()

    /**
     * getItemViewType returns these values and onCreateViewHolder maps them back. PROGRESS and
     * HEADER_NEXT both reach its else branch and share NextRewardViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_HEADER_NEXT = 0
        private const val VIEW_TYPE_PROGRESS = 1
        private const val VIEW_TYPE_REWARD = 2
        private const val VIEW_TYPE_HEADER_LOYALTY = 3
        private const val VIEW_TYPE_EXPIRING = 4
    }

    interface RewardClickListener {
        fun onRewardClick(reward: PlaceRewardsItem?)
    }

    /**
     * Rows are built during construction, so getItemCount is correct before the first layout.
     */
    init {
        sortAndRebuild(rewards, selectedRewards)
    }

    /**
     * When rewards is null nothing runs and items keeps its previous rows, or stays empty at
     * construction.
     */
    private fun sortAndRebuild(
        rewards: List<PlaceRewardsItem>?,
        selectedRewards: List<UserLoyaltyExpiringPointsDataResponse?>?
    ) {
        if (rewards != null) {
            // Sorts the caller's list in place, ascending by pointsToRedeem. rebuildItems depends
            // on this order: affordable rewards come first, so one progress row can split them
            // from locked ones, and rewards[0] is the cheapest.
            Collections.sort(
                rewards
            ) { a, b -> a.pointsToRedeem.compareTo(b.pointsToRedeem) }
            rebuildItems(rewards, selectedRewards)
        }
    }

    private fun rebuildItems(
        rewards: List<PlaceRewardsItem>?,
        selectedRewards: List<UserLoyaltyExpiringPointsDataResponse?>?
    ) {
        if (rewards == null) return

        // Clearing first stops repeated updateRewards calls from stacking duplicate rows.
        items.clear()

        // Header: Loyalty specials
        val specials = response?.placeLoyalty?.placeSpecials
        if (!specials.isNullOrEmpty()) {
            // Only the first special is shown in the header.
            val special = specials[0]
            items.add(RewardRowModel().apply {
                setSpecialHeader(true)
                setSpecialTitle(special.title)
            })
        }

        // Group: Selected rewards
        if (!selectedRewards.isNullOrEmpty()) {
            // All selected entries go into a single row, which the expiring holder renders as a
            // group.
            items.add(RewardRowModel().apply { setExpiringPoints(selectedRewards) })
        }

        // Header: Rewards list, only when the first reward can be redeemed
        var headerAdded = false
        // canRedeemFirst reads rewards[0], so the isNotEmpty check must come before it.
        if (response != null && rewards.isNotEmpty() && canRedeemFirst(response, rewards)) {
            items.add(RewardRowModel().apply { setRewardsHeader(true) })
            headerAdded = true
        }

        var progressInserted = false
        for (reward in rewards) {
            // A null response counts as 0 points, so every reward with a positive cost is locked.
            val redeemable = reward.pointsToRedeem <= (response?.currentPoints ?: 0)

            // Both branches append the reward row. The else branch may also add the progress row
            // once, before the first locked reward. Example with 150 points and costs 100, 200,
            // 300: header, 100 (redeemable), progress row needing 50, then 200 and 300 (locked).
            // With 50 points there is no header: progress row needing 50, then 100, 200 and 300.
            if (!headerAdded && progressInserted) {
                items.add(RewardRowModel().apply {
                    setReward(reward)
                    setRedeemable(redeemable)
                })
            } else {
                // Insert locked progress before first locked reward
                if (!progressInserted && !redeemable) {
                    items.add(RewardRowModel().apply {
                        setLockedProgress(true)
                        setPointsNeeded(reward.pointsToRedeem - (response?.currentPoints ?: 0))
                    })
                    progressInserted = true
                }

                items.add(RewardRowModel().apply {
                    setReward(reward)
                    setRedeemable(redeemable)
                })
            }
        }
    }

    private fun canRedeemFirst(
        response: UserLoyaltyDataResponse,
        rewards: List<PlaceRewardsItem>
    ): Boolean {
        // Precondition: rewards is non-empty. The sort makes this the cheapest reward.
        return rewards[0].pointsToRedeem <= response.currentPoints
    }

    /*------------------------------------------------------------
     * Public API
     *----------------------------------------------------------*/

    fun updateRewards(newSelected: List<UserLoyaltyExpiringPointsDataResponse?>?) {
        // Stores the new selection so later rebuilds use it. The list is then re-sorted and
        // rebuilt, and a full refresh redraws every row.
        selectedRewards = newSelected
        sortAndRebuild(rewards, selectedRewards)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The first matching check wins. Progress and header flags are tested before expiring points,
     * so a flagged row never becomes an expiring row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val expiring = item.expiringPoints

        return when {
            item.isProgressRow() -> VIEW_TYPE_PROGRESS
            item.isNextRewardHeader() -> VIEW_TYPE_HEADER_NEXT
            item.isLoyaltyHeader() -> VIEW_TYPE_HEADER_LOYALTY
            expiring != null && expiring.isNotEmpty() -> VIEW_TYPE_EXPIRING
            else -> VIEW_TYPE_REWARD
        }
    }

    /**
     * Each branch casts to the holder that onCreateViewHolder built for this row's view type.
     * Expiring points are checked here before the loyalty header, whereas getItemViewType checks
     * the loyalty header first.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val expiring = item.expiringPoints ?: emptyList()

        when {
            item.isProgressRow() || item.isNextRewardHeader() ->
                (holder as NextRewardViewHolder).bindRewardProgress(items[position])

            expiring.isNotEmpty() ->
                (holder as ExpiringPointsViewHolder).bindExpiringPoints(expiring)

            item.isLoyaltyHeader() ->
                (holder as LoyaltyViewHolder).bindReward(items[position])

            else ->
                (holder as RewardViewHolder).bindReward(items[position])
        }
    }

    /**
     * Each view type inflates its own binding with attachToParent false, as RecyclerView requires.
     * The else branch serves both PROGRESS and HEADER_NEXT.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            VIEW_TYPE_EXPIRING -> ExpiringPointsViewHolder(
                LoyaltyRewardsExpiringContainerBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            VIEW_TYPE_REWARD -> RewardViewHolder(
                LoyaltyRewardItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                onClickListener
            )

            VIEW_TYPE_HEADER_LOYALTY -> LoyaltyViewHolder(
                LoyaltyGroupHeaderBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                response?.placeLoyalty
            )

            else -> NextRewardViewHolder(
                LoyaltyRewardGroupHeaderBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                response?.placeLoyalty
            )
        }
    }
}
