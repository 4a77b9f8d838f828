/*
 * Binds the insurance-section fragment layout, whose CoordinatorLayout root holds a card view, a
 * radio group with two radio buttons, an answer area of text, amount and image, and a
 * call-to-action button in its own container. inflate creates the layout, and bind resolves each
 * child by id, stopping at the first missing one with a NullPointerException that names it. The
 * root is stored twice, as rootView and as container, so those two fields always refer to the same
 * view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceSectionBinding {
  private final CoordinatorLayout rootView;

  public final TextView answerAmount;

  public final ImageView answerImage;

  public final TextView answerText;

  /**
   * The found view is cast to ShadowButton on assignment, so a view of another class under the
   * ctaButton id throws ClassCastException instead of the missing-view error.
   */
  public final ShadowButton ctaButton;

  public final RelativeLayout ctaContainer;

  public final CardView mainCardView;

  /**
   * Not looked up by id: it is the root cast to CoordinatorLayout, the same object as rootView.
   */
  public final CoordinatorLayout container;

  public final RadioGroup segmentedGroup;

  /**
   * Both radio buttons are searched from the root separately from segmentedGroup, so bind does not
   * check that they sit inside that group.
   */
  public final RadioButton withInsuranceRadioButton;

  public final RadioButton withoutInsuranceRadioButton;

  private InsuranceSectionBinding(CoordinatorLayout rootView,
      TextView answerAmount, ImageView answerImage, TextView answerText,
      ShadowButton ctaButton, RelativeLayout ctaContainer,
      CardView mainCardView, CoordinatorLayout container,
      RadioGroup segmentedGroup, RadioButton withInsuranceRadioButton,
      RadioButton withoutInsuranceRadioButton) {
    this.rootView = rootView;
    this.answerAmount = answerAmount;
    this.answerImage = answerImage;
    this.answerText = answerText;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCardView = mainCardView;
    this.container = container;
    this.segmentedGroup = segmentedGroup;
    this.withInsuranceRadioButton = withInsuranceRadioButton;
    this.withoutInsuranceRadioButton = withoutInsuranceRadioButton;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static InsuranceSectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and attached afterwards only when asked, so the
    // returned view is the layout root, never the parent.
    View root = inflater.inflate(R.layout.fragment_insurance_section_1c, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InsuranceSectionBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Each lookup sets id first. For example, if ctaButton is missing, the break leaves id equal
    // to R.id.ctaButton, and the error names it even though the later views were never checked.
    missingId: {
      id = R.id.answerAmount;
      TextView answerAmount = ViewBindings.findChildViewById(rootView, id);
      if (answerAmount == null) {
        break missingId;
      }

      id = R.id.answerImage;
      ImageView answerImage = ViewBindings.findChildViewById(rootView, id);
      if (answerImage == null) {
        break missingId;
      }

      id = R.id.answerText;
      TextView answerText = ViewBindings.findChildViewById(rootView, id);
      if (answerText == null) {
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

      // This cast runs between lookups. A root that is not a CoordinatorLayout fails here with
      // ClassCastException before segmentedGroup and the radio buttons are checked.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.segmentedGroup;
      RadioGroup segmentedGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedGroup == null) {
        break missingId;
      }

      id = R.id.withInsuranceRadioButton;
      RadioButton withInsuranceRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (withInsuranceRadioButton == null) {
        break missingId;
      }

      id = R.id.withoutInsuranceRadioButton;
      RadioButton withoutInsuranceRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (withoutInsuranceRadioButton == null) {
        break missingId;
      }

      // The same root object is passed twice: once as rootView and once as container.
      return new InsuranceSectionBinding((CoordinatorLayout) rootView, answerAmount, answerImage,
          answerText, ctaButton, ctaContainer, mainCardView, container, segmentedGroup,
          withInsuranceRadioButton, withoutInsuranceRadioButton);
    }
    // Reached only by a break. id then holds the view that was not found, and its resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
