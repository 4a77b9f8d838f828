/*
 * Binds the appointments_screen layout, a RelativeLayout root holding an empty-state sheet, a
 * RecyclerView and a SwipeRefreshLayout. inflate creates the tree and passes it to bind, which
 * looks up each child by id in a fixed order. It returns a fully populated binding, or throws
 * naming the first id it could not find. The emptyState child is wrapped by
 * AppointmentsBottomSheetBinding.bind, so that nested layout's own views are resolved in the same
 * call.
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

public final class AppointmentsScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppointmentsBottomSheetBinding emptyState;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  private AppointmentsScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainLayout, @NonNull AppointmentsBottomSheetBinding emptyState,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeToRefresh) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.mainLayout = mainLayout;
    this.recyclerView = recyclerView;
    this.swipeToRefresh = swipeToRefresh;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the new root rather than the parent;
    // when attachment is asked for, addView does it afterwards.
    View root = inflater.inflate(R.layout.appointments_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentsScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    RelativeLayout mainLayout = (RelativeLayout) rootView;

    int id;
    // The labelled block lets any failed lookup jump straight to the error code below, with id
    // still holding the id that failed.
    missingId: {
      id = R.id.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // If the nested bind throws, its exception propagates as it is and skips this method's own
      // message.
      AppointmentsBottomSheetBinding binding_emptyState = AppointmentsBottomSheetBinding.bind(emptyState);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      // The root is passed as both rootView and mainLayout, so getRoot() and mainLayout return the
      // same object.
      return new AppointmentsScreenBinding(mainLayout, mainLayout, binding_emptyState,
          recyclerView, swipeToRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
