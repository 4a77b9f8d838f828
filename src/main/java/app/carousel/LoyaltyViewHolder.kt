/*
 * Binds a loyalty list header from either a reward row or a history row. In both cases the text is
 * set only when the row's showText flag is true, and a tap anywhere on the row opens a specials
 * dialog built from the place loyalty passed at construction. When no specials exist, a toast is
 * shown instead of the dialog.
 */
package app.carousel

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.binding.LoyaltyGroupHeaderBinding
import app.dialog.LoyaltySpecialDialog
import com.galmezo.petpartner.data.models.PlaceLoyalty
import java.util.Locale

class LoyaltyViewHolder(
    private val binding: LoyaltyGroupHeaderBinding,
    private val placeLoyalty: PlaceLoyalty?
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Holds the dialog from the most recent tap; each tap replaces it with a new instance.
     */
    private var promoDialog: LoyaltySpecialDialog? = null
    private var rewardItem: RewardRowModel? = null

    fun bindReward(loyaltyRewardListItem: RewardRowModel) {
        rewardItem = loyaltyRewardListItem
        if (loyaltyRewardListItem.showText) {
            binding.loyaltyGroupHeaderText.text =
                String.format(Locale.getDefault(), "%s", loyaltyRewardListItem.text)
        }
        binding.root.setOnClickListener {
            showSpecialsDialog(it)
        }
    }

    fun bindHistory(loyaltyHistoryListItem: LoyaltyRow) {
        if (loyaltyHistoryListItem.showText) {
            binding.loyaltyGroupHeaderText.text =
                String.format(Locale.getDefault(), "%s", loyaltyHistoryListItem.text)
        }
        binding.root.setOnClickListener {
            showSpecialsDialog(it)
        }
    }

    private fun showSpecialsDialog(view: View) {
        // This covers both a null placeLoyalty and a null specials list; either one shows the
        // toast and stops before any dialog is created.
        if (placeLoyalty?.placeSpecials == null) {
            Toast.makeText(
                view.context,
                "Sorry there is no data for this special currently, please try again later.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        promoDialog = LoyaltySpecialDialog.newInstance(placeLoyalty)
        promoDialog?.apply {
            // The view's context must be an AppCompatActivity, or this cast throws.
            show((view.context as AppCompatActivity).supportFragmentManager, "LoyaltySpecialPromoDialog")
        }
    }
}
