/*
 * Binds the activity_lab_results layout, a CoordinatorLayout root with a toolbar, a title, a
 * container, a recycler view and a SwipeRefreshLayout. inflate, which also has a one-argument form
 * for use without a parent, builds the tree and calls bind. bind resolves five child ids in order
 * and returns the holder only when every one is found; otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LabResultsBinding {

  @NonNull

  private final CoordinatorLayout root;

  @NonNull

  public final RelativeLayout labDataContainer;

  @NonNull

  public final RecyclerView labRecyclerView;

  @NonNull

  public final SwipeRefreshLayout labSwipeToRefresh;

  @NonNull

  public final TextView labTitle;

  @NonNull

  public final CoordinatorLayout rootCoordinator;

  @NonNull

  public final Toolbar toolbar;

  private LabResultsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout labDataContainer, @NonNull RecyclerView labRecyclerView,
      @NonNull SwipeRefreshLayout labSwipeToRefresh, @NonNull TextView labTitle,
      @NonNull CoordinatorLayout rootCoordinator, @NonNull Toolbar toolbar) {
    this.root = rootView;
    this.labDataContainer = labDataContainer;
    this.labRecyclerView = labRecyclerView;
    this.labSwipeToRefresh = labSwipeToRefresh;
    this.labTitle = labTitle;
    this.rootCoordinator = rootCoordinator;
    this.toolbar = toolbar;
  }

  @NonNull

  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull

  public static LabResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull

  public static LabResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag ensures that bind gets the layout root. An attachToParent of true needs a
    // non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_lab_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static LabResultsBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so a break leaves it on the missing view.
    int id;
    missingId: {
      id = R.id.labDataContainer;
      RelativeLayout labDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (labDataContainer == null) {
        break missingId;
      }

      id = R.id.labRecyclerView;
      RecyclerView labRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (labRecyclerView == null) {
        break missingId;
      }

      id = R.id.labSwipeToRefresh;
      SwipeRefreshLayout labSwipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (labSwipeToRefresh == null) {
        break missingId;
      }

      id = R.id.labTitle;
      TextView labTitle = ViewBindings.findChildViewById(rootView, id);
      if (labTitle == null) {
        break missingId;
      }

      // Cast, not searched: the root serves as rootCoordinator. A root of another type throws
      // ClassCastException here, before the toolbar lookup.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // root and rootCoordinator receive the same object.
      return new LabResultsBinding((CoordinatorLayout) rootView, labDataContainer, labRecyclerView, labSwipeToRefresh, labTitle, rootCoordinator, toolbar);
    }
    // For example, "com.galmezo.petpartner:id/labSwipeToRefresh" when that view is absent.
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
