/*
 * Holds typed references to the views of the activity_appointment_history layout, so callers reach
 * them without repeated lookups. Either inflate builds the view tree and hands it to bind, or bind
 * is called on a tree that was inflated elsewhere. bind looks up five views by id and wraps the
 * emptyState view in its own BottomCtaBinding. Only then does it call the private constructor, so
 * a built instance has every field set. A missing view ends binding with a NullPointerException
 * that names its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;

public final class AppointmentHistoryBinding {
  /**
   * Root of the bound tree, reached only through getRoot; its type comes from the cast in bind, so
   * the layout root must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * A nested binding built from the view with id emptyState, not the view itself; its own views
   * are reached through it.
   */
  @NonNull
  public final BottomCtaBinding emptyState;

  @NonNull
  public final RecyclerView recyclerViewDefault;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final Toolbar toolbar;

  private AppointmentHistoryBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull BottomCtaBinding emptyState, @NonNull RecyclerView recyclerViewDefault,
      @NonNull SwipeRefreshLayout swipeToRefresh, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.emptyState = emptyState;
    this.recyclerViewDefault = recyclerViewDefault;
    this.swipeToRefresh = swipeToRefresh;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppointmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the root by hand afterwards, so bind receives the
    // layout's own root even when a parent is given; a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_appointment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentHistoryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so that its id can be reported below.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // Runs only after emptyState is found, so the nested bind is never handed null.
      BottomCtaBinding binding_emptyState = BottomCtaBinding.bind(emptyState);

      id = R.id.recyclerview_default;
      RecyclerView recyclerViewDefault = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDefault == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppointmentHistoryBinding((RelativeLayout) rootView, appbar, binding_emptyState,
          recyclerViewDefault, swipeToRefresh, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
