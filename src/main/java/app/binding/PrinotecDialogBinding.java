/*
 * Holds typed references to the image, title, message and the positive and negative buttons of the
 * prinotec_dialog layout, whose root is a LinearLayout. Callers get an instance from inflate,
 * which creates the layout and delegates to bind, or from bind on an existing view. Either way,
 * all five children must be present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for layout prinotec_dialog.
 */
public final class PrinotecDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final Button negativeButton;

  private PrinotecDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView dialogImage, @NonNull TextView dialogTitle, @NonNull TextView dialogMessage, @NonNull Button positiveButton, @NonNull Button negativeButton) {
    this.rootView = rootView;
    this.dialogImage = dialogImage;
    this.dialogTitle = dialogTitle;
    this.dialogMessage = dialogMessage;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrinotecDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrinotecDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is always inflated unattached and only added to parent when attachToParent is true,
    // so bind sees the root itself rather than parent. In that case parent must be non-null.
    View root = inflater.inflate(R.layout.prinotec_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrinotecDialogBinding bind(@NonNull View rootView) {
    int id;
    // Children are resolved in a fixed order: image, title, message, positive, negative. If, say,
    // dialogTitle is missing, the block breaks with id set to it, and the positive and negative
    // buttons are never looked up.
    missingId: {
      id = R.id.dialogImage;
      ImageView dialogImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      return new PrinotecDialogBinding((LinearLayout) rootView, dialogImage, dialogTitle, dialogMessage, positiveButton, negativeButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name so that the
    // NullPointerException message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
