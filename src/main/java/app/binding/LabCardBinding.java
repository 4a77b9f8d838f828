/*
 * Binds a lab-record card layout: a LinearLayout root holding a MaterialCardView, its content
 * LinearLayout, an icon and three TextViews for lab name, place name and results date. Only bind
 * is provided. It takes a view the caller already holds and looks up the six children in
 * declaration order. It returns a binding holding all of them, or throws a NullPointerException
 * naming the first id not found. The root is cast to LinearLayout only after every lookup
 * succeeds.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

public final class LabCardBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A child found by id, not the root; the root LinearLayout is kept privately in rootView.
   */
  @NonNull
  public final MaterialCardView labCard;

  @NonNull
  public final LinearLayout labCardContent;

  @NonNull
  public final TextView labName;

  @NonNull
  public final TextView labPlaceName;

  @NonNull
  public final ImageView labRecordIcon;

  @NonNull
  public final TextView labResultsDate;

  private LabCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView labCard,
      @NonNull LinearLayout labCardContent, @NonNull TextView labName,
      @NonNull TextView labPlaceName, @NonNull ImageView labRecordIcon,
      @NonNull TextView labResultsDate) {
    this.rootView = rootView;
    this.labCard = labCard;
    this.labCardContent = labCardContent;
    this.labName = labName;
    this.labPlaceName = labPlaceName;
    this.labRecordIcon = labRecordIcon;
    this.labResultsDate = labResultsDate;
  }

  @NonNull
  public static LabCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    int id;
    // Each break leaves id set to the lookup that failed, so the code after the block can report
    // it.
    missingId: {
      id = R.id.labCard;
      MaterialCardView labCard = ViewBindings.findChildViewById(rootView, id);
      if (labCard == null) {
        break missingId;
      }

      id = R.id.labCardContent;
      LinearLayout labCardContent = ViewBindings.findChildViewById(rootView, id);
      if (labCardContent == null) {
        break missingId;
      }

      id = R.id.labName;
      TextView labName = ViewBindings.findChildViewById(rootView, id);
      if (labName == null) {
        break missingId;
      }

      id = R.id.labPlaceName;
      TextView labPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (labPlaceName == null) {
        break missingId;
      }

      id = R.id.labRecordIcon;
      ImageView labRecordIcon = ViewBindings.findChildViewById(rootView, id);
      if (labRecordIcon == null) {
        break missingId;
      }

      id = R.id.labResultsDate;
      TextView labResultsDate = ViewBindings.findChildViewById(rootView, id);
      if (labResultsDate == null) {
        break missingId;
      }

      // The cast comes last, so a wrong root type surfaces as ClassCastException only when all six
      // children exist.
      return new LabCardBinding((LinearLayout) rootView, labCard, labCardContent, labName,
          labPlaceName, labRecordIcon, labResultsDate);
    }
    // For example, a layout lacking only labResultsDate passes five lookups and fails here with
    // that id's full resource name appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
