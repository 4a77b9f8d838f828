/*
 * Binds a LinearLayout root and its two TextViews, a header and a secondary line, into one object.
 * bind checks that both children exist before building the object, and getRoot hands back the root
 * so it can be placed on screen.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class CompletePetProfileBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewCompletePetProfileHeader;

  @NonNull
  public final TextView textViewSecondaryText;

  private CompletePetProfileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewCompletePetProfileHeader,
      @NonNull TextView textViewSecondaryText) {
    this.rootView = rootView;
    this.textViewCompletePetProfileHeader = textViewCompletePetProfileHeader;
    this.textViewSecondaryText = textViewSecondaryText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompletePetProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textView_complete_pet_profile_header;
      TextView textViewCompletePetProfileHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewCompletePetProfileHeader == null) {
        break missingId;
      }

      id = R.id.textView_secondary_text;
      TextView textViewSecondaryText = ViewBindings.findChildViewById(rootView, id);
      if (textViewSecondaryText == null) {
        break missingId;
      }

      return new CompletePetProfileBinding((LinearLayout) rootView, textViewCompletePetProfileHeader,
          textViewSecondaryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
