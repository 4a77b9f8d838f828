package app.sheets

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.binding.ColorTagPickerBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.viewmodel.ToDoViewModel2

/**
 * Single-select color filter sheet. Each option's String tag names the color sent to the ViewModel
 * shared with the hosting activity.
 */
class FilterSheet : BottomSheetDialogFragment() {
    private var binding: ColorTagPickerBinding? = null
    private var behavior: BottomSheetBehavior<*>? = null

    /**
     * Obtain shared ViewModel from the hosting activity
     */
    private val viewModel: ToDoViewModel2 by viewModels(ownerProducer = { requireActivity() },
        extrasProducer = { requireActivity().defaultViewModelCreationExtras },
        factoryProducer = { createViewModelFactory() })

    /**
     * Initialize the ToDoViewModelFactory
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The activity's application is handed to the factory, so the ViewModel is not tied to
        // this fragment's lifecycle.
        val application = requireActivity().application
        return ToDoViewModel2.ToDoViewModelFactory(application)
    }

    /**
     * Bottom sheet method implementation
     * @param savedInstanceState Bundle
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Bottom sheet method implementation
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    /**
     * Bottom sheet method implementation
     * @param inflater LayoutInflater
     * @param container ViewGroup?
     * @param savedInstanceState Bundle
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ColorTagPickerBinding.inflate(inflater, container, false)

        return binding?.root
    }

    /**
     * Bottom sheet method implementation, releases the binding
     */
    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    /**
     * Bottom sheet method implementation
     * @param view View
     * @param savedInstanceState Bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView, so the binding the options read from is already inflated.
        setupOptions()

        // expand the bottom sheet
        behavior = BottomSheetBehavior.from(view.parent as View)
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Initialize all color option views and enable dismissal via the close button
     */
    private fun setupOptions() {
        binding?.colorPicker?.purple?.bindOption()
        binding?.colorPicker?.yellow?.bindOption()
        binding?.colorPicker?.green?.bindOption()
        binding?.colorPicker?.red?.bindOption()
        binding?.colorPicker?.blue?.bindOption()
        binding?.colorPicker?.pink?.bindOption()
        binding?.colorPicker?.grey?.bindOption()
        binding?.closeColorPicker?.setOnClickListener { dismiss() }
    }

    /**
     * Bind an option view such that a click toggles it, deselects the other options,
     * updates the filter and dismisses the sheet
     */
    private fun View?.bindOption() {
        this?.setOnClickListener {
            // The tapped view flips first and is skipped by deselectOthers, so it keeps its new
            // state while every other option is cleared.
            isSelected = !isSelected
            deselectOthers(this)
            if (isSelected) {
                // A null or non-String tag makes the cast throw. The error is recorded, the filter
                // stays as it was, and the sheet still closes.
                try {
                    // Set the filter color based on the selected view's tag
                    viewModel.setColorName(tag as String)
                } catch (e: Exception) {
                    // Log exception to Crashlytics
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } else {
                // If the view is deselected, reset the selected color
                viewModel.setColorName()
            }
            // Reached on both select and deselect, so every tap on an option closes the sheet.
            dismiss()
        }
    }

    private fun deselectOthers(source: View) {
        // Missing views are dropped, so with no binding this does nothing. Views are matched by
        // id, not by reference.
        listOfNotNull(
            binding?.colorPicker?.purple,
            binding?.colorPicker?.yellow,
            binding?.colorPicker?.green,
            binding?.colorPicker?.red,
            binding?.colorPicker?.blue,
            binding?.colorPicker?.pink,
            binding?.colorPicker?.grey
        )
            .forEach { if (source.id != it.id) it.isSelected = false }
    }

    companion object {
        fun newInstance(): FilterSheet = FilterSheet()
    }
}
