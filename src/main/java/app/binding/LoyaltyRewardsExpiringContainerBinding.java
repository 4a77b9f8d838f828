/*
 * Binds the loyalty_rewards_expiring_container layout, whose LinearLayout root holds two inner
 * LinearLayout views, a reward name and an arrow image. bind finds the four children and stops
 * with a NullPointerException at the first missing one. On success it returns a binding whose
 * fields never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LoyaltyRewardsExpiringContainerBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.expiredPointsLinearLayout, so the id name differs from the field name; search
   * the layout for that id, not for this field.
   */
  @NonNull
  public final LinearLayout expiredPointsLayout;

  @NonNull
  public final LinearLayout expiringPointsHeader;

  @NonNull
  public final TextView loyaltyRewardName;

  @NonNull
  public final ImageView pointsExpiringArrow;

  /**
   * Stores the views as given; bind is the only caller.
   */
  private LoyaltyRewardsExpiringContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout expiredPointsLayout, @NonNull LinearLayout expiringPointsHeader,
      @NonNull TextView loyaltyRewardName, @NonNull ImageView pointsExpiringArrow) {
    this.rootView = rootView;
    this.expiredPointsLayout = expiredPointsLayout;
    this.expiringPointsHeader = expiringPointsHeader;
    this.loyaltyRewardName = loyaltyRewardName;
    this.pointsExpiringArrow = pointsExpiringArrow;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyRewardsExpiringContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loyalty_rewards_expiring_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyRewardsExpiringContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, so a missing expiredPointsLinearLayout is reported even if
      // later views are missing too.
      id = R.id.expiredPointsLinearLayout;
      LinearLayout expiredPointsLayout = ViewBindings.findChildViewById(rootView, id);
      if (expiredPointsLayout == null) {
        break missingId;
      }

      id = R.id.expiringPointsHeader;
      LinearLayout expiringPointsHeader = ViewBindings.findChildViewById(rootView, id);
      if (expiringPointsHeader == null) {
        break missingId;
      }

      id = R.id.loyalty_reward_name;
      TextView loyaltyRewardName = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyRewardName == null) {
        break missingId;
      }

      id = R.id.pointsExpiringArrow;
      ImageView pointsExpiringArrow = ViewBindings.findChildViewById(rootView, id);
      if (pointsExpiringArrow == null) {
        break missingId;
      }

      return new LoyaltyRewardsExpiringContainerBinding((LinearLayout) rootView, expiredPointsLayout,
          expiringPointsHeader, loyaltyRewardName, pointsExpiringArrow);
    }
    // Builds the message from the id left by the failed lookup, for example the name for
    // pointsExpiringArrow when only the arrow is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
