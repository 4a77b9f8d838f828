package app.carousel

import com.galmezo.petpartner.data.models.PlaceRewardsItem
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse

/**
 * One row of the loyalty rewards list. A row is a special header, the expiring points group, the
 * rewards header, the locked-progress row or a reward, depending on which setter was called.
 */
class RewardRowModel {
    private var rewardItem: PlaceRewardsItem? = null
    private var missingPoints = 0
    private var expiringEntries: List<UserLoyaltyExpiringPointsDataResponse?>? = null

    /** Set on a reward row. */
    val reward: PlaceRewardsItem?
        get() = rewardItem

    /** Whether the reward of this row can be redeemed with the current points. */
    var canRedeem = false
        private set

    /** Points still missing for the next reward, shown on the progress row. */
    val pointsNeeded: Int
        get() = missingPoints

    /** True on the progress row placed before the first locked reward. */
    var isLocked = false
        private set

    /** Entries of the expiring points group. */
    val expiringPoints: List<UserLoyaltyExpiringPointsDataResponse?>?
        get() = expiringEntries

    /** True on the loyalty special header, which shows [text]. */
    var showText = false
        private set

    /** Title of the loyalty special. */
    var text: String? = null
        private set

    private var rewardsHeader = false

    fun setSpecialHeader(specialHeader: Boolean) {
        showText = specialHeader
    }

    fun setSpecialTitle(title: String?) {
        text = title
    }

    fun setRewardsHeader(header: Boolean) {
        rewardsHeader = header
    }

    fun setReward(item: PlaceRewardsItem) {
        rewardItem = item
    }

    fun setRedeemable(redeemable: Boolean) {
        canRedeem = redeemable
    }

    fun setLockedProgress(locked: Boolean) {
        isLocked = locked
    }

    fun setPointsNeeded(points: Int) {
        missingPoints = points
    }

    fun setExpiringPoints(points: List<UserLoyaltyExpiringPointsDataResponse?>?) {
        expiringEntries = points
    }

    fun isProgressRow(): Boolean = isLocked

    fun isNextRewardHeader(): Boolean = rewardsHeader

    fun isLoyaltyHeader(): Boolean = showText
}
