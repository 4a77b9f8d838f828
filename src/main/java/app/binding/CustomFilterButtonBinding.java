/*
 * Binds the custom filter button layout, whose LinearLayout root must hold an ImageView under
 * button_icon and a TextView under button_name. inflate creates the tree from
 * R.layout.custom_filter_button, adds it to the parent when asked, and passes it to bind. bind
 * looks up both children and throws if either is absent.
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

public final class CustomFilterButtonBinding {
  private final LinearLayout rootView;

  public final ImageView buttonIcon;

  public final TextView buttonName;

  public final LinearLayout rootLayout;

  private CustomFilterButtonBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonIcon,
      @NonNull TextView buttonName, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.buttonIcon = buttonIcon;
    this.buttonName = buttonName;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static CustomFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_filter_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFilterButtonBinding bind(@NonNull View rootView) {
    int id;
    // A miss jumps to the throw with id still set to that child's id. button_icon is checked
    // first, so if both children are absent only the icon's id is reported.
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

      // The root itself is exposed as rootLayout, so rootLayout and rootView are the same object.
      // A root that is not a LinearLayout raises ClassCastException here, after both lookups pass.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new CustomFilterButtonBinding((LinearLayout) rootView, buttonIcon, buttonName,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
