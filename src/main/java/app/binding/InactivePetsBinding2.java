/*
 * Binds the inactive-pets screen layout, a CoordinatorLayout root that holds an app bar, a toolbar
 * and a fragment container. inflate creates the layout and delegates to bind, which looks up each
 * required child and throws with the missing id's name at the first one it cannot find. The root
 * is exposed twice, through getRoot and through coordinator.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;

public final class InactivePetsBinding2 {
  /**
   * Always the same object as coordinator: both come from the view passed to bind.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBar;

  public final CoordinatorLayout coordinator;

  public final FragmentContainerView inactivePetsNav;

  public final Toolbar toolbar;

  private InactivePetsBinding2(CoordinatorLayout rootView, AppBarLayout appBar,
      CoordinatorLayout coordinator, FragmentContainerView inactivePetsNav,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.inactivePetsNav = inactivePetsNav;
    this.toolbar = toolbar;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static InactivePetsBinding2 inflate(LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  public static InactivePetsBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes the returned view the layout root. Attaching happens below only when
    // requested, and it throws NullPointerException if a null parent is paired with true.
    View root = inflater.inflate(R.layout.activity_inactive_pets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InactivePetsBinding2 bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // The root itself is the coordinator, so it is cast, not searched for. The cast comes before
      // the later lookups, so a root of the wrong type fails with ClassCastException before
      // inactive_pets_nav or toolbar is checked.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.inactive_pets_nav;
      FragmentContainerView inactivePetsNav = ViewBindings.findChildViewById(rootView, id);
      if (inactivePetsNav == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new InactivePetsBinding2((CoordinatorLayout) rootView, appBar, coordinator,
          inactivePetsNav, toolbar);
    }
    // id holds the last value assigned before the break, which is the id of the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
