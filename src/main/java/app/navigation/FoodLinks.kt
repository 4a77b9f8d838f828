/*
 * Opens external food pages and in-app article navigation. openFoodLink passes the chosen entry's
 * url to openUrl with the purple800 colour, and openArticleFromView follows the gotToArticle
 * action on the view's NavController.
 */
package app.navigation

import android.app.Activity
import android.view.View
import androidx.navigation.Navigation
import com.galmezo.petpartner.R

abstract class FoodLinks : FragmentInjector() {

    companion object {

        fun openFoodLink(activity: Activity?, justFoodForDogsURL: FoodLinkUrl) {
            openUrl(justFoodForDogsURL.url,activity,R.color.purple800)
        }


        fun openArticleFromView(view: View) {
            // findNavController throws IllegalStateException when the view is not inside a
            // NavHost.
            Navigation.findNavController(view).navigate(R.id.gotToArticle)
        }
    }
    /**
     * Entries within each group share one url, so which frozen or pantry entry is passed does not
     * change the page opened.
     */
    enum class FoodLinkUrl(val url: String) {
        FROZEN_BEEF("https://www.anrdoezrs.net/click-101505226-15827014"),
        FROZEN_CHICKEN("https://www.anrdoezrs.net/click-101505226-15827014"),
        FROZEN_FISH("https://www.anrdoezrs.net/click-101505226-15827014"),
        FROZEN_TURKEY("https://www.anrdoezrs.net/click-101505226-15827014"),

        PANTRY_BEEF("https://www.tkqlhce.com/click-101505226-15827016"),
        PANTRY_CHICKEN("https://www.tkqlhce.com/click-101505226-15827016"),
        PANTRY_TURKEY("https://www.tkqlhce.com/click-101505226-15827016")
    }
}
