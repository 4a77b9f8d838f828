/*
 * Binds six views of a lab result row to typed fields, starting from a view tree that is already
 * inflated, since the class offers bind and no inflate. bind looks the views up in a fixed order
 * and records the id being searched for. The first absent view stops the lookups and is reported
 * by resource name in a NullPointerException. The constructor therefore runs only once all six
 * views are found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LabResultBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout labReferenceContainer;

  @NonNull
  public final TextView labReferenceHighText;

  @NonNull
  public final TextView labResultTestNameText;

  @NonNull
  public final LinearLayout labResultTitleContainer;

  @NonNull
  public final TextView labResultValueText;

  @NonNull
  public final TextView referenceLowText;

  private LabResultBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout labReferenceContainer, @NonNull TextView labReferenceHighText,
      @NonNull TextView labResultTestNameText, @NonNull LinearLayout labResultTitleContainer,
      @NonNull TextView labResultValueText, @NonNull TextView referenceLowText) {
    this.rootView = rootView;
    this.labReferenceContainer = labReferenceContainer;
    this.labReferenceHighText = labReferenceHighText;
    this.labResultTestNameText = labResultTestNameText;
    this.labResultTitleContainer = labResultTitleContainer;
    this.labResultValueText = labResultValueText;
    this.referenceLowText = referenceLowText;
  }

  @NonNull
  public static LabResultBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so that its id can be reported below.
    int id;
    missingId: {
      id = R.id.labReferenceContainer;
      // findChildViewById's result is cast to the declared type at this assignment, so a view with
      // this id but of another class throws ClassCastException here rather than taking the
      // missing-view path.
      LinearLayout labReferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (labReferenceContainer == null) {
        break missingId;
      }

      id = R.id.labReferenceHighText;
      TextView labReferenceHighText = ViewBindings.findChildViewById(rootView, id);
      if (labReferenceHighText == null) {
        break missingId;
      }

      id = R.id.labResultTestNameText;
      TextView labResultTestNameText = ViewBindings.findChildViewById(rootView, id);
      if (labResultTestNameText == null) {
        break missingId;
      }

      id = R.id.labResultTitleContainer;
      LinearLayout labResultTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (labResultTitleContainer == null) {
        break missingId;
      }

      id = R.id.labResultValueText;
      TextView labResultValueText = ViewBindings.findChildViewById(rootView, id);
      if (labResultValueText == null) {
        break missingId;
      }

      id = R.id.referenceLowText;
      TextView referenceLowText = ViewBindings.findChildViewById(rootView, id);
      if (referenceLowText == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; the cast runs only after every lookup succeeds, so a
      // missing view is reported before a wrong root type.
      return new LabResultBinding((LinearLayout) rootView, labReferenceContainer,
          labReferenceHighText, labResultTestNameText, labResultTitleContainer, labResultValueText,
          referenceLowText);
    }
    // Reached only through a break, when id holds the last id tried; for example, if
    // labReferenceHighText is absent, the message names labReferenceHighText, not
    // labReferenceContainer, which was found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
