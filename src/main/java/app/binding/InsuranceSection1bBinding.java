/*
 * Binds a card screen with four answer toggle buttons, a call-to-action button in its container,
 * an image and a source text. inflate builds the tree from R.layout.fragment_insurance_section_1b
 * and passes the root to bind. bind resolves the toggles, then the button and its container, the
 * card and the image. It then reuses the CoordinatorLayout root as container and resolves the
 * source text last. Either every field is set or bind throws, naming the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;
import com.galmezo.petpartner.view.custom.ShadowToggleButton;

public final class InsuranceSection1bBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowToggleButton answer1Toggle;

  @NonNull
  public final ShadowToggleButton answer2Toggle;

  @NonNull
  public final ShadowToggleButton answer3Toggle;

  @NonNull
  public final ShadowToggleButton answer4Toggle;

  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final CardView mainCardView;

  /**
   * Named onboardingImage here but found under the onboardingImageView id, the same id
   * InsuranceSection1aBinding reads into its own onboardingImageView field.
   */
  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final CoordinatorLayout container;

  /**
   * Found under the source id, so the field name and the id differ.
   */
  @NonNull
  public final TextView sourceText;

  private InsuranceSection1bBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowToggleButton answer1Toggle, @NonNull ShadowToggleButton answer2Toggle,
      @NonNull ShadowToggleButton answer3Toggle, @NonNull ShadowToggleButton answer4Toggle,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull CardView mainCardView, @NonNull ImageView onboardingImage,
      @NonNull CoordinatorLayout container, @NonNull TextView sourceText) {
    this.rootView = rootView;
    this.answer1Toggle = answer1Toggle;
    this.answer2Toggle = answer2Toggle;
    this.answer3Toggle = answer3Toggle;
    this.answer4Toggle = answer4Toggle;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCardView = mainCardView;
    this.onboardingImage = onboardingImage;
    this.container = container;
    this.sourceText = sourceText;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSection1bBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the new root, not the parent. An
    // attachToParent of true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_insurance_section_1b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSection1bBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    missingId: {
      // The toggles are resolved in numeric order, so a layout missing answer2Toggle and
      // answer4Toggle reports only answer2Toggle.
      id = R.id.answer1Toggle;
      ShadowToggleButton answer1Toggle = ViewBindings.findChildViewById(rootView, id);
      if (answer1Toggle == null) {
        break missingId;
      }

      id = R.id.answer2Toggle;
      ShadowToggleButton answer2Toggle = ViewBindings.findChildViewById(rootView, id);
      if (answer2Toggle == null) {
        break missingId;
      }

      id = R.id.answer3Toggle;
      ShadowToggleButton answer3Toggle = ViewBindings.findChildViewById(rootView, id);
      if (answer3Toggle == null) {
        break missingId;
      }

      id = R.id.answer4Toggle;
      ShadowToggleButton answer4Toggle = ViewBindings.findChildViewById(rootView, id);
      if (answer4Toggle == null) {
        break missingId;
      }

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

      id = R.id.onboardingImageView;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      // The root is cast rather than searched, so container and getRoot return the same view, and
      // this step leaves id untouched.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.source;
      TextView sourceText = ViewBindings.findChildViewById(rootView, id);
      if (sourceText == null) {
        break missingId;
      }

      // The four toggles share one type, so passing them out of order would still compile but mix
      // up which answer each field holds.
      return new InsuranceSection1bBinding((CoordinatorLayout) rootView, answer1Toggle,
          answer2Toggle, answer3Toggle, answer4Toggle, ctaButton, ctaContainer, mainCardView,
          onboardingImage, container, sourceText);
    }
    // For example, with every view present except the card, the message names the mainCardView id,
    // and the image and source lookups are never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
