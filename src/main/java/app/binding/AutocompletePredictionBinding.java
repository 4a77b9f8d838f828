/*
 * Binds the single text view of the view_holder_autcomplete_prediction layout, whose root must be
 * a LinearLayout. inflate creates the tree and defers to bind, which throws a NullPointerException
 * naming the id if the text view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class AutocompletePredictionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView primaryText;

  private AutocompletePredictionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView primaryText) {
    this.rootView = rootView;
    this.primaryText = primaryText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutocompletePredictionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the layout root rather than the parent; a true
    // attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.view_holder_autcomplete_prediction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutocompletePredictionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so that its id can be reported below.
    int id;
    missingId: {
      id = R.id.place_autocomplete_prediction_primary_text;
      // The generic result is cast at this assignment, so a view with this id that is not a
      // TextView throws ClassCastException instead of breaking out.
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new AutocompletePredictionBinding((LinearLayout) rootView, primaryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
