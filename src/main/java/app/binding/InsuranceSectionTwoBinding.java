/*
 * Binds an insurance questionnaire section in a CoordinatorLayout: a card with an image, a
 * call-to-action button in its container, and five included true/false question blocks. bind
 * resolves the plain views first. Then, for each of the five question ids, it finds the included
 * root and wraps it with TrueFalseQuestionBinding.bind, so the holder exposes each question
 * through a nested binding. inflate creates the layout and feeds its root through the same path.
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

public final class InsuranceSectionTwoBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton ctaButton;

  @NonNull
  public final RelativeLayout ctaContainer;

  @NonNull
  public final CardView mainCard;

  @NonNull
  public final ImageView onboardingImage;

  /**
   * question1 to question5 are nested bindings built from the roots found under q1 to q5, in that
   * order, so question1 always wraps the view with id q1.
   */
  @NonNull
  public final TrueFalseQuestionBinding question1;

  @NonNull
  public final TrueFalseQuestionBinding question2;

  @NonNull
  public final TrueFalseQuestionBinding question3;

  @NonNull
  public final TrueFalseQuestionBinding question4;

  @NonNull
  public final TrueFalseQuestionBinding question5;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  private InsuranceSectionTwoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer,
      @NonNull CardView mainCard, @NonNull ImageView onboardingImage,
      @NonNull TrueFalseQuestionBinding question1, @NonNull TrueFalseQuestionBinding question2,
      @NonNull TrueFalseQuestionBinding question3, @NonNull TrueFalseQuestionBinding question4,
      @NonNull TrueFalseQuestionBinding question5, @NonNull CoordinatorLayout coordinatorLayout) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.mainCard = mainCard;
    this.onboardingImage = onboardingImage;
    this.question1 = question1;
    this.question2 = question2;
    this.question3 = question3;
    this.question4 = question4;
    this.question5 = question5;
    this.coordinatorLayout = coordinatorLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceSectionTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. When attachToParent is true, addView attaches the root,
    // and the binding still wraps the root, not the parent.
    View root = inflater.inflate(R.layout.fragment_insurance_section_2a, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceSectionTwoBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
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

      // Only the included root is checked here. The views inside it are resolved by
      // TrueFalseQuestionBinding.bind, and no handler surrounds that call, so anything it throws
      // propagates straight out of this method.
      id = R.id.q1;
      View question1 = ViewBindings.findChildViewById(rootView, id);
      if (question1 == null) {
        break missingId;
      }
      TrueFalseQuestionBinding binding_question1 = TrueFalseQuestionBinding.bind(question1);

      id = R.id.q2;
      View question2 = ViewBindings.findChildViewById(rootView, id);
      if (question2 == null) {
        break missingId;
      }
      TrueFalseQuestionBinding binding_question2 = TrueFalseQuestionBinding.bind(question2);

      id = R.id.q3;
      View question3 = ViewBindings.findChildViewById(rootView, id);
      if (question3 == null) {
        break missingId;
      }
      TrueFalseQuestionBinding binding_question3 = TrueFalseQuestionBinding.bind(question3);

      id = R.id.q4;
      View question4 = ViewBindings.findChildViewById(rootView, id);
      if (question4 == null) {
        break missingId;
      }
      TrueFalseQuestionBinding binding_question4 = TrueFalseQuestionBinding.bind(question4);

      id = R.id.q5;
      View question5 = ViewBindings.findChildViewById(rootView, id);
      if (question5 == null) {
        break missingId;
      }
      // A missing q5 is reported only after q1 to q4 have each been bound, since each question is
      // bound as soon as its root is found rather than after all the lookups.
      TrueFalseQuestionBinding binding_question5 = TrueFalseQuestionBinding.bind(question5);

      // The root doubles as coordinatorLayout. The cast throws ClassCastException if the layout's
      // root is some other ViewGroup.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      return new InsuranceSectionTwoBinding((CoordinatorLayout) rootView, ctaButton, ctaContainer,
          mainCard, onboardingImage, binding_question1, binding_question2, binding_question3,
          binding_question4, binding_question5, coordinatorLayout);
    }
    // For example, a layout without q3 leaves id at R.id.q3, so the message ends in id/q3, and q4
    // and q5 are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
