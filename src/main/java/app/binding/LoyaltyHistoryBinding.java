/*
 * Gives typed access to the single RecyclerView in R.layout.loyalty_history_view. inflate creates
 * that layout and passes it to bind, which looks up loyalty_history_list beneath the root and
 * throws a NullPointerException naming that id if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LoyaltyHistoryBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView loyaltyHistoryList;

  private LoyaltyHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView loyaltyHistoryList) {
    this.rootView = rootView;
    this.loyaltyHistoryList = loyaltyHistoryList;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the new layout rather than parent. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.loyalty_history_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      // The underscored id loyalty_history_list feeds the camel-case field loyaltyHistoryList.
      id = R.id.loyalty_history_list;
      RecyclerView loyaltyHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyHistoryList == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, and the cast happens only after the lookup has
      // succeeded.
      return new LoyaltyHistoryBinding((RelativeLayout) rootView, loyaltyHistoryList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
