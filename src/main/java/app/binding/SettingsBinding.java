/*
 * Holds typed references to the views of the activity_settings layout. The root is a
 * RelativeLayout with an app bar, toolbar, notification bell and badge, a scrolling menu of button
 * rows with icons and labels, an app version label and an included profile header. inflate builds
 * the view tree and passes its root to bind, which finds each required view by id in a fixed order
 * and throws on the first one missing. The header is not kept as a view but wrapped in its own
 * UserProfileInfoBinding, so its children are reached through that object. Callers use getRoot as
 * the screen's view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.galmezo.petpartner.R;

/**
 * Only bind creates instances. By the time the constructor runs, every view it receives has been
 * checked non-null, so callers can use all 29 public fields without null checks.
 */
public final class SettingsBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.appbar, whose spelling differs from the field name. Search the layout for that
   * id, not for the field name.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout appointmentHistoryButton;

  @NonNull
  public final ImageView bell;

  @NonNull
  public final LinearLayout contactUsButton;

  /**
   * A nested binding rather than a View. bind passes the view found under R.id.header to
   * UserProfileInfoBinding.bind, so the header's own children are read through this object and not
   * through fields here.
   */
  @NonNull
  public final UserProfileInfoBinding header;

  @NonNull
  public final LinearLayout helpCenterButton;

  @NonNull
  public final LinearLayout inactivePetsButton;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final TextView notificationBadge;

  @NonNull
  public final LinearLayout notificationSettingsButton;

  @NonNull
  public final LinearLayout privacyPolicyButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout termsOfServiceButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView userprofileAppVersionText;

  @NonNull
  public final ImageView userprofileAppointmentHistoryImage;

  @NonNull
  public final TextView userprofileAppointmentHistoryText;

  @NonNull
  public final TextView userprofileChangePassword;

  @NonNull
  public final ImageView userprofileContactUsIcon;

  @NonNull
  public final TextView userprofileContactUsText;

  @NonNull
  public final ImageView userprofileHelpCenterIcon;

  @NonNull
  public final TextView userprofileHelpCenterText;

  @NonNull
  public final ImageView userprofileInactivePetsIcon;

  @NonNull
  public final LinearLayout userprofileMainContainer;

  @NonNull
  public final TextView userprofileNotificationsText;

  @NonNull
  public final ImageView userprofilePrivacyPolicyIcon;

  @NonNull
  public final TextView userprofilePrivacyPolicyText;

  @NonNull
  public final ImageView userprofileTermsOfUseIcon;

  @NonNull
  public final TextView userprofileTermsOfUseText;

  /**
   * Only stores the references and checks nothing itself. It relies on bind having rejected any
   * missing view before calling it.
   */
  private SettingsBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull LinearLayout appointmentHistoryButton, @NonNull ImageView bell,
      @NonNull LinearLayout contactUsButton, @NonNull UserProfileInfoBinding header,
      @NonNull LinearLayout helpCenterButton, @NonNull LinearLayout inactivePetsButton,
      @NonNull CardView mainCardView, @NonNull TextView notificationBadge,
      @NonNull LinearLayout notificationSettingsButton, @NonNull LinearLayout privacyPolicyButton,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout termsOfServiceButton,
      @NonNull Toolbar toolbar, @NonNull TextView userprofileAppVersionText,
      @NonNull ImageView userprofileAppointmentHistoryImage,
      @NonNull TextView userprofileAppointmentHistoryText,
      @NonNull TextView userprofileChangePassword, @NonNull ImageView userprofileContactUsIcon,
      @NonNull TextView userprofileContactUsText, @NonNull ImageView userprofileHelpCenterIcon,
      @NonNull TextView userprofileHelpCenterText, @NonNull ImageView userprofileInactivePetsIcon,
      @NonNull LinearLayout userprofileMainContainer, @NonNull TextView userprofileNotificationsText,
      @NonNull ImageView userprofilePrivacyPolicyIcon, @NonNull TextView userprofilePrivacyPolicyText,
      @NonNull ImageView userprofileTermsOfUseIcon, @NonNull TextView userprofileTermsOfUseText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.appointmentHistoryButton = appointmentHistoryButton;
    this.bell = bell;
    this.contactUsButton = contactUsButton;
    this.header = header;
    this.helpCenterButton = helpCenterButton;
    this.inactivePetsButton = inactivePetsButton;
    this.mainCardView = mainCardView;
    this.notificationBadge = notificationBadge;
    this.notificationSettingsButton = notificationSettingsButton;
    this.privacyPolicyButton = privacyPolicyButton;
    this.scrollView = scrollView;
    this.termsOfServiceButton = termsOfServiceButton;
    this.toolbar = toolbar;
    this.userprofileAppVersionText = userprofileAppVersionText;
    this.userprofileAppointmentHistoryImage = userprofileAppointmentHistoryImage;
    this.userprofileAppointmentHistoryText = userprofileAppointmentHistoryText;
    this.userprofileChangePassword = userprofileChangePassword;
    this.userprofileContactUsIcon = userprofileContactUsIcon;
    this.userprofileContactUsText = userprofileContactUsText;
    this.userprofileHelpCenterIcon = userprofileHelpCenterIcon;
    this.userprofileHelpCenterText = userprofileHelpCenterText;
    this.userprofileInactivePetsIcon = userprofileInactivePetsIcon;
    this.userprofileMainContainer = userprofileMainContainer;
    this.userprofileNotificationsText = userprofileNotificationsText;
    this.userprofilePrivacyPolicyIcon = userprofilePrivacyPolicyIcon;
    this.userprofilePrivacyPolicyText = userprofilePrivacyPolicyText;
    this.userprofileTermsOfUseIcon = userprofileTermsOfUseIcon;
    this.userprofileTermsOfUseText = userprofileTermsOfUseText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // The same object passed to bind, cast to RelativeLayout. It is not a copy or a wrapper.
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the returned root has no parent until the caller
    // adds it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the root is returned; attaching is done separately below. A
    // non-null parent still lets the inflater build layout params for the root from the XML.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null because addView is called on it. With
      // false, parent may be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, after a break, it names exactly the view that was not
    // found. The String declared below reuses the label's name, which Java allows because labels
    // and variables live in separate namespaces.
    int id;
    missingId: {
      // Lookups follow the field names in alphabetical order. That order decides which view is
      // reported when several are missing, since only the first failure is thrown.
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.appointmentHistoryButton;
      LinearLayout appointmentHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (appointmentHistoryButton == null) {
        break missingId;
      }

      id = R.id.bell;
      ImageView bell = ViewBindings.findChildViewById(rootView, id);
      if (bell == null) {
        break missingId;
      }

      id = R.id.contactUsButton;
      LinearLayout contactUsButton = ViewBindings.findChildViewById(rootView, id);
      if (contactUsButton == null) {
        break missingId;
      }

      id = R.id.header;
      // Fetched as a plain View because it is only handed on to UserProfileInfoBinding.bind, which
      // does the typed lookups inside the header.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's own binding runs here, in the middle of the sequence, before helpCenterButton
      // and the later views are checked. id is reassigned right after, so a later failure reports
      // the later view, not the header.
      UserProfileInfoBinding header_ = UserProfileInfoBinding.bind(header);

      id = R.id.helpCenterButton;
      LinearLayout helpCenterButton = ViewBindings.findChildViewById(rootView, id);
      if (helpCenterButton == null) {
        break missingId;
      }

      id = R.id.inactivePetsButton;
      LinearLayout inactivePetsButton = ViewBindings.findChildViewById(rootView, id);
      if (inactivePetsButton == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.notification_badge;
      TextView notificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (notificationBadge == null) {
        break missingId;
      }

      id = R.id.notificationSettingsButton;
      LinearLayout notificationSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsButton == null) {
        break missingId;
      }

      id = R.id.privacyPolicyButton;
      LinearLayout privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      // The layout id differs from the field name scrollView. Renaming this id in the layout makes
      // bind throw here, naming scrollView_userprofile_menu.
      id = R.id.scrollView_userprofile_menu;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.termsOfServiceButton;
      LinearLayout termsOfServiceButton = ViewBindings.findChildViewById(rootView, id);
      if (termsOfServiceButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.userprofile_app_version_text;
      TextView userprofileAppVersionText = ViewBindings.findChildViewById(rootView, id);
      if (userprofileAppVersionText == null) {
        break missingId;
      }

      id = R.id.userprofile_appointment_history_image;
      ImageView userprofileAppointmentHistoryImage = ViewBindings.findChildViewById(rootView, id);
      if (userprofileAppointmentHistoryImage == null) {
        break missingId;
      }

      id = R.id.userprofile_appointment_history_text;
      TextView userprofileAppointmentHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (userprofileAppointmentHistoryText == null) {
        break missingId;
      }

      id = R.id.userprofile_change_password;
      TextView userprofileChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (userprofileChangePassword == null) {
        break missingId;
      }

      id = R.id.userprofile_contact_us_icon;
      ImageView userprofileContactUsIcon = ViewBindings.findChildViewById(rootView, id);
      if (userprofileContactUsIcon == null) {
        break missingId;
      }

      id = R.id.userprofile_contact_us_text;
      TextView userprofileContactUsText = ViewBindings.findChildViewById(rootView, id);
      if (userprofileContactUsText == null) {
        break missingId;
      }

      id = R.id.userprofile_help_center_icon;
      ImageView userprofileHelpCenterIcon = ViewBindings.findChildViewById(rootView, id);
      if (userprofileHelpCenterIcon == null) {
        break missingId;
      }

      id = R.id.userprofile_help_center_text;
      TextView userprofileHelpCenterText = ViewBindings.findChildViewById(rootView, id);
      if (userprofileHelpCenterText == null) {
        break missingId;
      }

      id = R.id.userprofile_inactive_pets_icon;
      ImageView userprofileInactivePetsIcon = ViewBindings.findChildViewById(rootView, id);
      if (userprofileInactivePetsIcon == null) {
        break missingId;
      }

      id = R.id.userprofile_main_container;
      LinearLayout userprofileMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (userprofileMainContainer == null) {
        break missingId;
      }

      id = R.id.userprofile_notifications_text;
      TextView userprofileNotificationsText = ViewBindings.findChildViewById(rootView, id);
      if (userprofileNotificationsText == null) {
        break missingId;
      }

      id = R.id.userprofile_privacy_policy_icon;
      ImageView userprofilePrivacyPolicyIcon = ViewBindings.findChildViewById(rootView, id);
      if (userprofilePrivacyPolicyIcon == null) {
        break missingId;
      }

      id = R.id.userprofile_privacy_policy_text;
      TextView userprofilePrivacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (userprofilePrivacyPolicyText == null) {
        break missingId;
      }

      id = R.id.userprofile_terms_of_use_icon;
      ImageView userprofileTermsOfUseIcon = ViewBindings.findChildViewById(rootView, id);
      if (userprofileTermsOfUseIcon == null) {
        break missingId;
      }

      id = R.id.userprofile_terms_of_use_text;
      TextView userprofileTermsOfUseText = ViewBindings.findChildViewById(rootView, id);
      if (userprofileTermsOfUseText == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded. A root of another type therefore
      // passes all the id checks and then fails here with ClassCastException, not with the
      // missing-view message.
      return new SettingsBinding((RelativeLayout) rootView, appBar, appointmentHistoryButton, bell,
          contactUsButton, header_, helpCenterButton, inactivePetsButton, mainCardView,
          notificationBadge, notificationSettingsButton, privacyPolicyButton, scrollView,
          termsOfServiceButton, toolbar, userprofileAppVersionText,
          userprofileAppointmentHistoryImage, userprofileAppointmentHistoryText,
          userprofileChangePassword, userprofileContactUsIcon, userprofileContactUsText,
          userprofileHelpCenterIcon, userprofileHelpCenterText, userprofileInactivePetsIcon,
          userprofileMainContainer, userprofileNotificationsText, userprofilePrivacyPolicyIcon,
          userprofilePrivacyPolicyText, userprofileTermsOfUseIcon, userprofileTermsOfUseText);
    }
    // Reached only through a break. For example, if every view up to toolbar is found but
    // userprofile_app_version_text is absent, id still holds that resource. getResourceName turns
    // it into its package:type/entry name for the message, so the exception names the first view
    // missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
