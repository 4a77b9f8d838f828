/*
 * Holds typed references to an Rx card layout: a LinearLayout root whose descendants include a
 * MaterialCardView, a content LinearLayout, a record icon, and five text views for the
 * call-to-action, expiration date, instructions, name and place name. Instances come only from
 * bind. bind takes an already inflated view, resolves eight ids in order, and throws on the first
 * one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

public final class RxCardBinding {
  /**
   * Kept private and exposed through getRoot; it is the same view that was passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.rxCTA; the capitalisation of the field differs from that of the id.
   */
  @NonNull
  public final TextView rxCta;

  /**
   * A MaterialCardView descendant, separate from the LinearLayout root; the root is not one of the
   * eight looked-up views.
   */
  @NonNull
  public final MaterialCardView rxCard;

  @NonNull
  public final LinearLayout rxCardContent;

  @NonNull
  public final TextView rxExpirationDate;

  @NonNull
  public final TextView rxInstructions;

  @NonNull
  public final TextView rxName;

  @NonNull
  public final TextView rxPlaceName;

  @NonNull
  public final ImageView rxRecordIcon;

  private RxCardBinding(@NonNull LinearLayout rootView, @NonNull TextView rxCta,
      @NonNull MaterialCardView rxCard, @NonNull LinearLayout rxCardContent,
      @NonNull TextView rxExpirationDate, @NonNull TextView rxInstructions,
      @NonNull TextView rxName, @NonNull TextView rxPlaceName, @NonNull ImageView rxRecordIcon) {
    this.rootView = rootView;
    this.rxCta = rxCta;
    this.rxCard = rxCard;
    this.rxCardContent = rxCardContent;
    this.rxExpirationDate = rxExpirationDate;
    this.rxInstructions = rxInstructions;
    this.rxName = rxName;
    this.rxPlaceName = rxPlaceName;
    this.rxRecordIcon = rxRecordIcon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RxCardBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    // Every bound view here is a descendant, so the root is cast only once, at construction. A
    // root that is not a LinearLayout throws ClassCastException there, after all eight lookups
    // have succeeded.
    missingId: {
      id = R.id.rxCTA;
      TextView rxCta = ViewBindings.findChildViewById(rootView, id);
      if (rxCta == null) {
        break missingId;
      }

      id = R.id.rxCard;
      MaterialCardView rxCard = ViewBindings.findChildViewById(rootView, id);
      if (rxCard == null) {
        break missingId;
      }

      id = R.id.rxCardContent;
      LinearLayout rxCardContent = ViewBindings.findChildViewById(rootView, id);
      if (rxCardContent == null) {
        break missingId;
      }

      id = R.id.rxExpirationDate;
      TextView rxExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (rxExpirationDate == null) {
        break missingId;
      }

      id = R.id.rxInstructions;
      TextView rxInstructions = ViewBindings.findChildViewById(rootView, id);
      if (rxInstructions == null) {
        break missingId;
      }

      id = R.id.rxName;
      TextView rxName = ViewBindings.findChildViewById(rootView, id);
      if (rxName == null) {
        break missingId;
      }

      id = R.id.rxPlaceName;
      TextView rxPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (rxPlaceName == null) {
        break missingId;
      }

      id = R.id.rxRecordIcon;
      ImageView rxRecordIcon = ViewBindings.findChildViewById(rootView, id);
      if (rxRecordIcon == null) {
        break missingId;
      }

      return new RxCardBinding((LinearLayout) rootView, rxCta, rxCard, rxCardContent,
          rxExpirationDate, rxInstructions, rxName, rxPlaceName, rxRecordIcon);
    }
    // id is the id whose lookup failed. For example, a layout lacking rxInstructions stops after
    // four successful lookups, with id equal to R.id.rxInstructions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
