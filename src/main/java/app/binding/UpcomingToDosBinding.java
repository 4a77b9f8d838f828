/*
 * Binds the upcoming to-dos screen: a CoordinatorLayout root with a recycler view and a single
 * text view used as the empty state. inflate creates the layout and passes the root to bind. bind
 * finds the text view, casts the root, finds the list, and then returns a holder or throws naming
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class UpcomingToDosBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Unlike the LinearLayout empty state in PastAppointmentsBinding, this one is a TextView, so
   * callers set its text or visibility directly.
   */
  @NonNull
  public final TextView emptyState;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RecyclerView toDoRecyclerView;

  private UpcomingToDosBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView emptyState,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView toDoRecyclerView) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.coordinatorLayout = coordinatorLayout;
    this.toDoRecyclerView = toDoRecyclerView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpcomingToDosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.to_dos_upcoming_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpcomingToDosBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.upcomingEmptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      // Both coordinatorLayout and the private rootView end up as this same cast object.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.upcomingToDoRecyclerView;
      RecyclerView toDoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (toDoRecyclerView == null) {
        break missingId;
      }

      return new UpcomingToDosBinding((CoordinatorLayout) rootView, emptyState, coordinatorLayout,
          toDoRecyclerView);
    }
    // If upcomingEmptyState is missing, id still equals R.id.upcomingEmptyState and the recycler
    // view is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
