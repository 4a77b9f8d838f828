/*
 * Binds a RelativeLayout whose descendants include a RecyclerView list and a text view. inflate
 * builds it from R.layout.loyalty_rewards_view, and bind resolves both by id, returning them
 * together or throwing with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LoyaltyRewardsBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up under loyalty_rewards_list. This class only finds the list; it sets no adapter or
   * layout manager on it.
   */
  @NonNull
  public final RecyclerView loyaltyRewardsList;

  @NonNull
  public final TextView unlockedRewardsText;

  private LoyaltyRewardsBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView loyaltyRewardsList, @NonNull TextView unlockedRewardsText) {
    this.rootView = rootView;
    this.loyaltyRewardsList = loyaltyRewardsList;
    this.unlockedRewardsText = unlockedRewardsText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyRewardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the call returns the new root. When attachToParent is
    // true, the root is added by hand and parent must not be null.
    View root = inflater.inflate(R.layout.loyalty_rewards_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyRewardsBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.loyalty_rewards_list;
      RecyclerView loyaltyRewardsList = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyRewardsList == null) {
        break missingId;
      }

      // The text view's id carries a loyalty_ prefix that the field name drops.
      id = R.id.loyalty_unlocked_rewards_text;
      TextView unlockedRewardsText = ViewBindings.findChildViewById(rootView, id);
      if (unlockedRewardsText == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other type throws a ClassCastException
      // instead of the missing-view error.
      return new LoyaltyRewardsBinding((RelativeLayout) rootView, loyaltyRewardsList,
          unlockedRewardsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
