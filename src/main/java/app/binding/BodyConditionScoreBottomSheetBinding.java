/*
 * Wraps an inflated bottom-sheet layout whose root is a LinearLayout and exposes four of its child
 * views as final fields: an AppCompatButton, a NumberPicker, a TextView and an ImageView. Callers
 * either call inflate, which creates the tree and then calls bind, or pass a root they already
 * have straight to bind. bind looks each view up by ID and builds the object only when all four
 * are found, so every field is non-null for the object's whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class BodyConditionScoreBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton doneButton;

  @NonNull
  public final NumberPicker scorePicker;

  @NonNull
  public final TextView scoreUrlText;

  @NonNull
  public final ImageView closeImage;

  private BodyConditionScoreBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton doneButton, @NonNull NumberPicker scorePicker,
      @NonNull TextView scoreUrlText, @NonNull ImageView closeImage) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.scorePicker = scorePicker;
    this.scoreUrlText = scoreUrlText;
    this.closeImage = closeImage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BodyConditionScoreBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent give the root its layout params,
    // and attaching is done by hand below so that bind always receives the root itself. A true
    // attachToParent needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.edit_pet_body_condition_score_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BodyConditionScoreBottomSheetBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.bodyConditionScoreDoneButton;
      AppCompatButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.bodyConditionScorePicker;
      NumberPicker scorePicker = ViewBindings.findChildViewById(rootView, id);
      if (scorePicker == null) {
        break missingId;
      }

      id = R.id.bodyConditionScoreURLTextView;
      TextView scoreUrlText = ViewBindings.findChildViewById(rootView, id);
      if (scoreUrlText == null) {
        break missingId;
      }

      id = R.id.closeBodyConditionScore;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      // The cast runs only after all four lookups succeed, so a root that is not a LinearLayout
      // fails here with a ClassCastException instead of the missing-ID message.
      return new BodyConditionScoreBottomSheetBinding((LinearLayout) rootView, doneButton,
          scorePicker, scoreUrlText, closeImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
