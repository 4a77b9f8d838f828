/*
 * Offers six fixed follow-up reminder intervals, 15 and 30 minutes and 1, 3, 6 and 12 hours, as
 * checkbox rows in a bottom sheet that opens expanded. Every row tap goes through selectOption,
 * which leaves only the tapped box checked, unchecks everything on a second tap, and updates the
 * Done button. The starting frequency from the arguments pre-checks its row when it equals one of
 * the six. Done turns the checked box back into a RecurringFrequency, or null if none is checked,
 * and passes it to the host activity, which must implement FollowUpReminderListener.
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

public class FollowUpReminderBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    public interface FollowUpReminderListener {
        void onFrequencySelected(RecurringFrequency frequency);
    }

    /**
     * The frequency may be null, meaning nothing starts checked and Done waits for a selection.
     */
    public static FollowUpReminderBottomSheetFragment newInstance(RecurringFrequency frequency) {
        final FollowUpReminderBottomSheetFragment fragment = new FollowUpReminderBottomSheetFragment();
        final Bundle args = new Bundle();
        args.putParcelable("follow_up_reminder_key", frequency);
        fragment.setArguments(args);
        return fragment;
    }

    private FollowUpReminderListener listener;
    /**
     * The frequency passed in, or null; besides seeding the checked row, selectOption uses it to
     * decide whether Done may be pressed with nothing checked. Done overwrites it with the built
     * value.
     */
    private RecurringFrequency frequency;
    private AppCompatButton doneButton;

    private CheckBox fifteenMinutesCheckBox;
    private CheckBox thirtyMinutesCheckBox;
    private CheckBox oneHourCheckBox;
    private CheckBox threeHourCheckBox;
    private CheckBox sixHourCheckBox;
    private CheckBox twelveHourCheckBox;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the sheet's container background transparent so only the inflated layout's own
        // background shows.
        View view = (View) getView().getParent();
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement FollowUpReminderListener throws, so a
        // host activity must provide the callback.
        if (!(context instanceof FollowUpReminderListener)) {
            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
        this.listener = (FollowUpReminderListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_up_reminder_done_button:
                // buildFrequency returns null when no box is checked, and that null is what the
                // listener receives.
                frequency = buildFrequency();
                listener.onFrequencySelected(frequency);
                dismiss();
                break;
            // Each row tap passes the id of that row's checkbox, which selectOption compares
            // against every box.
            case R.id.item_fifteen_minutes_follow_up_reminder:
                selectOption(R.id.fifteen_minutes_checkbox);
                break;
            case R.id.item_thirty_minutes_follow_up_reminder:
                selectOption(R.id.thirty_minutes_checkbox);
                break;
            case R.id.item_one_hour_follow_up_reminder:
                selectOption(R.id.one_hour_checkbox);
                break;
            case R.id.item_three_hour_follow_up:
                selectOption(R.id.three_hour_checkbox);
                break;
            case R.id.item_six_hour_follow_up:
                selectOption(R.id.six_hour_checkbox);
                break;
            case R.id.item_twelve_hour_follow_up:
                selectOption(R.id.twelve_hour_checkbox);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        // Forces the sheet fully open on show instead of the default collapsed height.
        dialog.setOnShowListener(d -> {
            final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
            final View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return inflater.inflate(R.layout.todo_follow_up_reminder_bottom_sheet, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read first but used only in checkMatchingOption, once all views below are found.
        frequency = getArguments().getParcelable("follow_up_reminder_key");
        view.findViewById(R.id.item_fifteen_minutes_follow_up_reminder).setOnClickListener(this);
        view.findViewById(R.id.item_thirty_minutes_follow_up_reminder).setOnClickListener(this);
        view.findViewById(R.id.item_one_hour_follow_up_reminder).setOnClickListener(this);
        view.findViewById(R.id.item_three_hour_follow_up).setOnClickListener(this);
        view.findViewById(R.id.item_six_hour_follow_up).setOnClickListener(this);
        view.findViewById(R.id.item_twelve_hour_follow_up).setOnClickListener(this);

        doneButton = view.findViewById(R.id.follow_up_reminder_done_button);
        doneButton.setOnClickListener(this);
        fifteenMinutesCheckBox = view.findViewById(R.id.fifteen_minutes_checkbox);
        thirtyMinutesCheckBox  = view.findViewById(R.id.thirty_minutes_checkbox);
        oneHourCheckBox  = view.findViewById(R.id.one_hour_checkbox);
        threeHourCheckBox = view.findViewById(R.id.three_hour_checkbox);
        sixHourCheckBox = view.findViewById(R.id.six_hour_checkbox);
        twelveHourCheckBox = view.findViewById(R.id.twelve_hour_checkbox);

        // Must come after the checkbox and Done button lookups, since selectOption touches all of
        // them.
        checkMatchingOption(frequency);
    }

    /**
     * Only exact matches check a row: 15 or 30 Minutes, or 1, 3, 6 or 12 Hours. Any other value or
     * unit, such as 2 Hours or 15 Days, skips selectOption, leaving all boxes unchecked and the
     * Done button in its initial enabled state.
     */
    private void checkMatchingOption(final RecurringFrequency frequency) {
        if (frequency == null) {
            return;
        }
        final int value = frequency.getValue();
        final RecurringFrequency.UnitOfTime unit = frequency.getInterval();
        if (unit == RecurringFrequency.UnitOfTime.Minutes) {
            if (value == 15) {
                selectOption(R.id.fifteen_minutes_checkbox);
            } else if (value == 30) {
                selectOption(R.id.thirty_minutes_checkbox);
            }
        } else if ((unit == RecurringFrequency.UnitOfTime.Hours)) {
            if (value == 1) {
                selectOption(R.id.one_hour_checkbox);
            } else if (value == 3){
                selectOption(R.id.three_hour_checkbox);
            } else if (value == 6) {
                selectOption(R.id.six_hour_checkbox);
            } else if (value == 12) {
                selectOption(R.id.twelve_hour_checkbox);
            }
        }
    }

    private void selectOption(int id) {
        // A box ends up checked only if it is the tapped one and was unchecked before, so every
        // other box is cleared and a repeat tap clears all. Example: 1 hour checked, tap 3 hours
        // leaves only 3 hours checked; tap 3 hours again leaves none.
        fifteenMinutesCheckBox.setChecked(fifteenMinutesCheckBox.getId() == id && !fifteenMinutesCheckBox.isChecked());
        thirtyMinutesCheckBox.setChecked(thirtyMinutesCheckBox.getId() == id && !thirtyMinutesCheckBox.isChecked());
        oneHourCheckBox.setChecked(oneHourCheckBox.getId() == id && !oneHourCheckBox.isChecked());
        threeHourCheckBox.setChecked(threeHourCheckBox.getId() == id && !threeHourCheckBox.isChecked());
        sixHourCheckBox.setChecked(sixHourCheckBox.getId() == id && !sixHourCheckBox.isChecked());
        twelveHourCheckBox.setChecked(twelveHourCheckBox.getId() == id && !twelveHourCheckBox.isChecked());
        final boolean enable = fifteenMinutesCheckBox.isChecked()
                || thirtyMinutesCheckBox.isChecked()
                || oneHourCheckBox.isChecked()
                || threeHourCheckBox.isChecked()
                || sixHourCheckBox.isChecked()
                || twelveHourCheckBox.isChecked();
        // With no starting frequency, Done is enabled only while a box is checked; with one, Done
        // stays enabled even when every box is cleared.
        if (frequency == null) {
            doneButton.setEnabled(enable);
        } else {
            doneButton.setEnabled(true);
        }
    }

    /**
     * Tests the boxes in the listed order and returns the first checked one as its value and unit,
     * or null if none is checked.
     */
    private RecurringFrequency buildFrequency() {
        RecurringFrequency recurringFrequency = null;
        if (fifteenMinutesCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(15, RecurringFrequency.UnitOfTime.Minutes);
        } else if (thirtyMinutesCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(30, RecurringFrequency.UnitOfTime.Minutes);
        } else if (oneHourCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(1, RecurringFrequency.UnitOfTime.Hours);
        } else if (threeHourCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(3, RecurringFrequency.UnitOfTime.Hours);
        } else if (sixHourCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(6, RecurringFrequency.UnitOfTime.Hours);
        } else if (twelveHourCheckBox.isChecked()) {
            recurringFrequency = new RecurringFrequency(12, RecurringFrequency.UnitOfTime.Hours);
        }
        return recurringFrequency;
    }
}
