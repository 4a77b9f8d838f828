/*
 * Holds typed references to the views of the insurance banner card layout, created either by
 * inflate or by bind on a root that is already inflated. bind looks up the six required children
 * in a fixed order and returns a binding only when every one is found. The first missing child
 * ends the lookups and is reported by resource name in a NullPointerException. All fields are
 * final and set once in the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

public final class BannerInsuranceBinding {
  /**
   * Layout root. bind casts the given view to MaterialCardView, so a root of any other type throws
   * ClassCastException.
   */
  private final MaterialCardView rootView;

  public final LinearLayout bannerContainer;

  public final TextView bannerLeftButton;

  public final TextView bannerMessageTextView;

  public final TextView bannerRightButton;

  public final TextView bannerTitleTextView;

  public final LinearLayout promptButtonContainer;

  private BannerInsuranceBinding(MaterialCardView rootView,
      LinearLayout bannerContainer, TextView bannerLeftButton,
      TextView bannerMessageTextView, TextView bannerRightButton,
      TextView bannerTitleTextView, LinearLayout promptButtonContainer) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.bannerLeftButton = bannerLeftButton;
    this.bannerMessageTextView = bannerMessageTextView;
    this.bannerRightButton = bannerRightButton;
    this.bannerTitleTextView = bannerTitleTextView;
    this.promptButtonContainer = promptButtonContainer;
  }

  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, so the returned view is the banner's own root, then adds it to
   * parent only when asked; parent must be non-null when attachToParent is true.
   */
  public static BannerInsuranceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.banner_insurance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BannerInsuranceBinding bind(View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    // A null lookup breaks out with id naming that view. For example, if bannerTitleTextView is
    // missing, the four lookups before it succeed, the error names bannerTitleTextView, and
    // prompt_button_container is never checked.
    missingId: {
      id = R.id.bannerContainer;
      LinearLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.bannerLeftButton;
      TextView bannerLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (bannerLeftButton == null) {
        break missingId;
      }

      id = R.id.bannerMessageTextView;
      TextView bannerMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessageTextView == null) {
        break missingId;
      }

      id = R.id.bannerRightButton;
      TextView bannerRightButton = ViewBindings.findChildViewById(rootView, id);
      if (bannerRightButton == null) {
        break missingId;
      }

      id = R.id.bannerTitleTextView;
      TextView bannerTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitleTextView == null) {
        break missingId;
      }

      id = R.id.prompt_button_container;
      LinearLayout promptButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (promptButtonContainer == null) {
        break missingId;
      }

      return new BannerInsuranceBinding((MaterialCardView) rootView, bannerContainer,
          bannerLeftButton, bannerMessageTextView, bannerRightButton, bannerTitleTextView,
          promptButtonContainer);
    }
    // Only reached through a break, so id holds the first missing view's id, which is then turned
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
