/*
 * Binds the forgot-password screen, whose root is a CoordinatorLayout holding a toolbar, a card
 * with an image, an email field inside its input layout, and a reset control. The one-argument
 * inflate delegates to the three-argument one with no parent; that one inflates the layout and
 * passes the root to bind. bind resolves the seven child views in a fixed order and casts the root
 * for the coordinatorLayout field. It then either returns a holder with every reference or throws,
 * naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class ForgotPasswordBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final CardView mainCard;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final TextView resetButton;

  /**
   * Refers to the same object as rootView, exposed publicly because rootView is private and only
   * reachable through getRoot.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Toolbar toolbar;

  private ForgotPasswordBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout contentContainer, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailInputLayout, @NonNull CardView mainCard,
      @NonNull ImageView onboardingImage, @NonNull TextView resetButton,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.mainCard = mainCard;
    this.onboardingImage = onboardingImage;
    this.resetButton = resetButton;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params for, so the root's layout
   * attributes from the XML are not turned into layout params. The caller supplies them when
   * adding the root to a view tree.
   */
  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.forgotpassword_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPasswordBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.content_container;
      // The lookup searches the descendants of rootView, not rootView itself, so an id placed on
      // the root would not be found here.
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.forgotPasswordEmail;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.forgotPasswordEmailTextInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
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

      id = R.id.passwordResetButton;
      TextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // The root cast happens between lookups. A root that is not a CoordinatorLayout therefore
      // throws ClassCastException before the toolbar is checked, even when the toolbar is missing.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ForgotPasswordBinding((CoordinatorLayout) rootView, contentContainer, emailInput,
          emailInputLayout, mainCard, onboardingImage, resetButton, coordinatorLayout, toolbar);
    }
    // Reached only through a break, so id holds the last value assigned before the failed lookup.
    // The label and this local share the name missingId without conflict, because Java keeps
    // labels in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
