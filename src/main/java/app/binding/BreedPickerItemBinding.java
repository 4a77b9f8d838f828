/*
 * Holds a breed-picker list row: a LinearLayout root and the checked text view that shows a breed
 * name. inflate builds the row from its layout and hands it to bind, which looks up the text view
 * and fails at once if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class BreedPickerItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckedTextView breedName;

  private BreedPickerItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckedTextView breedName) {
    this.rootView = rootView;
    this.breedName = breedName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BreedPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params for the root. Attaching
    // is done by hand below, so attachToParent true needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_breed_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BreedPickerItemBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.breedName;
      AppCompatCheckedTextView breedName = ViewBindings.findChildViewById(rootView, id);
      if (breedName == null) {
        break missingId;
      }

      return new BreedPickerItemBinding((LinearLayout) rootView, breedName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
