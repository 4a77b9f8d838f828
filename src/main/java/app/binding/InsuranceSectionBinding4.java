/*
 * Binds a screen rooted at a CoordinatorLayout that holds a toolbar, a card, and a call-to-action
 * container with a ShadowButton. inflate creates the fragment_insurance_section_3c layout and
 * passes its root to bind. bind finds four children by ID and exposes the root both through
 * getRoot and through the public field rootCoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSectionBinding4 {
  private final CoordinatorLayout rootView;

  public final ShadowButton ctaButton;

  public final RelativeLayout ctaContainer;

  public final CardView mainCardView;

  /**
   * The same instance as rootView; both come from casting the view passed to bind.
   */
  public final CoordinatorLayout rootCoordinatorLayout;

  public final Toolbar toolbar;

  private InsuranceSectionBinding4(CoordinatorLayout rootView, ShadowButton ctaButton,
      RelativeLayout ctaContainer, CardView mainCardView, CoordinatorLayout rootCoordinatorLayout,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCardView = mainCardView;
    this.rootCoordinatorLayout = rootCoordinatorLayout;
    this.toolbar = toolbar;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups stop at the first absent view, whose ID is then left in id. The root is cast to
   * CoordinatorLayout twice: once for rootCoordinatorLayout before the toolbar check, and again in
   * the constructor call. So a root of the wrong type throws ClassCastException before toolbar is
   * looked up.
   */
  public static InsuranceSectionBinding4 bind(View rootView) {
    int id;
    missingId: {
      id = R.id.ctaButton;
      ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, R.id.ctaButton);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.ctaContainer;
      RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, R.id.ctaContainer);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, R.id.mainCardView);
      if (mainCardView == null) {
        break missingId;
      }

      CoordinatorLayout rootCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      return new InsuranceSectionBinding4((CoordinatorLayout) rootView, ctaButton, ctaContainer,
          mainCardView, rootCoordinatorLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static InsuranceSectionBinding4 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Returns the layout root rather than the parent, because attaching is done by addView below.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_insurance_section_3c, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
