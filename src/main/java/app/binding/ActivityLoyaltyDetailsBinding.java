/*
 * Gives typed access to the views of the loyalty details screen. A caller either calls inflate,
 * which creates the layout and passes its root to bind, or calls bind directly on a view that
 * already holds this layout. bind looks up ten child views by ID in a fixed order. It then either
 * returns a binding holding all of them together with the root, or throws as soon as one is
 * absent. Every field is final, so a binding keeps the views it found when it was constructed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;

public final class ActivityLoyaltyDetailsBinding {
  /**
   * The root of the layout. bind casts the view it was given to RelativeLayout, so this is that
   * exact view, not a child found by ID.
   */
  private final RelativeLayout rootView;

  public final LinearLayout activityLoyaltyDetails;

  public final AppBarLayout appbar;

  public final TextView loyaltyHowToEarnText;

  public final TextView loyaltyMainInfoText;

  public final TextView loyaltyPointsPerDollarText;

  public final TextView loyaltyTermsOfService;

  public final TextView loyaltyWelcomeMessageText;

  public final CardView mainCardView;

  public final NestedScrollView scrollViewUserprofileMenu;

  public final Toolbar toolbar;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null.
   */
  private ActivityLoyaltyDetailsBinding(RelativeLayout rootView,
      LinearLayout activityLoyaltyDetails, AppBarLayout appbar, TextView loyaltyHowToEarnText,
      TextView loyaltyMainInfoText, TextView loyaltyPointsPerDollarText,
      TextView loyaltyTermsOfService, TextView loyaltyWelcomeMessageText, CardView mainCardView,
      NestedScrollView scrollViewUserprofileMenu, Toolbar toolbar) {
    this.rootView = rootView;
    this.activityLoyaltyDetails = activityLoyaltyDetails;
    this.appbar = appbar;
    this.loyaltyHowToEarnText = loyaltyHowToEarnText;
    this.loyaltyMainInfoText = loyaltyMainInfoText;
    this.loyaltyPointsPerDollarText = loyaltyPointsPerDollarText;
    this.loyaltyTermsOfService = loyaltyTermsOfService;
    this.loyaltyWelcomeMessageText = loyaltyWelcomeMessageText;
    this.mainCardView = mainCardView;
    this.scrollViewUserprofileMenu = scrollViewUserprofileMenu;
    this.toolbar = toolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup first stores its ID in id, so a break out of the labelled block leaves id naming
   * the view that was not found. Checks run in field order and stop at the first absence: if both
   * appbar and toolbar are missing, the message names appbar only. rootView must be a
   * RelativeLayout, or the final cast throws ClassCastException even when every child is present.
   */
  public static ActivityLoyaltyDetailsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.activity_loyalty_details;
      LinearLayout activityLoyaltyDetails = ViewBindings.findChildViewById(rootView, R.id.activity_loyalty_details);
      if (activityLoyaltyDetails == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, R.id.appbar);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.loyalty_how_to_earn_text;
      TextView loyaltyHowToEarnText = ViewBindings.findChildViewById(rootView, R.id.loyalty_how_to_earn_text);
      if (loyaltyHowToEarnText == null) {
        break missingId;
      }

      id = R.id.loyalty_main_info_text;
      TextView loyaltyMainInfoText = ViewBindings.findChildViewById(rootView, R.id.loyalty_main_info_text);
      if (loyaltyMainInfoText == null) {
        break missingId;
      }

      id = R.id.loyalty_points_per_dollar_text;
      TextView loyaltyPointsPerDollarText = ViewBindings.findChildViewById(rootView, R.id.loyalty_points_per_dollar_text);
      if (loyaltyPointsPerDollarText == null) {
        break missingId;
      }

      id = R.id.loyalty_terms_of_service;
      TextView loyaltyTermsOfService = ViewBindings.findChildViewById(rootView, R.id.loyalty_terms_of_service);
      if (loyaltyTermsOfService == null) {
        break missingId;
      }

      id = R.id.loyalty_welcome_message_text;
      TextView loyaltyWelcomeMessageText = ViewBindings.findChildViewById(rootView, R.id.loyalty_welcome_message_text);
      if (loyaltyWelcomeMessageText == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, R.id.mainCardView);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.scrollView_userprofile_menu;
      NestedScrollView scrollViewUserprofileMenu = ViewBindings.findChildViewById(rootView, R.id.scrollView_userprofile_menu);
      if (scrollViewUserprofileMenu == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityLoyaltyDetailsBinding((RelativeLayout) rootView, activityLoyaltyDetails,
          appbar, loyaltyHowToEarnText, loyaltyMainInfoText, loyaltyPointsPerDollarText,
          loyaltyTermsOfService, loyaltyWelcomeMessageText, mainCardView, scrollViewUserprofileMenu,
          toolbar);
    }
    // Reached only by a break. It turns the numeric ID into its resource name (package, type and
    // entry), so the exception message identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ActivityLoyaltyDetailsBinding inflate(LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout parameters from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  public static ActivityLoyaltyDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachment off and adds the view itself afterwards. Inflating with attachment
    // on would return the parent rather than the layout root, and bind needs the root. When
    // attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.activity_loyalty_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
