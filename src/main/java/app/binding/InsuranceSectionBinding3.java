/*
 * Binds the views of the fragment_insurance_section_3a layout: a CoordinatorLayout root holding a
 * Toolbar, a CardView and a ShadowButton inside a RelativeLayout. inflate builds the layout and
 * passes its root to bind. bind looks up the four required descendants in turn, fills
 * rootCoordinator by casting the root, and throws a NullPointerException naming the first id it
 * cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSectionBinding3 {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final CoordinatorLayout rootCoordinator;

  @NonNull
  public final Toolbar toolbar;

  private InsuranceSectionBinding3(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull CardView mainCardView, @NonNull CoordinatorLayout rootCoordinator,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCardView = mainCardView;
    this.rootCoordinator = rootCoordinator;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSectionBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent as false lets parent supply layout params without attaching the view.
    // The addView below attaches it only on request, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_insurance_section_3a, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSectionBinding3 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block to the exception path below. Only the
    // return exits it normally.
    missingId: {
      id = R.id.ctaButton;
      ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.ctaContainer;
      RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      // The root is cast instead of looked up, because findChildViewById searches only below the
      // root. A root of another type throws ClassCastException here, after the first three lookups
      // have succeeded.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new InsuranceSectionBinding3((CoordinatorLayout) rootView, ctaButton, ctaContainer,
          mainCardView, rootCoordinator, toolbar);
    }
    // id still holds the id that failed. If toolbar were absent, the message would end with the
    // resource name :id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
