/*
 * Binds the suggested_search_term_header layout, a LinearLayout root with one AppCompatTextView
 * found by the search_value id. bind throws a NullPointerException naming that id if the view is
 * absent, and otherwise returns a binding holding both.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class SuggestedSearchTermHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView searchValue;

  private SuggestedSearchTermHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView searchValue) {
    this.rootView = rootView;
    this.searchValue = searchValue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates unattached so the parent can supply layout params, then adds the root by hand when
   * attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static SuggestedSearchTermHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.suggested_search_term_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuggestedSearchTermHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_value;
      AppCompatTextView searchValue = ViewBindings.findChildViewById(rootView, id);
      if (searchValue == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new SuggestedSearchTermHeaderBinding((LinearLayout) rootView, searchValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
