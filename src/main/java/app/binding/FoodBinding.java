/*
 * Binds a layout whose CoordinatorLayout root hosts a single FragmentContainerView. inflate builds
 * it from R.layout.activity_food, and bind fetches the container by id or throws, naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class FoodBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private FoodBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FoodBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and asks for no attach, so the root gets no layout params from a parent and
    // stays detached when returned.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FoodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that the returned view is the new root, not the parent. When
    // attachToParent is true, parent must be non-null for the addView call that follows.
    View root = inflater.inflate(R.layout.activity_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FoodBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    missingId: {
      // With only one lookup, a failure here can only name food_nav_host_fragment.
      id = R.id.food_nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The cast requires a CoordinatorLayout root; any other type throws a ClassCastException
      // here.
      return new FoodBinding((CoordinatorLayout) rootView, navHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
