/*
 * Binds the views of R.layout.activity_edit_user_details into one holder whose root is a
 * RelativeLayout. Either inflate overload builds the tree and passes its root to bind, which
 * resolves each child ID in a fixed order and throws, naming the first one absent. One entry,
 * bottomCTA, is looked up like the others and then wrapped by ProgressButtonBinding.bind, so
 * bottomCta exposes a nested binding rather than a single view. The root cast happens last, after
 * every lookup has succeeded.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class EditUserDetailsBinding {

  private final RelativeLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * A nested binding, not a view, so the views under bottomCTA are reached through it rather than
   * through this class.
   */
  public final ProgressButtonBinding bottomCta;

  public final TextView logoutText;

  public final LinearLayout changePasswordButton;

  public final LinearLayout deleteAccountButton;

  public final TextView photoCaptionText;

  /**
   * Each text entry comes as a pair: the TextInputEditText that holds the typed text and the
   * TextInputLayout around it, which in the Material library is where hint and error state are
   * shown.
   */
  public final TextInputEditText emailInput;

  public final TextInputLayout emailInputLayout;

  public final TextView emailNameLabel;

  public final TextInputEditText fullNameInput;

  public final TextInputLayout fullNameInputLayout;

  public final LinearLayout logoutButton;

  public final CardView mainCardView;

  public final TextInputEditText phoneInput;

  public final TextInputLayout phoneInputLayout;

  public final LinearLayout profileImageLayout;

  public final NestedScrollView scrollView;

  public final Toolbar toolbar;

  public final LinearLayout userDetailsContainer;

  public final TextView userInfoText;

  /**
   * userInfoNameTitle is a LinearLayout, while its neighbours userInfoPhoneTitle and userInfoTitle
   * are TextViews, so TextView calls do not apply to it.
   */
  public final LinearLayout userInfoNameTitle;

  public final TextView userInfoPhoneTitle;

  public final TextView userInfoTitle;

  public final TextView userProfileChangePassword;

  public final CircleImageView userProfileImage;

  /**
   * Parameter order matches the assignments and the final call in bind. Many neighbours share the
   * TextView, LinearLayout or TextInputEditText types, so a swap would compile without error.
   */
  private EditUserDetailsBinding(
      @NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout,
      @NonNull ProgressButtonBinding bottomCta,
      @NonNull TextView logoutText,
      @NonNull LinearLayout changePasswordButton,
      @NonNull LinearLayout deleteAccountButton,
      @NonNull TextView photoCaptionText,
      @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailInputLayout,
      @NonNull TextView emailNameLabel,
      @NonNull TextInputEditText fullNameInput,
      @NonNull TextInputLayout fullNameInputLayout,
      @NonNull LinearLayout logoutButton,
      @NonNull CardView mainCardView,
      @NonNull TextInputEditText phoneInput,
      @NonNull TextInputLayout phoneInputLayout,
      @NonNull LinearLayout profileImageLayout,
      @NonNull NestedScrollView scrollView,
      @NonNull Toolbar toolbar,
      @NonNull LinearLayout userDetailsContainer,
      @NonNull TextView userInfoText,
      @NonNull LinearLayout userInfoNameTitle,
      @NonNull TextView userInfoPhoneTitle,
      @NonNull TextView userInfoTitle,
      @NonNull TextView userProfileChangePassword,
      @NonNull CircleImageView userProfileImage) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomCta = bottomCta;
    this.logoutText = logoutText;
    this.changePasswordButton = changePasswordButton;
    this.deleteAccountButton = deleteAccountButton;
    this.photoCaptionText = photoCaptionText;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.emailNameLabel = emailNameLabel;
    this.fullNameInput = fullNameInput;
    this.fullNameInputLayout = fullNameInputLayout;
    this.logoutButton = logoutButton;
    this.mainCardView = mainCardView;
    this.phoneInput = phoneInput;
    this.phoneInputLayout = phoneInputLayout;
    this.profileImageLayout = profileImageLayout;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.userDetailsContainer = userDetailsContainer;
    this.userInfoText = userInfoText;
    this.userInfoNameTitle = userInfoNameTitle;
    this.userInfoPhoneTitle = userInfoPhoneTitle;
    this.userInfoTitle = userInfoTitle;
    this.userProfileChangePassword = userProfileChangePassword;
    this.userProfileImage = userProfileImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditUserDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root is not attached, and because no parent is given, its
    // layout_* attributes are not resolved against one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditUserDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in the inflater call, so the layout root, not the parent,
    // comes back for bind. Attaching follows by hand when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_user_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditUserDetailsBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the error path after the labeled block can name it.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottomCTA;
      // Looked up as a plain View because only its presence is checked here. The typed work is
      // left to ProgressButtonBinding.bind on the next step.
      View bottomCTA = ViewBindings.findChildViewById(rootView, id);
      if (bottomCTA == null) {
        break missingId;
      }
      // The nested bind runs at once, before the remaining lookups, and is not guarded by a break.
      // Any exception it raises leaves this method directly rather than through the missing-ID
      // exception below.
      ProgressButtonBinding bottomCtaBinding = ProgressButtonBinding.bind(bottomCTA);

      id = R.id.button_user_details_logout_text;
      TextView logoutText = ViewBindings.findChildViewById(rootView, id);
      if (logoutText == null) {
        break missingId;
      }

      id = R.id.changePasswordButton;
      LinearLayout changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.deleteAccountButton;
      LinearLayout deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.edit_user_details_photo_caption_text;
      TextView photoCaptionText = ViewBindings.findChildViewById(rootView, id);
      if (photoCaptionText == null) {
        break missingId;
      }

      // Several IDs differ from their field names, such as email for emailInput, full_name for
      // fullNameInput and profile_image for profileImageLayout. Search the layout by these IDs.
      id = R.id.email;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.emailNameLabel;
      TextView emailNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailNameLabel == null) {
        break missingId;
      }

      id = R.id.full_name;
      TextInputEditText fullNameInput = ViewBindings.findChildViewById(rootView, id);
      if (fullNameInput == null) {
        break missingId;
      }

      id = R.id.fullNameInputLayout;
      TextInputLayout fullNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullNameInputLayout == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      LinearLayout logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.phoneInputLayout;
      TextInputLayout phoneInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputLayout == null) {
        break missingId;
      }

      // profile_image resolves to a LinearLayout here, while the CircleImageView is the one under
      // userprofile_user_image further down.
      id = R.id.profile_image;
      LinearLayout profileImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileImageLayout == null) {
        break missingId;
      }

      id = R.id.scrollView_userprofile_menu;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.userDetailsContentContainer;
      LinearLayout userDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (userDetailsContainer == null) {
        break missingId;
      }

      id = R.id.userInfo;
      TextView userInfoText = ViewBindings.findChildViewById(rootView, id);
      if (userInfoText == null) {
        break missingId;
      }

      id = R.id.user_info_name_title;
      LinearLayout userInfoNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (userInfoNameTitle == null) {
        break missingId;
      }

      id = R.id.user_info_phone_title;
      TextView userInfoPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (userInfoPhoneTitle == null) {
        break missingId;
      }

      id = R.id.user_info_title;
      TextView userInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (userInfoTitle == null) {
        break missingId;
      }

      id = R.id.userprofile_change_password;
      TextView userProfileChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (userProfileChangePassword == null) {
        break missingId;
      }

      id = R.id.userprofile_user_image;
      CircleImageView userProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (userProfileImage == null) {
        break missingId;
      }

      // Reached only when all lookups pass. The root is cast to RelativeLayout last, so a root of
      // another class fails with ClassCastException, not with the missing-ID message.
      return new EditUserDetailsBinding((RelativeLayout) rootView, appBarLayout, bottomCtaBinding,
          logoutText, changePasswordButton, deleteAccountButton, photoCaptionText, emailInput,
          emailInputLayout, emailNameLabel, fullNameInput, fullNameInputLayout, logoutButton,
          mainCardView, phoneInput, phoneInputLayout, profileImageLayout, scrollView, toolbar,
          userDetailsContainer, userInfoText, userInfoNameTitle, userInfoPhoneTitle, userInfoTitle,
          userProfileChangePassword, userProfileImage);
    }
    // The local String shares the label's name without conflict. getResourceName gives the
    // package:type/entry form of the failing ID. For example, if every lookup before phone
    // succeeds and phone is absent, the message ends with id/phone.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never gets a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
