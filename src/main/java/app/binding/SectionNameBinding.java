/*
 * Wraps a ConstraintLayout root holding a single TextView, sectionName; bind is the only way in,
 * and it throws NullPointerException naming the ID if that child is absent.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galmezo.petpartner.R;

import androidx.viewbinding.ViewBindings;

public final class SectionNameBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView sectionName;

  private SectionNameBinding(@NonNull ConstraintLayout rootView, @NonNull TextView sectionName) {
    this.rootView = rootView;
    this.sectionName = sectionName;
  }

  @NonNull
  public static SectionNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sectionName;
      TextView sectionName = ViewBindings.findChildViewById(rootView, id);
      if (sectionName == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; no getRoot is defined, so the root is kept only
      // in the private field.
      return new SectionNameBinding((ConstraintLayout) rootView, sectionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
