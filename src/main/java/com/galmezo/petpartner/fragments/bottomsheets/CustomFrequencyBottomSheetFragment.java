/*
 * Lets the user build a custom recurring frequency from an amount and a unit of time, in a bottom
 * sheet that opens fully expanded. Two number pickers share the sheet, and tapping the amount text
 * or the unit text swaps which picker is visible. Each picker's change callback rebuilds the
 * frequency field. A unit change also resets the amount picker's range for that unit and clamps
 * the amount into it. Done rebuilds the value from the pickers once more and hands it to the host
 * activity, which onAttach requires to implement CustomFrequencyListener.
 */
package com.galmezo.petpartner.fragments.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency;
import com.galmezo.petpartner.view.custom.ExtendedNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class CustomFrequencyBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Seeded from the argument in onViewCreated, possibly null, and rebuilt on each picker change;
     * setupAmountPicker reads it to choose the starting amount.
     */
    private RecurringFrequency frequency;
    private ExtendedNumberPicker amountPicker;
    private ExtendedNumberPicker typePicker;
    /**
     * Unit labels in picker order, filled by setupTypePicker; onUnitChanged indexes it by picker
     * value, which is safe because setupTypePicker registers that listener only after filling it.
     */
    private String[] unitNames;

    /**
     * Mirrors the new amount into its text view and rebuilds frequency from both pickers' current
     * values.
     */
    private void onAmountChanged(NumberPicker picker, int oldValue, int newValue) {
        amountText.setText(String.valueOf(newValue));
        frequency = buildFrequency();
    }

    private void onUnitChanged(NumberPicker picker, int oldValue, int newValue) {
        typeText.setText(unitNames[newValue]);
        // Rebuilt before the range reset because setupAmountPicker clamps using frequency's
        // amount: switching from 50 Day to Month first builds 50 of the new unit, then the Month
        // maximum of 11 puts the picker at 11. Done reads the pickers again, so it sends the
        // clamped amount.
        frequency = buildFrequency();
        setupAmountPicker(unitNames[newValue]);
    }

    public interface CustomFrequencyListener {
        void onCustomFrequencySelected(RecurringFrequency frequency);
    }

    /**
     * Stores the starting frequency, which may be null, under the key that onViewCreated reads
     * back.
     */
    public static CustomFrequencyBottomSheetFragment newInstance(RecurringFrequency frequency) {
        final CustomFrequencyBottomSheetFragment fragment = new CustomFrequencyBottomSheetFragment();
        final Bundle args = new Bundle();
        args.putParcelable("frequency_key", frequency);
        fragment.setArguments(args);
        return fragment;
    }

    private CustomFrequencyListener listener;
    private AppCompatTextView amountText;
    private AppCompatTextView typeText;
    private TextView frequencyLabel;

    /**
     * The type picker's value, from 0 to one less than the number of units setupTypePicker listed,
     * is used directly as an index into recurringFrequencyList.
     */
    private RecurringFrequency buildFrequency() {
        final int value = amountPicker.getValue();
        final int unitIndex = typePicker.getValue();
        final RecurringFrequency.UnitOfTime unitOfTime = RecurringFrequency.UnitOfTime.recurringFrequencyList[unitIndex];
        return new RecurringFrequency(value, unitOfTime);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inflated layout's parent is the sheet's container; clearing its background leaves
        // only the layout's own background visible.
        View view = (View) getView().getParent();
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the listener, so attaching to any context that does not implement
        // CustomFrequencyListener fails at once.
        if (!(context instanceof CustomFrequencyListener)) {
            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
        this.listener = (CustomFrequencyListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_frequency_done_button:
                // Rebuilds from the pickers instead of relying on the field, then reports the
                // result and closes.
                frequency = buildFrequency();
                listener.onCustomFrequencySelected(frequency);
                dismiss();
                break;
            // Tapping the amount text shows and highlights its picker while hiding and dimming the
            // unit side; the summary label is hidden once either text is tapped and nothing shows
            // it again.
            case R.id.frequency_custom_amount:
                frequencyLabel.setVisibility(View.GONE);
                typePicker.setVisibility(View.GONE);
                typeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_frequency_disabled));
                amountPicker.setVisibility(View.VISIBLE);
                amountText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_frequency_enabled));
                break;
            case R.id.frequency_custom_amount_type:
                frequencyLabel.setVisibility(View.GONE);
                amountPicker.setVisibility(View.GONE);
                amountText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_frequency_disabled));
                typePicker.setVisibility(View.VISIBLE);
                typeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_frequency_enabled));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        // Once the dialog is shown, the Material sheet container is switched to the expanded
        // state, so the whole picker layout is visible rather than the collapsed height.
        dialog.setOnShowListener(d -> {
            final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
            final View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        return inflater.inflate(R.layout.todo_frequency_custom_bottom_sheet, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the host after detaching.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.custom_frequency_done_button).setOnClickListener(this);
        frequencyLabel = view.findViewById(R.id.frequency_label_text_view);
        // frequency may stay null here; the setup methods then fall back to amount 1 and the first
        // unit.
        RecurringFrequency argumentFrequency = getArguments().getParcelable("frequency_key");
        frequency = argumentFrequency;
        if (argumentFrequency != null) {
            frequencyLabel.setText(argumentFrequency.getFrequencyDisplayString());
        }
        // These text views must be found before setupAmountPicker and setupTypePicker run, since
        // both write into them.
        amountText = view.findViewById(R.id.frequency_custom_amount);
        typeText = view.findViewById(R.id.frequency_custom_amount_type);
        amountText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        amountPicker = view.findViewById(R.id.number_picker);
        typePicker = view.findViewById(R.id.type_picker);
        // Day is the fallback unit for sizing the amount range when there is no frequency or
        // interval, giving 1 to 99.
        String unitType = "Day";
        if (frequency != null && frequency.getInterval() != null) {
            unitType = frequency.getInterval().getType();
        }
        setupAmountPicker(unitType);
        setupTypePicker();
    }

    // The largest selectable amount depends on the unit of time
    private void setupAmountPicker(String unitType) {
        // Matching ignores case; any other type string, or null, keeps the maximum at 3, as Year
        // does.
        int maxAmount = 3;
        if (unitType != null) {
            if (unitType.equalsIgnoreCase("Day") || unitType.equalsIgnoreCase("Week"))
                maxAmount = 99;
            else if (unitType.equalsIgnoreCase("Month"))
                maxAmount = 11;
            if (unitType.equalsIgnoreCase("Year"))
                maxAmount = 3;
        }
        amountPicker.setMinValue(1);
        amountPicker.setMaxValue(maxAmount);
        // Without wrapping, scrolling past the maximum stops there instead of returning to 1.
        amountPicker.setWrapSelectorWheel(false);
        amountPicker.setOnValueChangedListener(this::onAmountChanged);
        if (frequency != null) {
            // An amount above the new maximum is cut down to it: 14 with Month becomes 11, 120
            // with Day becomes 99.
            int amount = (frequency.getValue() > maxAmount) ? maxAmount : frequency.getValue();
            amountPicker.setValue(amount);
            amountText.setText(String.valueOf(amount));
        } else {
            amountPicker.setValue(1);
            amountText.setText(String.valueOf(1));
        }
    }

    private void setupTypePicker() {
        final RecurringFrequency.UnitOfTime[] frequencyTimeUnits = RecurringFrequency.UnitOfTime.getFrequencyTimeUnits();
        final List<String> typeList = new ArrayList<>();
        for (final RecurringFrequency.UnitOfTime unitOfTime : frequencyTimeUnits) {
            typeList.add(unitOfTime.type);
        }
        // Labels are each unit's type string in getFrequencyTimeUnits order; the picker shows them
        // over indices 0 to length minus one.
        unitNames = typeList.toArray(new String[0]);
        typePicker.setMinValue(0);
        typePicker.setMaxValue(unitNames.length - 1);
        typePicker.setWrapSelectorWheel(false);
        typePicker.setDisplayedValues(unitNames);
        typePicker.setOnValueChangedListener(this::onUnitChanged);
        if (frequency != null && frequency.getInterval() != null) {
            // The starting unit is located by matching the interval's type string in the label
            // list.
            typePicker.setValue(typeList.indexOf(frequency.getInterval().type));
            typeText.setText(frequency.getInterval().getType());
        } else {
            typePicker.setValue(0);
            typeText.setText(unitNames[0]);
        }
    }
}
