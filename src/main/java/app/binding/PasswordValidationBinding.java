/*
 * Binds the views of password_validation_layout, a LinearLayout root holding six required
 * TextViews. inflate creates the layout and hands its root to bind. bind looks up each TextView by
 * id in turn and throws a NullPointerException naming the first one missing. Otherwise it builds
 * the binding, storing the root twice: as the private rootView and as the public container.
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

public final class PasswordValidationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lengthRequirement;

  @NonNull
  public final TextView matchingPasswords;

  @NonNull
  public final TextView numberRequirement;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView specialCharRequirement;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView upperCaseRequirement;

  private PasswordValidationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lengthRequirement, @NonNull TextView matchingPasswords,
      @NonNull TextView numberRequirement, @NonNull LinearLayout container,
      @NonNull TextView specialCharRequirement, @NonNull TextView title,
      @NonNull TextView upperCaseRequirement) {
    this.rootView = rootView;
    this.lengthRequirement = lengthRequirement;
    this.matchingPasswords = matchingPasswords;
    this.numberRequirement = numberRequirement;
    this.container = container;
    this.specialCharRequirement = specialCharRequirement;
    this.title = title;
    this.upperCaseRequirement = upperCaseRequirement;
  }

  @NonNull
  public static PasswordValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false gives parent, if any, the chance to supply layout params
    // without adding the view. The addView below then attaches it when attachToParent is true,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.password_validation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordValidationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A failed lookup breaks out of this labeled block to the shared exception path. Only the
    // return inside leaves it normally.
    missingId: {
      id = R.id.lengthRequirement;
      // findChildViewById searches only the root's descendants. Its generic result is cast on
      // assignment, so a view with this id but not a TextView throws ClassCastException here.
      TextView lengthRequirement = ViewBindings.findChildViewById(rootView, id);
      if (lengthRequirement == null) {
        break missingId;
      }

      id = R.id.matchingPasswords;
      TextView matchingPasswords = ViewBindings.findChildViewById(rootView, id);
      if (matchingPasswords == null) {
        break missingId;
      }

      id = R.id.numberRequirement;
      TextView numberRequirement = ViewBindings.findChildViewById(rootView, id);
      if (numberRequirement == null) {
        break missingId;
      }

      // container is the root itself, obtained by cast because findChildViewById never matches the
      // root. A root of another type throws ClassCastException here, after the first three lookups
      // succeed.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.specialCharRequirement;
      TextView specialCharRequirement = ViewBindings.findChildViewById(rootView, id);
      if (specialCharRequirement == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.upperCaseRequirement;
      TextView upperCaseRequirement = ViewBindings.findChildViewById(rootView, id);
      if (upperCaseRequirement == null) {
        break missingId;
      }

      return new PasswordValidationBinding((LinearLayout) rootView, lengthRequirement,
          matchingPasswords, numberRequirement, container, specialCharRequirement, title,
          upperCaseRequirement);
    }
    // id still holds the id that failed. A layout without title would leave id at R.id.title and
    // produce a message ending in :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
