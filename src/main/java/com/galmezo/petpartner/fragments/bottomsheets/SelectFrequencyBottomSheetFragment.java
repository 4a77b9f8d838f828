/*
 * Shows preset recurrences, daily, every two days and monthly, plus a custom entry, in a bottom
 * sheet that opens expanded. Preset rows toggle checkboxes through selectOption, which leaves at
 * most the tapped box checked and sets whether Done is enabled; a starting frequency equal to a
 * preset pre-checks it. Done sends the checked preset, or null, to onPresetFrequencySelected. The
 * custom row instead closes the sheet and hands the starting frequency to
 * onCustomFrequencyRequested. The host activity must implement SelectFrequencyListener.
 */
package com.galmezo.petpartner.fragments.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency;

public class SelectFrequencyBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Holds the argument frequency until Done replaces it with the built preset; the custom row
     * forwards whatever this field holds.
     */
    private RecurringFrequency frequency;
    private AppCompatButton doneButton;
    private CheckBox dailyCheckBox;
    private CheckBox everyTwoDaysCheckBox;
    private CheckBox monthlyCheckBox;
    public interface SelectFrequencyListener {
        /**
         * Receives the frequency the sheet was opened with, possibly null, so the custom editor
         * can start from it.
         */
        void onCustomFrequencyRequested(RecurringFrequency frequency);
        /**
         * Receives the checked preset, or null if Done was pressed with nothing checked.
         */
        void onPresetFrequencySelected(RecurringFrequency frequency);
    }

    public static SelectFrequencyBottomSheetFragment newInstance(RecurringFrequency frequency) {
        final SelectFrequencyBottomSheetFragment fragment = new SelectFrequencyBottomSheetFragment();
        final Bundle args = new Bundle();
        args.putParcelable("frequency_key", frequency);
        fragment.setArguments(args);
        return fragment;
    }

    private SelectFrequencyListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the container's background lets the inflated layout's own background show
        // through.
        View view = (View) getView().getParent();
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement SelectFrequencyListener makes attaching throw.
        if (!(context instanceof SelectFrequencyListener)) {
            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
        this.listener = (SelectFrequencyListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_frequency_done_button:
                frequency = buildFrequency();
                listener.onPresetFrequencySelected(frequency);
                dismiss();
                break;
            case R.id.item_frequency_custom:
                // The sheet is dismissed before the host is told, and the value passed on is the
                // one the sheet opened with, since only Done changes the field.
                dismiss();
                listener.onCustomFrequencyRequested(frequency);
                break;
            case R.id.item_frequency_daily:
                selectOption(R.id.checkbox_daily);
                break;
            case R.id.item_every_two_days:
                selectOption(R.id.checkbox_every_two_days);
                break;
            case R.id.item_monthly:
                selectOption(R.id.checkbox_monthly);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        dialog.setOnShowListener(d -> {
            final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
            final View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // Opens the sheet fully instead of at its collapsed height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return inflater.inflate(R.layout.todo_frequency_bottom_sheet, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.item_frequency_custom).setOnClickListener(this);
        view.findViewById(R.id.item_frequency_daily).setOnClickListener(this);
        view.findViewById(R.id.item_every_two_days).setOnClickListener(this);
        view.findViewById(R.id.item_monthly).setOnClickListener(this);
        doneButton = view.findViewById(R.id.select_frequency_done_button);
        doneButton.setOnClickListener(this);
        dailyCheckBox = view.findViewById(R.id.checkbox_daily);
        everyTwoDaysCheckBox = view.findViewById(R.id.checkbox_every_two_days);
        monthlyCheckBox = view.findViewById(R.id.checkbox_monthly);
        // The argument may be null.
        frequency = getArguments().getParcelable("frequency_key");
        // Runs only after the argument is read and all checkboxes and the Done button are found,
        // because selectOption uses them.
        checkCurrentOption();
    }

    /**
     * Only 1 or 2 Days and 1 Month have presets; any other frequency, such as 1 Week or 3 Days,
     * leaves everything unchecked without calling selectOption.
     */
    private void checkCurrentOption() {
        if (frequency != null) {
            final RecurringFrequency.UnitOfTime interval = frequency.getInterval();
            final int value = frequency.getValue();
            if (interval == RecurringFrequency.UnitOfTime.Days) {
                if (value == 1) {
                    selectOption(R.id.checkbox_daily);
                } else if (value == 2) {
                    selectOption(R.id.checkbox_every_two_days);
                }
            } else if (interval == RecurringFrequency.UnitOfTime.Months) {
                if (value == 1) {
                    selectOption(R.id.checkbox_monthly);
                }
            }
        }
    }

    private void selectOption(int id) {
        // A box stays checked only if it is the tapped one and was unchecked, so tapping daily
        // while daily is checked clears all three.
        dailyCheckBox.setChecked(dailyCheckBox.getId() == id && !dailyCheckBox.isChecked());
        everyTwoDaysCheckBox.setChecked(everyTwoDaysCheckBox.getId() == id && !everyTwoDaysCheckBox.isChecked());
        monthlyCheckBox.setChecked(monthlyCheckBox.getId() == id && !monthlyCheckBox.isChecked());
        final boolean enable = dailyCheckBox.isChecked() || everyTwoDaysCheckBox.isChecked() || monthlyCheckBox.isChecked();
        // Without a starting frequency, Done follows whether a box is checked; with one, both
        // remaining branches enable it, so Done can then send null if all are cleared.
        if (frequency == null) {
            doneButton.setEnabled(enable);
        } else if (!enable) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(true);
        }
    }

    /**
     * Daily becomes 1 Day, every two days 2 Days and monthly 1 Month; nothing checked gives null.
     */
    private RecurringFrequency buildFrequency() {
        RecurringFrequency recurringFrequency = null;
        if (dailyCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(1, RecurringFrequency.UnitOfTime.Days);
        } else if (everyTwoDaysCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(2, RecurringFrequency.UnitOfTime.Days);
        } else if (monthlyCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(1, RecurringFrequency.UnitOfTime.Months);
        }
        return recurringFrequency;
    }
}
