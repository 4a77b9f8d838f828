/*
 * Feeds a ViewPager2 two fixed pages: FoodLearnFragment at position 0 and FoodOrderFragment at any
 * other position.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.food.FoodLearnFragment
import app.ui.food.FoodOrderFragment

/**
 * Static two-page pager: Learn → Order.
 */
class StaticPagerAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) FoodLearnFragment() else FoodOrderFragment()
}
