/*
 * Binds the grey filter button layout, an icon and a label inside a LinearLayout root, to typed
 * fields. inflate builds the view from R.layout.custom_filter_button_grey, optionally adds it to
 * the parent, and passes the root to bind. bind finds the two children or throws a
 * NullPointerException naming the first one absent.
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

public final class CustomFilterButtonGreyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonIcon;

  @NonNull
  public final TextView buttonName;

  @NonNull
  public final LinearLayout buttonContainer;

  private CustomFilterButtonGreyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonIcon, @NonNull TextView buttonName,
      @NonNull LinearLayout buttonContainer) {
    this.rootView = rootView;
    this.buttonIcon = buttonIcon;
    this.buttonName = buttonName;
    this.buttonContainer = buttonContainer;
  }

  @NonNull
  public static CustomFilterButtonGreyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then adding by hand keeps the bound root as the button
    // itself rather than the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_filter_button_grey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFilterButtonGreyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.button_icon;
      ImageView buttonIcon = ViewBindings.findChildViewById(rootView, id);
      if (buttonIcon == null) {
        break missingId;
      }

      id = R.id.button_name;
      TextView buttonName = ViewBindings.findChildViewById(rootView, id);
      if (buttonName == null) {
        break missingId;
      }

      // The root serves as the container, so rootView and buttonContainer are the same object; a
      // root that is not a LinearLayout fails this cast.
      LinearLayout buttonContainer = (LinearLayout) rootView;

      return new CustomFilterButtonGreyBinding(buttonContainer, buttonIcon, buttonName,
          buttonContainer);
    }
    // This line is reached only when one of the two lookups broke out, and id then holds that
    // view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
