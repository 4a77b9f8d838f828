/*
 * Shows the rewards of a place's loyalty programme. The view is seeded in onCreateView, then two
 * activity-scoped LiveData streams keep it current. Each successful loyalty response resets the
 * reward list from its place rewards, and each successful expired-points result is passed to
 * updateRewards. The base class reads the arguments in onViewCreated, after this fragment has
 * already built its view.
 */
package app.loyalty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.custom.LoyaltyRewardsView
import com.galmezo.petpartner.viewmodel.LoyaltyViewModel
import analytics.AnalyticsScreen

class LoyaltyRewardsFragment : LoyaltyBaseFragment() {

    companion object {
        /**
         * Uses the same argument keys that LoyaltyBaseFragment and LoyaltyHistoryFragment read, so
         * either can unpack this bundle.
         */
        fun newInstance(
                userLoyaltyData: UserLoyaltyDataResponse?,
                placeName: String?
        ) : LoyaltyRewardsFragment {
            val fragment = LoyaltyRewardsFragment()
            val args = Bundle()
            args.putString("place_name", placeName)
            args.putParcelable("user_loyalty_data_response", userLoyaltyData)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shared with the host activity's other fragments, so a response already loaded there is
     * visible here through userLoyaltyDataLiveData.value.
     */
    private val viewModel: LoyaltyViewModel by activityViewModels {
        LoyaltyViewModel.LoyaltyViewModelFactory(
                requireActivity().application
        )
    }

    private var rewardsView: LoyaltyRewardsView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_loyalty, container, false)
        val loyaltyContainer: ViewGroup = view.findViewById(R.id.loyalty_container)
        // This seeds the view with whatever loyalty data the activity-scoped ViewModel already
        // holds, or else the data passed in the arguments. It is null if neither has any.
        val userLoyaltyDataResponse = viewModel?.userLoyaltyDataLiveData?.value?.data
                ?: arguments?.getParcelable<UserLoyaltyDataResponse>("user_loyalty_data_response")
        // requireActivity throws if the fragment is not attached, so this must run while it is.
        rewardsView =  LoyaltyRewardsView (
                requireActivity(),
                userLoyaltyDataResponse,
                null
        )
        loyaltyContainer.addView(rewardsView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeRewardsAndHistory()
    }


    private fun observeRewardsAndHistory() {
        // LiveData replays its current value to a new observer, so a SUCCESS already held is
        // applied again right after seeding. If data or placeLoyalty is null, setRewards receives
        // null.
        viewModel?.userLoyaltyDataLiveData?.observe(viewLifecycleOwner, { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                }
                ResourceStatus.SUCCESS -> {
                    rewardsView?.let { rewardView ->
                        rewardView.setRewards(resource.data?.placeLoyalty?.placeRewards, null)
                    }
                }
                ResourceStatus.ERROR -> (activity as? PrinoTecActivity)?.showResourceError(AnalyticsScreen.LOYALTY, resource)
            }
        })
        // The two streams have no fixed order, so expired points may arrive before or after the
        // rewards are set. Each SUCCESS calls updateRewards with whatever data it carries, null
        // included.
        viewModel?.expiredPointsLiveData?.observe(viewLifecycleOwner, { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                }
                ResourceStatus.SUCCESS -> {
                    rewardsView?.updateRewards(resource.data)
                }
                // Errors from either source are reported under the same LOYALTY screen, and only
                // when the host is PrinoTecActivity.
                ResourceStatus.ERROR -> (activity as? PrinoTecActivity)?.showResourceError(AnalyticsScreen.LOYALTY, resource)
            }
        })
    }
}
