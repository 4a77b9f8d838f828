/*
 * Binds the layout from R.layout.fragment_you to typed fields: a CoordinatorLayout root with a
 * greeting, a list, a swipe-to-refresh container and an included skeleton layout. inflate builds
 * the tree and passes its root to bind. bind looks up four children and wraps the skeleton in a
 * SimpleLinearLayoutBinding. It then builds a binding with final fields, or throws a
 * NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class YouBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView greeting;

  @NonNull
  public final CoordinatorLayout homeLayout;

  /**
   * This is a nested binding over the included skeleton layout, not a view; reach its children
   * through this object.
   */
  @NonNull
  public final SimpleLinearLayoutBinding homePageSkeleton;

  @NonNull
  public final RecyclerView homeRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  private YouBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView greeting,
      @NonNull CoordinatorLayout homeLayout, @NonNull SimpleLinearLayoutBinding homePageSkeleton,
      @NonNull RecyclerView homeRecyclerView, @NonNull SwipeRefreshLayout swipeToRefresh) {
    this.rootView = rootView;
    this.greeting = greeting;
    this.homeLayout = homeLayout;
    this.homePageSkeleton = homePageSkeleton;
    this.homeRecyclerView = homeRecyclerView;
    this.swipeToRefresh = swipeToRefresh;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YouBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_you, parent, false);
    // When true, parent must be non-null; the inflater was told not to attach so the view bound
    // below is the layout root itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YouBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.greeting;
      TextView greeting = ViewBindings.findChildViewById(rootView, id);
      if (greeting == null) {
        break missingId;
      }

      // homeLayout is the root itself, so it and getRoot return the same object. The cast runs
      // after the greeting is found, so a wrong root type surfaces as a ClassCastException.
      CoordinatorLayout homeLayout = (CoordinatorLayout) rootView;

      id = R.id.home_page_skeleton;
      View homePageSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (homePageSkeleton == null) {
        break missingId;
      }
      SimpleLinearLayoutBinding homePageSkeleton1 = SimpleLinearLayoutBinding.bind(homePageSkeleton);

      id = R.id.home_recyclerview;
      RecyclerView homeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (homeRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_to_refresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      // homeLayout is passed twice, as the private root and as the public field.
      return new YouBinding(homeLayout, greeting, homeLayout, homePageSkeleton1,
          homeRecyclerView, swipeToRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
