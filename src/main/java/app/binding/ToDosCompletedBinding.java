/*
 * Binds the completed to-dos fragment layout: a CoordinatorLayout root holding a TextView and a
 * RecyclerView. inflate creates the root and passes it to bind, which requires both children and
 * throws with the missing id's name otherwise. The root is exposed twice, as rootView and as
 * container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ToDosCompletedBinding {
  private final CoordinatorLayout rootView;

  public final TextView upcomingEmptyState;

  public final CoordinatorLayout container;

  public final RecyclerView upcomingToDoRecyclerView;

  private ToDosCompletedBinding(CoordinatorLayout rootView,
      TextView upcomingEmptyState, CoordinatorLayout container,
      RecyclerView upcomingToDoRecyclerView) {
    this.rootView = rootView;
    this.upcomingEmptyState = upcomingEmptyState;
    this.container = container;
    this.upcomingToDoRecyclerView = upcomingToDoRecyclerView;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ToDosCompletedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached; it is added to parent only when asked, and a null
    // parent with true throws at addView.
    View root = inflater.inflate(R.layout.to_dos_completed_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToDosCompletedBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      // Checked first. If it is missing, the error names it even when the recycler view is missing
      // too.
      id = R.id.upcomingEmptyState;
      TextView upcomingEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (upcomingEmptyState == null) {
        break missingId;
      }

      // The root itself, cast between the two lookups; a non-CoordinatorLayout root throws
      // ClassCastException before the RecyclerView is checked.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.upcomingToDoRecyclerView;
      RecyclerView upcomingToDoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (upcomingToDoRecyclerView == null) {
        break missingId;
      }

      // rootView and container receive the same object.
      return new ToDosCompletedBinding((CoordinatorLayout) rootView, upcomingEmptyState, container,
          upcomingToDoRecyclerView);
    }
    // Converts the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
