/*
 * Binds a search bar made of a Material TextInputLayout and its TextInputEditText, found by id
 * under a LinearLayout root. bind throws an exception naming the first of the two ids that is
 * absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class SearchTermBarBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the id actionbar_provider_search_term_text, which does not match the field name.
   */
  @NonNull
  public final TextInputEditText searchTermInput;

  @NonNull
  public final TextInputLayout searchTermLayout;

  private SearchTermBarBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText searchTermInput, @NonNull TextInputLayout searchTermLayout) {
    this.rootView = rootView;
    this.searchTermInput = searchTermInput;
    this.searchTermLayout = searchTermLayout;
  }

  @NonNull
  public static SearchTermBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The input is checked before its layout, so if both are missing the message names the
      // input's id.
      id = R.id.actionbar_provider_search_term_text;
      TextInputEditText searchTermInput = ViewBindings.findChildViewById(rootView, id);
      if (searchTermInput == null) {
        break missingId;
      }

      id = R.id.search_term_text_input_layout;
      TextInputLayout searchTermLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchTermLayout == null) {
        break missingId;
      }

      // The cast comes after both lookups, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-view message.
      return new SearchTermBarBinding((LinearLayout) rootView, searchTermInput, searchTermLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
