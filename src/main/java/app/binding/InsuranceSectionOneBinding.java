/*
 * Binds an insurance onboarding section laid out in a CoordinatorLayout. It holds a card with an
 * image and a Lottie animation, and a call-to-action container with back and get-quote buttons of
 * the ShadowButton type. inflate builds the layout without attaching it, adds it to the parent on
 * request and passes the root to bind. bind checks six children in order and returns a holder only
 * when all of them exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSectionOneBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton backButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final ShadowButton getQuoteButton;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final CardView mainCard;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  private InsuranceSectionOneBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton backButton, @NonNull RelativeLayout ctaContainer,
      @NonNull ShadowButton getQuoteButton, @NonNull LottieAnimationView animationView,
      @NonNull CardView mainCard, @NonNull ImageView onboardingImage,
      @NonNull CoordinatorLayout coordinatorLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.ctaContainer = ctaContainer;
    this.getQuoteButton = getQuoteButton;
    this.animationView = animationView;
    this.mainCard = mainCard;
    this.onboardingImage = onboardingImage;
    this.coordinatorLayout = coordinatorLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSectionOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps the returned view as the inflated root
    // itself. Passing true to the inflater would return the parent instead, which bind could not
    // cast.
    View root = inflater.inflate(R.layout.fragment_insurance_section_1d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSectionOneBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      // The lookup order decides which id the error names. With both the back button and the
      // animation missing, the message names ctaBackToPath.
      id = R.id.ctaBackToPath;
      ShadowButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.ctaContainer;
      RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.ctaGetQuote;
      ShadowButton getQuoteButton = ViewBindings.findChildViewById(rootView, id);
      if (getQuoteButton == null) {
        break missingId;
      }

      id = R.id.lottieView;
      // The generic lookup is cast to LottieAnimationView on assignment, so a view under
      // lottieView of another class throws ClassCastException on this line rather than breaking
      // out.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCard = ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.onboardingImageView;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      // Cast after all lookups succeed, so a root that is not a CoordinatorLayout but has all its
      // children fails here with ClassCastException instead of the missing-view message.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      return new InsuranceSectionOneBinding((CoordinatorLayout) rootView, backButton, ctaContainer,
          getQuoteButton, animationView, mainCard, onboardingImage, coordinatorLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
