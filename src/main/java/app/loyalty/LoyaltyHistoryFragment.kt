/*
 * Shows a place's loyalty point history. newInstance packs the loyalty response and place name
 * into the arguments, and onCreateView unpacks them. onCreateView then inflates the shared loyalty
 * layout and adds a LoyaltyHistoryView built from that data into its container. Once the view
 * exists, the fragment observes the points list on the activity-scoped LoyaltyViewModel. It hands
 * each successful, non-null list to that view.
 */
package app.loyalty

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.custom.LoyaltyHistoryView
import com.galmezo.petpartner.viewmodel.LoyaltyViewModel
import analytics.AnalyticsScreen

class LoyaltyHistoryFragment : Fragment() {

    companion object {
        fun newInstance(
            userLoyaltyData: UserLoyaltyDataResponse?,
            placeName: String?
        ) = LoyaltyHistoryFragment().apply {

            arguments = Bundle().apply {
                putString("place_name", placeName)
                putParcelable("user_loyalty_data_response", userLoyaltyData)
            }
        }
    }

    /**
     * Scoped to the activity, so this fragment shares one LoyaltyViewModel with the host's other
     * fragments that use activityViewModels. The factory runs only when that instance is first
     * created.
     */
    private val viewModel: LoyaltyViewModel by activityViewModels {
        LoyaltyViewModel.LoyaltyViewModelFactory(
            requireActivity().application
        )
    }

    private var sectionNumber: Int = -1
    private var userLoyaltyData: UserLoyaltyDataResponse? = null
    private var historyView: LoyaltyHistoryView? = null
    private var placeName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.apply {
            sectionNumber = getInt("section_number", -1)
            // Android 13 (TIRAMISU) added the class-typed getParcelable overload, and older
            // releases need the untyped one.
            userLoyaltyData =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable("user_loyalty_data_response", UserLoyaltyDataResponse::class.java)
                } else {
                    getParcelable("user_loyalty_data_response")
                }
            placeName =  getString("place_name")
        }
        val view = inflater.inflate(R.layout.fragment_loyalty, container, false)
        val loyaltyContainer: ViewGroup = view.findViewById(R.id.loyalty_container)
        // Built here, before onViewCreated, so historyView is already non-null when the observer
        // first delivers a value.
        historyView = LoyaltyHistoryView (
                activity, userLoyaltyData, placeName
        )
        loyaltyContainer.addView(historyView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeHistory()
    }

    private fun observeHistory() {
        // Observing with viewLifecycleOwner ties the subscription to the view's lifetime, so a
        // recreated view subscribes afresh without stacking observers. LOADING updates are
        // ignored.
        viewModel?.pointsListLiveData?.observe(viewLifecycleOwner, { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                }
                ResourceStatus.SUCCESS -> {
                    resource.data?.let { res ->
                        historyView?.showHistory(res)
                    }
                }
                // Errors surface only when the host is PrinoTecActivity. Any other host drops them
                // silently.
                ResourceStatus.ERROR -> (activity as? PrinoTecActivity)?.showResourceError(AnalyticsScreen.LOYALTY, resource)
            }
        })
    }
}
