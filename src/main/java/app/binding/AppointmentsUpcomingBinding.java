/*
 * Holds typed references to the views of the appointments_fragment_upcoming layout: a content
 * container, an empty-state block, a recycler view, and a banner card with a separate close area.
 * inflate builds the layout and hands its root to bind, and bind may also be called on an existing
 * tree. bind checks six child ids in order and returns a holder only if all of them resolve;
 * otherwise it throws a NullPointerException naming the first missing one. getRoot and
 * rootCoordinator both return the root CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

public final class AppointmentsUpcomingBinding {

  @NonNull

  private final CoordinatorLayout root;

  /**
   * A RelativeLayout, not a button, looked up under its own id apart from the banner card; both
   * must exist for bind to succeed.
   */
  @NonNull

  public final RelativeLayout closeVetstoriaBanner;

  @NonNull

  public final LinearLayout content;

  @NonNull

  public final LinearLayout emptyState;

  @NonNull

  public final TextView emptyStateLabel;

  @NonNull

  public final CoordinatorLayout rootCoordinator;

  @NonNull

  public final RecyclerView upcomingToDoRecyclerView;

  @NonNull

  public final MaterialCardView vetstoriaBanner;

  private AppointmentsUpcomingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout closeVetstoriaBanner, @NonNull LinearLayout content,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyStateLabel,
      @NonNull CoordinatorLayout rootCoordinator, @NonNull RecyclerView upcomingToDoRecyclerView,
      @NonNull MaterialCardView vetstoriaBanner) {
    this.root = rootView;
    this.closeVetstoriaBanner = closeVetstoriaBanner;
    this.content = content;
    this.emptyState = emptyState;
    this.emptyStateLabel = emptyStateLabel;
    this.rootCoordinator = rootCoordinator;
    this.upcomingToDoRecyclerView = upcomingToDoRecyclerView;
    this.vetstoriaBanner = vetstoriaBanner;
  }

  @NonNull

  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull

  public static AppointmentsUpcomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view as the layout root rather than parent.
    // Attaching is done afterwards by addView, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.appointments_fragment_upcoming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static AppointmentsUpcomingBinding bind(@NonNull View rootView) {
    // Each step stores the id before searching, so a break leaves id at the first view not found,
    // in the order the lookups appear below.
    int id;
    missingId: {
      id = R.id.closeVetstoriaBanner;
      RelativeLayout closeVetstoriaBanner = ViewBindings.findChildViewById(rootView, id);
      if (closeVetstoriaBanner == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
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

      // Not a lookup but the root itself, cast. A root that is not a CoordinatorLayout fails here
      // with ClassCastException after the first four lookups succeed.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      id = R.id.upcomingToDoRecyclerView;
      RecyclerView upcomingToDoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (upcomingToDoRecyclerView == null) {
        break missingId;
      }

      id = R.id.vetstoriaBanner;
      MaterialCardView vetstoriaBanner = ViewBindings.findChildViewById(rootView, id);
      if (vetstoriaBanner == null) {
        break missingId;
      }

      // The root is passed twice, which fills both root and rootCoordinator with the same object.
      return new AppointmentsUpcomingBinding((CoordinatorLayout) rootView, closeVetstoriaBanner, content, emptyState, emptyStateLabel, rootCoordinator, upcomingToDoRecyclerView, vetstoriaBanner);
    }
    // For example, "com.galmezo.petpartner:id/vetstoriaBanner" if the banner card is absent.
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
