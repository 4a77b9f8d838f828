/*
 * Supplies the home screen's upcoming appointments from the local database and sends smart link
 * requests to the appointments API. All of it sits in the companion object, so no instance of this
 * abstract class is needed. getHomeAppointments relies on queryUpcomingAppointments to filter rows
 * in SQL and drop prescription refills, then orders what remains.
 */
package com.galmezo.petpartner.viewmodel

import analytics.CrashLogger
import androidx.lifecycle.ViewModel
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkAppointmentDetails
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkRequest
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.remote.api.services.ServiceFactory
import com.galmezo.petpartner.data.repositories.SmartLinkRepository
import com.galmezo.petpartner.utils.TimestampFormatter.DateHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Callback

abstract class AppointmentsViewModel: ViewModel() {

    companion object {
        /**
         * Fixed-width, zero-padded fields make the query's text comparison against
         * confirmedDateTimeOffset follow time order, as long as stored values share this layout.
         */
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

        /**
         * Earlier confirmed times come first. At equal times getLowestDisplayOrder decides, so
         * display orders 1 and 2 list the order-1 appointment first.
         */
        fun getHomeAppointments(prinoTecDB: PrinoTecDB):List<Appointment> {
            return queryUpcomingAppointments(prinoTecDB)
                .sortedWith(compareBy<Appointment>({ it.confirmedDateTimeOffset }, { it.getLowestDisplayOrder() }))
                .toList()
        }

        private fun queryUpcomingAppointments(db: PrinoTecDB):ArrayList<Appointment> {

            val upcoming = ArrayList<Appointment>()

            val schema = Appointment()
            // DateHelper.addDays with -1 moves the cutoff back from now, so appointments from
            // about the past day still show.
            val fromDate = DateHelper.addDays(Date(), -1)

            val sqlFromDate = try {
                dateFormat.format(fromDate)
            } catch (exception: Exception) {
                CrashLogger.e("fetchAppointmentsForHomeScreen", "error: ${exception.message}")
                ""
            }

            // States are matched by their enum ordinals, so reordering AppointmentState would
            // change which rows qualify.
            val cursor = db.writableDatabase.query(
                schema.getDBTableName(),
                schema.getDBColumnNames(),
                "isDismissed = 0 AND (appointmentState = ? OR appointmentState = ?) AND confirmedDateTimeOffset >= ?",
                arrayOf(Appointment.AppointmentState.BusinessConfirmed.ordinal.toString(), Appointment.AppointmentState.ClientReConfirmed.ordinal.toString(), sqlFromDate),
                null,
                null,
                null,
                null
            )

            try {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {

                        val appointment = schema.objectAtCursor(db, cursor)

                        // Skip prescription refills.
                        if (appointment.isPrescriptionRefill()) {
                            // The cursor must advance before continue, or the loop would read the
                            // same row forever.
                            cursor.moveToNext()
                            continue
                        }

                        cursor.moveToNext()
                        upcoming.add(appointment)
                    }
                }
            } finally {
                // This runs even if objectAtCursor throws, so the cursor is not left open.
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
            return upcoming
        }

        /**
         * The single detail goes out as a one-element list inside the request, and the callback is
         * passed through unchanged.
         */
        fun sendSmartLinkRequest(eClinicId: Int, syncCode: String, smartLinkBody: SmartLinkAppointmentDetails, callback: Callback<*>) {

            val payload = ArrayList<SmartLinkAppointmentDetails>()
            payload.add(smartLinkBody)

            val request = SmartLinkRequest(eClinicId, syncCode, payload)

            val service = ServiceFactory.createService(PrinoTecAPI::class.java, "https://appointmentsapi.example/")

            SmartLinkRepository.create(service).getSmartLink(request, callback)
        }
    }
}
