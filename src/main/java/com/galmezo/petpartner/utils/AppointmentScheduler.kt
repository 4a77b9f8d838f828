package com.galmezo.petpartner.utils

import com.galmezo.petpartner.data.models.db.place.Place

import java.util.Calendar
import java.util.Date

/**
 * understand the proper rules for whether or not we can request an appointment at a certain
 * place based on the time that they are open for appointments
 */
abstract class AppointmentScheduler {

	companion object AppointmentSlots {
		/**
		 * We must only allow for the next scheduling window to be included.
		 * @return false when, on the current day after opening, the time from the next slot until closing
		 * is shorter than the minimum requestable interval or the scheduling interval
		 */
		fun isSlotAvailable(currentDate: Date, place: Place): Boolean {
			var availableSlot = true
			val openTime = place.openingTimeOnDateWithApptHours(currentDate)
			val closeTime = place.closingTimeOnDateWithApptHours(currentDate)
			// A null opening or closing time means closed that day; the method then returns true.
			if (!(openTime == null || closeTime == null)) { // otherwise the salon is closed this day
				// Only today is limited; any other day always reports a slot.
				if (TimestampFormatter.isSameDayAsNow(openTime)) {
					val cal = Calendar.getInstance()
					cal.time = currentDate
					// E.g. interval 30 at 10:10 gives 10:30; with closing at 11:00 that leaves 30
					// minutes, so a minimum of 45 makes this false.
					val nextSlotStart = nextSlotTime(place.appointmentSchedulingInterval, cal)
					val nextSlotFullDuration = TimestampFormatter.
						minutesBetween(nextSlotStart, closeTime)
					// it's too late.  Minimum time required to request booking is not fullfilled
					if (currentDate >= openTime && (nextSlotFullDuration < place.minimumRequestableAppointmentInterval ||
								nextSlotFullDuration < place.appointmentSchedulingInterval)) {
						availableSlot  = false
					}
				}
			}
			return availableSlot
		}

		/**
		 * returns a date representing the next timeslot of the given interval for this day
		 */
		fun nextSlotTime(interval: Int, current: Calendar? = null) : Date {
			// Starts at the top of the current hour and steps by interval until reaching the start
			// time; 10:30 exactly stays 10:30. interval must be above zero for the loop to end.
			val start = current ?: Calendar.getInstance()
			val nextSlot = Calendar.getInstance()
			nextSlot.time = start.time
			nextSlot.set(Calendar.MINUTE, 0)
			nextSlot.set(Calendar.SECOND, 0)
			nextSlot.set(Calendar.MILLISECOND, 0)
			while (nextSlot < start) {
				nextSlot.add(Calendar.MINUTE, interval)
			}
			return nextSlot.time
		}
	}
}
