/*
 * Shows a number picker for how many meals a pet gets per day and reports the confirmed choice to
 * a listener. `newInstance` stores any earlier label in the arguments. `onViewCreated` fills the
 * picker with the `MealFrequency` labels, wires the buttons and then maps the stored label back to
 * a picker position. Done turns the picker position back into a `MealFrequency` through its index
 * before calling the listener.
 */
package app.sheets

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.EditPetMealsPerDayBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.KeyboardUtils

class MealsPerDaySheet(private val bottomSheetListener: MealsSelectionListener) : BottomSheetDialogFragment() {
    /**
     * `index` is the picker position, `label` is both the shown text and the saved value, and
     * `FREE_FED` carries -1 rather than a meal count.
     */
    enum class MealFrequency(val index: Int, private val meals: Int, val label: String) {
        ONE(0, 1, "1"),
        TWO(1, 2, "2"),
        THREE(2, 3, "3"),
        FREE_FED(3, -1, "Free fed");

        companion object {
            fun fromIndex(index: Int): MealFrequency? = values().find { it.index == index }
            /**
             * Matching is exact and case-sensitive, so "free fed" returns null and the picker
             * keeps its default position.
             */
            fun fromLabel(label: String): MealFrequency? = values().find { it.label.equals(label, ignoreCase = false) }
        }
    }

    interface MealsSelectionListener {
        fun onMealsSelected(frequency: MealFrequency)
    }

    /**
     * No-argument constructor used when the fragment manager recreates the sheet. A recreated
     * sheet has no callback, so confirming there only closes the sheet.
     */
    constructor() : this(object : MealsSelectionListener {
        override fun onMealsSelected(frequency: MealFrequency) {}
    })

    private var binding: EditPetMealsPerDayBottomSheetBinding? = null
    private var behavior: BottomSheetBehavior<*>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EditPetMealsPerDayBottomSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPicker()
        setupButtons()
        // This has to run after `setupPicker`, because `NumberPicker` clamps `value` to the
        // current `maxValue`. Restoring first would turn index 3 into 0.
        restoreSelection()
        
        behavior = BottomSheetBehavior.from(view.parent as View)
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun setupPicker() {
        val labels = MealFrequency.values().map { it.label }
        
        binding?.mealsPerDayPicker?.apply {
            minValue = 0
            // Four entries give a range of 0..3, matching the `index` values one to one.
            maxValue = MealFrequency.values().size - 1
            wrapSelectorWheel = false
            displayedValues = labels.toTypedArray()
        }
    }

    private fun setupButtons() {
        binding?.doneButton?.setOnClickListener {
            val selectedIndex = binding?.mealsPerDayPicker?.value
            if (selectedIndex != null) {
                // An index with no matching frequency skips the callback, but the sheet is still
                // dismissed.
                MealFrequency.fromIndex(selectedIndex)?.let {
                    bottomSheetListener.onMealsSelected(it)
                }
            }
            dismiss()
        }

        binding?.closeButton?.setOnClickListener {
            KeyboardUtils.hideKeyboardFromActivity(activity)
            dismiss()
        }
    }
    
    private fun restoreSelection() {
        val savedLabel = arguments?.getString(MEALS_PER_DAY_KEY)
        if (savedLabel != null) {
            MealFrequency.fromLabel(savedLabel)?.let { frequency ->
                binding?.mealsPerDayPicker?.value = frequency.index
            }
        }
    }

    companion object {
        private const val MEALS_PER_DAY_KEY = "meals_per_day_key"

        /**
         * Arguments are set only for a non-null label; without one the picker stays at 0, shown as
         * "1". The listener lives only in the constructor, so a recreated sheet gets the no-op
         * one.
         */
        fun newInstance(bottomSheetListener: MealsSelectionListener, mealsPerDay: String?) = MealsPerDaySheet(bottomSheetListener).apply {
            mealsPerDay?.let {
                arguments = Bundle().apply {
                    putString(MEALS_PER_DAY_KEY, it)
                }
            }
        }
    }
}
