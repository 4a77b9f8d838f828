/*
 * Shows a bottom sheet where the user picks a food amount, either a preset from an amount-type
 * wheel or a typed custom number, plus a measurement unit from a second wheel filled from the
 * shared PetProfileViewModel. onViewCreated first configures both wheels, then restores any amount
 * already held in the view model, and only then attaches listeners, so restoring does not trigger
 * the text watcher. Each amount change passes through getAmountValue, which drives singular or
 * plural unit labels and the confirm button's look. Confirming builds a FoodAmount from the two
 * wheel positions and the text field and hands it to the listener.
 */
package app.sheets

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo.AmountType
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo.AmountType.CUSTOM
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo.AmountType.ONE
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import app.binding.EditPetFoodAmountBottomSheetBinding

class CustomFoodAmountSheet(listener: FoodAmountListener) : BottomSheetDialogFragment() {

    interface FoodAmountListener {
        fun onFoodAmountSelected(foodAmount: NutritionalInfo.FoodAmount)
    }

    /**
     * Holds the callback that receives the confirmed amount; onConfirmClick is its only caller.
     */
    private var listener: FoodAmountListener? = listener

    /**
     * No-argument constructor used when the fragment manager recreates the sheet. A recreated
     * sheet has no callback, so confirming there only closes the sheet.
     */
    constructor() : this(object : FoodAmountListener {
        override fun onFoodAmountSelected(foodAmount: NutritionalInfo.FoodAmount) {}
    })

    private var behavior: BottomSheetBehavior<*>? = null
    private val viewModel: PetProfileViewModel by activityViewModels()

    private var _binding: EditPetFoodAmountBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    companion object {
        fun create(bottomSheetListener: FoodAmountListener): CustomFoodAmountSheet {
            return CustomFoodAmountSheet(bottomSheetListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is created here and cleared in onDestroyView, so every helper that touches
        // views must run while the view exists.
        _binding = EditPetFoodAmountBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: both wheels get their ranges before restoreState assigns their values,
        // and listeners are bound last so restoring the text does not run the watcher.
        setupAmountTypePicker()
        populateUnitPicker()
        restoreState()
        bindListeners()

        // The sheet's parent container is forced fully expanded so both wheels are visible without
        // dragging.
        behavior = BottomSheetBehavior.from(view.parent as View).apply { setState(BottomSheetBehavior.STATE_EXPANDED) }
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    //+----------------------------------------------------------------------------------------------------------------+
    //| Listeners, Picker changes, and Button decisions
    //+----------------------------------------------------------------------------------------------------------------+

    private fun bindListeners() {
        binding.foodAmountButton.setOnClickListener { onAmountFieldClick(it) }
        binding.measurementTypeButton.setOnClickListener { onUnitButtonClick(it) }
        binding.customFoodAmountButton.setOnFocusChangeListener { v, hasFocus -> onAmountFocusChanged(v, hasFocus) }

        binding.customFoodAmountButton.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each keystroke recomputes the amount, so the unit label switches between singular
            // and plural and the confirm button's style changes as the user types.
            override fun afterTextChanged(s: Editable?) {
                updateUnitLabel()
                updateConfirmButton()
            }
        })

        binding.closeFoodBottomSheet.setOnClickListener { hideKeyboardAndDismiss(it) }
        binding.foodAmountConfirmButton.setOnClickListener { onConfirmClick(it) }
    }

    private fun onAmountFieldClick(view: View) {
        showAmountMode()
    }

    private fun onUnitButtonClick(view: View) {
        showUnitMode()
        binding.measurementTypePicker.requestFocus()
    }

    private fun onAmountFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            showAmountMode()
            updateUnitLabel()
        }
    }

    private fun hideKeyboardAndDismiss(view: View) {
        KeyboardUtils.hideKeyboard(activity, view)
        // The keyboard is hidden at once, but dismissal is posted 500 ms later on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({ dismissSheet() }, 500)
    }

    private fun dismissSheet() {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        // updateConfirmButton's zero branch only restyles the button and never clears isEnabled,
        // so clicks with no amount still land here and are stopped by this check.
        if (getAmountValue() == 0f) {
            Toast.makeText(activity, R.string.please_enter_an_amount_or_select_one_from_the_list, Toast.LENGTH_SHORT).show()
            return
        }
        val foodAmount = buildFoodAmount()
        // Sheets built with the no-argument constructor get the empty callback, so confirming
        // there only dismisses.
        listener?.onFoodAmountSelected(foodAmount)
        dismiss()
    }

    private fun onAmountTypeChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Relabels the collapsed amount button with the chosen preset's label; an id that byID
        // cannot resolve leaves the label unchanged.
        NutritionalInfo.AmountType.byID(newVal)?.let { selected ->
            binding.foodAmountButton.text = selected.label
            KeyboardUtils.hideKeyboard(activity, binding.customFoodAmountButton, 500)
        }

        // The unit labels are rebuilt because the new preset may move the amount across 1, which
        // decides singular versus plural.
        populateUnitPicker()

        val unitIndex = binding.measurementTypePicker.value
        val unitType = viewModel?.getMeasurementTypeAt(unitIndex)

        unitType?.let {
            val amount = getAmountValue()
            // Example: a preset worth 2 with the unit at index 0 shows that unit's pluralName; a
            // preset worth 1 shows its name.
            binding.measurementTypeButton.text = if (amount > 1f) it.pluralName else it.name
        }

        updateConfirmButton()

        showAmountMode()
    }

    private fun onUnitPicked(amount: Float, picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Uses the amount captured when populateUnitPicker last ran, not the live amount; each
        // repopulation installs a new listener with a fresh value.
        viewModel?.getMeasurementTypeAt(newVal)?.let {
            if (amount > 1f) binding.measurementTypeButton.text = it.pluralName
            else binding.measurementTypeButton.text = it.name
        }
    }

    //+----------------------------------------------------------------------------------------------------------------+
    //| UI Sate Configurations
    //+----------------------------------------------------------------------------------------------------------------+

    private fun showAmountMode() {
        // Nothing happens without a context, since the drawables cannot be loaded.
        context?.let {
            binding.foodAmountButton.background = ContextCompat.getDrawable(it, R.drawable.custom_frequency_enabled)
            binding.customFoodAmountButton.background = ContextCompat.getDrawable(it, R.drawable.custom_frequency_enabled)
            binding.measurementTypeButton.background = ContextCompat.getDrawable(it, R.drawable.custom_frequency_disabled)

            // The CUSTOM row of the amount picker shows the free-text amount field
            if (binding.amountPicker.value == CUSTOM.ordinal) {
                binding.customFoodAmountButton.visibility = View.VISIBLE
                binding.foodAmountButton.visibility = View.GONE
            } else {
                binding.customFoodAmountButton.visibility = View.GONE
                binding.foodAmountButton.visibility = View.VISIBLE
            }
            binding.amountPicker.visibility = View.VISIBLE
            binding.measurementTypePicker.visibility = View.GONE
        }
    }

    private fun showUnitMode() {
        context?.let {
            binding.foodAmountButton.background = ContextCompat.getDrawable(it, R.drawable.custom_frequency_disabled)
            binding.customFoodAmountButton.background = ContextCompat.getDrawable(it, R.drawable.custom_frequency_disabled)
            binding.measurementTypeButton.background = ContextCompat.getDrawable(it, R.drawable.custom_frequency_enabled)

            binding.amountPicker.visibility = View.GONE
            binding.measurementTypePicker.visibility = View.VISIBLE
        }
    }

    /**
     * Switches the amount row to the given type and moves the amount wheel to match.
     */
    private fun showAmountType(type: AmountType, customAmount: String? = "") {
        if (type == CUSTOM) {
            binding.foodAmountButton.visibility = View.GONE
            binding.customFoodAmountButton.visibility = View.VISIBLE
            binding.customFoodAmountButton.requestFocus()
            // setText runs after requestFocus, so the field gains focus first and then receives
            // the restored text.
            binding.customFoodAmountButton.setText(customAmount)

            if (customAmount.isNullOrEmpty()) {
                // The keyboard is opened after a 500 ms delay, and only when there is no amount to
                // restore.
                Handler(Looper.getMainLooper()).postDelayed({ showKeyboard() }, 500)
            }

            binding.amountPicker.value = CUSTOM.ordinal
        } else {
            binding.foodAmountButton.text = type.label
            binding.foodAmountButton.visibility = View.VISIBLE
            binding.customFoodAmountButton.visibility = View.GONE

            // Focus moves to the title so the custom field no longer holds it before the keyboard
            // is hidden.
            binding.amountTitle.requestFocus()
            binding.amountPicker.value = type.ordinal

            KeyboardUtils.hideKeyboard(activity, binding.customFoodAmountButton, 500)
        }
    }

    //+----------------------------------------------------------------------------------------------------------------+
    //| Helper Methods
    //+----------------------------------------------------------------------------------------------------------------+

    private fun showKeyboard() {
        KeyboardUtils.showKeyboard(activity, binding.customFoodAmountButton)
    }


    //+----------------------------------------------------------------------------------------------------------------+
    //| Utility methods
    //+----------------------------------------------------------------------------------------------------------------+

    private fun getAmountValue(): Float {
        // Returns the current amount as a Float, and 0 whenever none is usable.
        return try {
            if (binding.amountPicker.value == CUSTOM.ordinal) {
                // Example: text "1.5" gives 1.5, empty text gives 0, and text such as "." throws
                // NumberFormatException, which is caught below and also yields 0.
                binding.customFoodAmountButton.text?.toString()
                    ?.takeIf { it.isNotEmpty() }
                    ?.toFloat()
                    ?: 0f
            } else {
                // A preset row takes its fixed amount; a position byID cannot resolve gives 0.
                NutritionalInfo.AmountType.byID(binding.amountPicker.value)?.amount ?: 0f
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            0f
        }
    }

    private fun buildFoodAmount(): NutritionalInfo.FoodAmount {
        val amountType = NutritionalInfo.AmountType.byID(binding.amountPicker.value)
        // For presets the amount comes from the enum and may be null; for CUSTOM, empty or
        // unparseable text becomes 0.
        val amountValue = when (amountType) {
            CUSTOM -> {
                if (binding.customFoodAmountButton.text?.toString()?.isNotEmpty() == true) {
                    try {
                        binding.customFoodAmountButton.text?.toString()?.toFloat()
                    } catch (ex: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(ex)
                        0f
                    }
                } else 0f
            }
            else -> amountType?.amount
        }

        // The unit is whatever the unit wheel shows, looked up by index in the view model's
        // measurement list.
        val unitIndex = binding.measurementTypePicker.value
        val unitType = viewModel?.getMeasurementTypeAt(unitIndex)
        return NutritionalInfo.FoodAmount(amountValue, unitType)
    }

    private fun updateConfirmButton() {
        val amount = getAmountValue()
        // Any amount above 0 switches the button to the active style; zero, including text that
        // does not parse, gives the disabled style.
        if (amount > 0f) {
            binding.foodAmountConfirmButton.isEnabled = true
            binding.foodAmountConfirmButton.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_blue_ripple, null)
            binding.foodAmountConfirmButton.contentDescription = binding.foodAmountConfirmButton.text.toString()
        } else {
            binding.foodAmountConfirmButton.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_blue_button_disabled, null)
            // In the disabled state, accessibility services read a message built from the button's
            // text instead of the bare text.
            binding.foodAmountConfirmButton.contentDescription = getString(R.string.button_is_disabled_please_enter_an_amount_or_select_one_from_the_list, binding.foodAmountConfirmButton.text)
        }
    }

    private fun updateUnitLabel() {
        val amount = getAmountValue()
        val measurementPos = binding.measurementTypePicker.value
        viewModel?.getMeasurementTypeAt(measurementPos)?.let {
            binding.measurementTypeButton.text = if (amount > 1f) it.pluralName else it.name
            // Rebuilds the wheel so its labels use the same singular or plural form as the button.
            populateUnitPicker()
        }
    }

    //+----------------------------------------------------------------------------------------------------------------+
    //| Option Pickers
    //+----------------------------------------------------------------------------------------------------------------+

    private fun setupAmountTypePicker() {
        // The wheel index equals each entry's position in AmountType.entries, so wheel value and
        // enum ordinal match.
        val amountTypes = AmountType.entries.toTypedArray()
        val labels = mutableListOf<String>()

        for(amount in amountTypes){
            labels.add(amount.label)
        }

        binding.amountPicker.apply {
            minValue = 0
            maxValue = amountTypes.size - 1
            // Wrapping is off, so the first and last rows are the ends of the wheel.
            wrapSelectorWheel = false
            displayedValues = labels.toTypedArray()
            setOnValueChangedListener { picker, oldVal, newVal -> onAmountTypeChanged(picker, oldVal, newVal) }
        }
    }

    private fun populateUnitPicker() {
        // If the view model has no measurement list yet, the wheel keeps its previous
        // configuration.
        val listMeasurements = viewModel?.measurementTypes
            ?: return

        val labels = mutableListOf<String>()
        val amount = getAmountValue()
        for(measurement in listMeasurements){
            // Plural names are used only above 1: an amount of 1.0 gives "name" labels, 1.5 gives
            // "pluralName" labels; entries with a null label are skipped.
            if(amount > 1.0f) measurement.pluralName?.let { labels.add(it) }
            else measurement.name?.let { labels.add(it) }
        }

        binding.measurementTypePicker.apply{
            minValue = 0
            maxValue = listMeasurements.size - 1
            wrapSelectorWheel = false
            // The old labels array is cleared before the new one is assigned, so each call
            // replaces the previous labels entirely.
            displayedValues = null
            displayedValues = labels.toTypedArray()

            // The listener is reinstalled on every call so onUnitPicked receives the amount
            // computed in this call.
            setOnValueChangedListener{ picker, oldVal, newVal ->
                onUnitPicked(amount, picker, oldVal, newVal)
            }
        }
    }

    private fun restoreState() {
        // Restores a previously chosen amount when the view model holds one; otherwise defaults to
        // ONE and the first unit.
        val amount = viewModel?.foodAmount?.value

        if (amount != null) {
            amount.amount?.toFloat()?.let {
                // A value matching a preset selects that preset; any other value falls back to
                // CUSTOM with the number as text, e.g. 2.5 shows "2.5" in the field.
                when (val parsedAmountType = AmountType.byAmount(it)) {
                    null -> showAmountType(CUSTOM, it.toString())
                    else -> showAmountType(parsedAmountType, it.toString())
                }
            }

            amount.measurementType?.let {
                // The wheel index is the stored row id minus one, e.g. row id 3 selects index 2.
                binding.measurementTypePicker.value = (it.rowId.toInt() - 1)
                binding.measurementTypeButton.text = if (getAmountValue() > 1f) it.pluralName else it.name
            }

            // Runs after both wheels are set so the label and the unit list agree with the
            // restored amount.
            updateUnitLabel()
        } else {
            showAmountType(ONE)

            // With no stored amount the first measurement type is selected, using its singular
            // name because the default amount is ONE.
            viewModel?.getMeasurementTypeAt(0)?.let {
                binding.measurementTypePicker.value = 0
                binding.measurementTypeButton.text = it.name
            }
        }
    }

}
