/*
 * Binds the views of an appointment card layout to typed fields, so callers reach them without
 * repeated lookups. A caller passes an already inflated root to bind. bind looks up each required
 * child by id in turn and stops at the first one it cannot find. If every lookup succeeds, it
 * passes the children and the root, cast to LinearLayout, to the private constructor. A missing
 * view is named in a NullPointerException, so a binding exists only when all nine views were
 * found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class AppointmentCardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView apptDate;

  @NonNull
  public final TextView apptReason;

  @NonNull
  public final TextView apptStatus;

  @NonNull
  public final LinearLayout card;

  @NonNull
  public final TextView greeting;

  @NonNull
  public final CircleImageView petImage;

  @NonNull
  public final TextView petName;

  @NonNull
  public final TextView placeName;

  @NonNull
  public final TextView viewAllButton;

  private AppointmentCardBinding(@NonNull LinearLayout rootView, @NonNull TextView apptDate,
      @NonNull TextView apptReason, @NonNull TextView apptStatus, @NonNull LinearLayout card,
      @NonNull TextView greeting, @NonNull CircleImageView petImage, @NonNull TextView petName,
      @NonNull TextView placeName, @NonNull TextView viewAllButton) {
    this.rootView = rootView;
    this.apptDate = apptDate;
    this.apptReason = apptReason;
    this.apptStatus = apptStatus;
    this.card = card;
    this.greeting = greeting;
    this.petImage = petImage;
    this.petName = petName;
    this.placeName = placeName;
    this.viewAllButton = viewAllButton;
  }

  @NonNull
  public static AppointmentCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block instead of returning, so every failure
    // shares the single exception path below. Reaching the return inside the block means all
    // lookups succeeded.
    missingId: {
      id = R.id.appt_date;
      // findChildViewById searches the root's descendants, not the root itself. Its generic result
      // is cast on assignment, so a view with this id but of another class throws
      // ClassCastException here.
      TextView apptDate = ViewBindings.findChildViewById(rootView, id);
      if (apptDate == null) {
        break missingId;
      }

      id = R.id.appt_reason;
      TextView apptReason = ViewBindings.findChildViewById(rootView, id);
      if (apptReason == null) {
        break missingId;
      }

      id = R.id.appt_status;
      TextView apptStatus = ViewBindings.findChildViewById(rootView, id);
      if (apptStatus == null) {
        break missingId;
      }

      id = R.id.card;
      LinearLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.greeting;
      TextView greeting = ViewBindings.findChildViewById(rootView, id);
      if (greeting == null) {
        break missingId;
      }

      id = R.id.pet_image;
      CircleImageView petImage = ViewBindings.findChildViewById(rootView, id);
      if (petImage == null) {
        break missingId;
      }

      id = R.id.pet_name;
      TextView petName = ViewBindings.findChildViewById(rootView, id);
      if (petName == null) {
        break missingId;
      }

      id = R.id.place_name;
      TextView placeName = ViewBindings.findChildViewById(rootView, id);
      if (placeName == null) {
        break missingId;
      }

      id = R.id.view_all_button;
      TextView viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after every lookup has
      // passed. card is a separate child LinearLayout found by id, not the root.
      return new AppointmentCardBinding((LinearLayout) rootView, apptDate, apptReason, apptStatus,
          card, greeting, petImage, petName, placeName, viewAllButton);
    }
    // id still holds the last id tried, and getResourceName turns it into the form
    // package:type/entry. A missing pet_name view gives a message ending in :id/pet_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
