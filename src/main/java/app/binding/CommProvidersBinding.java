/*
 * Binds the fragment_comm_providers layout, a RelativeLayout that holds a list of places and a
 * progress bar. inflate creates the tree and calls bind. bind looks up the recycler view first and
 * the progress bar second, and returns a holder only if both exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class CommProvidersBinding {

  @NonNull

  private final RelativeLayout root;

  @NonNull

  public final RecyclerView placesRecyclerView;

  @NonNull

  public final ProgressBar progressBar;

  private CommProvidersBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView placesRecyclerView, @NonNull ProgressBar progressBar) {
    this.root = rootView;
    this.placesRecyclerView = placesRecyclerView;
    this.progressBar = progressBar;
  }

  @NonNull

  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull

  public static CommProvidersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation, so bind receives the layout root. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_comm_providers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static CommProvidersBinding bind(@NonNull View rootView) {
    // On a break, id still holds the lookup that failed, and the error message below reports it.
    int id;
    missingId: {
      id = R.id.placesRecyclerView;
      RecyclerView placesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (placesRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new CommProvidersBinding((RelativeLayout) rootView, placesRecyclerView, progressBar);
    }
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
