/*
 * Binds a layout whose root is a LinearLayout holding one required TextView. inflate builds the
 * tree from R.layout.loyalty_special_group_header, adds it to parent when asked, then calls bind.
 * bind finds the text view, throws a NullPointerException naming the id if it is absent, and casts
 * the root.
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

public final class LoyaltyGroupHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loyaltyGroupHeaderText;

  private LoyaltyGroupHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loyaltyGroupHeaderText) {
    this.rootView = rootView;
    this.loyaltyGroupHeaderText = loyaltyGroupHeaderText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loyalty_special_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyGroupHeaderBinding bind(@NonNull View rootView) {
    int id = R.id.loyalty_group_header_text;
    TextView loyaltyGroupHeaderText = ViewBindings.findChildViewById(rootView, id);
    if (loyaltyGroupHeaderText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The child is checked before this cast, so a missing text view is reported even when the root
    // is not a LinearLayout.
    return new LoyaltyGroupHeaderBinding((LinearLayout) rootView, loyaltyGroupHeaderText);
  }
}
