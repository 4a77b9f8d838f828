/*
 * Binds the loyalty_rewards_expiring_view layout, a LinearLayout with a date text and a points
 * text. bind finds both by id and throws a NullPointerException naming the first one absent.
 * Otherwise it wraps both with the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LoyaltyRewardsExpiringViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loyaltyRewardDate;

  @NonNull
  public final TextView loyaltyRewardPoints;

  private LoyaltyRewardsExpiringViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loyaltyRewardDate, @NonNull TextView loyaltyRewardPoints) {
    this.rootView = rootView;
    this.loyaltyRewardDate = loyaltyRewardDate;
    this.loyaltyRewardPoints = loyaltyRewardPoints;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent is used for layout params only; when attachToParent is true it must be non-null because
   * addView is called on it directly.
   */
  @NonNull
  public static LoyaltyRewardsExpiringViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loyalty_rewards_expiring_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyRewardsExpiringViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loyalty_reward_date;
      TextView loyaltyRewardDate = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyRewardDate == null) {
        break missingId;
      }

      // Reached only if loyalty_reward_date was found; a missing date ends binding before this
      // lookup.
      id = R.id.loyalty_reward_points;
      TextView loyaltyRewardPoints = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyRewardPoints == null) {
        break missingId;
      }

      return new LoyaltyRewardsExpiringViewBinding((LinearLayout) rootView, loyaltyRewardDate,
          loyaltyRewardPoints);
    }
    // id is whichever lookup failed; for a missing points text it is R.id.loyalty_reward_points.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
