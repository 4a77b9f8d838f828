/*
 * Binds the fragment_insurance_section_2b layout. Its CoordinatorLayout root holds a card, an
 * image, and a call-to-action area made of a custom ShadowButton and a RelativeLayout. inflate
 * builds the tree and calls bind. bind checks four child ids in order and builds the holder only
 * when all are present; otherwise it throws a NullPointerException naming the first missing id.
 * The root is cast and stored twice, as root and as rootCoordinator.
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

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSectionBinding2 {

  @NonNull

  private final CoordinatorLayout root;

  @NonNull

  public final ShadowButton ctaButton;

  @NonNull

  public final RelativeLayout ctaContainer;

  /**
   * Filled from the id mainCardView, so the field and id names differ.
   */
  @NonNull

  public final CardView mainCard;

  /**
   * Filled from the id onboardingImageView.
   */
  @NonNull

  public final ImageView onboardingImage;

  @NonNull

  public final CoordinatorLayout rootCoordinator;

  private InsuranceSectionBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull CardView mainCard, @NonNull ImageView onboardingImage,
      @NonNull CoordinatorLayout rootCoordinator) {
    this.root = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCard = mainCard;
    this.onboardingImage = onboardingImage;
    this.rootCoordinator = rootCoordinator;
  }

  @NonNull

  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull

  public static InsuranceSectionBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is this layout's root. When attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_insurance_section_2b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static InsuranceSectionBinding2 bind(@NonNull View rootView) {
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
      CardView mainCard = ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.onboardingImageView;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      // Cast after all four lookups, so a wrong root type is reported only once every child has
      // been found.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      return new InsuranceSectionBinding2((CoordinatorLayout) rootView, ctaButton, ctaContainer, mainCard, onboardingImage, rootCoordinator);
    }
    // For example, "com.galmezo.petpartner:id/ctaContainer" if that view is absent.
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
