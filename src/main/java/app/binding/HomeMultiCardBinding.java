/*
 * Binds a view tree whose root is a LinearLayout holding a header TextView and a RecyclerView.
 * Only bind is provided, so callers pass a view they already hold and reach the children through
 * the two public fields. bind looks up header first, then the home_multi_card_recyclerview id, and
 * throws naming whichever is absent first.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class HomeMultiCardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final RecyclerView recyclerView;

  private HomeMultiCardBinding(@NonNull LinearLayout rootView, @NonNull TextView header,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.header = header;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static HomeMultiCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    int id;
    missingId: {
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The id differs from the field name recyclerView.
      id = R.id.home_multi_card_recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a non-LinearLayout root with both children present
      // fails with ClassCastException.
      return new HomeMultiCardBinding((LinearLayout) rootView, header, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
