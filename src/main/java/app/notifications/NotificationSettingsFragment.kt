/*
 * Runs the global notification settings screen, which has a prompt that opens the system
 * notification settings and a switch for SMS notifications. The SMS switch state comes from the
 * user's place-independent opt-outs, which arrive through the view model shared with the activity.
 * On each user emission the switch listener is removed, the switch is set, and then the listeners
 * are attached again. A tap on the switch stores the flag in shared preferences and asks the view
 * model to save notification preferences. The visibility of the settings prompt is checked again
 * on every resume, so coming back from the system settings refreshes it.
 */
package app.notifications

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.OptOut
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.utils.NotificationHelper
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.viewmodel.NotificationSettingsViewModel
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.CommSettingsBinding
import app.navigation.FragmentInjector
import base.BaseFragment

class NotificationSettingsFragment : BaseFragment() {
	
	private var _binding: CommSettingsBinding? = null
	/**
	 * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
	 */
	private val binding get() = _binding!!
	/**
	 * Scoped to the activity, so other fragments that use the same activity, such as the place
	 * list, see the same user, badge count and save calls.
	 */
	private val viewModel: NotificationSettingsViewModel by activityViewModels()
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = CommSettingsBinding.inflate(inflater, container, false)
		return binding.root
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// Cleared because the fragment can outlive its view, and this keeps it from holding
		// destroyed views.
		_binding = null
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		observeViewModel()
	}
	
	override fun onResume() {
		super.onResume()
		
		FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.NOTIFICATION_SETTINGS)
		
		// Skipped while the fragment is not attached to a context.
		context?.let {
			// The prompt to open the system settings is only shown while notifications are disabled
			if (NotificationHelper.areNotificationsAllowed(it)) {
				binding.openSettings.visibility = View.GONE
				binding.push.visibility = View.GONE
			} else {
				binding.openSettings.visibility = View.VISIBLE
				binding.push.visibility = View.VISIBLE
			}
		}
	}
	
	override fun onStart() {
		super.onStart()
		// Runs on every start, which comes after onViewCreated has already registered the
		// observers.
		FragmentInjector.inject(this)
	}
	
	private fun observeViewModel() {
		// The badge value itself is ignored: any change only schedules a relayout, posted so it
		// runs after the view's pending work.
		viewModel.badgeCount.observe(viewLifecycleOwner) {
			binding.root.post { relayoutView() }
		}
		
		viewModel.user.observe(viewLifecycleOwner) { userResource ->
			when (userResource.status) {
				// Loading and error leave the description and the switch as they were.
				ResourceStatus.LOADING -> {
				}
				ResourceStatus.SUCCESS -> {
					// A non-empty phone number selects the standard SMS description, and a null or
					// empty one selects the no-phone text; in both cases the opt-outs are then
					// applied.
					userResource.data?.let { user ->
						if (!TextUtils.isEmpty(user.mobilePhoneNumber)) {
							binding.smsNotificationsDescription.setText(R.string.sms_notifications_description)
						} else {
							binding.smsNotificationsDescription.setText(R.string.sms_notifications_description_no_phone)
						}
						applyOptOuts(user)
					}
				}
				ResourceStatus.ERROR -> {
				}
			}
		}
	}
	
	private fun applyOptOuts(user: User) {
		// Detach first so that setting the switch state does not trigger the listener
		detachSmsListener()
		// Only opt-outs that are not tied to a place count as global
		val globalOptOutChannels = user.additionalData?.optOuts?.filter { it.placeRefCode <= 0 }?.map { it.communicationChannel }.orEmpty()
		// Example: opt-outs {placeRefCode 0, SMS} and {placeRefCode 12, EMAIL} give the global
		// channels [SMS], so the switch is off; a null additionalData or optOuts gives an empty
		// list, so the switch is on.
		val smsEnabled = !globalOptOutChannels.contains(OptOut.Channel.SMS)
		binding.switchSmsNotifications.isChecked = smsEnabled
		attachListeners()
	}
	
	/**
	 * Called after every user emission; each setter replaces the previous listener rather than
	 * adding one, so repeated calls do not stack handlers.
	 */
	private fun attachListeners() {
		binding.openSettings.setOnClickListener { view ->
			val ctx: Context = context ?: return@setOnClickListener
			FirebaseAnalyticsHelper.logTrackedEvent(
				AnalyticsAction.TAP,
				"openSettings",
				AnalyticsScreen.NOTIFICATION_SETTINGS
			)
			NotificationHelper.openNotificationSettings(ctx)
		}
		
		binding.switchSmsNotifications.setOnCheckedChangeListener { buttonView, isChecked ->
			SharedPreferencesUtil.saveSMSNotificationsEnabled(context, isChecked)
			// Only the SMS value is sent; email stays null.
			updateSmsPreference(sms = binding.switchSmsNotifications.isChecked)
		}
	}
	
	private fun detachSmsListener() {
		binding.switchSmsNotifications.setOnCheckedChangeListener(null)
	}
	
	/**
	 * Both flags default to null, so a caller passes only the one that changed.
	 */
	private fun updateSmsPreference(email: Boolean? = null, sms: Boolean? = null) {
		viewModel.saveNotificationPreferences(
			enableEmail = email,
			enableTextReminders = sms
		)
	}
	
	private fun relayoutView() {
		// Returns quietly if the posted call runs after the view has been destroyed.
		val root = _binding?.root ?: return
		root.requestLayout()
		root.invalidate()
	}
}
