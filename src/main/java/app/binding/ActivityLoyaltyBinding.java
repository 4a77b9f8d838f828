/*
 * Holds direct references to the views of the loyalty screen layout, so callers can use them
 * without repeated lookups. A binding comes from inflate, which builds the layout and passes its
 * root to bind, or from bind called on a root view that is already inflated. bind resolves every
 * required child id in a fixed order and builds the binding only when all of them are found.
 * Otherwise it throws, naming the first id that was missing. All fields are final and set once in
 * the private constructor, so a binding never changes after it is created.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.CustomSwipeToRefresh;
import com.galmezo.petpartner.view.custom.PromptActionView;

public final class ActivityLoyaltyBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind requires this view to be a
   * CoordinatorLayout.
   */
  private final CoordinatorLayout rootView;

  public final ImageView birdFlyingAnimation1;

  public final ImageView birdFlyingAnimation2;

  public final ImageView birdFlyingAnimation3;

  public final CollapsingToolbarLayout collapseToolbar;

  public final LinearLayout coverageDetailsContainer;

  /**
   * This is not a looked-up child: bind fills it with the root view itself, so it is the same
   * object that getRoot returns.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final ImageView header;

  public final AppBarLayout loyaltyAppBarLayout;

  public final TextView loyaltyPlaceNameText;

  public final TextView loyaltyPlacePointName;

  public final PromptActionView loyaltySpecialPromptAction;

  public final CustomSwipeToRefresh loyaltySwipeRefresh;

  public final TabLayout loyaltyTabLayout;

  public final TextView loyaltyUserCurrentPointText;

  public final Toolbar toolbar;

  public final ViewPager2 viewpagerContainer;

  public final ImageView walkingManAnimation;

  /**
   * Private, so a binding is only built by bind after every view has been found, which keeps each
   * public field non-null.
   */
  private ActivityLoyaltyBinding(CoordinatorLayout rootView,
      ImageView birdFlyingAnimation1, ImageView birdFlyingAnimation2,
      ImageView birdFlyingAnimation3, CollapsingToolbarLayout collapseToolbar,
      LinearLayout coverageDetailsContainer,
      CoordinatorLayout coordinatorLayout, ImageView header,
      AppBarLayout loyaltyAppBarLayout, TextView loyaltyPlaceNameText,
      TextView loyaltyPlacePointName,
      PromptActionView loyaltySpecialPromptAction,
      CustomSwipeToRefresh loyaltySwipeRefresh, TabLayout loyaltyTabLayout,
      TextView loyaltyUserCurrentPointText, Toolbar toolbar,
      ViewPager2 viewpagerContainer, ImageView walkingManAnimation) {
    this.rootView = rootView;
    this.birdFlyingAnimation1 = birdFlyingAnimation1;
    this.birdFlyingAnimation2 = birdFlyingAnimation2;
    this.birdFlyingAnimation3 = birdFlyingAnimation3;
    this.collapseToolbar = collapseToolbar;
    this.coverageDetailsContainer = coverageDetailsContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.header = header;
    this.loyaltyAppBarLayout = loyaltyAppBarLayout;
    this.loyaltyPlaceNameText = loyaltyPlaceNameText;
    this.loyaltyPlacePointName = loyaltyPlacePointName;
    this.loyaltySpecialPromptAction = loyaltySpecialPromptAction;
    this.loyaltySwipeRefresh = loyaltySwipeRefresh;
    this.loyaltyTabLayout = loyaltyTabLayout;
    this.loyaltyUserCurrentPointText = loyaltyUserCurrentPointText;
    this.toolbar = toolbar;
    this.viewpagerContainer = viewpagerContainer;
    this.walkingManAnimation = walkingManAnimation;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root stays detached and gets no layout params
   * from a parent.
   */
  public static ActivityLoyaltyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityLoyaltyBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the call returns the layout's own root rather than parent,
    // and that root is what bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_loyalty, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLoyaltyBinding bind(View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    // Each failed lookup leaves this block with id still set to the missing view's id, and only a
    // complete set of views reaches the return inside it. The lookups run in a fixed order, so if
    // both header and toolbar were absent, the error would name header because it is checked
    // first.
    missingId: {
      id = R.id.bird_flying_animation_1;
      ImageView birdFlyingAnimation1 = ViewBindings.findChildViewById(rootView, id);
      if (birdFlyingAnimation1 == null) {
        break missingId;
      }

      id = R.id.bird_flying_animation_2;
      ImageView birdFlyingAnimation2 = ViewBindings.findChildViewById(rootView, id);
      if (birdFlyingAnimation2 == null) {
        break missingId;
      }

      id = R.id.bird_flying_animation_3;
      ImageView birdFlyingAnimation3 = ViewBindings.findChildViewById(rootView, id);
      if (birdFlyingAnimation3 == null) {
        break missingId;
      }

      id = R.id.collapse_toolbar;
      CollapsingToolbarLayout collapseToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapseToolbar == null) {
        break missingId;
      }

      id = R.id.coverage_details_container;
      LinearLayout coverageDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (coverageDetailsContainer == null) {
        break missingId;
      }

      // The root itself is taken here rather than searched for, so no id is checked; the cast
      // throws ClassCastException if the root is not a CoordinatorLayout.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.header;
      ImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.loyalty_app_bar_layout;
      AppBarLayout loyaltyAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyAppBarLayout == null) {
        break missingId;
      }

      id = R.id.loyalty_place_name_text;
      TextView loyaltyPlaceNameText = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyPlaceNameText == null) {
        break missingId;
      }

      id = R.id.loyalty_place_point_name;
      TextView loyaltyPlacePointName = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyPlacePointName == null) {
        break missingId;
      }

      id = R.id.loyalty_special_prompt_action;
      PromptActionView loyaltySpecialPromptAction = ViewBindings.findChildViewById(rootView, id);
      if (loyaltySpecialPromptAction == null) {
        break missingId;
      }

      id = R.id.loyalty_swipe_refresh;
      CustomSwipeToRefresh loyaltySwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (loyaltySwipeRefresh == null) {
        break missingId;
      }

      id = R.id.loyalty_tab_layout;
      TabLayout loyaltyTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyTabLayout == null) {
        break missingId;
      }

      id = R.id.loyalty_user_current_point_text;
      TextView loyaltyUserCurrentPointText = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyUserCurrentPointText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager_container;
      ViewPager2 viewpagerContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerContainer == null) {
        break missingId;
      }

      id = R.id.walking_man_animation;
      ImageView walkingManAnimation = ViewBindings.findChildViewById(rootView, id);
      if (walkingManAnimation == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so rootView and coordinatorLayout end up
      // pointing at the same view.
      return new ActivityLoyaltyBinding((CoordinatorLayout) rootView, birdFlyingAnimation1,
          birdFlyingAnimation2, birdFlyingAnimation3, collapseToolbar, coverageDetailsContainer,
          coordinatorLayout, header, loyaltyAppBarLayout, loyaltyPlaceNameText, loyaltyPlacePointName,
          loyaltySpecialPromptAction, loyaltySwipeRefresh, loyaltyTabLayout,
          loyaltyUserCurrentPointText, toolbar, viewpagerContainer, walkingManAnimation);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, so the message shows the id's name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
