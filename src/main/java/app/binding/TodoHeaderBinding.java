/*
 * Binds a LinearLayout header holding a ViewPager2 and a TabLayout of dots. bind looks up both
 * children by ID and reuses the root itself as container.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;

public final class TodoHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabDots;

  @NonNull
  public final ViewPager2 todoTopHeaderViewPager;

  /**
   * Same object as rootView, cast from the root in bind rather than found by ID. It is the only
   * public way to reach the root, since the class has no getRoot.
   */
  @NonNull
  public final LinearLayout container;

  private TodoHeaderBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabDots,
      @NonNull ViewPager2 todoTopHeaderViewPager, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.tabDots = tabDots;
    this.todoTopHeaderViewPager = todoTopHeaderViewPager;
    this.container = container;
  }

  @NonNull
  public static TodoHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tabDots;
      TabLayout tabDots = ViewBindings.findChildViewById(rootView, id);
      if (tabDots == null) {
        break missingId;
      }

      id = R.id.todoTopHeaderViewPager;
      ViewPager2 todoTopHeaderViewPager = ViewBindings.findChildViewById(rootView, id);
      if (todoTopHeaderViewPager == null) {
        break missingId;
      }

      LinearLayout container = (LinearLayout) rootView;

      return new TodoHeaderBinding((LinearLayout) rootView, tabDots, todoTopHeaderViewPager,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
