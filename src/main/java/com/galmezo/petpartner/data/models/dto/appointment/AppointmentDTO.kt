package com.galmezo.petpartner.data.models.dto.appointment

import android.text.TextUtils
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState
import com.galmezo.petpartner.data.models.db.Appointment.ClientSelectedOption
import com.galmezo.petpartner.data.models.db.Appointment.ResponseMethod
import java.util.Date

/**
 * Snapshot of an appointment carrying the state it moves to. The declared defaults are
 * placeholders: init always overwrites the id, state, modified time and selected option.
 */
class AppointmentDTO(appointment: Appointment, newState: AppointmentState) {

    var appointmentId: Long = -1                     //the appointment Number/ID
    var appointmentState = AppointmentState.ClientRequestedDate
    //kept the original time with offset
    var confirmedDateTimeOffset: Date? = null               //the new confirmed appointment time
    var confirmedLatestDateTimeOffset: Date? = null         //the latest confirmed appointment time
    var clientSelectedOption = Appointment.ClientSelectedOption.Unknown
    private val ClientResponseMethod = ResponseMethod.Mobile
    var modifiedDateTimeOffset = Date()

    var requestedDateTimeOffset: Date? = null                 //the date requested for the initial appointment
    var latestRequestDateTimeOffset: Date? = null           //the latest date requested for the initial appointment
    var appointmentType: String? = null               //an override for the appointment type identified by name
    var callBackPhoneNumber: String? = null                   //if callBack requested and an override phone number given
    var userNotes: String? = null                     //user notes to the clinic
    var calendarEventId: String? = null

    init {
        appointmentId = appointment.appointmentId
        appointmentState = newState
        // Marks when this DTO was built, not when the appointment last changed.
        modifiedDateTimeOffset = Date()
        clientSelectedOption = appointment.clientSelectedOption
        //request details are only carried over when the client asked for a new interval
        if (appointment.clientSelectedOption === ClientSelectedOption.NewClientIntervalRequested) {

            // Copied from the requested dates parsed from the stored offsets; a null there leaves
            // the field null.
            if (appointment.getRequestedDate() != null) {
                requestedDateTimeOffset = appointment.getRequestedDate()
            }

            if (appointment.getLatestRequestDate() != null) {
                latestRequestDateTimeOffset = appointment.getLatestRequestDate()
            }

            // Null and empty strings both leave the field null, so an empty value is never
            // carried.
            if (!TextUtils.isEmpty(appointment.appointmentType)) {
                appointmentType = appointment.appointmentType
            }

            if (!TextUtils.isEmpty(appointment.callBackPhoneNumber)) {
                callBackPhoneNumber = appointment.callBackPhoneNumber
            }

            if (!TextUtils.isEmpty(appointment.userNotes)) {
                userNotes = appointment.userNotes
            }
        }
    }

}
