/*
 * Shows the selected place's provider services as a multi-select list and writes the checked ones
 * back to the shared appointment view model. onViewCreated runs setupList, which builds the
 * adapter, re-checks services already stored in the view model and sets the initial button state.
 * Every toggle goes through refreshSelection, which combines validateSelection with an any-checked
 * test to show or hide the hint and enable the submit button. Submitting collects the checked
 * items, stores them, logs them and pops back to the previous screen.
 */
package com.galmezo.petpartner.view.fragments.appointment

import adapters.ProviderServicesAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.AppointmentRequestViewModel
import app.binding.AppointmentReasonsBinding
import java.util.Locale
import app.navigation.FragmentInjector

class AppointmentServicesSelectorFragment : BaseFragment() {
    private lateinit var adapter: ProviderServicesAdapter

    /**
     * Scoped to the activity, so any fragment of the same activity asking for this type gets this
     * instance, including its selected place and stored services.
     */
    private val viewModel: AppointmentRequestViewModel by activityViewModels {
        AppointmentRequestViewModel.AppointmentViewModelFactory(requireActivity().application)
    }

    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws
     * IllegalStateException outside that window.
     */
    private var binding: AppointmentReasonsBinding? = null
    private fun requireBinding(): AppointmentReasonsBinding = checkNotNull(binding)


    /**
     * Both drawables stay null until setupList loads them, so setSubmitButtonEnabled must not run
     * before it.
     */
    private var disabledBackground: Drawable? = null
    private var enabledBackground: Drawable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = AppointmentReasonsBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.APPOINTMENT_REASONS)
    }

    /**
     * Initializes and configures the UI components of the reasons list
     * */
    @Suppress("RedundantSamConstructor")
    private fun setupList() {
        disabledBackground = ResourcesCompat.getDrawable(
            resources, R.drawable.shadow_button_style_disabled, null
        )

        enabledBackground = ResourcesCompat.getDrawable(
            resources, R.drawable.shadow_button_selector, null
        )

        activity?.setTitle(R.string.title_activity_select_reasons)
        requireBinding().submitButton.setOnClickListener(fun(_: View) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "select",
                AnalyticsScreen.APPOINTMENT_REASONS
            )
            this.submitSelection()
        })

        val place = viewModel.selectedPlace.value?.data
        val providerServices = place?.providerServices
        // With no services the method returns before the adapter exists, so the list stays empty
        // and refreshSelection never runs.
        if (providerServices.isNullOrEmpty()) return

        // Leave out Vetstoria-enabled services when required
        val services = if (PrinoTecActivity.shouldHideVetstoriaServices()) {
            // When shouldHideVetstoriaServices is true, services with isVetstoriaEnabled set are
            // dropped from the list.
            providerServices.filter { !it.isVetstoriaEnabled }
        } else providerServices


        // Sorted by displayOrder, then type, so displayOrder values 1/B, 1/A, 0/C appear as 0/C,
        // 1/A, 1/B; the analytics list below is sorted the same way.
        adapter = ProviderServicesAdapter(
            requireActivity().applicationContext,
            R.layout.providerservices_list_item,
            services.sortedWith(compareBy({ it.displayOrder }, { it.type })),
            object : ProviderServicesAdapter.OnItemCheckedListener {
                // Mirrors the adapter's toggle into the ListView's checked state before
                // refreshing, so refreshSelection reads the new state; only a newly checked
                // service is logged.
                override fun onToggle(position: Int, unchecked: Boolean) {
                    requireBinding().reasonsList?.run {
                        setItemChecked(position, !unchecked)
                    }
                    refreshSelection()
                    val service = adapter.getItem(position)
                    if (service != null && !unchecked) {
                        FirebaseAnalyticsHelper.logSelectItem(service)
                    }
                }
            }
        )
        // Multiple choice mode must be set before setItemChecked and checkedItemPositions are used
        // below.
        requireBinding().reasonsList.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        requireBinding().reasonsList.adapter = adapter
        FirebaseAnalyticsHelper
            .logViewItemList(services.sortedWith(compareBy({ it.displayOrder }, { it.type })))

        // go through the list and if the service has already been selected, check it against the view list
        val count = requireBinding().reasonsList.count
        // Restores earlier choices by matching providerServiceId against the stored services,
        // checking every list row that has a match.
        for (i in 0 until count) {
            val service = requireBinding().reasonsList.getItemAtPosition(i) as? ProviderService
            val cartServices = viewModel.getProviderServicesLive().value
            if (!cartServices.isNullOrEmpty()) {
                for (cartService in cartServices) {
                    if (service != null && cartService.providerServiceId == service.providerServiceId) {
                        requireBinding().reasonsList.setItemChecked(i, true)
                    }
                }
            }
        }

        // Refresh enable/disabled state of the submit button
        refreshSelection()

    }

    /**
     * Updates the ViewModel with the ProviderServices selected, then returns to the previous screen
     */
    private fun submitSelection() {
        // If the list reports no checked positions, the view model is left unchanged and no
        // navigation happens.
        val checkedItemPositions = requireBinding().reasonsList.checkedItemPositions ?: return
        val selectedList = ArrayList<ProviderService>()
        for (position in 0 until checkedItemPositions.size()) {
            val itemPosition = checkedItemPositions.keyAt(position)
            // Positions that were checked and later unchecked stay in the array with a false
            // value, so only true entries are collected.
            if (checkedItemPositions.valueAt(position)) {
                (adapter.getItem(itemPosition) as ProviderService?)?.let { selectedList.add(it) }
            }
        }
        // The view model is updated before popping back, so the previous screen sees the new list
        // when it returns.
        viewModel.setProviderServices(selectedList)
        FirebaseAnalyticsHelper.addToCart(selectedList)
        findNavController().popBackStack()
    }

    private fun refreshSelection() {
        val checkedItemPositions = requireBinding().reasonsList.checkedItemPositions
        var anySelected = false
        for (i in 0 until checkedItemPositions.size()) {
            if (checkedItemPositions.valueAt(i)) {
                anySelected = true
            }
        }
        val hintVisible = validateSelection()

        // The submit button is enabled only when the hint is hidden and at least an item is selected
        val submitEnabled = if (!hintVisible) anySelected else false
        setHintVisible(hintVisible)
        setSubmitButtonEnabled(submitEnabled)
    }

    /**
     * Performs a check on the currently checked items.
     * @return True if at least one item is checked and every checked service has a name starting
     * with "new" and is not Vetstoria-enabled, or if the checked positions are unavailable.
     * Otherwise, returns false
     */
    private fun validateSelection(): Boolean {
        requireBinding().reasonsList.checkedItemPositions?.let { positions ->
            var selected = false
            for (i in 0 until positions.size()) {
                val itemPosition = positions.keyAt(i)
                if (positions.valueAt(i)) {
                    val service = adapter.getItem(itemPosition) as ProviderService?
                    val value = service?.name ?: ""
                    // Names are lowercased with the default locale before the prefix test, so "New
                    // visit" and "NEW visit" both match "new".
                    if (service != null
                        && !value.lowercase(Locale.getDefault()).startsWith("new")
                    ) {
                        return false
                    }
                    if (service != null && service.isVetstoriaEnabled) {
                        return false
                    }
                    selected = true
                }
            }
            return selected
        }
        // A null checked-positions array counts as valid, which makes the hint visible.
        return true
    }

    private fun setHintVisible(visible: Boolean) {
        // GONE also removes the hint from the layout, so it takes no space while hidden.
        requireBinding().errorMessage.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setSubmitButtonEnabled(enabled: Boolean) {
        requireBinding().submitButton.isEnabled = enabled
        // The background is swapped along with the enabled flag, so a disabled button also looks
        // disabled.
        if (enabled) requireBinding().submitButton.background = enabledBackground
        else requireBinding().submitButton.background = disabledBackground
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, because setupList needs the binding and the resources.
        setupList()
        // Clears any status left in the shared view model before this screen is used.
        viewModel.setStatus(null)
        KeyboardUtils.hideKeyboardFromActivity(activity)
        FragmentInjector.inject(this)
    }
}
