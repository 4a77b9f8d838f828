package app.sheets

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.viewmodel.HomeViewModel
import app.binding.PetPickerBottomSheetBinding
import analytics.AnalyticsScreen
import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter

/**
 * A pet selection bottom sheet that presents user's list of pets for selection.
 */
class PetSelectionSheet(private var listener: OnPetSelectedListener) :
    BottomSheetDialogFragment(),
    SelectableAdapter.SelectionListener,
    PetSelectorAdapter.OnAddPetClickListener {

    /**
     * No-argument constructor used by the system when it recreates the sheet. A recreated sheet
     * has no host callback, so a selection only closes it.
     */
    constructor() : this(OnPetSelectedListener { })

    private var binding: PetPickerBottomSheetBinding? = null

    private lateinit var petsAdapter: PetSelectorAdapter
    private var behavior: BottomSheetBehavior<*>? = null

    /**
     * The model is activity-scoped, so the sheet sees the same pet data as the host screen. The
     * factory supplies the Application it needs.
     */
    private val viewModel: HomeViewModel by activityViewModels {
        HomeViewModel.HomeViewModelFactory(requireActivity().application)
    }

    /**
     * Interface to handle callbacks when a pet has been selected.
     */
    fun interface OnPetSelectedListener {
        /**
         * Called when the user selects a pet and confirms their selection.
         *
         * @param pet The selected [Animal] that was chosen by the user.
         */
        fun onPetSelected(pet: Animal)
    }

    /**
     * Called to do initial creation of a fragment. This is called after [.onAttach]
     * and before [.onCreateView]. Sets the dialog style.
     *
     * @param savedInstanceState If the fragment is being recreated from a previous saved state,
     * this is the state bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    /**
     * Creates and returns the view hierarchy associated with the fragment.
     * Inflates the pet picker bottom sheet layout and initializes the view binding.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views.
     * @param container If non-null, this is the parent view that the fragment's UI should attach to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PetPickerBottomSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Called when the view hierarchy associated with the fragment has been created.
     * Sets up the pet list, close button click listener, configures the bottom sheet behavior
     * and starts observing the pets.
     *
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPetList()

        // Configure bottom sheet to expand fully
        behavior = BottomSheetBehavior.from(view.parent as View)
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // Observe pets to keep the adapter up to date
        observePets()
    }

    /**
     * Sets up the RecyclerView adapter, the close button click listener
     * and the subtitle text and visibility.
     */
    private fun setupPetList() {
        if (activity != null) {
            // This sheet acts as both the add-pet listener and the selection listener for the
            // adapter.
            petsAdapter = PetSelectorAdapter( this, AnalyticsScreen.YOU_TAB)
            petsAdapter.setSelectionListener(this)
            // The add-pet row is hidden, which is why onAddPetClick has nothing to do.
            petsAdapter.setAddPetVisible(false)
            binding?.petPickerRecyclerView?.adapter = petsAdapter
        }

        binding?.closeColorPicker?.setOnClickListener {
            KeyboardUtils.hideKeyboardFromActivity(activity)
            dismiss()
        }

        binding?.subtitle?.visibility = View.VISIBLE
        // The subtitle explains why some pets are missing: only animals with vet data are listed,
        // as set in observePets.
        binding?.subtitle?.text = getString(R.string.don_t_see_one_of_your_pets_they_may_not_have_records_on_file)
    }

    /**
     * Observes the home view model's pet list for changes and updates the adapter
     * with the animals that have vet data.
     */
    private fun observePets() {
        // Changes to the pets trigger the refresh, but the emitted value is not used; the adapter
        // list comes from animalsWithVetData. The observer follows the view lifecycle, so it stops
        // when the view is destroyed. toMutableList hands the adapter a new list each time.
        viewModel.animalsLiveData.observe(viewLifecycleOwner) { pets ->
            petsAdapter.setPets(viewModel.animalsWithVetData?.toMutableList())
        }
    }

    /**
     * Called when an item has been selected or deselected.
     * When an item is selected (selected count 1), the selected pet is retrieved
     * from the adapter and passed to the listener. The dialog is dismissed in any case.
     *
     * @param position The position of this item in the adapter. (Not used in this implementation)
     * @param selectedCount The number of selected items that the adapter reports; 1 when an item is selected.
     * @param totalCount The number of items in the adapter. (Not used in this implementation)
     */
    override fun onSelectionChanged(position: Int, selectedCount: Int, totalCount: Int) {
        // Get the pet from the adapter
        val pet = petsAdapter.selectedAnimal

        // Notify listener if a pet is selected
        if (pet != null && selectedCount == 1) {
            // Only selected count 1 counts as a confirmed pick. Any other count, or a null
            // selection, skips the callback.
            listener.onPetSelected(pet)
        }
        // The sheet closes on every selection callback, whatever the selected count.
        dismiss()
    }

    /**
     * Called when the add pet button is clicked.
     * In this implementation, this is a no-op as the add button is hidden.
     * This method is required by the [PetSelectorAdapter.OnAddPetClickListener] interface.
     */
    override fun onAddPetClick() {
        // no-op
    }

    /**
     * Called when the activity's onCreate() method has returned.
     * Sets the background of the bottom sheet's parent view to transparent to allow custom styling.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This runs after onViewCreated, so the view and its parent exist. A transparent container
        // lets the custom sheet background show.
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Called when the fragment is no longer in use. Clears the binding reference.
     */
    override fun onDestroy() {
        // Dropping the binding here stops the sheet from keeping views alive after destruction.
        binding = null
        super.onDestroy()
    }

    /**
     * Factory object for creating instances of [PetSelectionSheet].
     * Provides a clean way to instantiate the bottom sheet with required parameters.
     */
    companion object PetSelectionSheetFactory {

        /**
         * Create a new instance of [PetSelectionSheet].
         * @param listener The listener that will receive pet selection events.
         * Must implement [OnPetSelectedListener] to handle user selection.
         * @return A new instance of [PetSelectionSheet] ready to be shown as a dialog.
         */
        fun create(listener: OnPetSelectedListener): PetSelectionSheet {
            // The listener goes straight to the constructor, so the sheet always has a non-null
            // callback.
            return PetSelectionSheet(listener)
        }
    }
}
