/*
 * Binds the suggested_search_term_item layout, a LinearLayout with a second LinearLayout for
 * search_delete and a text view for search_value. bind looks up both children and throws a
 * NullPointerException naming the first missing one. It then casts the root and builds the
 * binding.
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

public final class SuggestedSearchTermItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout rather than a button; the binding adds no click handling to it.
   */
  @NonNull
  public final LinearLayout searchDelete;

  @NonNull
  public final AppCompatTextView searchValue;

  private SuggestedSearchTermItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout searchDelete, @NonNull AppCompatTextView searchValue) {
    this.rootView = rootView;
    this.searchDelete = searchDelete;
    this.searchValue = searchValue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuggestedSearchTermItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.suggested_search_term_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuggestedSearchTermItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_delete;
      LinearLayout searchDelete = ViewBindings.findChildViewById(rootView, id);
      if (searchDelete == null) {
        break missingId;
      }

      // Uses the same search_value id as SuggestedSearchTermHeaderBinding, but each bind searches
      // only under the root it is given.
      id = R.id.search_value;
      AppCompatTextView searchValue = ViewBindings.findChildViewById(rootView, id);
      if (searchValue == null) {
        break missingId;
      }

      return new SuggestedSearchTermItemBinding((LinearLayout) rootView, searchDelete, searchValue);
    }
    // If search_delete is absent, this point is reached before search_value is looked up, so only
    // search_delete is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
