/*
 * Binds the provider card item layout: a LinearLayout root with seventeen required descendants,
 * including images, text views, containers, a CardView and a divider. inflate builds the tree from
 * R.layout.provider_card_item_v2 and routes it through bind. bind also accepts a tree of this
 * layout that was inflated elsewhere. bind searches for each id in turn and calls the private
 * constructor only once all seventeen are found, so every public field is non-null. No field is
 * reassigned, so a binding stays tied to the single root it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ProviderCardItemBinding {
  /**
   * This is the same view bind received, cast to LinearLayout, and it is exposed only through
   * getRoot.
   */
  private final LinearLayout rootView;

  public final LinearLayout linearLayoutPlaceInfo;

  public final ImageView apptCardPlaceImage;

  public final View bottomDivider;

  public final LinearLayout careCreditLinearLayout;

  public final ImageView imageViewPlaceDarkOverlay;

  public final ImageView imageViewPlaceOpenState;

  public final LinearLayout linearLayoutGenericItem;

  public final LinearLayout linearLayoutPlaceCardServices;

  public final LinearLayout placeHoursInfoContainer;

  public final CardView providerCardview;

  public final LinearLayout providerInformationContainer;

  public final RelativeLayout relativeLayoutPlaceInfo;

  public final TextView textViewPlaceAddress;

  public final TextView textViewPlaceHoldtodelete;

  public final TextView textViewPlaceHours;

  public final TextView textViewPlaceName;

  public final TextView textViewPlaceOpenState;

  private ProviderCardItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutPlaceInfo, @NonNull ImageView apptCardPlaceImage,
      @NonNull View bottomDivider, @NonNull LinearLayout careCreditLinearLayout,
      @NonNull ImageView imageViewPlaceDarkOverlay, @NonNull ImageView imageViewPlaceOpenState,
      @NonNull LinearLayout linearLayoutGenericItem,
      @NonNull LinearLayout linearLayoutPlaceCardServices,
      @NonNull LinearLayout placeHoursInfoContainer, @NonNull CardView providerCardview,
      @NonNull LinearLayout providerInformationContainer,
      @NonNull RelativeLayout relativeLayoutPlaceInfo, @NonNull TextView textViewPlaceAddress,
      @NonNull TextView textViewPlaceHoldtodelete, @NonNull TextView textViewPlaceHours,
      @NonNull TextView textViewPlaceName, @NonNull TextView textViewPlaceOpenState) {
    this.rootView = rootView;
    this.linearLayoutPlaceInfo = linearLayoutPlaceInfo;
    this.apptCardPlaceImage = apptCardPlaceImage;
    this.bottomDivider = bottomDivider;
    this.careCreditLinearLayout = careCreditLinearLayout;
    this.imageViewPlaceDarkOverlay = imageViewPlaceDarkOverlay;
    this.imageViewPlaceOpenState = imageViewPlaceOpenState;
    this.linearLayoutGenericItem = linearLayoutGenericItem;
    this.linearLayoutPlaceCardServices = linearLayoutPlaceCardServices;
    this.placeHoursInfoContainer = placeHoursInfoContainer;
    this.providerCardview = providerCardview;
    this.providerInformationContainer = providerInformationContainer;
    this.relativeLayoutPlaceInfo = relativeLayoutPlaceInfo;
    this.textViewPlaceAddress = textViewPlaceAddress;
    this.textViewPlaceHoldtodelete = textViewPlaceHoldtodelete;
    this.textViewPlaceHours = textViewPlaceHours;
    this.textViewPlaceName = textViewPlaceName;
    this.textViewPlaceOpenState = textViewPlaceOpenState;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProviderCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater build the root's layout params from
    // the parent while still returning the card's own root. When attachToParent is true, the root
    // is added to the parent explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.provider_card_item_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProviderCardItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order written and stop at the first miss. id always holds the id of the
    // lookup in progress, so breaking out sends that id to the exception. For example, if the
    // twelve views up to relativeLayout_place_info resolve but textView_place_address is absent,
    // the message names textView_place_address and the remaining four lookups never run.
    missingId: {
      id = R.id.LinearLayout_place_info;
      LinearLayout linearLayoutPlaceInfo = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPlaceInfo == null) {
        break missingId;
      }

      id = R.id.apptCardPlaceImage;
      ImageView apptCardPlaceImage = ViewBindings.findChildViewById(rootView, id);
      if (apptCardPlaceImage == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      // Declared as a plain View, so any view class under bottom_divider passes; only its presence
      // is checked.
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.care_credit_linear_layout;
      LinearLayout careCreditLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (careCreditLinearLayout == null) {
        break missingId;
      }

      id = R.id.imageView_place_dark_overlay;
      ImageView imageViewPlaceDarkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPlaceDarkOverlay == null) {
        break missingId;
      }

      id = R.id.imageView_place_open_state;
      ImageView imageViewPlaceOpenState = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPlaceOpenState == null) {
        break missingId;
      }

      id = R.id.linearLayout_genericItem;
      LinearLayout linearLayoutGenericItem = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutGenericItem == null) {
        break missingId;
      }

      id = R.id.linearLayout_place_card_services;
      LinearLayout linearLayoutPlaceCardServices = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPlaceCardServices == null) {
        break missingId;
      }

      id = R.id.place_hours_info_container;
      LinearLayout placeHoursInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (placeHoursInfoContainer == null) {
        break missingId;
      }

      id = R.id.provider_cardview;
      // Like every lookup here, ViewBindings.findChildViewById searches the root's children and
      // their subtrees but not the root itself. An id placed only on the root LinearLayout would
      // therefore not be found.
      CardView providerCardview = ViewBindings.findChildViewById(rootView, id);
      if (providerCardview == null) {
        break missingId;
      }

      id = R.id.provider_information_container;
      LinearLayout providerInformationContainer = ViewBindings.findChildViewById(rootView, id);
      if (providerInformationContainer == null) {
        break missingId;
      }

      id = R.id.relativeLayout_place_info;
      // The result is cast to RelativeLayout on assignment, so a container of another class under
      // this id raises ClassCastException here instead of reaching the missing-view message.
      RelativeLayout relativeLayoutPlaceInfo = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutPlaceInfo == null) {
        break missingId;
      }

      id = R.id.textView_place_address;
      TextView textViewPlaceAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewPlaceAddress == null) {
        break missingId;
      }

      id = R.id.textView_place_holdtodelete;
      TextView textViewPlaceHoldtodelete = ViewBindings.findChildViewById(rootView, id);
      if (textViewPlaceHoldtodelete == null) {
        break missingId;
      }

      id = R.id.textView_place_hours;
      TextView textViewPlaceHours = ViewBindings.findChildViewById(rootView, id);
      if (textViewPlaceHours == null) {
        break missingId;
      }

      id = R.id.textView_place_name;
      TextView textViewPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (textViewPlaceName == null) {
        break missingId;
      }

      id = R.id.textView_place_open_state;
      TextView textViewPlaceOpenState = ViewBindings.findChildViewById(rootView, id);
      if (textViewPlaceOpenState == null) {
        break missingId;
      }

      // All seventeen views are present at this point. The cast to LinearLayout is the last check,
      // raising ClassCastException if the layout's root is of another class.
      return new ProviderCardItemBinding((LinearLayout) rootView, linearLayoutPlaceInfo,
          apptCardPlaceImage, bottomDivider, careCreditLinearLayout, imageViewPlaceDarkOverlay,
          imageViewPlaceOpenState, linearLayoutGenericItem, linearLayoutPlaceCardServices,
          placeHoursInfoContainer, providerCardview, providerInformationContainer,
          relativeLayoutPlaceInfo, textViewPlaceAddress, textViewPlaceHoldtodelete,
          textViewPlaceHours, textViewPlaceName, textViewPlaceOpenState);
    }
    // A missing view is reported as a NullPointerException carrying the id's package:type/entry
    // name, not as a null field, so callers see the failure at bind time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
