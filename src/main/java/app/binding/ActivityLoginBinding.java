/*
 * Holds typed references to the views of the activity_login layout, so callers reach the login
 * form's fields, buttons, toolbar and biometrics switch without their own ID lookups. inflate
 * builds the view tree from that layout, optionally adds it to a parent, and hands the top view to
 * bind. bind looks up thirteen child views by ID in a fixed order and reuses the top view itself
 * as coordinatorLayout. It builds the holder only when every lookup succeeds; otherwise it throws
 * a NullPointerException naming the first ID that was not found.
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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

/**
 * Instances come only from bind, since the constructor is private; every field is final and set
 * once, so a binding always refers to the view tree it was bound against.
 */
public final class ActivityLoginBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Bound from the ID button_login, not from an ID named loginButton.
   */
  @NonNull
  public final TextView loginButton;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final TextView forgotPasswordButton;

  /**
   * Bound from the ID linearLayout1; the field name does not match the ID.
   */
  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final ImageView loginBiometricsButton;

  @NonNull
  public final Toolbar loginToolbar;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final ImageView onboardingImageView;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordTextInputLayout;

  /**
   * Same object as rootView: bind casts the top view rather than looking it up, so this field
   * needs no ID in the layout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final SwitchMaterial setupBiometricsSwitch;

  private ActivityLoginBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView loginButton,
      @NonNull LinearLayout contentContainer, @NonNull TextInputEditText emailEditText,
      @NonNull TextInputLayout emailTextInputLayout, @NonNull TextView forgotPasswordButton,
      @NonNull LinearLayout formLayout, @NonNull ImageView loginBiometricsButton,
      @NonNull Toolbar loginToolbar, @NonNull CardView mainCardView,
      @NonNull ImageView onboardingImageView, @NonNull TextInputEditText passwordEditText,
      @NonNull TextInputLayout passwordTextInputLayout,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull SwitchMaterial setupBiometricsSwitch) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.contentContainer = contentContainer;
    this.emailEditText = emailEditText;
    this.emailTextInputLayout = emailTextInputLayout;
    this.forgotPasswordButton = forgotPasswordButton;
    this.formLayout = formLayout;
    this.loginBiometricsButton = loginBiometricsButton;
    this.loginToolbar = loginToolbar;
    this.mainCardView = mainCardView;
    this.onboardingImageView = onboardingImageView;
    this.passwordEditText = passwordEditText;
    this.passwordTextInputLayout = passwordTextInputLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.setupBiometricsSwitch = setupBiometricsSwitch;
  }

  /**
   * Returns the top view that a caller attaches or shows; it is the same instance as
   * coordinatorLayout.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root element's layout_ attributes get no parent
   * to build params from, and the tree joins no hierarchy until the caller adds it.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is then called on it; a
   * null parent with true throws NullPointerException.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so inflate returns the layout's own top view rather
    // than parent; a non-null parent still supplies layout params for that top view.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind then throws, the view has already been added to
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a tree from any source, such as one the caller inflated itself; rootView must be the
   * top view of activity_login, a CoordinatorLayout.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view, whose ID is then reported.
    int id;
    // id holds the ID of the current lookup, so after a break it names the view that was not
    // found; e.g. if button_login resolves but content_container does not, id is
    // R.id.content_container and the message names that ID.
    missingId: {
      id = R.id.button_login;
      TextView buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailTextInputLayout;
      TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.forgotPasswordButton;
      TextView forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.loginBiometricsButton;
      ImageView loginBiometricsButton = ViewBindings.findChildViewById(rootView, id);
      if (loginBiometricsButton == null) {
        break missingId;
      }

      id = R.id.loginToolbar;
      Toolbar loginToolbar = ViewBindings.findChildViewById(rootView, id);
      if (loginToolbar == null) {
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

      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordTextInputLayout;
      TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputLayout == null) {
        break missingId;
      }

      // The cast comes before the setupBiometricsSwitch lookup, so a rootView that is not a
      // CoordinatorLayout throws ClassCastException here, even if that switch is also missing.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.setupBiometricsSwitch;
      SwitchMaterial setupBiometricsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (setupBiometricsSwitch == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null, which backs the @NonNull on
      // every field.
      return new ActivityLoginBinding((CoordinatorLayout) rootView, buttonLogin, contentContainer,
          emailEditText, emailTextInputLayout, forgotPasswordButton, formLayout,
          loginBiometricsButton, loginToolbar, mainCardView, onboardingImageView, passwordEditText,
          passwordTextInputLayout, coordinatorLayout, setupBiometricsSwitch);
    }
    // getResourceName gives the full package:type/entry name, such as one ending in
    // id/button_login; an ID these resources do not know throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // An incomplete layout fails here, at bind time, rather than later at a field's first use; the
    // exception is unchecked, so callers are not made to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
