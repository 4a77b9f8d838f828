/*
 * Binds a pet-picking bottom sheet: a LinearLayout root with a close icon, a subtitle, and a
 * RecyclerView for the choices. inflate builds the pet_picker_bottom_sheet layout, and bind checks
 * the three children, throwing a NullPointerException that names the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class PetPickerBottomSheetBinding {
  private final LinearLayout rootView;

  public final ImageView closeColorPicker;

  public final RecyclerView petPickerRecyclerView;

  public final TextView subtitle;

  private PetPickerBottomSheetBinding(LinearLayout rootView, ImageView closeColorPicker,
      RecyclerView petPickerRecyclerView, TextView subtitle) {
    this.rootView = rootView;
    this.closeColorPicker = closeColorPicker;
    this.petPickerRecyclerView = petPickerRecyclerView;
    this.subtitle = subtitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * id tracks the view being searched, so breaking out of the labelled block after a failed lookup
   * leaves the right ID for the message. The root must be a LinearLayout for the final cast to
   * succeed.
   */
  public static PetPickerBottomSheetBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.closeColorPicker;
      ImageView closeColorPicker = ViewBindings.findChildViewById(rootView, R.id.closeColorPicker);
      if (closeColorPicker == null) {
        break missingId;
      }

      id = R.id.petPickerRecyclerView;
      RecyclerView petPickerRecyclerView = ViewBindings.findChildViewById(rootView, R.id.petPickerRecyclerView);
      if (petPickerRecyclerView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      return new PetPickerBottomSheetBinding((LinearLayout) rootView, closeColorPicker,
          petPickerRecyclerView, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PetPickerBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached so that bind gets the sheet's root. When attachToParent is true, the root
    // is added to parent, which then must not be null.
    View root = inflater.inflate(R.layout.pet_picker_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
