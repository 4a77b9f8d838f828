/*
 * Wraps an inflated appointment-request layout, whose root is a CoordinatorLayout, and holds typed
 * references to its fragment container and toolbar. The inflate overloads build the view tree
 * detached, optionally add it to a parent, then hand it to bind. bind looks each child up by id
 * and either returns a filled instance or throws, naming the first id it could not find.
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

import com.galmezo.petpartner.R;

public final class ActivityAppointmentRequestBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView appointmentRequestNav;

  /**
   * Refers to the same object as rootView, because bind casts the root rather than searching for
   * it.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAppointmentRequestBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView appointmentRequestNav,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appointmentRequestNav = appointmentRequestNav;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppointmentRequestBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    missingId: {
      id = R.id.appointment_request_nav;
      FragmentContainerView appointmentRequestNav = ViewBindings.findChildViewById(rootView, id);
      if (appointmentRequestNav == null) {
        break missingId;
      }

      // The root is cast, not looked up, because findChildViewById scans only the root's
      // descendants. A root that is not a CoordinatorLayout fails here with a ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityAppointmentRequestBinding((CoordinatorLayout) rootView,
          appointmentRequestNav, coordinatorLayout, toolbar);
    }
    // Reached only through a break, so id holds the first missing view's id. For example, a layout
    // without a toolbar reports the resource name of R.id.toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityAppointmentRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppointmentRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while a given parent still supplies layout
    // params. Attaching is done explicitly below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_appointment_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
