/*
 * Binds the main tabbed container layout, a CoordinatorLayout root holding a ViewPager2, a
 * TabLayout, a floating action button and a prompt view. inflate creates the root, and bind casts
 * it to the coordinator before resolving the four children, throwing with the missing id's name at
 * the first absent one. The root is reachable both through getRoot and through coordinator, which
 * are the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.github.pellafen.amplify.prompt.DefaultLayoutPromptView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;

public final class MainContainerBinding {
  private final CoordinatorLayout rootView;

  /**
   * Always the root itself, not a separately found child.
   */
  public final CoordinatorLayout coordinator;

  public final ViewPager2 pager;

  public final FloatingActionButton petsFloatingActionButton;

  public final DefaultLayoutPromptView promptView;

  public final TabLayout slidingTabs;

  private MainContainerBinding(CoordinatorLayout rootView,
      CoordinatorLayout coordinator, ViewPager2 pager,
      FloatingActionButton petsFloatingActionButton,
      DefaultLayoutPromptView promptView, TabLayout slidingTabs) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.pager = pager;
    this.petsFloatingActionButton = petsFloatingActionButton;
    this.promptView = promptView;
    this.slidingTabs = slidingTabs;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static MainContainerBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  public static MainContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets false even when attaching is requested, so the returned view is the layout
    // root; addView below throws if parent is null and attachToParent is true.
    View root = inflater.inflate(R.layout.main_container_tabs_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainContainerBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      // This cast is the first step, so a root of the wrong type throws ClassCastException before
      // any child is looked up. No break can happen before id is first assigned below, which keeps
      // id defined on every path to the error line.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pets_floating_action_button;
      // Searched from the root like the other children, so the button may sit at any depth under
      // it.
      FloatingActionButton petsFloatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (petsFloatingActionButton == null) {
        break missingId;
      }

      id = R.id.prompt_view;
      DefaultLayoutPromptView promptView = ViewBindings.findChildViewById(rootView, id);
      if (promptView == null) {
        break missingId;
      }

      id = R.id.sliding_tabs;
      TabLayout slidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (slidingTabs == null) {
        break missingId;
      }

      // rootView and coordinator receive the same object.
      return new MainContainerBinding((CoordinatorLayout) rootView, coordinator, pager,
          petsFloatingActionButton, promptView, slidingTabs);
    }
    // Converts the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
