/*
 * Gives typed access to the coverage_option_footer layout. inflate builds the view tree and hands
 * it to bind, which finds the two TextView children by id and wraps them together with the root.
 * The root must be a LinearLayout, and it is stored twice: as rootView and as footerContainer.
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

public final class CoverageOptionFooterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView disclaimerButton;

  @NonNull
  public final TextView insuranceFooter;

  @NonNull
  public final LinearLayout footerContainer;

  private CoverageOptionFooterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView disclaimerButton, @NonNull TextView insuranceFooter,
      @NonNull LinearLayout footerContainer) {
    this.rootView = rootView;
    this.disclaimerButton = disclaimerButton;
    this.insuranceFooter = insuranceFooter;
    this.footerContainer = footerContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverageOptionFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than parent,
    // which is what bind needs; parent still supplies the root's layout params, and attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.coverage_option_footer, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverageOptionFooterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.disclaimer_button;
      TextView disclaimerButton = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerButton == null) {
        break missingId;
      }

      id = R.id.insurance_footer;
      TextView insuranceFooter = ViewBindings.findChildViewById(rootView, id);
      if (insuranceFooter == null) {
        break missingId;
      }

      // The root itself is the container, so it is cast rather than looked up by id; a root of any
      // other type throws ClassCastException here.
      LinearLayout footerContainer = (LinearLayout) rootView;

      return new CoverageOptionFooterBinding((LinearLayout) rootView, disclaimerButton,
          insuranceFooter, footerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
