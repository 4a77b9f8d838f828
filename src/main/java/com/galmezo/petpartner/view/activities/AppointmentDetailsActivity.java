/*
 * Shows one stored appointment. onCreate reads placeId, appointmentId and placeName from the
 * intent extras, loads the appointment from the local database, builds a PlaceActionHelper for it,
 * and binds it to the views. init must run before bindAppointment, because binding writes to the
 * views looked up there. Each tap logs an analytics selection. It then either opens
 * EditNoteActivity with a prefilled to-do message or passes service requests and provider contact
 * to the helper. The request-service button's visibility and label follow the place's CTA
 * preference for the appointments source.
 */
package com.galmezo.petpartner.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.Appointment;
import com.galmezo.petpartner.data.models.db.place.CTASourceType;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel;
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTATypeApiModel;
import com.galmezo.petpartner.view.custom.ExpandableTextView;

import java.util.TimeZone;

import na.PlaceActionHelper;
import pa.AppointmentRescheduleHelper;
import p9.DateTimeFormatHelper;
import com.galmezo.petpartner.utils.AnalyticsTracker;

public class AppointmentDetailsActivity extends PetPartnerActivity  {

    //UI
    private AppCompatTextView appointmentNameTextView;
    private AppCompatTextView petNameTextView;
    private AppCompatTextView clinicNameTextView;
    private AppCompatTextView appointmentHourTextView;
    private AppCompatTextView appointmentDateTextView;
    private AppCompatTextView createToDoTextView;
    private ExpandableTextView providerNotesTextView;
    private ExpandableTextView userNotesTextView;
    private LinearLayout userNotesLayout;
    private LinearLayout providerNotesLayout;
    private LinearLayout notesLayout;
    private Button requestServiceButton;
    private PlaceActionHelper placeActionHelper;
    /**
     * Created in onCreate before any binding. It formats the shown date and time and also the date
     * inside the to-do message.
     */
    DateTimeFormatHelper dateTimeFormatter;
    private AppCompatTextView contactActionTextView;
    private AppCompatTextView detailTodoMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);

        dateTimeFormatter = new DateTimeFormatHelper();

        init();

        // With no extras, or an appointmentId of 0 (the getLong default for an absent key),
        // nothing is loaded. placeActionHelper then stays null, the views keep their layout
        // defaults, and no click listeners are attached.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            long placeId = intentExtras.getLong("placeId");
            long appointmentId = intentExtras.getLong("appointmentId");
            String placeName = intentExtras.getString("placeName");
            if (appointmentId > 0) {
                // If the lookup yields null, bindAppointment returns at once, but the helper is
                // still built with that value.
                Appointment appointment = (Appointment) appDatabase.fetchObjectById(new Appointment(), appointmentId);
                placeActionHelper = new PlaceActionHelper(appDatabase, appointment, placeId, placeName);
                bindAppointment(appointment);
            }
        }
    }

    private void init() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.y(true);
        }

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        createToDoTextView = findViewById(R.id.create_to_do_textview);
        notesLayout = findViewById(R.id.notes_linear_layout);
        providerNotesLayout = findViewById(R.id.provider_notes_linear_layout);
        userNotesLayout = findViewById(R.id.user_notes_linear_layout);
        appointmentNameTextView = findViewById(R.id.appointment_name_textview);
        appointmentHourTextView = findViewById(R.id.appointment_hour_textview);
        appointmentDateTextView = findViewById(R.id.appointment_date_textview);
        providerNotesTextView = findViewById(R.id.provider_notes_textview);
        clinicNameTextView = findViewById(R.id.clinic_name_textview);
        userNotesTextView = findViewById(R.id.user_notes_textview);
        petNameTextView = findViewById(R.id.pet_name_textview);
        requestServiceButton = findViewById(R.id.request_service_button);
        contactActionTextView = findViewById(R.id.contact_action_textview);
        detailTodoMessageTextView = findViewById(R.id.detail_todo_message_textview);
    }

    private void bindAppointment(final Appointment appointment) {
        if (appointment == null) {
            return;
        }

        // Each text field is set only when its source value is present and non-empty; otherwise
        // the layout's own text stays.
        if (appointment.appointmentType != null && !appointment.appointmentType.isEmpty()) {
            appointmentNameTextView.setText(appointment.appointmentType);
        }

        if (appointment.animal != null) {
            // Joined with one space; for example, first name "Max" and last name "Lee" show "Max
            // Lee".
            String petFullName = appointment.animal.firstName+" "+appointment.animal.lastName;
            petNameTextView.setText(petFullName);
        }

        // UI
        if (appointment.place != null && appointment.place.name != null && !appointment.place.name.isEmpty()) {
            clinicNameTextView.setText(appointment.place.name);
        }

          // Date and time are shown only when there is a confirmed offset and the place has a
          // non-empty state. The state is only tested, and formatting uses the device's default
          // time zone.
          if (appointment.confirmedDateTimeOffset != null && appointment.place != null && appointment.place.state != null && !appointment.place.state.isEmpty()) {
            TimeZone timeZone = TimeZone.getDefault();

            String dateString = dateTimeFormatter.formatDate(timeZone, appointment.confirmedDateTimeOffset);
            String timeString = dateTimeFormatter.formatTime(timeZone, appointment.confirmedDateTimeOffset);
            appointmentHourTextView.setText(timeString);
            appointmentDateTextView.setText(dateString);
        }

        // The outer notes section is hidden only when both notes are absent. Nothing here sets it
        // back to visible.
        boolean noUserAndBusinessNotes =  ((appointment.userNotes == null || appointment.userNotes.isEmpty())
                && (appointment.businessNotes == null || appointment.businessNotes.isEmpty()));
        if (noUserAndBusinessNotes) {
            notesLayout.setVisibility(View.GONE);
        }

        // Each notes block is shown or hidden on its own, so one can appear while the other is
        // empty.
        if (appointment.userNotes == null || appointment.userNotes.isEmpty()) {
            userNotesLayout.setVisibility(View.GONE);
        } else {
            userNotesLayout.setVisibility(View.VISIBLE);
            userNotesTextView.setText(appointment.userNotes);
        }

        if (appointment.businessNotes == null || appointment.businessNotes.isEmpty()) {
            providerNotesLayout.setVisibility(View.GONE);
        } else {
            providerNotesLayout.setVisibility(View.VISIBLE);
            providerNotesTextView.setText(appointment.businessNotes);
        }

        if (appointment.animal != null) {
            // The pet's first name follows the resource text after a space and ends with "!",
            // giving for example the resource text then " Max!".
            String todoMSG = getResources().getString(R.string.appointment_detail_todo_message)+" "+appointment.animal.firstName+"!";
            detailTodoMessageTextView.setText(todoMSG);
        }

        // Listeners are attached only once a non-null appointment is bound, and the to-do listener
        // captures that appointment.
        createToDoTextView.setOnClickListener(v -> onCreateToDoClicked(appointment, v));
        requestServiceButton.setOnClickListener(v -> onRequestServiceClicked(v));
        contactActionTextView.setOnClickListener(v -> onContactProviderClicked(v));

        Place place = appointment.place;
        if (place != null) {
            // Whenever a place exists the button is first made visible; the CTA preference can
            // then hide it or relabel it.
            PlaceCTAPreferenceApiModel placeCTAPreference = AppointmentRescheduleHelper.getCtaPreference(CTASourceType.APPOINTMENTS, place);
            if (requestServiceButton == null) {
                return;
            }
            requestServiceButton.setVisibility(View.VISIBLE);
            if (placeCTAPreference != null) {
                // if is hidden, hide.
                // if not hidden, show
                Boolean isHide = placeCTAPreference.isHidden();
                PlaceCTATypeApiModel ctaType = placeCTAPreference.getCtaType();
                // A null hidden flag returns early, leaving the button visible with its default
                // label.
                if (isHide == null) {
                    return;
                }
                if (isHide) {
                    requestServiceButton.setVisibility(View.GONE);
                } else {
                    requestServiceButton.setVisibility(View.VISIBLE);
                    if (ctaType != null) {
                        String ctaTypeName = ctaType.getName();
                        if (ctaTypeName != null && !ctaTypeName.isEmpty()) {
                            // For example, a type name of "Grooming" labels the button "Grooming
                            // Service".
                            requestServiceButton.setText(ctaTypeName + " Service");
                        }
                    }
                }
            }
        }
    }

    /**
     * The note screen opens even when the pet, its first name or the confirmed offset is missing.
     * In that case it gets no extras and no analytics event is logged.
     */
    private void onCreateToDoClicked(final Appointment appointment, final View v) {
        Intent addEditNoteIntent = new Intent(getApplicationContext(), EditNoteActivity.class);

        // Add extras
        if (appointment.animal != null && appointment.animal.firstName != null && appointment.confirmedDateTimeOffset != null) {

            // analytics
            AnalyticsTracker.track(getApplicationContext(), "Appointment History Details", "Selection", "create to do");

            String dateString = dateTimeFormatter.formatDate(TimeZone.getDefault(), appointment.confirmedDateTimeOffset);
            // For pet Max this gives "Created from Max's appointment on " followed by the
            // formatted date.
            String todoNoteMessage = String.format("Created from %s's appointment on %s", appointment.animal.firstName, dateString);
            addEditNoteIntent.putExtra("origin", "appointment_history");
            addEditNoteIntent.putExtra("animalId", appointment.animal.animalId);
            addEditNoteIntent.putExtra("todoNoteMessage", todoNoteMessage);
        }

        startActivityForResult(addEditNoteIntent, 3);
    }

    private void onRequestServiceClicked(View view) {
        // analytics
        AnalyticsTracker.track(getApplicationContext(), "Appointment History Details", "Selection", "request service");

        // The helper is null when no appointment id was passed, so the tap then only logs the
        // analytics event.
        if (placeActionHelper != null) {
            placeActionHelper.requestService(this);
        }
    }

    private void onContactProviderClicked(View view) {
        // analytics
        AnalyticsTracker.track(getApplicationContext(), "Appointment History Details", "Selection", "contact provider");

        if (placeActionHelper != null) {
            placeActionHelper.contactProvider(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 4 with RESULT_OK acts, opening the main tabs on "Appointments
            // History"; any other result does nothing here.
            case 4:
                if (resultCode == RESULT_OK) {
                    openMainTabs("Appointments History");
                }
        }
    }
}
