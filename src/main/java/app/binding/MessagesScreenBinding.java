/*
 * Binds the messages_screen layout, a RelativeLayout root with a SwipeRefreshLayout, an
 * empty-state sheet and a RecyclerView. A one-argument inflate delegates to the three-argument
 * form with no parent, and that form passes the detached tree to bind. bind finds the swipe layout
 * by activity_messages_swipe_to_refresh, wraps the empty state in MessagesBottomSheetBinding, and
 * finds the list by recyclerview_messages. It throws with the name of the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class MessagesScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MessagesBottomSheetBinding emptyState;

  /**
   * The same object as the root returned by getRoot(); bind passes the cast root for both.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  /**
   * Parameter order (swipe layout, empty state, container, list) differs from field order; bind
   * follows the parameters.
   */
  private MessagesScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull SwipeRefreshLayout swipeToRefresh, @NonNull MessagesBottomSheetBinding emptyState,
      @NonNull RelativeLayout container, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.container = container;
    this.recyclerView = recyclerView;
    this.swipeToRefresh = swipeToRefresh;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessagesScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means addView is never reached, so this form never
    // touches a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessagesScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the new root; addView attaches it afterwards
    // when asked.
    View root = inflater.inflate(R.layout.messages_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessagesScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    int id;
    missingId: {
      id = R.id.activity_messages_swipe_to_refresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // If MessagesBottomSheetBinding.bind throws, that exception propagates directly instead of
      // this method's missing-view message.
      MessagesBottomSheetBinding binding_emptyState = MessagesBottomSheetBinding.bind(emptyState);

      // The cast sits between lookups, so a wrong root type is reported only after the swipe
      // layout and empty state were found.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.recyclerview_messages;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new MessagesScreenBinding(container, swipeToRefresh, binding_emptyState, container,
          recyclerView);
    }
    // For example, if only recyclerview_messages is absent, the first two lookups pass and the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
