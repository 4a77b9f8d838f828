/*
 * Gives typed access to the views of the appointments tab so callers need not look them up again.
 * inflate builds the view tree from R.layout.tab_appointments and passes its root to bind. bind
 * then finds seven descendants by id in a fixed sequence. It either returns an instance with every
 * field set or throws on the first id it cannot find, so a caller never gets a partly filled
 * binding. The root must be a RelativeLayout, and the CoordinatorLayout mainContainer is found
 * inside it rather than being the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.CustomSwipeToRefresh;

public final class AppointmentsTabBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CustomSwipeToRefresh swipeRefresh;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout mainContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  private AppointmentsTabBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CustomSwipeToRefresh swipeRefresh, @NonNull ViewPager2 viewPager,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout mainContainer, @NonNull TabLayout tabLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.swipeRefresh = swipeRefresh;
    this.viewPager = viewPager;
    this.collapsingToolbar = collapsingToolbar;
    this.mainContainer = mainContainer;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, because inflate would otherwise return
    // the parent rather than the new root that bind needs. A non-null parent still supplies the
    // root's layout params.
    View root = inflater.inflate(R.layout.tab_appointments, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentsTabBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    // Each step records the id before its lookup, so a null result leaves that id behind for the
    // error. For example, if appbar is found but appointmentSwipeRefresh is not, the later ids up
    // to toolbar are never searched.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.appointmentSwipeRefresh;
      CustomSwipeToRefresh swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.appointmentViewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      CoordinatorLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.todoTabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type fails here
      // with a ClassCastException instead of the missing-view error.
      return new AppointmentsTabBinding((RelativeLayout) rootView, appBar, swipeRefresh, viewPager,
          collapsingToolbar, mainContainer, tabLayout, toolbar);
    }
    // getResourceName returns the package-qualified name, so the message reads like "Missing
    // required view with ID: <package>:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
