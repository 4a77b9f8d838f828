/*
 * Holds typed references to the views of one appt_history_list_item row: the date, hour,
 * appointment, clinic and pet text views, the card and the rebook button. inflate builds the row
 * from its layout, optionally adds it to a parent, and passes the top view to bind. bind finds
 * seven child views by ID in a fixed order and builds the holder only after all are found. If one
 * is absent it throws a NullPointerException naming that first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * Unlike the login binding, only the three-argument inflate is offered, so every caller states a
 * parent (or null) and whether to attach.
 */
public final class ApptHistoryListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView appointmentDateTextView;

  @NonNull
  public final AppCompatTextView appointmentHourTextView;

  @NonNull
  public final AppCompatTextView appointmentNameTextView;

  @NonNull
  public final CardView apptHistoryCardView;

  @NonNull
  public final AppCompatTextView clinicNameTextView;

  @NonNull
  public final AppCompatTextView petNameTextView;

  @NonNull
  public final AppCompatButton rebookAppointmentButton;

  private ApptHistoryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView appointmentDateTextView,
      @NonNull AppCompatTextView appointmentHourTextView,
      @NonNull AppCompatTextView appointmentNameTextView, @NonNull CardView apptHistoryCardView,
      @NonNull AppCompatTextView clinicNameTextView, @NonNull AppCompatTextView petNameTextView,
      @NonNull AppCompatButton rebookAppointmentButton) {
    this.rootView = rootView;
    this.appointmentDateTextView = appointmentDateTextView;
    this.appointmentHourTextView = appointmentHourTextView;
    this.appointmentNameTextView = appointmentNameTextView;
    this.apptHistoryCardView = apptHistoryCardView;
    this.clinicNameTextView = clinicNameTextView;
    this.petNameTextView = petNameTextView;
    this.rebookAppointmentButton = rebookAppointmentButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null because addView is called on it; a non-null
   * parent with false gives the row that parent's layout params without adding it.
   */
  @NonNull
  public static ApptHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater so it returns the row's own top view, not parent, which is
    // what bind expects.
    View root = inflater.inflate(R.layout.appt_history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApptHistoryListItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view, whose ID is then reported.
    int id;
    // id tracks the current lookup; e.g. if the three appointment text views resolve but
    // appt_history_cardview is missing, the break leaves id at R.id.appt_history_cardview and the
    // message names it.
    missingId: {
      id = R.id.appointment_date_textview;
      AppCompatTextView appointmentDateTextview = ViewBindings.findChildViewById(rootView, id);
      if (appointmentDateTextview == null) {
        break missingId;
      }

      id = R.id.appointment_hour_textview;
      AppCompatTextView appointmentHourTextview = ViewBindings.findChildViewById(rootView, id);
      if (appointmentHourTextview == null) {
        break missingId;
      }

      id = R.id.appointment_name_textview;
      AppCompatTextView appointmentNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (appointmentNameTextview == null) {
        break missingId;
      }

      id = R.id.appt_history_cardview;
      CardView apptHistoryCardview = ViewBindings.findChildViewById(rootView, id);
      if (apptHistoryCardview == null) {
        break missingId;
      }

      id = R.id.clinic_name_textview;
      AppCompatTextView clinicNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (clinicNameTextview == null) {
        break missingId;
      }

      id = R.id.pet_name_textview;
      AppCompatTextView petNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (petNameTextview == null) {
        break missingId;
      }

      id = R.id.rebook_appointment_button;
      AppCompatButton rebookAppointmentButton = ViewBindings.findChildViewById(rootView, id);
      if (rebookAppointmentButton == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all seven lookups succeed, so a top view of
      // another type throws ClassCastException here rather than the missing-ID error.
      return new ApptHistoryListItemBinding((LinearLayout) rootView, appointmentDateTextview,
          appointmentHourTextview, appointmentNameTextview, apptHistoryCardview,
          clinicNameTextview, petNameTextview, rebookAppointmentButton);
    }
    // getResourceName turns the int ID into its package:id/name form; an ID these resources do not
    // know throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
