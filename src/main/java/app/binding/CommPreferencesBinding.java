/*
 * Holds typed references to the views of the activity_comm_preferences layout: a CoordinatorLayout
 * root with an app bar, toolbar, tab layout, pager, swipe-to-refresh container and a banner with a
 * message and a dismiss text. Both inflate methods build the view tree and hand its root to bind.
 * bind looks up each required child by id in a fixed order and throws on the first one it cannot
 * find. Callers keep the returned object, use getRoot as the screen's view, and reach the children
 * through the public final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;

/**
 * Instances come only from bind, since the constructor is private, so every view field has already
 * been checked non-null.
 */
public final class CommPreferencesBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Same object as rootView: bind casts the root itself instead of looking up a child with this
   * name.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final LinearLayout pushBanner;

  @NonNull
  public final TextView pushBannerDismissButton;

  @NonNull
  public final TextView pushBannerNotificationMessage;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final View tabDivider;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private CommPreferencesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull CardView mainCardView, @NonNull LinearLayout pushBanner,
      @NonNull TextView pushBannerDismissButton, @NonNull TextView pushBannerNotificationMessage,
      @NonNull SwipeRefreshLayout swipeToRefresh, @NonNull View tabDivider,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinatorLayout = coordinatorLayout;
    this.mainCardView = mainCardView;
    this.pushBanner = pushBanner;
    this.pushBannerDismissButton = pushBannerDismissButton;
    this.pushBannerNotificationMessage = pushBannerNotificationMessage;
    this.swipeToRefresh = swipeToRefresh;
    this.tabDivider = tabDivider;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the returned root has no parent until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so the root itself is returned, then attaches by
    // hand with addView. A non-null parent still lets the inflater build layout params for the
    // root. When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_comm_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommPreferencesBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when a break leaves the labelled block, it still holds
    // the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // Cast before the remaining lookups, so a root of another type fails here with
      // ClassCastException before any later view is checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.push_banner;
      LinearLayout pushBanner = ViewBindings.findChildViewById(rootView, id);
      if (pushBanner == null) {
        break missingId;
      }

      id = R.id.push_banner_dismiss_button;
      TextView pushBannerDismissButton = ViewBindings.findChildViewById(rootView, id);
      if (pushBannerDismissButton == null) {
        break missingId;
      }

      id = R.id.push_banner_notification_message;
      TextView pushBannerNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (pushBannerNotificationMessage == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.tabDivider;
      View tabDivider = ViewBindings.findChildViewById(rootView, id);
      if (tabDivider == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new CommPreferencesBinding((CoordinatorLayout) rootView, appBar, coordinatorLayout,
          mainCardView, pushBanner, pushBannerDismissButton, pushBannerNotificationMessage,
          swipeToRefresh, tabDivider, tabLayout, toolbar, viewPager);
    }
    // Reached only through a break. For example, if appbar and mainCardView are found but
    // push_banner is not, id still equals R.id.push_banner. getResourceName turns it into its
    // package:type/entry name, and the exception message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
