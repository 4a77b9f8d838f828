/*
 * Splits appointments into three groups by state and date, orders each group and posts the groups
 * to three live data fields on the view model. Appointments with no state are dropped. Confirmed
 * ones dated today or later become events, and earlier ones become details. Pickup states are
 * always events, and every other state is regular. The regular group is sorted here, and the view
 * model orders the other two against the same current time.
 */
package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState
import com.galmezo.petpartner.utils.TimestampFormatter
import java.util.Calendar
import java.util.Date

class SortAppointmentsAction(
  private val appointments: List<Appointment>?,
  private val viewModel: PrinoTecViewModel,
) {
  suspend operator fun invoke() {
    // A null list leaves all three live data fields untouched.
    if (appointments == null) return
    val timeNow = Date()
    val regAppointments = mutableListOf<Appointment>()
    val eventAppointments = mutableListOf<Appointment>()
    val detailAppointments = mutableListOf<Appointment>()

    appointments
      ?.asSequence()
      ?.mapNotNull { appt ->
        val apptState = appt.appointmentState ?: return@mapNotNull null
        val cal = Calendar.getInstance()
        // A missing confirmed time falls back to now, so isSameDay is true and the appointment
        // counts as an event.
        cal.time = appt.confirmedDateTimeOffset ?: Date()
        Triple(appt, cal.time, apptState)
      }
      ?.forEach { (appt, apptDate, apptState) ->
        when (apptState) {
          AppointmentState.BusinessConfirmed,
          AppointmentState.ClientReConfirmed ->
            if (TimestampFormatter.instance.isSameDay(timeNow, apptDate)) {
              eventAppointments += appt
            } else if (!timeNow.after(apptDate) && timeNow.compareTo(apptDate) != 0) {
              eventAppointments += appt
            } else {
              detailAppointments += appt
            }

          AppointmentState.ReadyForPickup,
          AppointmentState.ClientReadPickUp,
          AppointmentState.ClientConfirmedPickUp -> eventAppointments += appt
          else -> regAppointments += appt
        }
      }

    // Sorts by requested time and then by id; compareBy orders null keys before non-null keys.
    val sortedAppointments =
      regAppointments.sortedWith(
        compareBy(
          {
            // Primary sort key: requestedDateTimeOffset
            it.requestedDateTimeOffset
          },
          {
            // Secondary sort key: appointmentId
            it.appointmentId
          },
        )
      )

    val eventAppointmentsPrioritized =
      viewModel.prioritizeNearestAppointmentsByDate(eventAppointments, timeNow)
    val detailAppointmentsPrioritized =
      viewModel.prioritizeNearestAppointmentsFor(detailAppointments, timeNow)

    viewModel.appointmentsLiveData.l(sortedAppointments)
    viewModel.todoEventLiveData.l(eventAppointmentsPrioritized)
    viewModel.noteDetailLiveData.l(detailAppointmentsPrioritized)
  }
}
