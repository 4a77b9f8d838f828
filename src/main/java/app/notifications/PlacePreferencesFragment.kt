/*
 * Lists the user's places with per-place push and email toggles, fed by the same activity-scoped
 * view model as the global settings screen. The adapter needs both the places and the user's
 * opt-outs. When places finish loading or fail, the current user's opt-outs are read on the spot
 * and passed in. Each later successful user emission refreshes only the opt-outs, so both end up
 * set whichever arrives first. Adapter toggle callbacks go straight to the view model's provider
 * save, and the learn-more callback builds a web address for that place and hands it to the
 * activity starter.
 */
package app.notifications

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.viewmodel.NotificationSettingsViewModel
import app.binding.CommProvidersBinding
import app.navigation.ActivityStarter
import ui.adapters2.PlaceOptOutAdapter

class PlacePreferencesFragment : Fragment(), PlaceOptOutAdapter.PlaceOptOutListener {
	
	private var _binding: CommProvidersBinding? = null
	private val binding get() = _binding!!
	private val viewModel: NotificationSettingsViewModel by activityViewModels()
	/**
	 * Assigned in setupRecyclerView, which onViewCreated calls before registering the observers
	 * that use it.
	 */
	private lateinit var adapter: PlaceOptOutAdapter
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = CommProvidersBinding.inflate(inflater, container, false)
		return binding.root
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupRecyclerView()
		observeViewModel()
		setupExtras()
	}
	
	private fun setupExtras() {
	}
	
	private fun setupRecyclerView() {
		binding.placesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
		adapter = PlaceOptOutAdapter(this)
		binding.placesRecyclerView.adapter = adapter
	}
	
	private fun observeViewModel() {
		viewModel.badgeCount.observe(viewLifecycleOwner) {
			// A badge count of exactly 1 hides the list, and any other value, including 0, shows
			// it; a later places success or error sets it visible again.
			binding.placesRecyclerView.visibility = if (it == 1) View.GONE else View.VISIBLE
			binding.placesRecyclerView.post { relayoutList() }
		}
		viewModel.places.observe(viewLifecycleOwner) { placesResource ->
			val places = placesResource.data.orEmpty()
			// Null data becomes an empty list, so an error without data leaves the adapter with no
			// rows.
			when (placesResource.status) {
				ResourceStatus.LOADING -> {
					binding.progressBar.visibility = View.VISIBLE
					binding.placesRecyclerView.visibility = View.GONE
				}
				ResourceStatus.SUCCESS, ResourceStatus.ERROR -> {
					adapter.setPlaces(places)
					// Reads the user's current value directly; if the user has not loaded yet, the
					// opt-outs stay empty until the user observer below delivers them.
					val optOuts = viewModel.user.value?.data?.additionalData?.optOuts.orEmpty()
					adapter.setOptOuts(optOuts)
					binding.progressBar.visibility = View.GONE
					binding.placesRecyclerView.visibility = View.VISIBLE
				}
			}
		}
		
		// Loading and error keep whatever opt-outs the adapter already holds.
		viewModel.user.observe(viewLifecycleOwner) { userResource ->
			when (userResource.status) {
				ResourceStatus.LOADING -> {}
				ResourceStatus.SUCCESS -> {
					val optOuts = userResource.data?.additionalData?.optOuts.orEmpty()
					adapter.setOptOuts(optOuts)
				}
				ResourceStatus.ERROR -> {}
			}
		}
	}
	
	private fun relayoutList() {
		binding.placesRecyclerView.requestLayout()
		binding.placesRecyclerView.invalidate()
	}
	
	override fun onLearnMore(place: Place, notifyPush: Boolean, notifyEmail: Boolean) {
		// Query parameters carry the current user's email and sync code and the place's referral
		// code, followed by fixed tracking values.
		val url = Uri.Builder()
			.scheme("https")
			.authority("app.clinicportal.example")
			.appendPath("account")
			.appendPath("unsubscribe")
			.appendQueryParameter("emailType", "PPACore")
			.appendQueryParameter("email", viewModel.currentUser?.emailAddress ?: "")
			.appendQueryParameter("syncCode", viewModel.currentUser?.syncCode ?: "")
			.appendQueryParameter("refCode", place.referralCode.toString())
			.appendQueryParameter("utm_source", "pd-android-app")
			.appendQueryParameter("utm_medium", "app")
			.appendQueryParameter("utm_campaign", "user-preferences")
			.build()
			.toString()
		
		ActivityStarter.openUrl(url, activity)
	}
	
	override fun onPushChanged(place: Place, notifyPush: Boolean) {
		// Only the push flag is named, so email keeps whatever default saveProviderPreferences
		// declares.
		viewModel.saveProviderPreferences(place, enablePush = notifyPush)
	}
	
	override fun onEmailChanged(place: Place, notifyEmail: Boolean) {
		// Only the email flag is named, so push keeps whatever default saveProviderPreferences
		// declares.
		viewModel.saveProviderPreferences(place, enableEmail = notifyEmail)
	}
}
