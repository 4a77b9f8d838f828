/*
 * Binds the fragment_insurance_section_2d layout: a CoordinatorLayout root with a card, a Lottie
 * animation view, an image, and a LinearLayout holding two ShadowButton calls to action. inflate
 * builds the detached tree and passes it to bind. bind resolves six children in a fixed order
 * (back-to-path button, container, get-quote button, animation, card, image), then casts the root
 * and returns the binding. The first child not found stops the sequence and produces a
 * NullPointerException that names its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSection2dBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton ctaBackToPath;

  @NonNull
  public final LinearLayout ctaContainer;

  @NonNull
  public final ShadowButton ctaGetQuote;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final ImageView onboardingImageView;

  /**
   * Parameter order differs from field order, and bind must keep to it: the two ShadowButton
   * parameters share a type, so swapping them would compile and wire each button to the other's
   * field.
   */
  private InsuranceSection2dBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton ctaBackToPath, @NonNull LinearLayout ctaContainer,
      @NonNull ShadowButton ctaGetQuote, @NonNull LottieAnimationView lottieView,
      @NonNull CardView mainCardView, @NonNull ImageView onboardingImageView,
      @NonNull CoordinatorLayout mainLayout) {
    this.rootView = rootView;
    this.ctaBackToPath = ctaBackToPath;
    this.ctaContainer = ctaContainer;
    this.ctaGetQuote = ctaGetQuote;
    this.lottieView = lottieView;
    this.mainCardView = mainCardView;
    this.onboardingImageView = onboardingImageView;
    this.mainLayout = mainLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSection2dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the new root; addView attaches it afterwards
    // when asked.
    View root = inflater.inflate(R.layout.fragment_insurance_section_2d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSection2dBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    int id;
    missingId: {
      id = R.id.ctaBackToPath;
      ShadowButton ctaBackToPath = ViewBindings.findChildViewById(rootView, id);
      if (ctaBackToPath == null) {
        break missingId;
      }

      id = R.id.ctaContainer;
      LinearLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.ctaGetQuote;
      // Same type as ctaBackToPath, so only the id tells these two buttons apart.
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

      // The root is cast only after all six lookups succeed, so a wrong root type surfaces as
      // ClassCastException and not as a missing-view message.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      // The cast root is passed as both rootView and mainLayout, so getRoot() and mainLayout
      // return the same object.
      return new InsuranceSection2dBinding((CoordinatorLayout) rootView, ctaBackToPath, ctaContainer,
          ctaGetQuote, lottieView, mainCardView, onboardingImageView, mainLayout);
    }
    // For example, if only onboardingImageView is absent, the first five lookups succeed and the
    // message names the onboardingImageView id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
