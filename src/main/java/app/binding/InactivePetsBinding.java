/*
 * Binds the inactive-pets layout, a SwipeRefreshLayout root holding a card, a list and an
 * empty-state include, to typed fields. inflate builds the tree from
 * R.layout.fragment_inactive_pets and delegates to bind. bind checks each child in a fixed order,
 * wraps the empty-state include in a CompletePetProfileBinding, and builds a binding with final
 * fields; the first absent ID ends the search with a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class InactivePetsBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout content;

  /**
   * This is a nested binding for the layout found under R.id.emptyState, not a view; its own
   * fields give access to that layout's children.
   */
  @NonNull
  public final CompletePetProfileBinding emptyState;

  @NonNull
  public final RecyclerView inactivePetsRecyclerView;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private InactivePetsBinding(@NonNull SwipeRefreshLayout rootView, @NonNull LinearLayout content,
      @NonNull CompletePetProfileBinding emptyState,
      @NonNull RecyclerView inactivePetsRecyclerView, @NonNull CardView mainCardView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.content = content;
    this.emptyState = emptyState;
    this.inactivePetsRecyclerView = inactivePetsRecyclerView;
    this.mainCardView = mainCardView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InactivePetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inactive_pets, parent, false);
    // When true, parent must be non-null; the inflater was told not to attach so that bind
    // receives the inflated root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InactivePetsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // The raw view is looked up and null-checked first and only then wrapped, so a missing
      // include is reported under R.id.emptyState.
      CompletePetProfileBinding emptyState1 = CompletePetProfileBinding.bind(emptyState);

      id = R.id.inactivePetsRecyclerView;
      RecyclerView inactivePetsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (inactivePetsRecyclerView == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      // The root doubles as swipeRefreshLayout, so that field and getRoot return the same object;
      // the root is cast twice, here and in the constructor call.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      return new InactivePetsBinding((SwipeRefreshLayout) rootView, content, emptyState1,
          inactivePetsRecyclerView, mainCardView, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
