/*
 * Binds the edit_pet_food_amount_bottom_sheet layout: two NumberPicker views, the text views
 * around them, a close image and an editable text field. inflate creates the tree and defers to
 * bind. bind resolves all eight children in field order and only then casts the root to
 * LinearLayout. Callers read the public final fields directly, and nothing in the binding changes
 * after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class EditPetFoodAmountBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker amountPicker;

  @NonNull
  public final TextView amountTitle;

  @NonNull
  public final ImageView closeFoodBottomSheet;

  /**
   * Bound as an AppCompatEditText, the only editable view in this binding.
   */
  @NonNull
  public final AppCompatEditText customFoodAmountButton;

  @NonNull
  public final AppCompatTextView foodAmountButton;

  @NonNull
  public final TextView foodAmountConfirmButton;

  @NonNull
  public final AppCompatTextView measurementTypeButton;

  @NonNull
  public final NumberPicker measurementTypePicker;

  /**
   * Receives views that bind has already found; nothing here checks them again.
   */
  private EditPetFoodAmountBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker amountPicker, @NonNull TextView amountTitle,
      @NonNull ImageView closeFoodBottomSheet, @NonNull AppCompatEditText customFoodAmountButton,
      @NonNull AppCompatTextView foodAmountButton, @NonNull TextView foodAmountConfirmButton,
      @NonNull AppCompatTextView measurementTypeButton,
      @NonNull NumberPicker measurementTypePicker) {
    this.rootView = rootView;
    this.amountPicker = amountPicker;
    this.amountTitle = amountTitle;
    this.closeFoodBottomSheet = closeFoodBottomSheet;
    this.customFoodAmountButton = customFoodAmountButton;
    this.foodAmountButton = foodAmountButton;
    this.foodAmountConfirmButton = foodAmountConfirmButton;
    this.measurementTypeButton = measurementTypeButton;
    this.measurementTypePicker = measurementTypePicker;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent is passed to the inflater only for layout params; with attachToParent true and a null
   * parent, parent.addView throws NullPointerException.
   */
  @NonNull
  public static EditPetFoodAmountBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_pet_food_amount_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup follows the same three steps: record the id, find the view, and break out if it is
   * null.
   */
  @NonNull
  public static EditPetFoodAmountBottomSheetBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so it is still in scope for the error message after a
    // break.
    int id;
    missingId: {
      id = R.id.amount_picker;
      NumberPicker amountPicker = ViewBindings.findChildViewById(rootView, id);
      if (amountPicker == null) {
        break missingId;
      }

      id = R.id.amountTitle;
      TextView amountTitle = ViewBindings.findChildViewById(rootView, id);
      if (amountTitle == null) {
        break missingId;
      }

      id = R.id.closeFoodBottomSheet;
      ImageView closeFoodBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (closeFoodBottomSheet == null) {
        break missingId;
      }

      id = R.id.customFoodAmountButton;
      AppCompatEditText customFoodAmountButton = ViewBindings.findChildViewById(rootView, id);
      if (customFoodAmountButton == null) {
        break missingId;
      }

      id = R.id.foodAmountButton;
      AppCompatTextView foodAmountButton = ViewBindings.findChildViewById(rootView, id);
      if (foodAmountButton == null) {
        break missingId;
      }

      id = R.id.foodAmountConfirmButton;
      TextView foodAmountConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (foodAmountConfirmButton == null) {
        break missingId;
      }

      id = R.id.measurement_type_button;
      AppCompatTextView measurementTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (measurementTypeButton == null) {
        break missingId;
      }

      id = R.id.measurement_type_picker;
      NumberPicker measurementTypePicker = ViewBindings.findChildViewById(rootView, id);
      if (measurementTypePicker == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views; a root that is not a LinearLayout
      // fails here with ClassCastException.
      return new EditPetFoodAmountBottomSheetBinding((LinearLayout) rootView, amountPicker, amountTitle,
          closeFoodBottomSheet, customFoodAmountButton, foodAmountButton, foodAmountConfirmButton,
          measurementTypeButton, measurementTypePicker);
    }
    // For example, if measurement_type_picker is the only missing view, the seven earlier lookups
    // succeed and id is left at R.id.measurement_type_picker. The exception message then ends with
    // that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
