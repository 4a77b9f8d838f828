/*
 * Binds the push notification permission screen: a CoordinatorLayout root with five required
 * children. These are a TextView, a SwitchMaterial, a CardView, an ImageView and a Toolbar.
 * inflate passes a null parent to inflateInto, which creates the tree from
 * R.layout.activity_push_notification_permission, attaches it when asked and hands it to bind.
 * bind exposes the root twice, through getRoot and as the public rootLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galmezo.petpartner.R;

public final class PushNotificationPermissionBinding {
  private final CoordinatorLayout rootView;

  public final TextView continueButton;

  public final SwitchMaterial enableNotificationSwitch;

  public final CardView mainCardView;

  public final ImageView onboardingImageView;

  public final CoordinatorLayout rootLayout;

  public final Toolbar toolbar;

  private PushNotificationPermissionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView continueButton, @NonNull SwitchMaterial enableNotificationSwitch,
      @NonNull CardView mainCardView, @NonNull ImageView onboardingImageView,
      @NonNull CoordinatorLayout rootLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.enableNotificationSwitch = enableNotificationSwitch;
    this.mainCardView = mainCardView;
    this.onboardingImageView = onboardingImageView;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PushNotificationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout params come from no container, and the false flag keeps the
    // tree detached, so the caller decides where getRoot is placed.
    return inflateInto(inflater, null, false);
  }

  @NonNull
  public static PushNotificationPermissionBinding inflateInto(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is done on the next line so bind
    // receives this layout's root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_push_notification_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PushNotificationPermissionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first so that a break reports the failing id. continueButton is checked
    // first, so a root with no children at all is reported under the continueButton id.
    missingId: {
      id = R.id.continueButton;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.enableNotificationSwitch;
      SwitchMaterial enableNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationSwitch == null) {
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

      // The root cast runs before the toolbar lookup. A root of another class therefore raises
      // ClassCastException here once the first four children are found, even if the toolbar is
      // also absent.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView and rootLayout are the same object, cast twice.
      return new PushNotificationPermissionBinding((CoordinatorLayout) rootView, continueButton,
          enableNotificationSwitch, mainCardView, onboardingImageView, rootLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
