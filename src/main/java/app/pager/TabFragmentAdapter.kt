/*
 * Feeds a ViewPager2 either a single notification-settings tab or place preferences followed by
 * notification settings, switchable at runtime through setSingleMode. Stable item IDs let
 * FragmentStateAdapter keep or drop existing fragments across a switch.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.notifications.NotificationSettingsFragment
import app.notifications.PlacePreferencesFragment

class TabFragmentAdapter(fragment: FragmentActivity, private var singleMode: Boolean) :
    FragmentStateAdapter(fragment) {

    // Define the initial set of tab IDs based on the singleMode value
    private var items = buildItems()

    /**
     * ID 2 means NotificationSettingsFragment in both modes, so switching keeps that fragment,
     * while ID 1 is dropped through containsItem.
     */
    private fun buildItems() = if (singleMode) listOf(2L) else listOf(1L, 2L)

    override fun containsItem(itemId: Long): Boolean {
        return items.contains(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        return if (singleMode) {
            NotificationSettingsFragment()
        } else {
            when (position) {
                0 -> PlacePreferencesFragment()
                1 -> NotificationSettingsFragment()
                else -> throw IllegalArgumentException("Invalid position")
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        return items[position]
    }

    fun setSingleMode(enabled: Boolean) {
        singleMode = enabled
        // The list must be rebuilt before notifying; otherwise getItemCount and getItemId would
        // still report the old mode.
        items = buildItems()
        notifyDataSetChanged()
    }
}
