/*
 * Binds the bottom call-to-action layout. bind looks up the included progress button and the card
 * by id under the given root, wraps the button's view in its own ProgressButtonBinding, and takes
 * the root itself as contentLayout. It returns all three together or throws, naming the id it
 * could not find.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class BottomCtaBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressButtonBinding bottomCta;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final LinearLayout contentLayout;

  private BottomCtaBinding(@NonNull LinearLayout rootView, @NonNull ProgressButtonBinding bottomCta,
      @NonNull CardView mainCardView, @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.bottomCta = bottomCta;
    this.mainCardView = mainCardView;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public static BottomCtaBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bottomCTA;
      View bottomCTA = ViewBindings.findChildViewById(rootView, id);
      if (bottomCTA == null) {
        break missingId;
      }
      // The found view goes to ProgressButtonBinding.bind, so that binding's checks run here, and
      // any exception it raises propagates out of this method.
      ProgressButtonBinding bottomCta = ProgressButtonBinding.bind(bottomCTA);

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      // contentLayout is the root itself, cast rather than looked up, so it is the same object as
      // rootView and is not covered by a missing-view check.
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new BottomCtaBinding((LinearLayout) rootView, bottomCta, mainCardView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
