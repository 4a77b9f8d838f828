/*
 * Holds typed references to the three children of R.layout.edit_pet_meals_per_day_bottom_sheet: an
 * ImageView, an AppCompatButton and a NumberPicker. inflate builds the layout and passes its root
 * to bind. bind checks each ID in turn and throws, naming the first one absent, so a returned
 * binding always has all three set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class EditPetMealsPerDayBottomSheetBinding {

  private final LinearLayout rootView;

  public final ImageView closeButton;

  public final AppCompatButton doneButton;

  public final NumberPicker mealsPerDayPicker;

  private EditPetMealsPerDayBottomSheetBinding(
      @NonNull LinearLayout rootView,
      @NonNull ImageView closeButton,
      @NonNull AppCompatButton doneButton,
      @NonNull NumberPicker mealsPerDayPicker) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.doneButton = doneButton;
    this.mealsPerDayPicker = mealsPerDayPicker;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPetMealsPerDayBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // There is no one-argument overload here, so callers always pass a parent and an attach flag.
    // A true flag needs a non-null parent for the addView call below.
    View root = inflater.inflate(R.layout.edit_pet_meals_per_day_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPetMealsPerDayBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mealsPerDayCloseButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.mealsPerDayDoneButton;
      AppCompatButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.mealsPerDayPicker;
      NumberPicker mealsPerDayPicker = ViewBindings.findChildViewById(rootView, id);
      if (mealsPerDayPicker == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the three lookups pass, so a root of another
      // class surfaces as a ClassCastException, not as the missing-ID exception.
      return new EditPetMealsPerDayBottomSheetBinding((LinearLayout) rootView, closeButton,
          doneButton, mealsPerDayPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
