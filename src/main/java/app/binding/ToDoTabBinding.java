package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.CustomSwipeToRefresh;

public final class ToDoTabBinding {
  private final RelativeLayout rootView;

  public final AppBarLayout appBar;

  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * Holds a binding object built from the emptyState view, not the view itself.
   */
  public final TodoHomeBinding emptyState;

  public final CoordinatorLayout mainContainer;

  /**
   * The found view is cast to CustomSwipeToRefresh on assignment; a view of another class under
   * that id throws ClassCastException.
   */
  public final CustomSwipeToRefresh toDoSwipeRefresh;

  public final TabLayout todoTabLayout;

  public final ViewPager2 todoViewPager;

  public final Toolbar toolbar;

  /**
   * Like emptyState, a nested binding built from the view found under the topHeader id.
   */
  public final TodoHeaderBinding topHeader;

  private ToDoTabBinding(RelativeLayout rootView, AppBarLayout appBar,
      CollapsingToolbarLayout collapsingToolbar, TodoHomeBinding emptyState,
      CoordinatorLayout mainContainer, CustomSwipeToRefresh toDoSwipeRefresh,
      TabLayout todoTabLayout, ViewPager2 todoViewPager,
      Toolbar toolbar, TodoHeaderBinding topHeader) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.emptyState = emptyState;
    this.mainContainer = mainContainer;
    this.toDoSwipeRefresh = toDoSwipeRefresh;
    this.todoTabLayout = todoTabLayout;
    this.todoViewPager = todoViewPager;
    this.toolbar = toolbar;
    this.topHeader = topHeader;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ToDoTabBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and attached by hand only on request, so the result is always bound from
    // the layout root.
    View root = inflater.inflate(R.layout.tab_to_do, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToDoTabBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run in field order, and each sets id first, so a break reports the first view not
    // found.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.emptyState;
      // Fetched as a plain View because it is only handed to the nested binding as that binding's
      // root.
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // Runs before mainContainer and the later views are looked up, so anything it throws
      // propagates before those views are checked.
      TodoHomeBinding binding_emptyState = TodoHomeBinding.bind(emptyState);

      id = R.id.mainContainer;
      CoordinatorLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.toDoSwipeRefresh;
      CustomSwipeToRefresh toDoSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (toDoSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.todoTabLayout;
      TabLayout todoTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (todoTabLayout == null) {
        break missingId;
      }

      id = R.id.todoViewPager;
      ViewPager2 todoViewPager = ViewBindings.findChildViewById(rootView, id);
      if (todoViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topHeader;
      View topHeader = ViewBindings.findChildViewById(rootView, id);
      if (topHeader == null) {
        break missingId;
      }
      // Called only after toolbar and every earlier view were found.
      TodoHeaderBinding binding_topHeader = TodoHeaderBinding.bind(topHeader);

      // The RelativeLayout cast happens only after all lookups and both nested binds succeed.
      return new ToDoTabBinding((RelativeLayout) rootView, appBar, collapsingToolbar,
          binding_emptyState, mainContainer, toDoSwipeRefresh, todoTabLayout, todoViewPager, toolbar,
          binding_topHeader);
    }
    // Reached only by a break; id is then the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
