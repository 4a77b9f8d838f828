/*
 * Shows a bottom sheet where the user picks a repeat interval as an amount and a unit of time on
 * two number pickers, and hands the result to the host activity. The starting frequency arrives in
 * the arguments bundle written by newInstance. onViewCreated reads it, then calls
 * updateAmountRange to set up the amount picker and setupUnitPicker to fill the unit picker, in
 * that order. Both picker listeners rebuild the frequency field from the current picker values,
 * and the unit listener also narrows the amount range. Tapping Done rebuilds the frequency once
 * more and passes it to the FrequencyListener that the host must implement.
 */
package app.sheets

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import app.binding.TodoFrequencyCustomBottomSheetBinding

class CustomFrequencySheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Set in onCreateView. Every helper dereferences it with !!, so helpers may only run once the
     * view exists.
     */
    private var binding : TodoFrequencyCustomBottomSheetBinding? = null
    /**
     * Holds the argument frequency at first, then is rebuilt from the pickers on each change. The
     * amount cap in updateAmountRange moves the picker but does not write back here.
     */
    private var frequency: RecurringFrequency? = null
    private var listener: FrequencyListener? = null
    /**
     * Unit labels shown by the unit picker, filled in setupUnitPicker. onUnitChanged indexes into
     * it by picker position.
     */
    private lateinit var repeatArray: Array<String>
    private var closeButton: ImageView? = null

    /**
     * Helper methods
     */

    private fun buildFrequency(): RecurringFrequency {
        // The amount comes straight from the amount picker. The unit picker's position is used as
        // an index into recurringFrequencyList.
        val amount = binding!!.numberPicker.value
        val typeIndex = binding!!.typePicker.value
        val unit = RecurringFrequency.UnitOfTime.recurringFrequencyList.get(typeIndex)
        return RecurringFrequency(amount, unit)
    }

    /**
     * User Interface
     */

    private fun expandSheet(dialog: DialogInterface) {
        // Runs from the dialog's show listener, once the sheet view exists. Forcing EXPANDED shows
        // the whole content at once instead of at the collapsed height.
        val bottomSheet = (dialog as BottomSheetDialog)
            .findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            BottomSheetBehavior.from<View>(it).apply {
                // Handle collapsed sheet
                setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    private fun onAmountChanged(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // Mirrors the picked amount into the amount field before rebuilding the frequency.
        binding!!.frequencyCustomAmount.setText(newVal.toString())
        frequency = buildFrequency()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onUnitChanged(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // Updates the unit label, rebuilds the frequency, then narrows the amount range. Example:
        // with amount 20, switching the unit to Month stores 20 here, and the picker and label are
        // then capped to 11.
        binding!!.frequencyCustomAmountType.setText(repeatArray[newVal])
        frequency = buildFrequency()
        updateAmountRange(repeatArray[newVal])
    }

    private fun setupUnitPicker() {
        // Labels come from each unit's type string. The picker shows them by position, 0 to
        // size-1, with no wrap-around.
        repeatArray = RecurringFrequency.UnitOfTime.getFrequencyTimeUnits()
            .map { it.type }
            .toTypedArray().also {
                binding!!.typePicker.apply {
                    minValue = 0
                    maxValue = it.size - 1
                    wrapSelectorWheel = false
                    displayedValues = it
                    setOnValueChangedListener { picker, oldVal, newVal -> onUnitChanged(picker, oldVal, newVal) }
                }
            }
        frequency?.let {
            // With a starting frequency, the picker moves to the position of that frequency's unit
            // label.
            binding!!.typePicker.value = repeatArray.indexOf(it.interval?.type)
            binding!!.frequencyCustomAmountType.setText(it.interval?.type)
        } ?: run {
            // Without a starting frequency, position 1 is preselected. onViewCreated has already
            // set the amount range for Day at this point.
            binding!!.typePicker.value = 1
            binding!!.frequencyCustomAmountType.setText(repeatArray[1])
        }
    }

    private fun updateAmountRange(value: String?) {
        // A case-insensitive match on the unit label picks the highest allowed amount, and any
        // other or null label falls to 3. Example: Hour gives 1 to 23, and Year gives 1 to 3.
        val maxValue = when {
            value?.equals("Day", true) == true -> 99
            value?.equals("Week", true) == true -> 99
            value?.equals("Month", true) == true -> 11
            value?.equals("Year", true) == true -> 3
            value?.equals("Hour", true) == true -> 23
            else -> 3
        }
        // Range, wrap and listener are applied again on every call; the new listener replaces the
        // previous one rather than adding a second.
        binding!!.numberPicker.setMinValue(1)
        binding!!.numberPicker.setMaxValue(maxValue)
        binding!!.numberPicker.setWrapSelectorWheel(false)
        binding!!.numberPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            onAmountChanged(picker, oldVal, newVal)
        }
        frequency?.let {
            // Keeps the working amount if it fits and otherwise caps it. Example: a stored 30
            // under Month becomes 11.
            val amount = if (it.value > maxValue) maxValue else it.value
            binding!!.numberPicker.value = amount
            binding!!.frequencyCustomAmount.setText(amount.toString())
        } ?: run {
            // With no frequency, the amount starts at 1.
            binding!!.numberPicker.value = 1
            binding!!.frequencyCustomAmount.setText("1")
        }
    }

    /**
     * Lifecycle methods
     */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.getParent() as? View)?.apply {
            // Clears the background of the container that holds the inflated layout.
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement FrequencyListener; any other host fails at attach time.
        if (context is FrequencyListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onClick(v: View) {
        val context = v.context
        when (v.id) {
            R.id.custom_frequency_done_button -> {
                // Rebuilt from the pickers rather than reusing the field, so a capped amount is
                // reported as the picker shows it. buildFrequency never returns null, so the !!
                // below holds.
                frequency = buildFrequency()
                listener?.onFrequencySelected(frequency!!)
                dismiss()
            }
            R.id.frequency_custom_amount -> {
                // Tapping the amount field hides the label and unit picker, shows the amount
                // picker and swaps the enabled and disabled backgrounds. The next branch does the
                // reverse for the unit field.
                binding!!.frequencyLabelTextView.setVisibility(View.GONE)
                binding!!.typePicker.setVisibility(View.GONE)
                binding!!.frequencyCustomAmountType.background =
                    ContextCompat.getDrawable(context, R.drawable.custom_frequency_disabled)
                binding!!.numberPicker.setVisibility(View.VISIBLE)
                binding!!.frequencyCustomAmount.background =
                    ContextCompat.getDrawable(context, R.drawable.custom_frequency_enabled)
            }
            R.id.frequency_custom_amount_type -> {
                binding!!.frequencyLabelTextView.setVisibility(View.GONE)
                binding!!.numberPicker.setVisibility(View.GONE)
                binding!!.frequencyCustomAmount.background =
                    ContextCompat.getDrawable(context, R.drawable.custom_frequency_disabled)
                binding!!.typePicker.setVisibility(View.VISIBLE)
                binding!!.frequencyCustomAmountType.background =
                    ContextCompat.getDrawable(context, R.drawable.custom_frequency_enabled)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists when DialogFragment calls onCreateView, and the listener must
        // be in place before the dialog is shown.
        dialog?.setOnShowListener { expandSheet(it) }
        binding = TodoFrequencyCustomBottomSheetBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the sheet stops referring to the host after detaching.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.custom_frequency_done_button).apply {
            setOnClickListener(this@CustomFrequencySheet)
            isActivated = true
        }
        closeButton = view.findViewById(R.id.close)

        // API 33 and later use the typed getParcelable, and older releases use the deprecated
        // untyped form. A null argument leaves frequency null.
        frequency = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(frequencyKey, RecurringFrequency::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(frequencyKey)
            }
        }
        frequency?.let {
            // The label starts with the existing frequency's display text. Without one, the
            // layout's own text stays.
            binding!!.frequencyLabelTextView.setText(it.frequencyDisplayString)
        }

        binding!!.frequencyCustomAmount.setOnClickListener(this)
        binding!!.frequencyCustomAmountType.setOnClickListener(this)

        closeButton?.apply {
            setOnClickListener(this@CustomFrequencySheet::onCloseClicked)
        }
        // The amount range is set first, keyed to the stored unit or Day, and the unit picker
        // second. setupUnitPicker initialises repeatArray, which onUnitChanged needs, and only
        // then registers that listener.
        updateAmountRange(frequency?.interval?.type ?: "Day")
        setupUnitPicker()
    }

    /**
     * Listener to trigger behavior from activity
     */

    interface FrequencyListener {
        fun onFrequencySelected(frequency: RecurringFrequency)
    }

    /**
     * Factory
     */

    companion object Factory {
        private const val frequencyKey = "frequency_key"
        fun newInstance(frequency: RecurringFrequency?): CustomFrequencySheet {
            CustomFrequencySheet().let {
                val args = Bundle()
                // A null frequency is stored as well, so onViewCreated reads it back as null and
                // falls back to the defaults.
                args.putParcelable(frequencyKey, frequency)
                it.setArguments(args)
                return it
            }
        }
    }

}
