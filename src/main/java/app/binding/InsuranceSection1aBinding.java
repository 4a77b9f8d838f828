/*
 * Binds a card screen holding an image, a source text and a call-to-action button in its
 * container. inflate builds the tree from R.layout.fragment_insurance_section_1a and passes the
 * root to bind. bind resolves four descendants by id, takes the CoordinatorLayout root itself as
 * container, and then resolves source. The result holds every view; otherwise bind throws on the
 * first id it cannot find.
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

public final class InsuranceSection1aBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final ImageView onboardingImageView;

  /**
   * The same object as the root returned by getRoot, exposed again as a public field.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final TextView source;

  private InsuranceSection1aBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull CardView mainCardView, @NonNull ImageView onboardingImageView,
      @NonNull CoordinatorLayout container, @NonNull TextView source) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCardView = mainCardView;
    this.onboardingImageView = onboardingImageView;
    this.container = container;
    this.source = source;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSection1aBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the new root. Attaching is done
    // by hand below and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_insurance_section_1a, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSection1aBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    missingId: {
      // These lookups are scoped to this root, so other layouts can reuse ids such as ctaButton
      // and mainCardView without clashing.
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
      ImageView onboardingImageView = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImageView == null) {
        break missingId;
      }

      // No lookup happens here and id is left as it was, so this step is never the one reported. A
      // root that is not a CoordinatorLayout fails with a ClassCastException.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      return new InsuranceSection1aBinding((CoordinatorLayout) rootView, ctaButton, ctaContainer,
          mainCardView, onboardingImageView, container, source);
    }
    // If source is the only missing view, the message names the source id, since id was set just
    // before that failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
