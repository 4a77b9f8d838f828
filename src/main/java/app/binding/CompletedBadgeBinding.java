/*
 * Binds a small badge layout whose RelativeLayout root holds a text view and an image view. bind
 * finds both by id and returns them together, or throws with the name of the first one absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class CompletedBadgeBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView circularTextView;

  @NonNull
  public final ImageView completedBadge;

  private CompletedBadgeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView circularTextView, @NonNull ImageView completedBadge) {
    this.rootView = rootView;
    this.circularTextView = circularTextView;
    this.completedBadge = completedBadge;
  }

  @NonNull
  public static CompletedBadgeBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.circularTextView;
      // Lookups run in order, so if both views are missing, only circularTextView is reported.
      TextView circularTextView = ViewBindings.findChildViewById(rootView, id);
      if (circularTextView == null) {
        break missingId;
      }

      id = R.id.completedBadge;
      ImageView completedBadge = ViewBindings.findChildViewById(rootView, id);
      if (completedBadge == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root fails with a ClassCastException
      // rather than the missing-view error.
      return new CompletedBadgeBinding((RelativeLayout) rootView, circularTextView, completedBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
