/*
 * Keeps the user's places in step between the remote API and an optional local database, and reads
 * them back from that database. Network methods await a Retrofit call, write the body locally only
 * when the response is successful and non-null, and always return the raw response to the caller.
 * A full fetch goes through updateProvidersInDB, which re-saves every returned place and picks
 * today's special hours for each one. The local finders read from the database, and removal works
 * by setting deletedFromUserPlaces, which findAllUserPlaces filters out later.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours
import com.galmezo.petpartner.data.models.dto.PlaceDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.CustomDefinitions
import retrofit2.Response
import retrofit2.Call
import retrofit2.awaitResponse
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Wraps PrinoTecAPI with an optional local PrinoTecDB. When prinoTecDB is null, every DB write is
 * skipped and the local finders return null.
 */
class PlaceRepository(
    private val prinoTecAPI: PrinoTecAPI,
    private val prinoTecDB: PrinoTecDB? = null
) {
    companion object {
        /**
         * Uses the shared API instance and the database singleton, so this is the only factory
         * here that gives a repository with local storage by default.
         */
        fun create(application: Application): PlaceRepository =
            PlaceRepository(PrinoTecAPI.getInstance(), PrinoTecDB.getInstance(application))

        fun create(prinoTecAPI: PrinoTecAPI, prinoTecDB: PrinoTecDB? = null): PlaceRepository =
            PlaceRepository(prinoTecAPI, prinoTecDB)

        fun create(prinoTecAPI: PrinoTecAPI): PlaceRepository =
            PlaceRepository(prinoTecAPI)
    }

    private fun updatePlace(place: Place?): Long? {
        if (place == null) return null

        // Returns the database's result for the write, or null when there is no database, so
        // callers cannot tell a missing database from a null place.
        return prinoTecDB?.createDBObject(place)
    }

    /**
     * With no database the list comes back untouched, so no special hours are applied either.
     */
    private fun updateProvidersInDB(providers: List<Place>): List<Place> {
        if (prinoTecDB == null) return providers

        // Every stored place is flagged as deleted first, and only places in this server list are
        // cleared below, so a place the server no longer returns stays flagged.
        prinoTecDB.markAllPlacesAsDeletedByUser()
        for (place in providers) {
            // Marking happens before the save and deletion after it, so the save sits between
            // them. Changing this order changes which services remain.
            prinoTecDB.markPlaceProviderServicesNotOnServer(place)
            prinoTecDB.markPlaceServicesNotOnServer(place)
            place.deletedFromUserPlaces = false
            prinoTecDB.createDBObject(place)
            prinoTecDB.deleteProviderServicesNotOnServer(place)
            prinoTecDB.deletePlaceServicesNotOnServer(place)
        }
        CustomDefinitions.sendLoyaltyDimensions(providers, prinoTecDB)
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // This formatter uses UTC while simpleDateFormat uses the device zone, so a special-hours
        // date is read in UTC and compared with today's local date.
        val simpleDoesRepeatDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        simpleDoesRepeatDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        if (providers.isNotEmpty()) {
            for (place in providers) {
                val placeSpecialHours = place.placeSpecialHours
                if (placeSpecialHours.size > 0) {
                    placeSpecialHours.sortedWith(Comparator<PlaceSpecialHours?> { specialHours1, specialHours2 ->
                        var returnValue = 0 // zero means they're equal
                        val dayOfYearObj1: Date? = specialHours1?.dayOfYear
                        val dayOfYearObj2: Date? = specialHours2?.dayOfYear
                        // When either date is null the comparator returns 0, so such entries count
                        // as equal.
                        if (dayOfYearObj1 != null && dayOfYearObj2 != null) returnValue = dayOfYearObj1.compareTo(dayOfYearObj2)
                        returnValue
                    })
                    for (specialHours in placeSpecialHours!!) {
                        val specialHoursDateStr =
                            specialHours.dayOfYear?.let { simpleDoesRepeatDateFormat.format(it) }
                        val cal = Calendar.getInstance()
                        val nowCalDay = simpleDateFormat.format(cal.time)
                        // Matches on the yyyy-MM-dd text only, for example "2021-03-05" against
                        // "2021-03-05". The break applies just the first match found in list
                        // order.
                        if (specialHoursDateStr == nowCalDay) {
                            place.updateSpecialHours(specialHours)
                            break
                        }
                    }
                }
            }
        }
        return providers
    }


    suspend fun fetchPlaces(userId: Long): Response<List<Place>> {
        val call: Call<List<Place>> = prinoTecAPI.fetchPlaces(userId)
        val response: Response<List<Place>> = call.awaitResponse()
        val places = response.body()
        // A failed response or an empty body leaves the database untouched, but the response is
        // still returned.
        if (places != null && response.isSuccessful) {
            updateProvidersInDB(places.toMutableList())
        }
        return response
    }

    suspend fun getNearbyPlaces(latitude: Double, longitude: Double, distance: Double): Response<List<Place>> {
        return prinoTecAPI.getNearbyPlaces(latitude, longitude, distance).awaitResponse()
    }

    suspend fun searchNearbyPlaces(query: String, latitude: Double, longitude: Double, distance: Double ): Response<List<Place>> {
        return prinoTecAPI.searchNearbyPlaces(query, latitude, longitude, distance).awaitResponse()
    }

    suspend fun addUserPlaceByPlaceId(
        userId: Long,
        placeId: Long
    ): Response<Place> {
        val dto = PlaceDTO(placeId)
        val call: Call<Place> = prinoTecAPI.addUserPlace(userId, dto)
        val response: Response<Place> = call.awaitResponse()

        val place = response.body()
        if (response.isSuccessful && place != null) {
            prinoTecDB?.createDBObject(place)
            // Also appends the place to the in-memory current user's list. The referral-code path
            // below does not do this.
            PrinoTecActivity.currentUser?.places?.add(place)
        }
        return response
    }

    suspend fun addUserPlaceByReferralCode(userId: Long, referralCode: Int): Response<Place> {
        val placeDTO = PlaceDTO()
        placeDTO.referralCode = referralCode
        val call: Call<Place> = prinoTecAPI.addUserPlace(userId, placeDTO)
        val response: Response<Place> = call.awaitResponse()

        val place = response.body()
        if (response.isSuccessful && place != null) {
            prinoTecDB?.createDBObject(place)
        }
        return response
    }

    suspend fun removeUserPlace(userId: Long, providerId: Long): Response<Place> {
        val call: Call<Place> = prinoTecAPI.removeUserPlace(userId, providerId)
        val response: Response<Place> = call.awaitResponse()
        val removedUserPlace: Place? = response.body()
        // Acts only if the server echoes back a place with a positive placeId. The matching uses
        // the providerId argument, not the echoed id.
        if (response.isSuccessful && (removedUserPlace != null) && (removedUserPlace.placeId > 0)) {
            // remove the place from the user
            val userPlaces = this.findAllUserPlaces()
            if (userPlaces != null && userPlaces.size > 0) {
                val iterator = userPlaces.iterator()
                while (iterator.hasNext()) {
                    val providerItem = iterator.next()
                    if (providerItem.placeId == providerId) {
                        // The row is kept and flagged rather than deleted, and saving it is what
                        // hides it from later findAllUserPlaces calls.
                        providerItem.deletedFromUserPlaces = true
                        prinoTecDB?.createDBObject(providerItem)
                        iterator.remove()
                    }
                }
            }
        }
        return response
    }


    fun findAllUserPlaces(): MutableList<Place>? {
        // Null when there is no database. Otherwise rows flagged as deleted or as isNotaPlace are
        // dropped, and the rest are sorted by name.
        val findPlaces = prinoTecDB?.findAllUserPlaces(50)
        val findPlacesFiltered = findPlaces?.filter { it ->
            !it.deletedFromUserPlaces && !it.isNotaPlace
        }
        return findPlacesFiltered?.sortedBy { it.name }?.toMutableList()
    }

    fun findHomePlaces(maxNum: Int = 50): ArrayList<Place>? =
        prinoTecDB?.findHomePlaces(maxNum)

    fun findPlaceById(placeId: Long?): Place? {
        // Only negative ids are rejected, so 0 still reaches the database. The Long is narrowed
        // with toInt before the lookup.
        if (placeId == null || placeId < 0) return null
        return prinoTecDB?.findPlaceById(placeId.toInt())
    }

    fun findPlaceByIdOrSingle(placeId: Long?): Place? {
        // Find the current place in the local database if the placeId is valid
        if (placeId != null && placeId > 0) {
            val currentPlace = this.findPlaceById(placeId)
            if (currentPlace != null) return currentPlace
        }

        // Or return the user's only place, if it is the only one
        val allUserPlaces = this.findAllUserPlaces()
        if (allUserPlaces != null && allUserPlaces.size == 1) {
            return allUserPlaces[0]
        }
        return null
    }

    fun findUserProviderReferralCodes(): ArrayList<Int> =
        prinoTecDB?.findUserProviderReferralCodes() ?: ArrayList<Int>()


    suspend fun getPlaceById(placeId: Long): Response<Place> {
        val call: Call<Place> = prinoTecAPI.getUserPlace(placeId)
        val response: Response<Place> = call.awaitResponse()
        val place: Place? = response.body()

        // The body may be null even on success; updatePlace returns early in that case.
        if (response.isSuccessful) {
            updatePlace(place)
        }
        return response
    }

}
