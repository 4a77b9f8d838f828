/*
 * Binds the past-appointments screen: a CoordinatorLayout root holding a list and an empty-state
 * block with its label. inflate builds the layout and passes the root to bind. bind finds the
 * empty state, its label and the recycler view in that order, then returns a holder or throws
 * naming the first id it lacks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class PastAppointmentsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyStateLabel;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RecyclerView toDoRecyclerView;

  private PastAppointmentsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyStateLabel,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView toDoRecyclerView) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.emptyStateLabel = emptyStateLabel;
    this.coordinatorLayout = coordinatorLayout;
    this.toDoRecyclerView = toDoRecyclerView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PastAppointmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.appointments_fragment_past, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PastAppointmentsBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      // The label is searched for beneath the whole root, not only inside emptyState, so it is
      // found wherever it sits in the layout.
      id = R.id.emptyStateLabel;
      TextView emptyStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLabel == null) {
        break missingId;
      }

      // Cast before the list lookup, so a root of the wrong type throws ClassCastException even if
      // the recycler view is also missing.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.upcomingToDoRecyclerView;
      RecyclerView toDoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (toDoRecyclerView == null) {
        break missingId;
      }

      return new PastAppointmentsBinding((CoordinatorLayout) rootView, emptyState, emptyStateLabel,
          coordinatorLayout, toDoRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
