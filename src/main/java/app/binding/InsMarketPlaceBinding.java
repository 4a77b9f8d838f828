/*
 * Binds the insurance-marketplace screen layout, a CoordinatorLayout root with an app bar, a
 * toolbar and a fragment container. inflate creates the root and passes it to bind. bind requires
 * all three children and throws with the name of the first missing id.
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

public final class InsMarketPlaceBinding {
  /**
   * Unlike bindings that also expose the root as a second public field, only getRoot reaches it
   * here.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBar;

  public final FragmentContainerView insBaseNav;

  public final Toolbar toolbar;

  private InsMarketPlaceBinding(CoordinatorLayout rootView, AppBarLayout appBar,
      FragmentContainerView insBaseNav, Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.insBaseNav = insBaseNav;
    this.toolbar = toolbar;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static InsMarketPlaceBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root has no parent-supplied layout params.
    return inflate(inflater, null, false);
  }

  public static InsMarketPlaceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches by hand only on request; a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_ins_market_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InsMarketPlaceBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run in the order app bar, ins_base_nav, toolbar. The first one not found ends the
    // block with id still set to it.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.ins_base_nav;
      FragmentContainerView insBaseNav = ViewBindings.findChildViewById(rootView, id);
      if (insBaseNav == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The CoordinatorLayout cast happens only after all three lookups succeed, so a wrong root
      // type shows up as ClassCastException here.
      return new InsMarketPlaceBinding((CoordinatorLayout) rootView, appBar, insBaseNav, toolbar);
    }
    // Turns the failing id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
