/*
 * Binds the insurance_breed_picker_bottom_sheet layout: a RecyclerView list, a text input with its
 * layout wrapper, and a close image. bind finds the four children by id and throws a
 * NullPointerException that names the first missing one. When all are present, it wraps them with
 * the root cast to LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class InsuranceBreedPickerBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the view is held here; bind sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView breedPickerRecyclerView;

  @NonNull
  public final TextInputEditText breedTextInputEditText;

  /**
   * The TextInputLayout and the TextInputEditText are bound separately, so callers can reach both
   * the wrapper and the field inside it.
   */
  @NonNull
  public final TextInputLayout breedTextInputEditTextLayout;

  @NonNull
  public final ImageView closeColorPicker;

  private InsuranceBreedPickerBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView breedPickerRecyclerView,
      @NonNull TextInputEditText breedTextInputEditText,
      @NonNull TextInputLayout breedTextInputEditTextLayout,
      @NonNull ImageView closeColorPicker) {
    this.rootView = rootView;
    this.breedPickerRecyclerView = breedPickerRecyclerView;
    this.breedTextInputEditText = breedTextInputEditText;
    this.breedTextInputEditTextLayout = breedTextInputEditTextLayout;
    this.closeColorPicker = closeColorPicker;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Attaching is done by addView after inflation rather than by the inflater, so a true
   * attachToParent requires a non-null parent.
   */
  @NonNull
  public static InsuranceBreedPickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.insurance_breed_picker_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceBreedPickerBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the same order as the fields; the first null ends the block and leaves id
      // on that view.
      id = R.id.breedPickerRecyclerView;
      RecyclerView breedPickerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (breedPickerRecyclerView == null) {
        break missingId;
      }

      id = R.id.breedTextInputEditText;
      TextInputEditText breedTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (breedTextInputEditText == null) {
        break missingId;
      }

      id = R.id.breedTextInputEditTextLayout;
      TextInputLayout breedTextInputEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (breedTextInputEditTextLayout == null) {
        break missingId;
      }

      id = R.id.closeColorPicker;
      ImageView closeColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (closeColorPicker == null) {
        break missingId;
      }

      return new InsuranceBreedPickerBottomSheetBinding((LinearLayout) rootView,
          breedPickerRecyclerView, breedTextInputEditText, breedTextInputEditTextLayout,
          closeColorPicker);
    }
    // getResourceName turns the numeric id into a readable name for the message, for example one
    // ending in id/closeColorPicker if that image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
