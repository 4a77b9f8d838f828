/*
 * Binds the insurance screen: three price-option sections, a scrolling card, a toolbar, and a
 * call-to-action ShadowButton in its container. inflate loads fragment_insurance_section_3d and
 * hands the root to bind, which resolves each child by ID, wraps the three section views in nested
 * PriceOptionsBinding objects, and stores everything in final fields. The root CoordinatorLayout
 * is kept twice: privately as rootView for getRoot, and publicly as coordinatorLayout.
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
import androidx.core.widget.NestedScrollView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

import androidx.viewbinding.ViewBindings;

public final class FragmentInsuranceSection3dBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * The sections come from IDs q1, q2 and q3 in that order; each is wrapped by
   * PriceOptionsBinding.bind, so its inner views are reached through this field rather than
   * directly.
   */
  @NonNull
  public final PriceOptionsBinding firstSection;

  @NonNull
  public final PriceOptionsBinding secondSection;

  @NonNull
  public final PriceOptionsBinding thirdSection;

  /**
   * The same object as the root returned by getRoot, not a separate child; bind fills it with a
   * cast of rootView.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Toolbar toolbar;

  private FragmentInsuranceSection3dBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull CardView mainCardView, @NonNull NestedScrollView nestedScrollView,
      @NonNull PriceOptionsBinding firstSection, @NonNull PriceOptionsBinding secondSection,
      @NonNull PriceOptionsBinding thirdSection,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCardView = mainCardView;
    this.nestedScrollView = nestedScrollView;
    this.firstSection = firstSection;
    this.secondSection = secondSection;
    this.thirdSection = thirdSection;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInsuranceSection3dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_insurance_section_3d, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInsuranceSection3dBinding bind(@NonNull View rootView) {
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

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.q1;
      View firstSection = ViewBindings.findChildViewById(rootView, id);
      if (firstSection == null) {
        break missingId;
      }
      // Wrapped right after its null check; a failure inside PriceOptionsBinding.bind is not
      // handled here and leaves this method before the later lookups run.
      PriceOptionsBinding binding_firstSection = PriceOptionsBinding.bind(firstSection);

      id = R.id.q2;
      View secondSection = ViewBindings.findChildViewById(rootView, id);
      if (secondSection == null) {
        break missingId;
      }
      PriceOptionsBinding binding_secondSection = PriceOptionsBinding.bind(secondSection);

      id = R.id.q3;
      View thirdSection = ViewBindings.findChildViewById(rootView, id);
      if (thirdSection == null) {
        break missingId;
      }
      PriceOptionsBinding binding_thirdSection = PriceOptionsBinding.bind(thirdSection);

      // No lookup here: the root itself is cast, so a root that is not a CoordinatorLayout throws
      // ClassCastException at this point, before the toolbar is searched.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentInsuranceSection3dBinding((CoordinatorLayout) rootView, ctaButton,
          ctaContainer, mainCardView, nestedScrollView, binding_firstSection, binding_secondSection,
          binding_thirdSection, coordinatorLayout, toolbar);
    }
    // id still holds the failed lookup's ID, for example R.id.q2 if the second section is missing,
    // and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
