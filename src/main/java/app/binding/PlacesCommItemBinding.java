/*
 * Binds a layout for one place's notification settings: a LinearLayout root whose descendants
 * include a header, a chevron image, place-name and learn-more text views, a switches layout, and
 * email and push SwitchCompat toggles. inflate creates the tree without attaching it, optionally
 * adds it to a parent and passes it to bind. bind resolves the seven children by id and throws on
 * the first absent one. getRoot returns the root for the caller to place.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class PlacesCommItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView learnMore;

  @NonNull
  public final TextView placeName;

  /**
   * Bound from R.id.switch_email_notifications, whose name is worded differently from this field's
   * name.
   */
  @NonNull
  public final SwitchCompat emailNotificationsSwitch;

  /**
   * Bound from R.id.switch_push_notifications, whose word order also differs from this field's
   * name.
   */
  @NonNull
  public final SwitchCompat pushNotificationsSwitch;

  @NonNull
  public final LinearLayout switches;

  private PlacesCommItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView chevron,
      @NonNull LinearLayout header, @NonNull TextView learnMore, @NonNull TextView placeName,
      @NonNull SwitchCompat emailNotificationsSwitch, @NonNull SwitchCompat pushNotificationsSwitch,
      @NonNull LinearLayout switches) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.header = header;
    this.learnMore = learnMore;
    this.placeName = placeName;
    this.emailNotificationsSwitch = emailNotificationsSwitch;
    this.pushNotificationsSwitch = pushNotificationsSwitch;
    this.switches = switches;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlacesCommItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    // The root is not cast until the constructor call at the end. A root that is not a
    // LinearLayout therefore passes every lookup and fails only at construction, with
    // ClassCastException.
    missingId: {
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.learnMore;
      TextView learnMore = ViewBindings.findChildViewById(rootView, id);
      if (learnMore == null) {
        break missingId;
      }

      id = R.id.placeName;
      TextView placeName = ViewBindings.findChildViewById(rootView, id);
      if (placeName == null) {
        break missingId;
      }

      id = R.id.switch_email_notifications;
      SwitchCompat emailNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (emailNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.switch_push_notifications;
      SwitchCompat pushNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.switches;
      LinearLayout switches = ViewBindings.findChildViewById(rootView, id);
      if (switches == null) {
        break missingId;
      }

      return new PlacesCommItemBinding((LinearLayout) rootView, chevron, header, learnMore,
          placeName, emailNotificationsSwitch, pushNotificationsSwitch, switches);
    }
    // id holds whichever lookup broke out of the block. For example, with chevron and header
    // present but learnMore absent, id is R.id.learnMore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PlacesCommItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached manually afterwards, so a parent must be given whenever attachToParent
    // is true. With false, a parent only informs the layout params.
    View root = inflater.inflate(R.layout.places_comm_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
