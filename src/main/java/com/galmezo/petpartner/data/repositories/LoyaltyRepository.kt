/*
 * Loyalty data access that sends loyalty requests to PrinoTecAPI and keeps user loyalty records in
 * a local database. Callback-style methods enqueue the call and hand the result to the caller's
 * Callback, while the suspend methods await the response in the caller's coroutine. getUserLoyalty
 * is throttled through SharedPreferencesUtil. For each record it returns, getUserLoyalty first
 * prunes stored place specials and then writes the mapped record to prinoTecDB. The companion
 * lookup and the specials pruning read and delete through BaseFragment.database rather than the
 * injected prinoTecDB.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import android.content.Context
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.local.SharedPreferencesUtil.ThrottledRequest
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse
import com.galmezo.petpartner.data.models.db.PlaceLoyalty
import com.galmezo.petpartner.data.models.db.UserLoyalty
import com.galmezo.petpartner.data.models.mappers.UserLoyaltyMapper
import com.galmezo.petpartner.data.models.requests.AddUserLoyaltyRequestData
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.utils.DateUtils2
import base.BaseFragment
import java.util.Calendar
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * prinoTecDB is null when built with create(), and then the DB-backed methods return -1L, false or
 * null and do not store anything.
 */
class LoyaltyRepository(private val prinoTecAPI: PrinoTecAPI, private val prinoTecDB: PrinoTecDB? = null) {
    companion object {
        /**
         * Builds a repository that only talks to the API, so every DB-backed instance method takes
         * the fallback the class comment describes.
         */
        fun create(): LoyaltyRepository {
            return LoyaltyRepository(PrinoTecAPI.getInstance())
        }

        fun create(application: Application): LoyaltyRepository {
            return LoyaltyRepository(PrinoTecAPI.getInstance(), PrinoTecDB.getInstance(application))
        }

        /**
         * Get a Cached UserLoyaltyDataResponse Given a Place Loyalty ID
         */
        fun retrieveCachedUserLoyaltyForPlaceLoyaltyId(placeLoyaltyId: Long) : UserLoyaltyDataResponse? {

            val mapper = UserLoyaltyMapper()

            // Get the placeLoyalty
            val placeLoyalty = BaseFragment.database.fetchPlaceLoyalty(placeLoyaltyId) ?: return null

            // Then the userLoyalty
            val userLoyalty = BaseFragment.database.fetchUserLoyalty(placeLoyalty.userLoyaltyId.toLong())

            // Reached only when the place loyalty is stored; if the user loyalty it points to
            // through userLoyaltyId is missing, control falls through to the null return.
            userLoyalty?.let {
                return mapper.map(it)
            }

            return null
        }
    }

    /**
     * Create User Loyalty Call
     */
    fun addUserLoyalty(callback: Callback<UserLoyaltyDataResponse>, userId: Long, addUserLoyaltyRequestData: AddUserLoyaltyRequestData?) {
        // The call is enqueued, so this returns at once and the result or failure reaches callback
        // later; userId is sent as a string, and the request data is passed on even when null.
        prinoTecAPI.addUserLoyalty(addUserLoyaltyRequestData, userId.toString()).enqueue(callback)
    }

    /**
     * Get User Loyalty Call
     */
    suspend fun getUserLoyalty(userId: Long?, context: Context?, fetchForceRefresh: Boolean = false): List<UserLoyaltyDataResponse>? {

        if(userId == null) return null

        val fetchedUserLoyaltyRecently = SharedPreferencesUtil.hasFetchedDataRecently(
            context,
            ThrottledRequest.USER_LOYALTY,
            fetchForceRefresh)

        // A throttled call returns null, the same value as a null userId or a failed response, so
        // callers cannot tell these cases apart from the result.
        if (fetchedUserLoyaltyRecently) {
            return null
        }

        val call = prinoTecAPI.getUserLoyalty(userId.toString())
        val response = call.awaitResponse()

        if (response.isSuccessful) {

            // The timestamp is saved only after a successful response, so a failed request does
            // not start the throttle window and the next call tries again.
            SharedPreferencesUtil.saveRequestTimeStamp(context, ThrottledRequest.USER_LOYALTY)

            response.body()?.let { results ->
                results.forEach { result ->
                    val mapper = UserLoyaltyMapper()
                    val userLoyalty = mapper.map(result)

                    // This must run before the new record is stored. It compares the currently
                    // stored place loyalty with the incoming one. It always uses
                    // BaseFragment.database, even when prinoTecDB is null.
                    deleteOldPlaceSpecials(userLoyalty)

                    prinoTecDB?.createDBObject(userLoyalty)
                }
            }

            // A null body stores nothing and is returned as null.
            return response.body()
        } else {
            return null
        }
    }

    fun createUserLoyalty(userLoyalty: UserLoyalty?): Long {
        return prinoTecDB?.createDBObject(userLoyalty) ?: -1L
    }

    /**
     * Delete the stored specials of the place loyalty that have ended, or all of them when the
     * given place loyalty has no specials.
     */
    private fun deleteOldPlaceSpecials(userLoyalty: UserLoyalty?) {
        // now is taken once, so every stored special in this call is compared against the same
        // instant.
        val now = Calendar.getInstance()

        val existingPlaceLoyalty = userLoyalty?.placeLoyalty
        if(userLoyalty != null && existingPlaceLoyalty != null) {
            // The incoming userLoyalty carries the place loyalty from the server, while this
            // lookup loads the stored copy by placeLoyaltyId; only the stored copy's specials are
            // ever deleted.
            val newStoredPlaceLoyalty = BaseFragment.database.fetchPlaceLoyalty(userLoyalty.placeLoyaltyId.toLong())

            if(newStoredPlaceLoyalty != null) {
                val storedSpecials = newStoredPlaceLoyalty.placeSpecials
                if(storedSpecials != null) {
                    val currentSpecials = existingPlaceLoyalty.placeSpecials
                    // Example: the incoming place loyalty has two specials and the stored copy has
                    // three, one of which ended yesterday; only that one is deleted. If the
                    // incoming list is null or empty, all three stored specials are deleted
                    // instead.
                    if(currentSpecials != null && currentSpecials.isNotEmpty()) {
                        storedSpecials.forEach { existingSpecial ->
                            val endDate = DateUtils2.toCalendar(existingSpecial.endDateTime)
                            // A special whose endDateTime cannot be converted to a Calendar is
                            // kept.
                            if(endDate != null && endDate.before(now)) {
                                BaseFragment.database.deleteObject(existingSpecial)
                            }
                        }
                    } else {
                        // None are current
                        storedSpecials.forEach { existingSpecial ->
                            BaseFragment.database.deleteObject(existingSpecial)
                        }
                    }

                }
            }
        }
    }

    fun deleteLoyaltyRewardsNotOnServer(loyalty: UserLoyalty?): Boolean {
        return prinoTecDB?.deleteLoyaltyRewardsNotOnServer(loyalty) ?: false
    }

    fun markLoyaltyRewardsNotOnServer(loyalty: UserLoyalty?): Boolean {
        return prinoTecDB?.markLoyaltyRewardsNotOnServer(loyalty) ?: false
    }

    fun fetchUserLoyaltyByPlaceLoyaltyID(placeLoyaltyId: Int?): UserLoyalty? {
        if(placeLoyaltyId == null) return null

        return prinoTecDB?.fetchUserLoyaltyByPlaceLoyaltyID(placeLoyaltyId)
    }

    /**
     * Returns the stored PlaceLoyalty matched by placeId, or null for a null id or when there is
     * no database.
     */
    fun findUserLoyaltyByPlaceID(placeId: Long?): PlaceLoyalty? {
        if(placeId == null) return null

        return prinoTecDB?.fetchPlaceLoyaltyByPlaceId(placeId)
    }

    /**
     * Retrieve Users Loyalty Point Balance at this Business (Place)
     */
    suspend fun getUserPlaceLoyaltyPoints(
        userLoyaltyId: Long, placeLoyaltyId: Long
    ): Response<List<UserPlaceLoyaltyPointsDataResponse>> {
        // Both ids are sent as strings, and the raw Response is returned unchecked, so the caller
        // handles error codes and a null body.
        val pointsCall =
            prinoTecAPI.getUserPlaceLoyaltyPoints(
                userLoyaltyId.toString(), placeLoyaltyId.toString()
            )
        return pointsCall.awaitResponse()
    }

    /**
     * Retrieve Users Loyalty Data at this Business (Place)
     */
    fun getUserPlaceLoyaltyData(callback: Callback<UserLoyaltyDataResponse>, userLoyaltyId: Long, placeLoyaltyId: Long) {
        // Nothing from this response is stored locally; the callback receives it as is.
        prinoTecAPI.getUserPlaceLoyaltyData(
            userLoyaltyId.toString(), placeLoyaltyId.toString()
        ).enqueue(callback)

    }

    /**
     * Get Expired Loyalty Points
     */
    fun getExpiredPoints(callback: Callback<List<UserLoyaltyExpiringPointsDataResponse>>, userLoyaltyId: Long, placeLoyaltyId: Long) {
        prinoTecAPI.getUserLoyaltyExpiredPoints(
            userLoyaltyId.toString(), placeLoyaltyId.toString()
        ).enqueue(callback)
    }
}
