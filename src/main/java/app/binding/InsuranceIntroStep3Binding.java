/*
 * Binds the fragment_insurance_intro_step3 layout, a CoordinatorLayout with a toolbar, a card, an
 * image, a container and three ShadowButton views. bind looks up seven children by id and throws a
 * NullPointerException that names the first one absent. It uses the root itself for
 * coordinatorLayout. The resulting object only holds references; it sets no listeners or text.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceIntroStep3Binding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout cta;

  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final ImageView onboardingImageView;

  /**
   * The root view under a second name; bind assigns it by casting rootView, so it and getRoot
   * return the same object.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * The three ShadowButton fields come from three distinct ids: ctaButton, seePlansButton and
   * startGuideButton.
   */
  @NonNull
  public final ShadowButton seePlansButton;

  @NonNull
  public final ShadowButton startGuideButton;

  @NonNull
  public final Toolbar toolbar;

  private InsuranceIntroStep3Binding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout cta,
      @NonNull ShadowButton ctaButton, @NonNull CardView mainCardView,
      @NonNull ImageView onboardingImageView, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ShadowButton seePlansButton, @NonNull ShadowButton startGuideButton,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cta = cta;
    this.ctaButton = ctaButton;
    this.mainCardView = mainCardView;
    this.onboardingImageView = onboardingImageView;
    this.coordinatorLayout = coordinatorLayout;
    this.seePlansButton = seePlansButton;
    this.startGuideButton = startGuideButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * The view is created unattached so the inflater can still use parent for layout params; addView
   * then attaches it only when asked, which needs a non-null parent.
   */
  @NonNull
  public static InsuranceIntroStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_insurance_intro_step3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceIntroStep3Binding bind(@NonNull View rootView) {
    // Set before every lookup so the failure path can report which id was not found.
    int id;
    missingId: {
      id = R.id.cta;
      LinearLayout cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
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

      // The cast sits between lookups. A missing cta, ctaButton, mainCardView or
      // onboardingImageView is reported before a wrong root type, while a later missing view is
      // found only once the cast has succeeded.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.seePlansButton;
      ShadowButton seePlansButton = ViewBindings.findChildViewById(rootView, id);
      if (seePlansButton == null) {
        break missingId;
      }

      id = R.id.startGuideButton;
      ShadowButton startGuideButton = ViewBindings.findChildViewById(rootView, id);
      if (startGuideButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new InsuranceIntroStep3Binding((CoordinatorLayout) rootView, cta, ctaButton, mainCardView,
          onboardingImageView, coordinatorLayout, seePlansButton, startGuideButton, toolbar);
    }
    // For example, with every view present except startGuideButton, control breaks out at that
    // lookup and the message ends with the resource name for startGuideButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
