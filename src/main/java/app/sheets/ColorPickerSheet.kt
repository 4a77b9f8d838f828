/*
 * Shows a bottom sheet that lists every PetColor entry and stores the tapped color's display name
 * in the activity's PetProfileViewModel, then closes. The ViewModel is scoped to the activity, so
 * any screen in that activity that reads it sees the new color. The close button hides the
 * keyboard and dismisses without changing anything.
 */
package app.sheets

import ui.adapters2.ColorAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.PetColor
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import app.binding.ColorPickerSheetBinding

class ColorPickerSheet : BottomSheetDialogFragment(), ColorAdapter.OnColorSelectedListener {

    private var binding: ColorPickerSheetBinding? = null
    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Store, creation extras and factory all come from the activity. This sheet therefore shares
     * one PetProfileViewModel instance with the activity and its other fragments.
     */
    private val viewModel: PetProfileViewModel by createViewModelLazy(
        PetProfileViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras },
        { requireActivity().defaultViewModelProviderFactory }
    )

    companion object {
        fun newInstance(): ColorPickerSheet = ColorPickerSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = ColorPickerSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupColors()
        behavior = BottomSheetBehavior.from(requireView().parent as View)
        // open the sheet fully expanded
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun setupColors() {
        // Rows follow the declaration order of PetColor.entries.
        val adapter = ColorAdapter(PetColor.entries, this)
        binding?.colorPickerRecyclerView?.adapter = adapter
        binding?.closeColorPicker?.setOnClickListener {
            onDoneClicked(it)
        }
    }

    private fun onDoneClicked(view: View) {
        KeyboardUtils.hideKeyboardFromActivity(activity)
        dismiss()
    }

    override fun onColorSelected(color: PetColor) {
        // The display name is stored, not the enum constant itself.
        viewModel.setPetColor(color.displayName)
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Clears the binding so the sheet does not keep its inflated views after destruction.
     */
    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
