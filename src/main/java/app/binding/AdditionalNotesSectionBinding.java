/*
 * Binds the additional notes section, a LinearLayout-rooted block holding a header, an arrow icon,
 * a data area and an edit row with label and value texts. It can only be built from an existing
 * view through bind. bind finds six children by ID and fails with a NullPointerException naming
 * the first one that is absent. The root is stored privately without a getter, so callers keep
 * their own reference to the view they passed in.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class AdditionalNotesSectionBinding {
  private final LinearLayout rootView;

  public final ImageView additionalNotesArrow;

  public final LinearLayout additionalNotesData;

  public final LinearLayout additionalNotesSectionHeader;

  public final RelativeLayout editPetAdditionalNotes;

  public final TextView petAdditionalNotesLabel;

  public final TextView petAdditionalNotesName;

  private AdditionalNotesSectionBinding(LinearLayout rootView, ImageView additionalNotesArrow,
      LinearLayout additionalNotesData, LinearLayout additionalNotesSectionHeader,
      RelativeLayout editPetAdditionalNotes, TextView petAdditionalNotesLabel,
      TextView petAdditionalNotesName) {
    this.rootView = rootView;
    this.additionalNotesArrow = additionalNotesArrow;
    this.additionalNotesData = additionalNotesData;
    this.additionalNotesSectionHeader = additionalNotesSectionHeader;
    this.editPetAdditionalNotes = editPetAdditionalNotes;
    this.petAdditionalNotesLabel = petAdditionalNotesLabel;
    this.petAdditionalNotesName = petAdditionalNotesName;
  }

  /**
   * Lookups run in declaration order and id is set before each one, so after a break it holds the
   * ID of the first view not found. The final cast requires rootView to be a LinearLayout; any
   * other type throws ClassCastException even when all six children are present.
   */
  public static AdditionalNotesSectionBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.additionalNotesArrow;
      ImageView additionalNotesArrow = ViewBindings.findChildViewById(rootView, R.id.additionalNotesArrow);
      if (additionalNotesArrow == null) {
        break missingId;
      }

      id = R.id.additionalNotesData;
      LinearLayout additionalNotesData = ViewBindings.findChildViewById(rootView, R.id.additionalNotesData);
      if (additionalNotesData == null) {
        break missingId;
      }

      id = R.id.additionalNotesSectionHeader;
      LinearLayout additionalNotesSectionHeader = ViewBindings.findChildViewById(rootView, R.id.additionalNotesSectionHeader);
      if (additionalNotesSectionHeader == null) {
        break missingId;
      }

      id = R.id.editPetAdditionalNotes;
      RelativeLayout editPetAdditionalNotes = ViewBindings.findChildViewById(rootView, R.id.editPetAdditionalNotes);
      if (editPetAdditionalNotes == null) {
        break missingId;
      }

      id = R.id.petAdditionalNotesLabel;
      TextView petAdditionalNotesLabel = ViewBindings.findChildViewById(rootView, R.id.petAdditionalNotesLabel);
      if (petAdditionalNotesLabel == null) {
        break missingId;
      }

      id = R.id.petAdditionalNotesName;
      TextView petAdditionalNotesName = ViewBindings.findChildViewById(rootView, R.id.petAdditionalNotesName);
      if (petAdditionalNotesName == null) {
        break missingId;
      }

      return new AdditionalNotesSectionBinding((LinearLayout) rootView, additionalNotesArrow,
          additionalNotesData, additionalNotesSectionHeader, editPetAdditionalNotes,
          petAdditionalNotesLabel, petAdditionalNotesName);
    }
    // Only a break reaches here. The resource name makes the message identify the view; for
    // example, if only the editPetAdditionalNotes row is absent, the message names
    // editPetAdditionalNotes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
