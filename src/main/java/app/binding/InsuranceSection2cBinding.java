/*
 * Binds the fragment_insurance_section_2c layout, a CoordinatorLayout root with a card and a
 * call-to-action ShadowButton inside a RelativeLayout. inflate creates the view detached, adds it
 * to the parent if asked and passes it to bind. bind resolves ctaButton, ctaContainer and
 * mainCardView in that order, throws with the resource name of the first one absent, and only then
 * casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSection2cBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final CardView mainCardView;

  /**
   * Parameters put the card before the layout, unlike the field declarations; bind passes its
   * arguments in this parameter order.
   */
  private InsuranceSection2cBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull CardView mainCardView, @NonNull CoordinatorLayout mainLayout) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainLayout = mainLayout;
    this.mainCardView = mainCardView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSection2cBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the new root; addView attaches it afterwards
    // when asked.
    View root = inflater.inflate(R.layout.fragment_insurance_section_2c, parent, false);
    if (attachToParent) {
      // A non-null parent is needed when attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSection2cBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    int id;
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

      // The cast comes after the lookups, so an absent child is reported before a wrong root type,
      // which would raise ClassCastException instead.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      // rootView and mainLayout receive the same CoordinatorLayout, so getRoot() and mainLayout
      // return the same object.
      return new InsuranceSection2cBinding((CoordinatorLayout) rootView, ctaButton, ctaContainer,
          mainCardView, mainLayout);
    }
    // For example, if ctaContainer is absent, id still holds that id and the message ends with a
    // full name of the form package:id/ctaContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
