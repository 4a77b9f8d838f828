/*
 * Builds the outgoing payload for a client's choice on an Appointment, stamping the build time as
 * the modification time. The single companion factory is the only code path that fills the fields.
 * The selected option and timestamp are always set. Dates, type, phone and notes are copied only
 * when a new interval was requested, so for every other option they stay null.
 */
package com.galmezo.petpartner.data.models.dto.appointment

import android.text.TextUtils
import com.galmezo.petpartner.data.models.db.Appointment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class SendClientSelectionDTO (
    var clientSelectedOption: Appointment.ClientSelectedOption? = null,

    var modifiedDateTimeOffset: String? = null,

    var requestedDateTimeOffset: String? = null,

    var latestRequestDateTimeOffset: String? = null,

    var appointmentType: String? = null,
    var callBackPhoneNumber: String? = null,
    var userNotes: String? = null
) {
    companion object {
        fun buildDTO(appointment: Appointment) : SendClientSelectionDTO {
            val dto = SendClientSelectionDTO()

            // The pattern's Z gives a numeric zone offset without a colon, such as +0100, and
            // Locale.US keeps the digits ASCII whatever the device language.
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            // Every date in the payload, requested ones included, is rendered in the device's
            // current zone, so the offset reflects the phone's setting.
            dateFormat.timeZone = TimeZone.getDefault()
            // Date() is the instant of this call, so building twice for one appointment yields two
            // different modification stamps.
            val modifiedDateTimeOffset = dateFormat.format(Date())

            dto.clientSelectedOption = appointment.clientSelectedOption
            dto.modifiedDateTimeOffset = modifiedDateTimeOffset

            // Requested dates and contact details are only sent when the client asked for a new interval
            if (appointment.clientSelectedOption == Appointment.ClientSelectedOption.NewClientIntervalRequested) {

                // A missing date leaves the field null rather than sending an empty string.
                if (appointment.getRequestedDate() != null) {
                    dto.requestedDateTimeOffset = if (appointment.getRequestedDate() != null) {
                        dateFormat.format(appointment.getRequestedDate()!!)
                    } else {
                        null
                    }
                }

                if (appointment.getLatestRequestDate() != null) {
                    dto.latestRequestDateTimeOffset = if (appointment.getLatestRequestDate() != null) {
                        dateFormat.format(appointment.getLatestRequestDate()!!)
                    } else {
                        null
                    }
                }

                // TextUtils.isEmpty is true for null or zero length, so an empty value stays null
                // while a string of spaces is still copied.
                if (!TextUtils.isEmpty(appointment.appointmentType)) {
                    dto.appointmentType = appointment.appointmentType
                }

                if (!TextUtils.isEmpty(appointment.callBackPhoneNumber)) {
                    dto.callBackPhoneNumber = appointment.callBackPhoneNumber
                }

                if (!TextUtils.isEmpty(appointment.userNotes)) {
                    dto.userNotes = appointment.userNotes
                }
            }


            // For example, if the option is not NewClientIntervalRequested, only
            // clientSelectedOption and modifiedDateTimeOffset carry values.
            return dto
        }
    }
}
