/*
 * Binds a group-header layout that has a LinearLayout root and one required TextView, either by
 * inflating the layout or by wrapping an existing root passed to bind.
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

public final class LoyaltyRewardGroupHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loyaltyGroupHeaderText;

  private LoyaltyRewardGroupHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loyaltyGroupHeaderText) {
    this.rootView = rootView;
    this.loyaltyGroupHeaderText = loyaltyGroupHeaderText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyRewardGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the parent only supplies layout params. With
    // attachToParent true, the parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.loyalty_reward_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyRewardGroupHeaderBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.loyalty_group_header_text;
      TextView loyaltyGroupHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyGroupHeaderText == null) {
        break missingId;
      }

      // Reached only when the TextView was found. The root must be a LinearLayout, or the cast
      // throws.
      return new LoyaltyRewardGroupHeaderBinding((LinearLayout) rootView, loyaltyGroupHeaderText);
    }
    // Only one ID is checked, so this message always names loyalty_group_header_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
