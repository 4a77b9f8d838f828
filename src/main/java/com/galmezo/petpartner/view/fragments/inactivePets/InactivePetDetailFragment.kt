/*
 * Shows the detail screen for one inactive pet and lets the user reactivate or remove it through a
 * view model shared with the host activity. Updates to the view model's selectedPet reach
 * bindAnimal, which fills in the picture, name and data fields, then checks how many lines each
 * value wraps to. If any value wraps to two or more lines, pendingState is set to true, and the
 * pendingState observer switches the data containers from side-by-side to stacked. The Reactivate
 * and Remove buttons open confirmation dialogs that call the view model, and removeLive drives the
 * loading indicator and navigates back when removal succeeds. The binding exists only between
 * onCreateView and onDestroyView, so every binding access must happen while the view is alive.
 */
package com.galmezo.petpartner.view.fragments.inactivePets

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController

import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.InactivePetsViewModel
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import com.galmezo.petpartner.viewmodel.PetViewModel

import com.squareup.picasso.Picasso

import base.BaseFragment

import app.binding.InactivePetDetailsBinding

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper

import app.navigation.FragmentInjector
import app.navigation.PetScreenNavigator

class InactivePetDetailFragment : BaseFragment() {

    /**
     * Holds the binding only while the view exists, and is null before onCreateView and after
     * onDestroyView.
     */
    private var _binding: InactivePetDetailsBinding? = null
    /**
     * Non-null accessor for the binding, which throws if it is read while _binding is null, for
     * example from a callback that arrives after the view is destroyed.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for this view
     * model gets the same instance and sees the same selectedPet. The factory is built from the
     * application.
     */
    private val viewModel: InactivePetsViewModel by activityViewModels { createViewModelFactory() }

    /**
     * Both bottom buttons are hidden until this runs. setupClickListeners connects the first
     * button to reactivation and the second to removal.
     */
    private fun showReactivateRemoveButtons() {
        binding.bottomCta.button.visibility = View.VISIBLE
        binding.bottomCta.buttonName.text = getString(R.string.reactivate)
        binding.bottomCta.button2.visibility = View.VISIBLE
        binding.bottomCta.buttonName2.text = getString(R.string.remove)
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return InactivePetsViewModel.ViewModelFactory(requireActivity().application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enabled from the start, so a back press always navigates up within the inactive_pets_nav
        // host while this fragment's lifecycle keeps the callback registered. If the fragment is
        // detached from its activity, the press does nothing.
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.let {
                    Navigation.findNavController(it, R.id.inactive_pets_nav).navigateUp()
                }
            }
        }

        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false because the fragment manager attaches the returned root view itself.
        _binding = InactivePetDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here matches the observers, which are tied to viewLifecycleOwner
        // and stop when the view is destroyed.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INACTIVE_PET_PROFILE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData observers deliver values only once the view lifecycle reaches STARTED, so the
        // buttons and listeners are in place before bindAnimal first runs.
        showReactivateRemoveButtons()

        observeViewModel()
        setupClickListeners()

        FragmentInjector.inject(this)

        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.bottomCta.ctaContainer)
    }

    private fun observeViewModel() {
        // Every observer uses viewLifecycleOwner rather than the fragment, so no callback reaches
        // the binding after onDestroyView.
        viewModel.pendingState.observe(viewLifecycleOwner, Observer {
            this.updateLayoutOrientation(it)
        })

        viewModel.selectedPet.observe(viewLifecycleOwner, Observer {
            this.handleAnimalState(it)
        })

        viewModel.removeLive.observe(viewLifecycleOwner, Observer {
            this.handleRemoveState(it)
        })
    }


    /**
     * true stacks the value views vertically and false lays them out in rows of equal-width cells.
     * null changes nothing. Each branch acts only when both containers differ from the target
     * orientation, so receiving the same value twice does not reset the layout params.
     */
    private fun updateLayoutOrientation(pendingChange: Boolean?) {
        when (pendingChange) {
            true -> {
                if ((binding.containerA.orientation != LinearLayout.VERTICAL) && (binding.containerB.orientation != LinearLayout.VERTICAL)) {
                    binding.containerA.orientation = LinearLayout.VERTICAL
                    binding.containerB.orientation = LinearLayout.VERTICAL

                    val layoutParamsContainer = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    // This margin is in raw pixels, not dp. One LayoutParams instance is shared by
                    // both containers, so a change to it affects both.
                    layoutParamsContainer.topMargin = 5
                    binding.containerA.layoutParams = layoutParamsContainer
                    binding.containerB.layoutParams = layoutParamsContainer


                    // Gives the stacked layout the same start, end and bottom margins that the
                    // horizontal branch uses.
                    val defaultMargin =
                        resources.getDimensionPixelSize(R.dimen.pet_data_container_start_margin)
                    val layoutParamsValue = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = defaultMargin
                        marginStart = defaultMargin
                        marginEnd = defaultMargin
                    }

                    // All four value views share one LayoutParams object, so they always have
                    // identical sizing.
                    binding.petSex.layoutParams = layoutParamsValue
                    binding.petColor.layoutParams = layoutParamsValue
                    binding.petBreed.layoutParams = layoutParamsValue
                    binding.petWeight.layoutParams = layoutParamsValue
                }
            }

            // The horizontal layout is restored every time bindAnimal runs, because bindAnimal
            // resets pendingState to false before it measures.
            false -> {
                if ((binding.containerA.orientation != LinearLayout.HORIZONTAL) && (binding.containerB.orientation != LinearLayout.HORIZONTAL)) {
                    // Horizontal layout for container a and b
                    binding.containerA.orientation = LinearLayout.HORIZONTAL
                    binding.containerB.orientation = LinearLayout.HORIZONTAL

                    // Assign the layout params for the values
                    // containers, these contain information
                    // like sex, weight, etc.
                    val layoutParamsValue = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )

                    val defaultMargin =
                        resources.getDimensionPixelSize(R.dimen.pet_data_container_start_margin)
                    layoutParamsValue.bottomMargin = defaultMargin
                    layoutParamsValue.marginStart = defaultMargin
                    layoutParamsValue.marginEnd = defaultMargin

                    // sex
                    binding.petSex.layoutParams = layoutParamsValue

                    // color
                    binding.petColor.layoutParams = layoutParamsValue

                    // breed
                    binding.petBreed.layoutParams = layoutParamsValue

                    // weight
                    binding.petWeight.layoutParams = layoutParamsValue
                }
            }

            null -> {}
        }
    }

    /**
     * LOADING leaves the screen as it is. ERROR reports the failure through the host activity when
     * the host is a PrinoTecActivity, then still binds any data the resource carries. bindAnimal
     * returns early when that data is null.
     */
    private fun handleAnimalState(resource: Resource<Animal>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
            }
            ResourceStatus.SUCCESS -> {
                // Show details.
                this.bindAnimal(resource.data)
            }
            ResourceStatus.ERROR -> {
                (activity as? PrinoTecActivity)?.showResourceError(
                    AnalyticsScreen.INACTIVE_PET_PROFILE,
                    resource
                )

                this.bindAnimal(resource.data)
            }
        }
    }

    /**
     * Loading starts when removePet is called. On SUCCESS this screen is popped from the
     * fragment's nav controller, and on ERROR a fixed message is shown before the loader is
     * hidden.
     */
    private fun handleRemoveState(resource: Resource<Any?>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                // Show loading.
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                findNavController().navigateUp()
            }
            ResourceStatus.ERROR -> {
                showErrorMessage("Something went wrong...", "Please try again in a moment")
                hideLoading()
            }
        }
    }

    /**
     * Does nothing when selectedPet has no data. A pet with a positive id gets a confirmation
     * dialog, while any other id closes the whole host activity instead.
     */
    private fun showRemoveDialog() {
        viewModel.selectedPet.value?.data?.let {
            if (it.animalId > 0) {
                // builder
                AlertDialog.Builder(requireActivity()).apply {
                    // icon
                    setIcon(R.drawable.warning)

                    // title
                    setTitle("Want to remove ${it.fullName()}?")

                    // message
                    setMessage("Warning: This will remove all data from the PrinoTec app for ${it.fullName()}, including reminders.")

                    // positive button
                    setPositiveButton("Yes, Remove") { dialog, which ->
                        onRemoveConfirmed(it, dialog, which)
                    }

                    // negative button
                    setNegativeButton("Cancel") { dialog, which ->
                        onRemoveCancelled(dialog, which)
                    }
                }.create().show()
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * The tap is logged before removeAnimal is called, so it is recorded whether or not the
     * removal starts.
     */
    private fun onRemoveConfirmed(animal: Animal, dialog: DialogInterface, which: Int) {
        // Analytics
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "remove",
            AnalyticsScreen.INACTIVE_PET_PROFILE
        )

        // Remove the animal
        removeAnimal(animal.animalId)

        // Dismiss
        dialog.dismiss()
    }

    /**
     * Removal starts only when the network is available and the host is a PrinoTecActivity.
     * Otherwise nothing happens and no message is shown. Progress and the result come back through
     * removeLive.
     */
    private fun removeAnimal(animalId: Long) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            (requireActivity() as? PrinoTecActivity)?.let { activity ->
                viewModel.removePet(
                    PrinoTecActivity.getCurrentUser(),
                    animalId,
                    activity
                )
            }
        }
    }

    private fun onRemoveCancelled(dialog: DialogInterface, which: Int) {
        // Dismiss
        dialog.dismiss()
    }

    /**
     * Unlike the remove dialog, a pet whose id is zero or negative gets no dialog and no other
     * response.
     */
    private fun showReactivateDialog() {
        viewModel.selectedPet.value?.data?.let {
            if (it.animalId > 0) {
                // The host must be a PrinoTecActivity, or this cast throws. The same instance is
                // passed to reactivatePet.
                val activity = requireActivity() as PrinoTecActivity

                // builder
                AlertDialog.Builder(activity).apply {
                    // title
                    setTitle("Reactivate ${it.fullName()}?")

                    // message
                    setMessage("Want to restore ${it.fullName()} as an active pet, and move it's profile card back to the main pets list?")

                    // positive button
                    setPositiveButton("Yes") { dialog, which ->
                        onReactivateConfirmed(it, activity, dialog, which)
                    }

                    // negative button
                    setNegativeButton("Cancel") { dialog, which ->
                        onReactivateCancelled(dialog, which)
                    }
                }.create().show()
            }
        }
    }

    /**
     * Logs the tap, asks the view model to reactivate the pet with the activity that built the
     * dialog, then closes the dialog.
     */
    private fun onReactivateConfirmed(
        animal: Animal,
        activity: PrinoTecActivity,
        dialog: DialogInterface,
        which: Int,
    ) {
        // Analytics
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "reactivate",
            AnalyticsScreen.INACTIVE_PET_PROFILE
        )

        viewModel.reactivatePet(
            petID = animal.animalId,
            activity = activity
        )

        // Dismiss
        dialog.dismiss()
    }

    private fun onReactivateCancelled(dialog: DialogInterface, which: Int) {
        // Dismiss
        dialog.dismiss()
    }

    /**
     * Resetting pendingState to false first dispatches synchronously to the observer, so the
     * containers return to the horizontal layout before the new text is measured. For example, a
     * breed long enough to wrap onto a second line gives lineCount 2 at the next pre-draw, which
     * sets pendingState back to true and stacks the containers.
     */
    private fun bindAnimal(it: Animal?) {
        if (it == null) {
            return
        }

        viewModel.pendingState.value = false

        // Hide all data while visual data loads.
        binding.containerA.visibility = View.INVISIBLE
        binding.containerB.visibility = View.INVISIBLE

        // The photo branch is chosen only when the high-resolution URL is non-empty. Picasso fills
        // the image view asynchronously, so the picture can appear after the data fields.
        if (!it.image?.highResURL.isNullOrEmpty()) {
            binding.petPictureEmptyState.visibility = View.GONE

            binding.petPictureGroup.visibility = View.VISIBLE
            binding.petPicture.visibility = View.VISIBLE
            it.image?.highResURL?.let {
                Picasso.get().load(it).into(binding.petPicture)
            }
            binding.petPicture.contentDescription = "Your pet's" + " picture"

            // Each branch has its own deceased ribbon, so the ribbon's position follows whichever
            // picture view is showing.
            binding.ribbonPicture.visibility = if (it.isDeceased) View.VISIBLE else View.GONE
        } else {
            binding.petPictureGroup.visibility = View.GONE
            binding.petPicture.visibility = View.GONE

            binding.petPictureEmptyState.visibility = View.VISIBLE
            // With no photo, the species decides the placeholder icon.
            val placeholderImage = PetViewModel.getSpeciesIconRes(it.species)
            binding.petPictureEmptyState.setImageResource(placeholderImage)
            binding.petPictureEmptyState.contentDescription =
                "Your pet's" + " picture is not set"

            binding.ribbon.visibility = if (it.isDeceased) View.VISIBLE else View.GONE
        }

        if (it.fullName().isNotEmpty()) {
            val petName = it.fullNameWithNickName()
            // Emptiness is tested on fullName, but the text shown includes the nickname and is
            // parsed as HTML in legacy mode.
            binding.petCardName.text = HtmlCompat.fromHtml(petName, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            binding.petCardName.setText(R.string.empty_pet_data)
        }

        if (it.gender.isNullOrEmpty()) {
            binding.petSex.setText(R.string.empty_pet_data)
            binding.petSex.contentDescription =
                "Your pet's" + " sex is not set"
        } else {
            binding.petSex.text = it.gender
            binding.petSex.contentDescription = "Your pet's sex is ${it.gender}"
        }

        // A missing color object and an empty color name both count as unset.
        val petColor = it.petColor?.name

        if (petColor.isNullOrEmpty()) {
            binding.petColor.setText(R.string.empty_pet_data)
            binding.petColor.contentDescription =
                "Your pet's" + " color is not set"
        } else {
            binding.petColor.text = petColor
            binding.petColor.contentDescription = petColor
        }

        if (it.breed.isNullOrEmpty()) {
            binding.petBreed.setText(R.string.empty_pet_data)
            binding.petBreed.contentDescription =
                "Your pet's" + " breed is not set"
        } else {
            binding.petBreed.text = it.breed
            binding.petBreed.contentDescription = "Your pet's breed is ${it.breed}"
        }

        // A weight of zero or less is treated as not set. Only positive weights are passed to the
        // formatter.
        if (it.weight > 0) {
            binding.petWeight.contentDescription = null
            val weight = PetProfileViewModel.PetFormatter.formatWeight(it)
            binding.petWeight.text = weight
            binding.petWeight.contentDescription = "Your pet's weight is $weight"
        } else {
            binding.petWeight.contentDescription =
                "Your pet's" + " weight is not set"
            binding.petWeight.setText(R.string.empty_pet_data)
        }

        if (it.petColor?.name?.isNullOrEmpty() == true) {
        }

        // The insured chip and the lab results entry are shown or hidden again on every bind, so
        // an earlier pet's state cannot carry over.
        if (it.isPetInsured()) {
            binding.petInsuredChip.visibility = View.VISIBLE
        } else {
            binding.petInsuredChip.visibility = View.GONE
        }

        if (it.showLabPanels()) {
            binding.petLabResults.visibility = View.VISIBLE
        } else {
            binding.petLabResults.visibility = View.GONE
        }

        // These are registered after the text has been set, so each listener measures the new text
        // on the next draw pass. Any one of the four wrapping is enough to stack the layout.
        observeLineCount(binding.petBreed)
        observeLineCount(binding.petSex)
        observeLineCount(binding.petColor)
        observeLineCount(binding.petWeight)

        // Both containers were made invisible at the start of the bind. They fade back in once
        // their content and layout mode have been set.
        fadeIn(binding.containerA)
        fadeIn(binding.containerB)
    }

    /**
     * The edit, prescriptions and lab results handlers read the pet id at click time and do
     * nothing when selectedPet has no data.
     */
    private fun setupClickListeners() {

        binding.petMedical.setOnClickListener { onEditClicked(it) }

        binding.petRx.setOnClickListener { onShareClicked(it) }

        binding.petLabResults.setOnClickListener { onLabPanelsClicked(it) }

        binding.bottomCta.button.setOnClickListener { onReactivateClicked(it) }

        binding.bottomCta.button2.setOnClickListener { onRemoveClicked(it) }
    }

    private fun onRemoveClicked(view: View) {
        showRemoveDialog()
    }

    private fun onReactivateClicked(view: View) {
        showReactivateDialog()
    }

    private fun onEditClicked(view: View) {
        viewModel.selectedPet.value?.data?.animalId?.let { editAnimal(it) }
    }

    private fun onShareClicked(view: View) {
        viewModel.selectedPet.value?.data?.animalId?.let { sharePrescriptions(it) }
    }

    private fun onLabPanelsClicked(view: View) {
        viewModel.selectedPet.value?.data?.animalId?.let { openLabPanels(it) }
    }

    /**
     * Each of these navigator calls receives the host activity and the selected pet's id.
     */
    private fun editAnimal(animalId: Long) {
        PetScreenNavigator.openPetDetails(requireActivity(), animalId)
    }

    private fun sharePrescriptions(animalId: Long) {
        PetScreenNavigator.openPrescriptions(requireActivity(), animalId)
    }

    private fun openLabPanels(animalId: Long) {
        PetScreenNavigator.openLabResults(requireActivity(), animalId)
    }


    /**
     * Registers a one-shot pre-draw listener, because lineCount is reliable only after layout. A
     * null view is ignored.
     */
    private fun observeLineCount(view: TextView?) {
        if (view == null) return

        // Check the line count once the view has been laid out
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Remove the listener immediately to ensure it doesn't get called again
                view.viewTreeObserver.removeOnPreDrawListener(this)

                // If the text wraps to 2 or more lines, switch to the stacked layout
                if (view.lineCount >= 2) {
                    // This only ever switches to the stacked layout. Going back to horizontal
                    // happens solely through the reset in bindAnimal.
                    viewModel.pendingState.value = true
                }
                // Return true to allow the drawing pass to proceed
                return true
            }
        })
    }


    /**
     * Sets alpha to 0 before making the view visible, so it never flashes at full opacity, then
     * animates alpha to 1 over 250 ms. Passing null clears any listener left on the view's
     * animator by an earlier animation.
     */
    private fun fadeIn(view: View?) {
        view ?: return
        view.alpha = 0f
        view.visibility = View.VISIBLE
        val duration = 250L
        view.animate().alpha(1f).setDuration(duration).setListener(null)
    }
}
