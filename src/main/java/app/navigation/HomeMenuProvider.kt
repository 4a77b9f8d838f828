/*
 * Handles the toolbar Home button for a FragmentActivity by finishing it with its exit transition;
 * it adds no menu items and leaves every other item unhandled.
 */
package app.navigation

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentActivity

class HomeMenuProvider(private val activity: FragmentActivity) : MenuProvider {
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                // User clicked the global "Home" back button.
                activity.finishAfterTransition()
                true
            }
            else -> {
                // Returning false leaves the item to other menu handlers.
                false
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }
}
