/*
 * Binds the notification settings layout to typed view fields. Each inflate overload inflates the
 * layout unattached, optionally adds it to a parent, and hands the root to bind. bind looks up
 * each required id in turn and builds the binding only when all of them are found. Otherwise it
 * throws a NullPointerException naming the first id that was not found. The bottom bar is held as
 * its own nested binding rather than as a plain view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * Holds typed references to the views of activity_notification_settings: the push banner, the
 * push/email/SMS switches and the included bottom bar. Every field is non-null once an instance
 * exists.
 */
public final class NotificationSettingsBinding {
  /**
   * Stays private and is exposed through getRoot; it is the layout's top LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding over the included bottom bar, made from the view with id bottom_bar.
   */
  @NonNull
  public final NotificationSettingsBottomBarBinding bottomBar;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final ImageView dismissBannerButton;

  @NonNull
  public final SwitchCompat emailSwitch;

  @NonNull
  public final TextView headerButton;

  @NonNull
  public final Button openSettingsButton;

  @NonNull
  public final LinearLayout pushBanner;

  @NonNull
  public final TextView pushBannerText;

  @NonNull
  public final SwitchCompat pushSwitch;

  @NonNull
  public final TextView smsDescription;

  @NonNull
  public final SwitchCompat smsSwitch;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after all twelve
   * lookups succeed.
   */
  private NotificationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull NotificationSettingsBottomBarBinding bottomBar,
      @NonNull LinearLayout contentContainer, @NonNull ImageView dismissBannerButton,
      @NonNull SwitchCompat emailSwitch, @NonNull TextView headerButton,
      @NonNull Button openSettingsButton, @NonNull LinearLayout pushBanner,
      @NonNull TextView pushBannerText, @NonNull SwitchCompat pushSwitch,
      @NonNull TextView smsDescription, @NonNull SwitchCompat smsSwitch,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.contentContainer = contentContainer;
    this.dismissBannerButton = dismissBannerButton;
    this.emailSwitch = emailSwitch;
    this.headerButton = headerButton;
    this.openSettingsButton = openSettingsButton;
    this.pushBanner = pushBanner;
    this.pushBannerText = pushBannerText;
    this.pushSwitch = pushSwitch;
    this.smsDescription = smsDescription;
    this.smsSwitch = smsSwitch;
    this.toolbar = toolbar;
  }

  /**
   * This is the view an activity passes to setContentView or a parent holds after inflate.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The caller attaches the view, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always receives the layout's own root; when attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_notification_settings, parent, false);
    // Passing parent to inflate, even unattached, gives the root layout params generated by that
    // parent, so addView keeps the sizes declared in the layout.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationSettingsBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    // break missingId leaves the block at the first null lookup and skips the rest; the return
    // inside runs only when every lookup succeeded.
    missingId: {
      id = R.id.bottom_bar;
      // The lookup searches the views below rootView, not rootView itself.
      View bottomBarView = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarView == null) {
        break missingId;
      }
      // The included bar's binding checks its own views, and it can throw for them before the
      // remaining lookups here run.
      NotificationSettingsBottomBarBinding bottomBar =
          NotificationSettingsBottomBarBinding.bind(bottomBarView);

      id = R.id.content_container;
      // The target type is inferred from the declaration. A view of another class with this id
      // fails with ClassCastException, not the missing-view error.
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dismiss_banner_button;
      ImageView dismissBannerButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissBannerButton == null) {
        break missingId;
      }

      id = R.id.email_switch;
      SwitchCompat emailSwitch = ViewBindings.findChildViewById(rootView, id);
      if (emailSwitch == null) {
        break missingId;
      }

      id = R.id.header_button;
      TextView headerButton = ViewBindings.findChildViewById(rootView, id);
      if (headerButton == null) {
        break missingId;
      }

      id = R.id.open_settings_button;
      Button openSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (openSettingsButton == null) {
        break missingId;
      }

      id = R.id.push_banner;
      LinearLayout pushBanner = ViewBindings.findChildViewById(rootView, id);
      if (pushBanner == null) {
        break missingId;
      }

      id = R.id.push_banner_text;
      TextView pushBannerText = ViewBindings.findChildViewById(rootView, id);
      if (pushBannerText == null) {
        break missingId;
      }

      id = R.id.push_switch;
      SwitchCompat pushSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pushSwitch == null) {
        break missingId;
      }

      id = R.id.sms_description;
      TextView smsDescription = ViewBindings.findChildViewById(rootView, id);
      if (smsDescription == null) {
        break missingId;
      }

      id = R.id.sms_switch;
      SwitchCompat smsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smsSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new NotificationSettingsBinding((LinearLayout) rootView, bottomBar, contentContainer,
          dismissBannerButton, emailSwitch, headerButton, openSettingsButton, pushBanner,
          pushBannerText, pushSwitch, smsDescription, smsSwitch, toolbar);
    }
    // The error names the resource, for example "package:id/push_switch", not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id still holding the lookup that came back null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
