/*
 * Binds the startup screen layout, rooted in a LinearLayout, to eight child views found by ID,
 * plus the root itself under a second name. Either inflate overload produces a root and hands it
 * to bind. bind fills local variables in a fixed order and builds the object only after the last
 * lookup succeeds, so a partly bound screen is never returned.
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
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class StartupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buildVariant;

  @NonNull
  public final TextView createAccountButton;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final LinearLayout mainLogo;

  /**
   * Holds the same object as rootView, so mainContainer and getRoot() refer to one view.
   */
  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final ImageView startupAppIcon;

  @NonNull
  public final LinearLayout startupNavigation;

  @NonNull
  public final TextView termsOfServiceText;

  private StartupBinding(@NonNull LinearLayout rootView, @NonNull TextView buildVariant,
      @NonNull TextView createAccountButton, @NonNull LinearLayout footer,
      @NonNull TextView loginButton, @NonNull LinearLayout mainLogo,
      @NonNull LinearLayout mainContainer, @NonNull ImageView startupAppIcon,
      @NonNull LinearLayout startupNavigation, @NonNull TextView termsOfServiceText) {
    this.rootView = rootView;
    this.buildVariant = buildVariant;
    this.createAccountButton = createAccountButton;
    this.footer = footer;
    this.loginButton = loginButton;
    this.mainLogo = mainLogo;
    this.mainContainer = mainContainer;
    this.startupAppIcon = startupAppIcon;
    this.startupNavigation = startupNavigation;
    this.termsOfServiceText = termsOfServiceText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is neither attached nor given layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is only a source of layout params during inflation. With attachToParent true and
    // a null parent, the call fails at addView.
    View root = inflater.inflate(R.layout.activity_startup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartupBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.buildVariant;
      TextView buildVariant = ViewBindings.findChildViewById(rootView, id);
      if (buildVariant == null) {
        break missingId;
      }

      id = R.id.createAccountButton;
      TextView createAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (createAccountButton == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.loginButton;
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.mainLogo;
      LinearLayout mainLogo = ViewBindings.findChildViewById(rootView, id);
      if (mainLogo == null) {
        break missingId;
      }

      // The root is not searched for, because findChildViewById looks only below rootView; the
      // main container is taken by casting the root instead. A root that is not a LinearLayout
      // fails here with ClassCastException before startupAppIcon is checked.
      LinearLayout mainContainer = (LinearLayout) rootView;

      id = R.id.startupAppIcon;
      ImageView startupAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (startupAppIcon == null) {
        break missingId;
      }

      id = R.id.startupNavigation;
      LinearLayout startupNavigation = ViewBindings.findChildViewById(rootView, id);
      if (startupNavigation == null) {
        break missingId;
      }

      id = R.id.termsOfServiceTextView;
      TextView termsOfServiceText = ViewBindings.findChildViewById(rootView, id);
      if (termsOfServiceText == null) {
        break missingId;
      }

      // rootView is cast a second time here, which gives the same reference as mainContainer.
      return new StartupBinding((LinearLayout) rootView, buildVariant, createAccountButton, footer,
          loginButton, mainLogo, mainContainer, startupAppIcon, startupNavigation,
          termsOfServiceText);
    }
    // id still holds the last ID assigned before the break, so the root cast never changes which
    // name is reported. For example, a missing startupNavigation is reported as startupNavigation,
    // even though mainContainer was set before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
