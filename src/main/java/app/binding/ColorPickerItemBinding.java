/*
 * Binds a color-picker row made of an image swatch and a label inside a LinearLayout root. inflate
 * creates the row from its layout and calls bind. bind finds the image and then the text beneath
 * the root and returns a holder with both, or throws if either is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ColorPickerItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView colorImage;

  @NonNull
  public final TextView colorText;

  private ColorPickerItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView colorImage,
      @NonNull TextView colorText) {
    this.rootView = rootView;
    this.colorImage = colorImage;
    this.colorText = colorText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerItemBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.colorPickerImage;
      ImageView colorImage = ViewBindings.findChildViewById(rootView, id);
      if (colorImage == null) {
        break missingId;
      }

      // id is overwritten before each lookup, so when the break fires it still names the view that
      // was not found. If the image is missing, the text is never looked up.
      id = R.id.colorPickerText;
      TextView colorText = ViewBindings.findChildViewById(rootView, id);
      if (colorText == null) {
        break missingId;
      }

      return new ColorPickerItemBinding((LinearLayout) rootView, colorImage, colorText);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message ends
    // with a part such as id/colorPickerText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
