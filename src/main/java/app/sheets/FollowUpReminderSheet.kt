/*
 * Shows a bottom sheet of fixed follow-up reminder choices, from fifteen minutes to twelve hours
 * plus none, with each row backed by a checkbox. newInstance stores the current frequency in the
 * arguments, and onViewCreated wires the seven rows and pre-checks the matching box. A row tap
 * checks only its own box through selectOnly and reads the checked box back into a
 * RecurringFrequency with selectedFrequency. It then reports that value to the host's
 * ReminderListener and dismisses the sheet. There is no separate confirm step.
 */
package app.sheets

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import app.binding.TodoFollowUpReminderBottomSheetBinding

class FollowUpReminderSheet: BottomSheetDialogFragment(), View.OnClickListener {

    private var listener: ReminderListener? = null

    /**
     * Set in onCreateView and dereferenced with !! by every helper.
     */
    private var binding : TodoFollowUpReminderBottomSheetBinding? = null
    /**
     * Starts as the argument value and is overwritten with the reported choice on submit.
     */
    private var frequency: RecurringFrequency? = null

    /**
     * Helper methods
     */

    private fun selectedFrequency(): RecurringFrequency? {
        // Checks the boxes in a fixed order, and the first checked one wins. The none option
        // yields amount 0 with unit Unknown, which differs from null; null is returned only when
        // no box is checked.
        return if (binding!!.fifteenMinutesCheckbox.isChecked) {
            RecurringFrequency(15, RecurringFrequency.UnitOfTime.Minutes)
        } else if (binding!!.thirtyMinutesCheckbox.isChecked) {
            RecurringFrequency(30, RecurringFrequency.UnitOfTime.Minutes)
        } else if (binding!!.oneHourCheckbox.isChecked) {
            RecurringFrequency(1, RecurringFrequency.UnitOfTime.Hours)
        } else if (binding!!.threeHourCheckbox.isChecked) {
            RecurringFrequency(3, RecurringFrequency.UnitOfTime.Hours)
        } else if (binding!!.sixHourCheckbox.isChecked) {
            RecurringFrequency(6, RecurringFrequency.UnitOfTime.Hours)
        } else if (binding!!.twelveHourCheckbox.isChecked) {
            RecurringFrequency(12, RecurringFrequency.UnitOfTime.Hours)
        } else if (binding!!.noneCheckbox.isChecked) {
            RecurringFrequency(0, RecurringFrequency.UnitOfTime.Unknown)
        } else {
            null
        }
    }

    /**
     * User Interface
     */

    private fun checkOption(frequency: RecurringFrequency?) {
        // With no prior reminder, every box stays unchecked.
        if (frequency == null) {
            return
        }

        val amount = frequency.value
        val unit = frequency.interval

        // Only the exact pairs offered by the rows match. Example: 2 hours or 45 minutes fall
        // through every branch and leave all boxes unchecked, while an Unknown unit checks none
        // whatever its amount.
        if (unit == RecurringFrequency.UnitOfTime.Minutes) {
            if (amount == 15) {
                selectOnly(R.id.fifteen_minutes_checkbox)
            } else if (amount == 30) {
                selectOnly(R.id.thirty_minutes_checkbox)
            }
        } else if (unit == RecurringFrequency.UnitOfTime.Hours) {
            if (amount == 1) {
                selectOnly(R.id.one_hour_checkbox)
            } else if (amount == 3) {
                selectOnly(R.id.three_hour_checkbox)
            } else if (amount == 6) {
                selectOnly(R.id.six_hour_checkbox)
            } else if (amount == 12) {
                selectOnly(R.id.twelve_hour_checkbox)
            }
        } else if (unit == RecurringFrequency.UnitOfTime.Unknown) {
            selectOnly(R.id.none_checkbox)
        }
    }

    /**
     * Called from the dialog's show listener, so the sheet opens fully rather than at its
     * collapsed height.
     */
    private fun expandSheet(dialog: DialogInterface) {
        val bottomSheet = (dialog as BottomSheetDialog)
            .findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            BottomSheetBehavior.from<View>(it).apply {
                // Handle collapsed sheet
                setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    private fun selectOnly(resourceId: Int) {
        // Each box ends up checked only if its id matches. So selecting an already-checked
        // option keeps it checked.
        binding!!.noneCheckbox.isChecked = binding!!.noneCheckbox.id == resourceId
        binding!!.fifteenMinutesCheckbox.isChecked = binding!!.fifteenMinutesCheckbox.id == resourceId
        binding!!.thirtyMinutesCheckbox.isChecked = binding!!.thirtyMinutesCheckbox.id == resourceId
        binding!!.oneHourCheckbox.isChecked = binding!!.oneHourCheckbox.id == resourceId
        binding!!.threeHourCheckbox.isChecked = binding!!.threeHourCheckbox.id == resourceId
        binding!!.sixHourCheckbox.isChecked = binding!!.sixHourCheckbox.id == resourceId
        binding!!.twelveHourCheckbox.isChecked = binding!!.twelveHourCheckbox.id == resourceId
    }

    /**
     * Stores the chosen value, reports it (it may be null), then closes the sheet.
     */
    private fun submitSelection() {
        frequency = selectedFrequency()
        listener?.onReminderSelected(frequency)
        dismiss()
    }

    private fun bindCancel() {
        // The close button dismisses without calling the listener, so the host is not told about a
        // cancel.
        binding!!.close.setOnClickListener(this::onCancelClicked)
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    /**
     * Lifecycle methods
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Clears the background of the container that holds the layout. The nullable cast skips
        // this when there is no view.
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View?)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement ReminderListener; otherwise attaching throws.
        if (context is ReminderListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    /**
     * Every row handler does the same two steps, select then submit. The ids matched here are the
     * row views, not the checkboxes, so a tap anywhere on a row counts.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the option that checkOption pre-checked keeps it checked, and
            // submitSelection then reports it.
            R.id.item_fifteen_minutes_follow_up_reminder -> { selectOnly(R.id.fifteen_minutes_checkbox); submitSelection() }
            R.id.item_none_follow_up_reminder -> { selectOnly(R.id.none_checkbox); submitSelection() }
            R.id.item_one_hour_follow_up_reminder -> { selectOnly(R.id.one_hour_checkbox); submitSelection() }
            R.id.item_six_hour_follow_up -> { selectOnly(R.id.six_hour_checkbox); submitSelection() }
            R.id.item_thirty_minutes_follow_up_reminder -> { selectOnly(R.id.thirty_minutes_checkbox); submitSelection() }
            R.id.item_three_hour_follow_up -> { selectOnly(R.id.three_hour_checkbox); submitSelection() }
            R.id.item_twelve_hour_follow_up -> { selectOnly(R.id.twelve_hour_checkbox); submitSelection() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = TodoFollowUpReminderBottomSheetBinding.inflate(inflater, container, false)
        // Set before the dialog is shown, so expandSheet runs on the first display.
        dialog?.setOnShowListener { expandSheet(it) }
        return binding!!.root
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the sheet holds no reference to the host after detaching.
        listener = null
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Read with the untyped getParcelable. A missing or null argument leaves nothing
        // pre-checked.
        frequency = arguments?.getParcelable(followUpReminderKey)
        binding!!.itemNoneFollowUpReminder.setOnClickListener(this)
        binding!!.itemFifteenMinutesFollowUpReminder.setOnClickListener(this)
        binding!!.itemThirtyMinutesFollowUpReminder.setOnClickListener(this)
        binding!!.itemOneHourFollowUpReminder.setOnClickListener(this)
        binding!!.itemThreeHourFollowUp.setOnClickListener(this)
        binding!!.itemSixHourFollowUp.setOnClickListener(this)
        binding!!.itemTwelveHourFollowUp.setOnClickListener(this)
        bindCancel()
        // Pre-checking runs after the binding and listeners are in place. It only checks a box and
        // reports nothing to the listener.
        checkOption(frequency)
    }

    /**
     * Listener to trigger behavior from activity
     */
    interface ReminderListener {
        fun onReminderSelected(frequency: RecurringFrequency?)
    }

    /**
     * Factory
     */
    companion object Factory {
        private const val followUpReminderKey = "follow_up_reminder_key"

        fun newInstance(frequency: RecurringFrequency?): FollowUpReminderSheet {
            FollowUpReminderSheet().let {
                val args = Bundle()
                // A null frequency is stored as well and is read back as null.
                args.putParcelable(followUpReminderKey, frequency)
                it.setArguments(args)
                return it
            }
        }
    }
}
