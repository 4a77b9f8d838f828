package app.sheets

import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter
import analytics.AnalyticsScreen
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.viewmodel.PetViewModel
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import app.binding.PetPickerBottomSheetBinding
import app.navigation.PetScreenNavigator

class PetPickerSheet(
    private val eventLocation: AnalyticsScreen,
) : BottomSheetDialogFragment(), SelectableAdapter.SelectionListener,
    PetSelectorAdapter.OnAddPetClickListener {

    /**
     * No-argument constructor used when the fragment manager recreates the sheet. The event
     * location is not kept, so a recreated sheet reports UNDEFINED.
     */
    constructor() : this(AnalyticsScreen.UNDEFINED)

    private lateinit var petsAdapter: PetSelectorAdapter

    private var binding: PetPickerBottomSheetBinding? = null
    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Set only through setListener, so a recreated sheet has no listener until one is set again.
     */
    private var listener: OnPetSelectedListener? = null

    /**
     * Uses the activity's ViewModelStore with a factory that takes the Application. The sheet
     * shares its pet list and selected pet with the activity.
     */
    private val viewModel: ToDoViewModel2 by createViewModelLazy(
        ToDoViewModel2::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras },
        { createViewModelFactory() }
    )

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val application = requireActivity().application
        return ToDoViewModel2.ToDoViewModelFactory(application)
    }

    /**
     * Registered in a property initializer, so registration happens before the fragment is
     * created, as the Activity Result API requires.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            handlePetResult(result)
        }

    private fun handlePetResult(result: ActivityResult) {
        // Cancelled or data-less results are ignored.
        if (result.resultCode != Activity.RESULT_OK || result.data == null) {
            return
        }
        val data = result.data ?: return
        // A missing extra gives -1. The lookup then decides whether any animal is found, and a
        // null result does nothing.
        val animalId = data.getLongExtra("animalId", -1)
        PetViewModel.getAnimalById(context, animalId)?.let {
            // Inserts at index 0 only if the LiveData already holds a list. It then reloads the
            // pets and selects the new animal.
            viewModel.pets.value?.add(0, it)
            viewModel.loadPets()
            viewModel.setSelectedPet(it)
        }
    }

    private fun setupAdapter() {
        // The adapter is created only while the sheet is attached to an activity. The close button
        // is wired in either case.
        if (activity != null) {
            petsAdapter = PetSelectorAdapter(this, eventLocation)
            petsAdapter.setSelectionListener(this)
            binding?.petPickerRecyclerView?.adapter = petsAdapter
        }
        binding?.closeColorPicker?.setOnClickListener {
            onDoneClicked(it)
        }
    }

    private fun onDoneClicked(view: View) {
        KeyboardUtils.hideKeyboardFromActivity(activity)
        dismiss()
    }

    private fun observePets() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed and resume on
        // the next view.
        viewModel.pets.observe(viewLifecycleOwner, this::submitPets)
    }

    private fun submitPets(pets: List<Animal>?) {
        // Passes a mutable copy of the list, or null when the LiveData holds null.
        petsAdapter.setPets(pets?.toMutableList())
    }

    override fun onAddPetClick() {
        // Passes the launcher so the new pet comes back through handlePetResult.
        PetScreenNavigator.openAddPet(
            this@PetPickerSheet.context,
            activityLauncher, eventLocation
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PetPickerBottomSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        behavior = BottomSheetBehavior.from(requireView().parent as View)
        // open the sheet fully expanded
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        observePets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    /**
     * The sheet closes on every selection. Only selected count 1 with a selected animal updates
     * the ViewModel and the listener.
     */
    override fun onSelectionChanged(position: Int, selectedCount: Int, totalCount: Int) {
        val animal = petsAdapter.selectedAnimal
        // selected count 1 picks the pet
        if (animal != null && selectedCount == 1) {
            viewModel.setSelectedPet(animal)
            listener?.onPetSelected(animal)
        }
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    companion object {
        fun newInstance(
            eventLocation: AnalyticsScreen
        ): PetPickerSheet = PetPickerSheet(eventLocation)
    }

    /**
     * Passing null removes the callback. Selections then still update the ViewModel and close the
     * sheet.
     */
    fun setListener(listener: OnPetSelectedListener?) {
        this.listener = listener
    }

    interface OnPetSelectedListener {
        fun onPetSelected(animal: Animal)
    }
}
