/*
 * Holds typed references to the views of the appointments_fragment_pending layout, so callers
 * don't repeat id lookups. A caller can use inflate, which builds the layout and passes its root
 * to bind. A caller can also call bind directly on a view tree it already has. bind looks up each
 * required child by id in a fixed order and builds the holder only when all are found; the first
 * absent one stops the lookups with a NullPointerException naming that id. The root is a
 * CoordinatorLayout and is exposed twice, through getRoot and as rootCoordinator.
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

import com.google.android.material.button.MaterialButton;
import com.galmezo.petpartner.R;

public final class AppointmentsPendingBinding {

  @NonNull

  private final CoordinatorLayout root;

  @NonNull

  public final MaterialButton ctaButton;

  @NonNull

  public final LinearLayout emptyState;

  @NonNull

  public final TextView emptyStateLabel;

  /**
   * Same object as root, because bind casts the root view and stores it for both.
   */
  @NonNull

  public final CoordinatorLayout rootCoordinator;

  @NonNull

  public final RecyclerView upcomingToDoRecyclerView;

  private AppointmentsPendingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton ctaButton, @NonNull LinearLayout emptyState,
      @NonNull TextView emptyStateLabel, @NonNull CoordinatorLayout rootCoordinator,
      @NonNull RecyclerView upcomingToDoRecyclerView) {
    this.root = rootView;
    this.ctaButton = ctaButton;
    this.emptyState = emptyState;
    this.emptyStateLabel = emptyStateLabel;
    this.rootCoordinator = rootCoordinator;
    this.upcomingToDoRecyclerView = upcomingToDoRecyclerView;
  }

  @NonNull

  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull

  public static AppointmentsPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that the returned view is the layout root, which bind
    // needs, while parent still supplies layout parameters. When attachToParent is true, parent
    // must be non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.appointments_fragment_pending, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static AppointmentsPendingBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id that failed.
    int id;
    missingId: {
      id = R.id.ctaButton;
      MaterialButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyStateLabel;
      TextView emptyStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLabel == null) {
        break missingId;
      }

      // The cast comes before the recycler view lookup, so a root that is not a CoordinatorLayout
      // throws ClassCastException here once the earlier three views are found.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      id = R.id.upcomingToDoRecyclerView;
      RecyclerView upcomingToDoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (upcomingToDoRecyclerView == null) {
        break missingId;
      }

      return new AppointmentsPendingBinding((CoordinatorLayout) rootView, ctaButton, emptyState, emptyStateLabel, rootCoordinator, upcomingToDoRecyclerView);
    }
    String missingResourceName = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the missing id, such as
    // "com.galmezo.petpartner:id/emptyState".
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
