/*
 * Builds a snapshot of an appointment's state, with the modification time taken from the clock
 * when the object is made. Callers either pass just an id and a state, or pass an Appointment.
 * From the Appointment, the id and client-selected option are copied, but the state comes from the
 * separate argument, so the snapshot can carry a state different from its source.
 */
package com.galmezo.petpartner.dto;

import android.text.TextUtils;

import com.galmezo.petpartner.models.Appointment;

import java.util.Date;

public class AppointmentDTO {
    public long appointmentId = -1;
    public String appointmentType = null;
    /**
     * New objects start in ClientRequestedDate unless a constructor passes another state.
     */
    public Appointment.AppointmentState appointmentState = Appointment.AppointmentState.ClientRequestedDate;
    public Appointment.ClientSelectedOption clientSelectedOption = Appointment.ClientSelectedOption.Unknown;
    public String calendarEventId = null;
    public String callBackPhoneNumber = null;
    public String userNotes = null;
    private Appointment.ResponseMethod ClientResponseMethod = Appointment.ResponseMethod.Mobile;
    public Date modifiedDateTimeOffset = new Date();
    public Date requestedDateTimeOffset = null;
    public Date latestRequestDateTimeOffset = null;
    public Date confirmedDateTimeOffset = null;
    public Date confirmedLatestDateTimeOffset = null;

    public AppointmentDTO() {}

    public AppointmentDTO(long appointmentId, Appointment.AppointmentState appointmentState) {
        this.appointmentId = appointmentId;
        this.appointmentState = appointmentState;
        this.modifiedDateTimeOffset = new Date();
    }

    /*
    Copies the requested interval and non-empty details when the client asked for a new interval
     */
    public AppointmentDTO(Appointment appt, Appointment.AppointmentState appointmentState) {
        this.appointmentId = appt.appointmentId;
        this.appointmentState = appointmentState;
        this.modifiedDateTimeOffset = new Date();
        this.clientSelectedOption = appt.clientSelectedOption;
        // For any other option the interval, type, phone number and notes stay null, so only id,
        // state, option and timestamp are filled in.
        if(appt.clientSelectedOption == Appointment.ClientSelectedOption.NewClientIntervalRequested) {
            if(appt.requestedDateTimeOffset != null) {
                this.requestedDateTimeOffset = appt.requestedDateTimeOffset;
            }
            if(appt.latestRequestDateTimeOffset != null) {
                this.latestRequestDateTimeOffset = appt.latestRequestDateTimeOffset;
            }

            // TextUtils.isEmpty treats null and the empty string alike, so a blank type, phone
            // number or notes value leaves the field null rather than empty.
            if(!TextUtils.isEmpty(appt.appointmentType)) {
                this.appointmentType = appt.appointmentType;
            }
            if(!TextUtils.isEmpty(appt.callBackPhoneNumber)) {
                this.callBackPhoneNumber = appt.callBackPhoneNumber;
            }
            if(!TextUtils.isEmpty(appt.userNotes)) {
                this.userNotes = appt.userNotes;
            }
        }

    }

}
