/*
 * Binds the providers layout to typed fields: a FrameLayout root containing a refreshable list and
 * a blank-state panel with an image, a title, body text, a button and a referral-code area.
 * inflate builds the tree from R.layout.providers_screen and passes its root to bind. bind looks
 * up eight children, treats the root itself as providersFrame, and constructs a binding with final
 * fields; the first missing ID produces a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ProvidersScreenBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout activityGenericSwipeRefresh;

  @NonNull
  public final ConstraintLayout blankStateProviders;

  @NonNull
  public final TextView messagesBSTitleText;

  @NonNull
  public final Button providerBSButton;

  @NonNull
  public final ImageView providerBSImage;

  @NonNull
  public final LinearLayout providerBlankStateReferralCode;

  @NonNull
  public final TextView providersBSBodyText;

  /**
   * This is always the same object as the private rootView, so providersFrame and getRoot are
   * interchangeable.
   */
  @NonNull
  public final FrameLayout providersFrame;

  @NonNull
  public final RecyclerView recyclerviewProviders;

  private ProvidersScreenBinding(@NonNull FrameLayout rootView,
      @NonNull SwipeRefreshLayout activityGenericSwipeRefresh,
      @NonNull ConstraintLayout blankStateProviders, @NonNull TextView messagesBSTitleText,
      @NonNull Button providerBSButton, @NonNull ImageView providerBSImage,
      @NonNull LinearLayout providerBlankStateReferralCode, @NonNull TextView providersBSBodyText,
      @NonNull FrameLayout providersFrame, @NonNull RecyclerView recyclerviewProviders) {
    this.rootView = rootView;
    this.activityGenericSwipeRefresh = activityGenericSwipeRefresh;
    this.blankStateProviders = blankStateProviders;
    this.messagesBSTitleText = messagesBSTitleText;
    this.providerBSButton = providerBSButton;
    this.providerBSImage = providerBSImage;
    this.providerBlankStateReferralCode = providerBlankStateReferralCode;
    this.providersBSBodyText = providersBSBodyText;
    this.providersFrame = providersFrame;
    this.recyclerviewProviders = recyclerviewProviders;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProvidersScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the returned view is the layout root; a given parent only supplies layout
    // params here, and attachToParent true needs it non-null.
    View root = inflater.inflate(R.layout.providers_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProvidersScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in the order below, so when several views are absent the message names only
      // the first. For example, without both the image and the list, the error names
      // R.id.provider_BS_image.
      id = R.id.activity_generic_swipe_refresh_layout;
      SwipeRefreshLayout activityGenericSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (activityGenericSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.blankStateProviders;
      ConstraintLayout blankStateProviders = ViewBindings.findChildViewById(rootView, id);
      if (blankStateProviders == null) {
        break missingId;
      }

      id = R.id.messages_BS_title_text;
      TextView messagesBSTitleText = ViewBindings.findChildViewById(rootView, id);
      if (messagesBSTitleText == null) {
        break missingId;
      }

      id = R.id.providerBSButton;
      Button providerBSButton = ViewBindings.findChildViewById(rootView, id);
      if (providerBSButton == null) {
        break missingId;
      }

      id = R.id.provider_BS_image;
      ImageView providerBSImage = ViewBindings.findChildViewById(rootView, id);
      if (providerBSImage == null) {
        break missingId;
      }

      id = R.id.providerBlankStateReferralCode;
      LinearLayout providerBlankStateReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (providerBlankStateReferralCode == null) {
        break missingId;
      }

      id = R.id.providers_BS_body_text;
      TextView providersBSBodyText = ViewBindings.findChildViewById(rootView, id);
      if (providersBSBodyText == null) {
        break missingId;
      }

      // The root cast sits between lookups. Once the first seven children are found, a root that
      // is not a FrameLayout throws ClassCastException here before the list is searched.
      FrameLayout providersFrame = (FrameLayout) rootView;

      // The list is searched after the root cast, so its absence is reported only when the root
      // type is correct.
      id = R.id.recyclerview_providers;
      RecyclerView recyclerviewProviders = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewProviders == null) {
        break missingId;
      }

      // providersFrame is passed twice, once as the root and once as the public field, so both
      // refer to the same FrameLayout.
      return new ProvidersScreenBinding(providersFrame, activityGenericSwipeRefresh,
          blankStateProviders, messagesBSTitleText, providerBSButton, providerBSImage,
          providerBlankStateReferralCode, providersBSBodyText, providersFrame, recyclerviewProviders);
    }
    // id holds the last ID assigned before the break, and getResourceName turns it into a readable
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
