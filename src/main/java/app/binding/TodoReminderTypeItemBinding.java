/*
 * Binds the item_todo_reminder_type layout, a LinearLayout holding a check image and a name label.
 * inflate builds the tree and calls bind. bind finds the two children and returns the holder, or
 * throws a NullPointerException naming the first one missing.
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

public final class TodoReminderTypeItemBinding {

  @NonNull

  private final LinearLayout root;

  /**
   * Filled from the id check.
   */
  @NonNull

  public final ImageView checkIcon;

  /**
   * Filled from the id name.
   */
  @NonNull

  public final TextView nameLabel;

  private TodoReminderTypeItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView checkIcon, @NonNull TextView nameLabel) {
    this.root = rootView;
    this.checkIcon = checkIcon;
    this.nameLabel = nameLabel;
  }

  @NonNull

  public LinearLayout getRoot() {
    return root;
  }

  @NonNull

  public static TodoReminderTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets the item's root. Attaching requires a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.item_todo_reminder_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static TodoReminderTypeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.check;
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new TodoReminderTypeItemBinding((LinearLayout) rootView, checkIcon, nameLabel);
    }
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
