/*
 * Binds the loyalty special dialog layout to typed fields: a LinearLayout root with a title, a
 * description, a subtext and two button containers. inflate creates the views from
 * R.layout.loyalty_place_special_dialog and passes the root to bind. bind looks up all seven
 * children in a fixed order. It then either builds a binding with final fields or throws a
 * NullPointerException naming the first missing ID.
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

public final class LoyaltyPlaceSpecialDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * buttonName and buttonName2 are found by their own IDs anywhere under the root; which container
   * each sits in is set by the layout, not by this code.
   */
  @NonNull
  public final TextView buttonName;

  @NonNull
  public final TextView buttonName2;

  @NonNull
  public final TextView loyaltySpecialDialogDescription;

  @NonNull
  public final TextView loyaltySpecialDialogSubtext;

  @NonNull
  public final TextView loyaltySpecialDialogTitle;

  @NonNull
  public final LinearLayout loyaltySpecialRemindLaterButton;

  @NonNull
  public final LinearLayout loyaltySpecialRequestAppointmentButton;

  private LoyaltyPlaceSpecialDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView buttonName, @NonNull TextView buttonName2,
      @NonNull TextView loyaltySpecialDialogDescription,
      @NonNull TextView loyaltySpecialDialogSubtext, @NonNull TextView loyaltySpecialDialogTitle,
      @NonNull LinearLayout loyaltySpecialRemindLaterButton,
      @NonNull LinearLayout loyaltySpecialRequestAppointmentButton) {
    this.rootView = rootView;
    this.buttonName = buttonName;
    this.buttonName2 = buttonName2;
    this.loyaltySpecialDialogDescription = loyaltySpecialDialogDescription;
    this.loyaltySpecialDialogSubtext = loyaltySpecialDialogSubtext;
    this.loyaltySpecialDialogTitle = loyaltySpecialDialogTitle;
    this.loyaltySpecialRemindLaterButton = loyaltySpecialRemindLaterButton;
    this.loyaltySpecialRequestAppointmentButton = loyaltySpecialRequestAppointmentButton;
  }

  /**
   * Returns the LinearLayout passed to bind; every other field is a descendant of it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyPlaceSpecialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, because an attached inflate would return the parent
    // and bind would then search the parent's subtree. A true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.loyalty_place_special_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyPlaceSpecialDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the ID that was not
    // found. For example, a layout without the subtext view stops at
    // R.id.loyalty_special_dialog_subtext, and the title and both button lookups never run.
    missingId: {
      id = R.id.buttonName;
      TextView buttonName = ViewBindings.findChildViewById(rootView, id);
      if (buttonName == null) {
        break missingId;
      }

      id = R.id.buttonName2;
      TextView buttonName2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonName2 == null) {
        break missingId;
      }

      id = R.id.loyalty_special_dialog_description;
      TextView loyaltySpecialDialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (loyaltySpecialDialogDescription == null) {
        break missingId;
      }

      id = R.id.loyalty_special_dialog_subtext;
      TextView loyaltySpecialDialogSubtext = ViewBindings.findChildViewById(rootView, id);
      if (loyaltySpecialDialogSubtext == null) {
        break missingId;
      }

      id = R.id.loyalty_special_dialog_title;
      TextView loyaltySpecialDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (loyaltySpecialDialogTitle == null) {
        break missingId;
      }

      id = R.id.loyalty_special_remind_later_button;
      LinearLayout loyaltySpecialRemindLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (loyaltySpecialRemindLaterButton == null) {
        break missingId;
      }

      id = R.id.loyalty_special_request_appointment_button;
      LinearLayout loyaltySpecialRequestAppointmentButton = ViewBindings.findChildViewById(rootView, id);
      if (loyaltySpecialRequestAppointmentButton == null) {
        break missingId;
      }

      // The root is cast only here, after all seven lookups, so a wrong root type shows up as a
      // ClassCastException only when every child was found.
      return new LoyaltyPlaceSpecialDialogBinding((LinearLayout) rootView, buttonName, buttonName2,
          loyaltySpecialDialogDescription, loyaltySpecialDialogSubtext, loyaltySpecialDialogTitle,
          loyaltySpecialRemindLaterButton, loyaltySpecialRequestAppointmentButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
