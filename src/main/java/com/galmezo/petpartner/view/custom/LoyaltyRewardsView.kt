/*
 * Shows a place's loyalty rewards as a vertical list, with a line of text counting how many
 * rewards the user's current points already unlock. Data enters only through the four-argument
 * constructor, which stores the loyalty response and the expiring-points list before initView
 * inflates the layout and runs refreshRewards. The XML-style constructors leave both fields null,
 * so their adapter is built from null lists. setRewards rebuilds the adapter and the unlocked
 * text, while updateRewards only forwards new expiring points to the current adapter. Tapping a
 * reward, or tapping the text when there are no rewards, opens a detail activity through
 * FragmentInjector with the loyalty data in a bundle.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.LoyaltyRewardsBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.PlaceRewardsItem
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse
import com.galmezo.petpartner.view.activities.LoyaltyActivity
import com.galmezo.petpartner.view.activities.LoyaltyDetailsActivity
import com.galmezo.petpartner.view.activities.LoyaltyRewardActivity
import ui.adapters2.LoyaltyRewardsAdapter
import java.util.Locale

class LoyaltyRewardsView : LinearLayout {
    private lateinit var binding: LoyaltyRewardsBinding

    /**
     * Source of the reward list and the current points; only the four-argument constructor sets
     * it, so it is null otherwise.
     */
    private var loyaltyData: UserLoyaltyDataResponse? = null

    /**
     * Hosting activity used to launch the detail screens; null when the view is built by one of
     * the first three constructors.
     */
    private var activity: LoyaltyActivity? = null
    private var rewardsAdapter: LoyaltyRewardsAdapter? = null
    /**
     * Expiring-points data handed to the adapter; updateRewards does not change this field, so it
     * keeps the constructor value.
     */
    private var rewards: List<UserLoyaltyExpiringPointsDataResponse?>? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(
        context: Context,
        loyaltyData: UserLoyaltyDataResponse?,
        rewards: List<UserLoyaltyExpiringPointsDataResponse?>?,
    ) : super(context) {
        // Throws ClassCastException unless the context is a LoyaltyActivity. The fields are
        // assigned before initView because refreshRewards reads them during inflation.
        this.activity = context as LoyaltyActivity
        this.loyaltyData = loyaltyData
        this.rewards = rewards
        initView()
    }

    /**
     * Counts the rewards whose cost is at or below the given points. For example, 150 points
     * against costs of 100, 150 and 200 gives 2, because a cost equal to the points counts as
     * unlocked.
     */
    private fun countUnlockedRewards(currentPoints: Int, rewards: List<PlaceRewardsItem>): Int {
        var unlockedCount = 0
        for (i in rewards.indices) {
            if (rewards[i].pointsToRedeem <= currentPoints) unlockedCount++
        }
        return unlockedCount
    }

    private fun initView() {
        // Inflates with attachToParent true so the layout becomes this view's child, and binding
        // must exist before refreshRewards touches it.
        binding = LoyaltyRewardsBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )

        binding.loyaltyRewardsList.setHasFixedSize(true)
        binding.loyaltyRewardsList.layoutManager = LinearLayoutManager(context)

        refreshRewards()
    }

    private fun refreshRewards() {
        // Null when there is no loyalty data or no place loyalty block; then the adapter gets null
        // rewards and updateUnlockedText takes the FAQ click path.
        val placeRewards = loyaltyData?.placeLoyalty?.placeRewards
        setRewards(placeRewards, rewards)
        updateUnlockedText(placeRewards)
    }

    private fun openLoyaltyDetails(view: LoyaltyRewardsView, anchorView: View) {
        val intent = Intent(view.context, LoyaltyDetailsActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("userLoyaltyData", view.loyaltyData)
        bundle.putString("breadcrumb", "Loyalty Rewards List Header")
        intent.putExtras(bundle)
        FragmentInjector.launchActivity(view.activity, intent)
    }

    private fun openRewardDetails(view: LoyaltyRewardsView, item: PlaceRewardsItem?) {
        // Tapping does nothing when there is no item or no loyalty data.
        if (item != null && view.loyaltyData != null) {
            val intent = Intent(view.context, LoyaltyRewardActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("placeRewardsItem", item)
            bundle.putParcelable("userLoyaltyData", view.loyaltyData)
            // Uses the same rule as countUnlockedRewards, with missing points treated as 0, so a
            // reward costing 0 is still redeemable.
            bundle.putBoolean(
                "isRedeemable",
                item.pointsToRedeem <= (view.loyaltyData?.currentPoints ?: 0),
            )
            intent.putExtras(bundle)
            FragmentInjector.launchActivity(view.activity, intent)
        }
    }

    private fun updateUnlockedText(rewards: List<PlaceRewardsItem>?) {
        // A count of zero leaves the text unchanged, keeping whatever the layout or an earlier
        // call put there.
        if (rewards != null && rewards.isNotEmpty()) {
            val unlockedRewards = countUnlockedRewards(loyaltyData?.currentPoints ?: 0, rewards)
            if (unlockedRewards != 0) binding.unlockedRewardsText.text = String.format(Locale.getDefault(), context.getString(R.string.you_have_d_unlocked_rewards), unlockedRewards)
        } else {
            // With no rewards, the text becomes a link to the loyalty details screen; this
            // listener is not cleared if rewards arrive later.
            setClickListenerToLoyaltyFAQ(binding.unlockedRewardsText)
        }
    }

    private fun setClickListenerToLoyaltyFAQ(infoIcon: TextView?) {
        if (infoIcon != null) {
            infoIcon.setOnClickListener { openLoyaltyDetails(this, it) }
        }
    }

    /**
     * Replaces the adapter on every call rather than updating it. It passes the stored loyaltyData
     * rather than a parameter, so the reward rows reflect the data given at construction.
     */
    fun setRewards(userRewards: List<PlaceRewardsItem>?, selectedRewards: List<UserLoyaltyExpiringPointsDataResponse?>?) {
        rewardsAdapter = LoyaltyRewardsAdapter(
            loyaltyData,
            userRewards,
            selectedRewards,
            object : LoyaltyRewardsAdapter.RewardClickListener {
                override fun onRewardClick(item: PlaceRewardsItem?) {
                    openRewardDetails(this@LoyaltyRewardsView, item)
                }
            },
        )
        binding.loyaltyRewardsList.adapter = rewardsAdapter

        updateUnlockedText(userRewards)
    }

    /**
     * initView always calls setRewards, so after construction this reaches an adapter; the rewards
     * field and the unlocked text stay as they were.
     */
    fun updateRewards(rewards: List<UserLoyaltyExpiringPointsDataResponse?>?) {
        rewardsAdapter?.updateRewards(rewards)
    }
}
