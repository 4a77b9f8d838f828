/*
 * Lets the user pick frozen or pantry food, then a protein, and opens the matching order link
 * while logging analytics. The choice lives in the activity-scoped FoodInfoViewModel. The two
 * toggle buttons write frozenSelected, an observer on it shows or hides the fish card and swaps
 * the description, and each protein card reads its current value when tapped. The contact button
 * finishes the activity and navigates to the route of the FOOD_ORDER_SAVE screen.
 */
package app.ui.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.FoodOrderBinding
import app.navigation.FoodLinks
import app.navigation.FragmentInjector
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.FoodInfoViewModel

class FoodOrderFragment : Fragment() {

    private var binding: FoodOrderBinding? = null
    /**
     * Non-null only after onCreateView has run; reading it earlier throws.
     */
    private val requireBinding get() = binding!!

    /**
     * Shared with the activity. Its frozenSelected value is the frozen or pantry choice, with
     * true meaning frozen.
     */
    val viewModel: FoodInfoViewModel by activityViewModels()

    /**
     * The binding is stored before its root is returned, so bindText, bindClicks and the observer
     * in onViewCreated can use requireBinding.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = FoodOrderBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindText runs before the observer is registered. The observer only touches fishCard and
        // foodDescription, so it never overwrites the header or contact text set here.
        bindText()
        bindClicks()
        observeFrozenState()
        WindowInsetsHelper.applyEdgeInsets(insetView = requireBinding.root)
    }

    private fun bindText() {
        // If the fragment is not attached to an activity, both texts keep their layout values.
        activity?.let { act ->
            requireBinding.header.text = HtmlCompat.fromHtml(
                ContextCompat.getString(act, R.string.order_and_save_header),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

            requireBinding.contactProvider.text = HtmlCompat.fromHtml(
                ContextCompat.getString(act, R.string.order_save_contact_provider),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }
    }

    private fun bindClicks() {
        with(requireBinding) {
            // Writing frozenSelected here drives observeFrozenState, which updates the fish card
            // and description. The protein cards below read the value only when tapped.
            freshFrozenButton.setOnClickListener {
                viewModel.setFrozenSelected(true)
                FirebaseAnalyticsHelper.logTrackedEvent(
                    type = AnalyticsAction.TAP,
                    name = "freshFrozen",
                    location = AnalyticsScreen.FOOD_ORDER_SAVE
                )
            }
            pantryFreshButton.setOnClickListener {
                viewModel.setFrozenSelected(false)
                FirebaseAnalyticsHelper.logTrackedEvent(
                    type = AnalyticsAction.TAP,
                    name = "pantryFresh",
                    location = AnalyticsScreen.FOOD_ORDER_SAVE
                )
            }
            turkeyCard.setOnClickListener {
                // A null frozenSelected value, one never set, counts as pantry here and in every card
                // below.
                FirebaseAnalyticsHelper.logFoodOrderSave(
                    isFrozen = viewModel.frozenSelected.value == true,
                    proteinName = "Turkey"
                )
                // The URL is chosen from the value at tap time, the same read that sets the logged
                // isFrozen.
                FoodLinks.openFoodLink(
                    activity,
                    if (viewModel.frozenSelected.value == true) FoodLinks.FoodLinkUrl.FROZEN_TURKEY
                    else FoodLinks.FoodLinkUrl.PANTRY_TURKEY
                )
            }
            chickenCard.setOnClickListener {
                FirebaseAnalyticsHelper.logFoodOrderSave(
                    isFrozen = viewModel.frozenSelected.value == true,
                    proteinName = "Chicken"
                )
                FoodLinks.openFoodLink(
                    activity,
                    if (viewModel.frozenSelected.value == true) FoodLinks.FoodLinkUrl.FROZEN_CHICKEN
                    else FoodLinks.FoodLinkUrl.PANTRY_CHICKEN
                )
            }
            // Fish has no pantry link, so it always opens FROZEN_FISH, while the logged isFrozen
            // still follows frozenSelected. The observer hides this card unless frozen is true.
            fishCard.setOnClickListener {
                FirebaseAnalyticsHelper.logFoodOrderSave(
                    isFrozen = viewModel.frozenSelected.value == true,
                    proteinName = "Fish"
                )
                FoodLinks.openFoodLink(activity, FoodLinks.FoodLinkUrl.FROZEN_FISH)
            }
            beefCard.setOnClickListener {
                FirebaseAnalyticsHelper.logFoodOrderSave(
                    isFrozen = viewModel.frozenSelected.value == true,
                    proteinName = "Beef"
                )
                FoodLinks.openFoodLink(
                    activity,
                    if (viewModel.frozenSelected.value == true) FoodLinks.FoodLinkUrl.FROZEN_BEEF
                    else FoodLinks.FoodLinkUrl.PANTRY_BEEF
                )
            }

            // Redirect to Contact Your Vet button
            contactProvider.setOnClickListener {
                // The same screen value serves as the analytics location and, through route(), as
                // the navigation target.
                val destination = AnalyticsScreen.FOOD_ORDER_SAVE
                FirebaseAnalyticsHelper.logTrackedEvent(
                    type = AnalyticsAction.TAP,
                    name = "contactYourVet",
                    location = destination
                )
                // finish is called before navigate, and navigate still receives the same activity
                // reference.
                activity?.finish()
                FragmentInjector.navigate(
                    activity,
                    destination.route()
                )
            }
        }
    }

    private fun observeFrozenState() {
        // Bound to viewLifecycleOwner so the observer is removed with the view. A recreated view
        // registers one fresh observer instead of stacking them on the shared view model. Until
        // frozenSelected is first set, the observer isn't called and the layout's defaults stay.
        viewModel.frozenSelected.observe(this.viewLifecycleOwner) { frozen ->
            requireBinding.fishCard.visibility = if (frozen == true) View.VISIBLE else View.GONE
            // Any value other than true, including an explicitly set null, hides the fish card and
            // selects the pantry description.
            requireBinding.foodDescription.setText(
                if (frozen == true) R.string.protein_selection_description_frozen
                else R.string.protein_selection_description_pantry
            )
        }
    }

}
