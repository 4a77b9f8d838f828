package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ColorTagPickerBinding {

  @NonNull

  private final LinearLayout root;

  @NonNull

  public final ImageView closeColorPicker;

  /**
   * A nested binding over the subtree rooted at the colorPicker view, not a view itself.
   */
  @NonNull

  public final ColorSelectorBinding colorPicker;

  private ColorTagPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeColorPicker, @NonNull ColorSelectorBinding colorPicker) {
    this.root = rootView;
    this.closeColorPicker = closeColorPicker;
    this.colorPicker = colorPicker;
  }

  @NonNull

  public LinearLayout getRoot() {
    return root;
  }

  @NonNull

  public static ColorTagPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.todo_color_tag_picker_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static ColorTagPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.closeColorPicker;
      ImageView closeColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (closeColorPicker == null) {
        break missingId;
      }

      id = R.id.colorPicker;
      // Kept as a plain View, since it is only handed to ColorSelectorBinding.bind.
      View colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }
      // Any exception from the nested bind is not caught here and reaches the caller unchanged.
      ColorSelectorBinding binding_colorPicker = ColorSelectorBinding.bind(colorPicker);

      return new ColorTagPickerBinding((LinearLayout) rootView, closeColorPicker, binding_colorPicker);
    }
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
