/*
 * Supplies a two-page ViewPager2 with a rewards page and a history page for one place's loyalty
 * data. Both pages are built from the loyaltyData and placeName given at construction.
 * FragmentStateAdapter calls createFragment when it needs a page, and getItemCount fixes how many
 * pages there are.
 */
package ui.adapters2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.loyalty.LoyaltyHistoryFragment
import app.loyalty.LoyaltyRewardsFragment
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse

class HistoryPagerAdapter(
    activity: FragmentActivity,
    private var loyaltyData: UserLoyaltyDataResponse?,
    private val placeName: String
) : FragmentStateAdapter(activity) {


    /**
     * Position 0 returns LoyaltyRewardsFragment and every other position returns
     * LoyaltyHistoryFragment. Both fragments are built on each call.
     */
    override fun createFragment(position: Int): Fragment {
        val rewardsFragment = LoyaltyRewardsFragment.newInstance(loyaltyData, placeName)
        val historyFragment = LoyaltyHistoryFragment.newInstance(loyaltyData, placeName)
        return when (position) {
            0 -> {
                rewardsFragment
            }

            else -> {
                historyFragment
            }
        }
    }

    /**
     * The count is fixed at 2, so ViewPager2 only asks for positions 0 and 1, and the else branch
     * of createFragment only ever sees position 1.
     */
    override fun getItemCount(): Int {
        return 2
    }
}
