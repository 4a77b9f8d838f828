/*
 * Gives typed access to a CoordinatorLayout screen holding a toolbar, a main card with an image
 * and an animation view, and a container with a get-quote ShadowButton. inflate creates the layout
 * from resources and passes it to bind. bind looks up six children in order and fails on the first
 * one that is absent. The root is exposed twice, privately through getRoot and publicly as
 * coordinatorLayout, and both refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSectionBinding5 {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final ShadowButton ctaGetQuote;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final ImageView onboardingImageView;

  /**
   * This field is not looked up by ID; bind casts the root itself into it.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Toolbar toolbar;

  private InsuranceSectionBinding5(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout ctaContainer, @NonNull ShadowButton ctaGetQuote,
      @NonNull LottieAnimationView lottieView, @NonNull CardView mainCardView,
      @NonNull ImageView onboardingImageView, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ctaContainer = ctaContainer;
    this.ctaGetQuote = ctaGetQuote;
    this.lottieView = lottieView;
    this.mainCardView = mainCardView;
    this.onboardingImageView = onboardingImageView;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSectionBinding5 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_insurance_section_3e, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSectionBinding5 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ctaContainer;
      RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.ctaGetQuote;
      ShadowButton ctaGetQuote = ViewBindings.findChildViewById(rootView, id);
      if (ctaGetQuote == null) {
        break missingId;
      }

      id = R.id.lottieView;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.onboardingImageView;
      ImageView onboardingImageView = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImageView == null) {
        break missingId;
      }

      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // The toolbar is the last child checked, so a layout lacking only the toolbar fails here,
      // after the root cast has already succeeded.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new InsuranceSectionBinding5((CoordinatorLayout) rootView, ctaContainer, ctaGetQuote,
          lottieView, mainCardView, onboardingImageView, coordinatorLayout, toolbar);
    }
    // Names the ID that was being looked up when the block was left, using getResourceName to turn
    // it into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
