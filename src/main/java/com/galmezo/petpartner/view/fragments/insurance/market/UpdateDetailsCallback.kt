/*
 * Handles the pricing-options reply after pet details are edited. On success it stores the
 * options, the edited pet and the zip code in the view model, then requests an insurance offer. On
 * an HTTP error it reports the error, and for a 400 it flags the zip code field, scrolls down and
 * focuses it. Loading dialogs are dismissed on every path, and analytics record the outcome of
 * each response.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import androidx.core.widget.NestedScrollView
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateDetailsCallback(
    private val activity: InsuranceMarketActivity,
    private val fragment: EditDetailsFragment,
    private val animal: Animal,
    private val zipCode: String?
) : Callback<List<PricingOption>> {
    /**
     * Scrolls the screen's scroll view by the bottom of the given view's first child, then focuses
     * the zip code field.
     */
    private fun scrollToBottomAndFocus(view: NestedScrollView) {
        // NestedScrollView clamps an offset past the end, so scrolling by the content child's bottom
        // coordinate lands at the end of the content.
        EditDetailsFragment.Companion.getBinding(fragment).editDetailsNestedScrollView.scrollTo(0, view.getChildAt(0).getBottom())
        EditDetailsFragment.Companion.getBinding(fragment).zipCodeEditText.requestFocus()
    }

    /**
     * A network failure shows a generic error without touching the zip code field or the submit
     * state.
     */
    override fun onFailure(call: Call<List<PricingOption>>, t: Throwable) {
        activity.dismissLoadingDialogs()
        activity.showErrorMessage(AnalyticsScreen.INSURANCE_EDIT_DETAILS)
    }

    override fun onResponse(call: Call<List<PricingOption>>, response: Response<List<PricingOption>>) {
        if (response.isSuccessful()) {
            activity.dismissLoadingDialogs()
            val breeds: List<PricingOption>? = response.body()
            // Stored even when the body is null.
            EditDetailsFragment.Companion.viewModelOf(fragment)?.setPricingOptions(breeds)

            if (EditDetailsFragment.Companion.viewModelOf(fragment) != null) {
                EditDetailsFragment.Companion.viewModelOf(fragment)?.setEditedPet(animal)
                // A null zip code is saved as an empty string.
                EditDetailsFragment.Companion.viewModelOf(fragment)?.setZipCode(zipCode ?: "")
            }

            // Runs only after the pet and zip code are stored in the view model.
            EditDetailsFragment.Companion.requestInsuranceOffer(fragment, activity, animal)

            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.API, "updatedDetails", AnalyticsScreen.INSURANCE_EDIT_DETAILS
            )
        } else {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.ERROR, "updatedDetails", AnalyticsScreen.INSURANCE_EDIT_DETAILS
            )
            activity.dismissLoadingDialogs()
            activity.onQuoteResponseError(
                response,
                AnalyticsScreen.INSURANCE_EDIT_DETAILS,
                ApiRequestType.COVERAGE_OPTIONS_FILTER
            )
            // The binding is gone once the fragment's view is destroyed.
            if (fragment.view == null) return
            // If the error is a 400 (invalid zip code), show the error message
            if (response.code() == 400) {
                // A 400 status is treated as an invalid zip code: the field shows the general zip
                // error and its header turns the error color.
                EditDetailsFragment.Companion.getBinding(fragment).zipCodeTextInputLayout.error =
                    fragment.getString(R.string.zip_code_general_error)
                EditDetailsFragment.Companion.getBinding(fragment).zipCodeHeader.setTextColor(EditDetailsFragment.Companion.getErrorColor(fragment))

                // Scroll to the bottom to show the error message
                val scrollView: NestedScrollView = EditDetailsFragment.Companion.getBinding(fragment).editDetailsNestedScrollView
                // Posting defers the scroll to the view's message queue, so the error text can
                // take its space before the bottom is measured.
                scrollView.post(Runnable { this.scrollToBottomAndFocus(scrollView) })
            }

            // Update submit button state
            EditDetailsFragment.Companion.refreshSubmitState(fragment)
        }
    }
}
