/*
 * Binds the views of the activity_pet_profile layout: a CoordinatorLayout root holding a floating
 * action button, a FragmentContainerView and a toolbar. Callers use inflate, with or without a
 * parent, which ends in bind. bind casts the root first, then finds three children, throwing and
 * naming the first absent one before any binding exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galmezo.petpartner.R;

/**
 * Binding class for the activity_pet_profile layout, whose root is a
 * CoordinatorLayout.
 */
public final class PetProfileBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Same object as rootView, set from the cast in bind, not from an id lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FloatingActionButton petProfileFab;

  @NonNull
  public final FragmentContainerView petProfileNav;

  @NonNull
  public final Toolbar toolbar;

  private PetProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton petProfileFab,
      @NonNull FragmentContainerView petProfileNav, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.petProfileFab = petProfileFab;
    this.petProfileNav = petProfileNav;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PetProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root has no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PetProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout's own root for bind; attaching, if asked, is done
    // by hand afterwards.
    View root = inflater.inflate(R.layout.activity_pet_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PetProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Cast before any lookup, so a root of the wrong type fails with ClassCastException and
      // never reaches the missing-id message.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.petProfileFAB;
      FloatingActionButton petProfileFab = ViewBindings.findChildViewById(rootView, id);
      if (petProfileFab == null) {
        break missingId;
      }

      id = R.id.pet_profile_nav;
      FragmentContainerView petProfileNav = ViewBindings.findChildViewById(rootView, id);
      if (petProfileNav == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new PetProfileBinding((CoordinatorLayout) rootView, coordinatorLayout,
          petProfileFab, petProfileNav, toolbar);
    }
    // id names the failed lookup, for example R.id.pet_profile_nav when the button is found but
    // the container is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
