package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ExtendedNumberPicker;

public final class TodoFrequencyCustomBottomSheetBinding {
  private final LinearLayout rootView;

  /**
   * A child found by ID beneath the root, not the root itself, so rootView and bottomSheet are
   * separate views.
   */
  public final LinearLayout bottomSheet;

  public final ImageView close;

  public final AppCompatButton customFrequencyDoneButton;

  public final AppCompatTextView frequencyCustomAmount;

  public final AppCompatTextView frequencyCustomAmountType;

  public final TextView frequencyLabelTextView;

  public final LinearLayout itemFrequencyCustom;

  public final ExtendedNumberPicker numberPicker;

  public final ExtendedNumberPicker typePicker;

  private TodoFrequencyCustomBottomSheetBinding(LinearLayout rootView, LinearLayout bottomSheet,
      ImageView close, AppCompatButton customFrequencyDoneButton,
      AppCompatTextView frequencyCustomAmount, AppCompatTextView frequencyCustomAmountType,
      TextView frequencyLabelTextView, LinearLayout itemFrequencyCustom,
      ExtendedNumberPicker numberPicker, ExtendedNumberPicker typePicker) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.close = close;
    this.customFrequencyDoneButton = customFrequencyDoneButton;
    this.frequencyCustomAmount = frequencyCustomAmount;
    this.frequencyCustomAmountType = frequencyCustomAmountType;
    this.frequencyLabelTextView = frequencyLabelTextView;
    this.itemFrequencyCustom = itemFrequencyCustom;
    this.numberPicker = numberPicker;
    this.typePicker = typePicker;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each step sets id, searches, then breaks on null; because the label encloses every lookup, one
   * shared exit builds the message. For example, if number_picker is absent but type_picker is
   * present, id holds R.id.number_picker at the break and the message names it; type_picker is
   * never searched.
   */
  public static TodoFrequencyCustomBottomSheetBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, R.id.bottom_sheet);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.custom_frequency_done_button;
      AppCompatButton customFrequencyDoneButton = ViewBindings.findChildViewById(rootView, R.id.custom_frequency_done_button);
      if (customFrequencyDoneButton == null) {
        break missingId;
      }

      id = R.id.frequency_custom_amount;
      AppCompatTextView frequencyCustomAmount = ViewBindings.findChildViewById(rootView, R.id.frequency_custom_amount);
      if (frequencyCustomAmount == null) {
        break missingId;
      }

      id = R.id.frequency_custom_amount_type;
      AppCompatTextView frequencyCustomAmountType = ViewBindings.findChildViewById(rootView, R.id.frequency_custom_amount_type);
      if (frequencyCustomAmountType == null) {
        break missingId;
      }

      id = R.id.frequency_label_text_view;
      TextView frequencyLabelTextView = ViewBindings.findChildViewById(rootView, R.id.frequency_label_text_view);
      if (frequencyLabelTextView == null) {
        break missingId;
      }

      id = R.id.item_frequency_custom;
      LinearLayout itemFrequencyCustom = ViewBindings.findChildViewById(rootView, R.id.item_frequency_custom);
      if (itemFrequencyCustom == null) {
        break missingId;
      }

      id = R.id.number_picker;
      ExtendedNumberPicker numberPicker = ViewBindings.findChildViewById(rootView, R.id.number_picker);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.type_picker;
      ExtendedNumberPicker typePicker = ViewBindings.findChildViewById(rootView, R.id.type_picker);
      if (typePicker == null) {
        break missingId;
      }

      // The cast comes only after all nine lookups pass, so a root that is not a LinearLayout
      // shows up as a ClassCastException only once every child has been found.
      return new TodoFrequencyCustomBottomSheetBinding((LinearLayout) rootView, bottomSheet, close,
          customFrequencyDoneButton, frequencyCustomAmount, frequencyCustomAmountType,
          frequencyLabelTextView, itemFrequencyCustom, numberPicker, typePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static TodoFrequencyCustomBottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent false so that it returns the layout root for bind. addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.todo_frequency_custom_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
