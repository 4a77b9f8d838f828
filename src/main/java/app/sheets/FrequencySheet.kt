/*
 * Lets the user pick how often a to-do repeats. newInstance stores the current RecurringFrequency
 * in the arguments, and onViewCreated reads it back, wires the rows and calls checkOption to mark
 * the matching preset. A preset row builds its own RecurringFrequency and goes through submit. The
 * custom row hands the current frequency to onCustomFrequencyRequested instead. Both paths dismiss
 * the sheet, and the host activity, which onAttach requires, receives the result.
 */
package app.sheets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.TodoFrequencyBottomSheetBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Sheet offering the usual repeat intervals of a to-do (daily, every two days, monthly) and a row
 * that opens the custom frequency picker. A tap on a fixed option reports it to the host and
 * closes the sheet.
 */
class FrequencySheet : BottomSheetDialogFragment() {

    private var listener: FrequencyListener? = null
    private var binding: TodoFrequencyBottomSheetBinding? = null
    private var frequency: RecurringFrequency? = null

    private fun expandSheet(dialog: DialogInterface) {
        // The cast expects the BottomSheetDialog that BottomSheetDialogFragment creates;
        // design_bottom_sheet is the Material container whose BottomSheetBehavior holds the
        // expanded or collapsed state.
        val bottomSheet = (dialog as BottomSheetDialog)
            .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let {
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Checks the option matching the current frequency. Any other frequency is shown as the value
     * of the custom row.
     */
    private fun checkOption(frequency: RecurringFrequency?) {
        val binding = binding ?: return
        val amount = frequency?.value
        val unit = frequency?.interval
        // Each box tests both unit and amount, so at most one preset is checked. (1, Days) checks
        // daily, (2, Days) checks every two days and (1, Months) checks monthly, while (3, Days)
        // or null checks none.
        binding.checkboxDaily.isChecked = unit == RecurringFrequency.UnitOfTime.Days && amount == 1
        binding.checkboxEveryTwoDays.isChecked = unit == RecurringFrequency.UnitOfTime.Days && amount == 2
        binding.checkboxMonthly.isChecked = unit == RecurringFrequency.UnitOfTime.Months && amount == 1
        val isPreset = binding.checkboxDaily.isChecked || binding.checkboxEveryTwoDays.isChecked ||
            binding.checkboxMonthly.isChecked
        // Only a non-null frequency that matches no preset and passes isRecurringFrequencyValid is
        // written into the custom row; otherwise that row keeps the text from its layout.
        if (frequency != null && !isPreset && frequency.isRecurringFrequencyValid) {
            binding.itemTextValue.text = frequency.frequencyDisplayString
        }
    }

    private fun submit(selected: RecurringFrequency) {
        frequency = selected
        // The listener is told before dismiss(), while the fragment is still attached and onDetach
        // has not yet cleared listener.
        listener?.onFrequencyChanged(selected)
        dismiss()
    }

    private fun onCustomClicked(view: View) {
        // When no frequency came in, the custom picker starts from a RecurringFrequency built with
        // its no-argument constructor.
        listener?.onCustomFrequencyRequested(frequency ?: RecurringFrequency())
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FrequencyListener) {
            listener = context
        } else {
            // Failing at attach time means every host activity must implement FrequencyListener,
            // so picks cannot go nowhere later.
            throw RuntimeException("$context must implement FrequencyListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TodoFrequencyBottomSheetBinding.inflate(inflater, container, false)
        // Opens fully expanded rather than collapsed.
        dialog?.setOnShowListener { expandSheet(it) }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is read before checkOption runs at the end of this method, so the check marks
        // reflect the value given to newInstance; a null argument leaves every box unchecked.
        frequency = arguments?.getParcelable(frequencyKey)
        binding!!.itemFrequencyDaily.setOnClickListener {
            submit(RecurringFrequency(1, RecurringFrequency.UnitOfTime.Days))
        }
        binding!!.itemEveryTwoDays.setOnClickListener {
            submit(RecurringFrequency(2, RecurringFrequency.UnitOfTime.Days))
        }
        binding!!.itemMonthly.setOnClickListener {
            submit(RecurringFrequency(1, RecurringFrequency.UnitOfTime.Months))
        }
        binding!!.itemFrequencyCustom.setOnClickListener(this::onCustomClicked)
        binding!!.close.setOnClickListener { dismiss() }
        checkOption(frequency)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Implemented by the host activity.
     */
    interface FrequencyListener {
        fun onFrequencyChanged(frequency: RecurringFrequency)

        fun onCustomFrequencyRequested(frequency: RecurringFrequency)
    }

    companion object Factory {
        private const val frequencyKey = "frequency_key"

        fun newInstance(frequency: RecurringFrequency?): FrequencySheet {
            return FrequencySheet().apply {
                arguments = Bundle().apply { putParcelable(frequencyKey, frequency) }
            }
        }
    }
}
