/*
 * Binds a row layout holding an insurance logo image and a divider view. inflate builds the row
 * and passes it to bind, which checks for both children and throws with the resource name of the
 * first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class CoverageOptionRowBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up through the id insurance_logo_divider; neither field name here matches its layout
   * id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView insuranceLogo;

  private CoverageOptionRowBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull ImageView insuranceLogo) {
    this.rootView = rootView;
    this.divider = divider;
    this.insuranceLogo = insuranceLogo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverageOptionRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The divider is checked first, so if both children are absent the message names the divider's
    // id.
    missingId: {
      id = R.id.insurance_logo_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.insurance_provider_logo;
      ImageView insuranceLogo = ViewBindings.findChildViewById(rootView, id);
      if (insuranceLogo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found, so a root of another
      // type fails with ClassCastException instead of the missing-view message.
      return new CoverageOptionRowBinding((LinearLayout) rootView, divider, insuranceLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CoverageOptionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.coverage_option_basic_row_item, parent, false);
    // If attachToParent is true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
