/*
 * Fetches a place's special-hours entries from the server and applies today's entry to the place.
 * Each entry's date is formatted as yyyy-MM-dd in UTC and compared with today's date formatted in
 * the device's time zone. The given place object is changed in place and returned. It comes back
 * unchanged when the request fails, the body is empty or no entry matches.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import retrofit2.awaitResponse
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class SpecialHoursRepository(
    val application: Application,
    val prinoTecAPI: PrinoTecAPI,
    val prinoTecDB: PrinoTecDB
) {

    companion object {
        fun create(application: Application): SpecialHoursRepository {
            return SpecialHoursRepository(
                application,
                PrinoTecAPI.getInstance(),
                PrinoTecDB.getInstance(application)
            )
        }
    }

    /**
     * Gets special hours for a place for the current day if they exist.
     */
    suspend fun getSpecialHours(place: Place?) : Place? {
        // A null place returns null, with no request.
        if (place == null) return null

        val placeId = place.placeId

        val call = prinoTecAPI.getSpecialHours(placeId)
        //could throw exceptions
        val response = call.awaitResponse()
        // A failed response returns the place unchanged. A network error from awaitResponse
        // propagates to the caller.
        if (!response.isSuccessful) return place

        // have special hours to check for today's date
        val dateOnlyFormat = "yyyy-MM-dd" // <- only do comparison by local YYYY-MM-DD
        val localFormat:  DateFormat = SimpleDateFormat(dateOnlyFormat, Locale.US)
        // An instant at UTC midnight formats as that UTC day even where local time is still the
        // previous day.
        val utcFormat:  DateFormat = SimpleDateFormat(dateOnlyFormat, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        val specialHours = response.body()
        if (specialHours.isNullOrEmpty()) return place
        // Sorts the response list in place by date; pairs involving a null entry or date compare
        // as equal.
        specialHours.sortWith { hours1, hours2 ->
            hours1?.dayOfYear?.compareTo(hours2?.dayOfYear) ?: 0
        }
        for (hours in specialHours) {
            if (hours == null) continue
            val dayOfYear = hours.dayOfYear ?: continue
            val today = Calendar.getInstance()
            // The first matching entry in sorted order is applied and the loop stops.
            if (utcFormat.format(dayOfYear) == localFormat.format(today.time)) {
                place.updateSpecialHours(hours)
                return place
            }
        }
        return place
    }
}
