/*
 * Holds typed references to the change-password screen's views so callers need not look them up
 * again. Instances come only from inflate or bind. inflate builds the tree from
 * R.layout.activity_change_password and hands its root to bind. bind finds each required child by
 * ID, wraps the included bottom button layout in a ProgressButtonBinding, and passes everything to
 * the private constructor. Every field is final and set once, and getRoot returns the
 * RelativeLayout the tree was built on.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.PasswordValidationView;

/**
 * The constructor is reached only after every lookup in bind succeeds, so no field of an instance
 * is ever null.
 */
public final class ChangePasswordBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout changePasswordLayout;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * This is a nested binding over the included layout found under R.id.bottomCTA, not a view;
   * reach that layout's children through it.
   */
  @NonNull
  public final ProgressButtonBinding bottomCta;

  @NonNull
  public final TextInputEditText changePasswordNewPassword;

  @NonNull
  public final TextInputEditText changepasswordConfirmPassword;

  @NonNull
  public final TextInputLayout fullNameInputLayout;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final TextInputLayout passwordTextInputLayout;

  @NonNull
  public final PasswordValidationView passwordValidationView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout userInfoNameTitle;

  @NonNull
  public final TextView userInfoTitle;

  private ChangePasswordBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout changePasswordLayout, @NonNull AppBarLayout appBar,
      @NonNull ProgressButtonBinding bottomCta,
      @NonNull TextInputEditText changePasswordNewPassword,
      @NonNull TextInputEditText changepasswordConfirmPassword,
      @NonNull TextInputLayout fullNameInputLayout, @NonNull CardView mainCardView,
      @NonNull TextInputLayout passwordTextInputLayout,
      @NonNull PasswordValidationView passwordValidationView,
      @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout userInfoNameTitle, @NonNull TextView userInfoTitle) {
    this.rootView = rootView;
    this.changePasswordLayout = changePasswordLayout;
    this.appBar = appBar;
    this.bottomCta = bottomCta;
    this.changePasswordNewPassword = changePasswordNewPassword;
    this.changepasswordConfirmPassword = changepasswordConfirmPassword;
    this.fullNameInputLayout = fullNameInputLayout;
    this.mainCardView = mainCardView;
    this.passwordTextInputLayout = passwordTextInputLayout;
    this.passwordValidationView = passwordValidationView;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.userInfoNameTitle = userInfoNameTitle;
    this.userInfoTitle = userInfoTitle;
  }

  /**
   * Returns the view that was passed to bind; every public view field is a descendant of it.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because an attached inflate returns the parent
    // and bind would then search the wrong tree; attaching happens below with addView instead.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the ID it is about to search in id, so when a lookup returns null and
    // breaks out of this block, id still names the absent view. For example, if appbar is missing,
    // id is R.id.appbar and the exception text ends with that resource name; later lookups never
    // run.
    missingId: {
      id = R.id.activity_change_password;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      LinearLayout changePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordLayout == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottomCTA;
      View bottomCTA = ViewBindings.findChildViewById(rootView, id);
      if (bottomCTA == null) {
        break missingId;
      }
      // The raw view is null-checked before it is wrapped, so a missing include is reported under
      // R.id.bottomCTA.
      ProgressButtonBinding bottomCta = ProgressButtonBinding.bind(bottomCTA);

      id = R.id.change_password_new_password;
      TextInputEditText changePasswordNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordNewPassword == null) {
        break missingId;
      }

      id = R.id.changepassword_confirm_password;
      TextInputEditText changepasswordConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordConfirmPassword == null) {
        break missingId;
      }

      id = R.id.fullNameInputLayout;
      TextInputLayout fullNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullNameInputLayout == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.passwordTextInputLayout;
      TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.password_validation_view;
      PasswordValidationView passwordValidationView = ViewBindings.findChildViewById(rootView, id);
      if (passwordValidationView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_info_name_title;
      LinearLayout userInfoNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (userInfoNameTitle == null) {
        break missingId;
      }

      id = R.id.user_info_title;
      TextView userInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (userInfoTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type fails here
      // with a ClassCastException instead of the missing-view error.
      return new ChangePasswordBinding((RelativeLayout) rootView, changePasswordLayout, appBar,
          bottomCta, changePasswordNewPassword, changepasswordConfirmPassword,
          fullNameInputLayout, mainCardView, passwordTextInputLayout, passwordValidationView,
          scrollView, toolbar, userInfoNameTitle, userInfoTitle);
    }
    // This line is reached only by a break. getResourceName turns the numeric ID into a readable
    // name for the message, and this local does not clash with the label of the same name because
    // Java keeps labels and variables apart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
