/*
 * Downloads the current user's places and mirrors them, with their services, CTA preferences and
 * special hours, into the local PrinoTecDB. The network fetch is throttled through
 * SharedPreferencesUtil timestamps and needs a positive current user id. A successful body is
 * saved, copied into the in-memory user and posted to LiveData as home places read back from the
 * database. The CTA and provider-service syncs work the same way: stored rows are marked absent,
 * rows the server still sends are flagged, unflagged rows are deleted, and then the server rows
 * are written.
 */
package com.galmezo.petpartner.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.PlaceCTAPreference
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import retrofit2.awaitResponse

abstract class PlaceSyncHelper {
    companion object {
        suspend fun fetchAndStorePlaces(
            context: Context?,
            placesLiveData: MutableLiveData<MutableList<Place>>? = null,
            invalidateCache: Boolean = true,
            singleResponseLiveData: MutableLiveData<Boolean>? = null
        ) {
            // invalidateCache is passed on to the throttle check. A recent PROVIDERS fetch skips
            // the whole request, and no LiveData is posted.
            if (SharedPreferencesUtil.hasFetchedDataRecently(
                    context,
                    SharedPreferencesUtil.ThrottledRequest.PROVIDERS,
                    invalidateCache
                )
            ) {
                return
            }
            // Without a signed-in user id there is nothing to fetch. The timestamp is not saved,
            // so the next call tries again.
            if (PrinoTecActivity.currentUserId <= 0L) {
                FirebaseCrashlytics.getInstance().recordException(Exception("PetViewModel - GetUserAnimals"))
                return
            }
            // The call suspends until it completes. Network exceptions propagate to the caller and
            // skip the timestamp save.
            val apiResponse = PrinoTecAPI.getInstance().fetchPlaces(PrinoTecActivity.currentUserId).awaitResponse()
            if (apiResponse.isSuccessful) {
                val places = apiResponse.body()
                if (places != null) {
                    savePlaces(context, places)
                    // LiveData gets rows read back from the database after saving, not the raw
                    // response list.
                    val homePlaces = PrinoTecDB.getInstance(context!!).findHomePlaces(50)
                    // The in-memory user's place list is replaced wholesale with the response.
                    PrinoTecActivity.getCurrentUser()?.let { user ->
                        user.places.clear()
                        user.places.addAll(places)
                    }
                    placesLiveData?.postValue(homePlaces)
                }
                // Posted for any successful HTTP status, even when the body is null.
                singleResponseLiveData?.postValue(true)
            }
            // The timestamp is saved after any completed response, successful or not, so a failing
            // server is throttled too.
            SharedPreferencesUtil.saveRequestTimeStamp(context, SharedPreferencesUtil.ThrottledRequest.PROVIDERS)
        }


        fun getPlaceById(placeId: Long, db: PrinoTecDB?): Place? {
            // A negative id or a missing database yields null; an id of zero still goes to the
            // lookup.
            if (placeId < 0L || db == null) {
                return null
            }
            return db.findPlaceById(placeId.toInt())
        }

        /**
         * Returns a placeGUID suitable for routing a content referral tap.
         *
         * Criteria (applied in order):
         *  1. Only places found by one of the content's target clinic referral
         *     codes that have a non-empty placeGUID.
         *  2. When multiple places qualify, prefer one where
         *     isInsuranceOrganicAppOptOut is false.
         *  3. If still ambiguous, prefer one where foodOrganicAppOptOut is false.
         *  4. If still ambiguous, sort alphabetically by place name and take the first.
         *
         * Returns null when:
         *  - targetClinics is null or empty
         *  - no qualifying place records match
         */
        fun getReferralPlaceGuid(content: Content, context: Context): String? {
            val codes = content.targetClinics ?: emptyList()
            val qualifying = codes.mapNotNull { code ->
                PrinoTecDB.getInstance(context).fetchPlaceByReferralCode(code)
            }.filter { !it.placeGUID.isNullOrEmpty() }
            // Booleans sort false before true. Take three places: A (insurance opt-out true), B
            // (false, food opt-out true) and C (false, false). The order is C, B, A, so C's GUID
            // is returned, and the name only breaks exact ties.
            return when (qualifying.size) {
                0 -> null
                1 -> qualifying.first().placeGUID
                else -> qualifying
                    .sortedWith(
                        compareBy<Place> { it.isInsuranceOrganicAppOptOut() }
                            .thenBy { it.foodOrganicAppOptOut }
                            .thenBy { it.name }
                    )
                    .first().placeGUID
            }
        }

        /**
         * Case-insensitive match against the trimmed name
         */
        fun findProviderServiceByName(
            name: String,
            place: Place?,
        ): ProviderService? {
            // Only the argument is trimmed, stored names are compared as they are, and the first
            // match wins.
            if (place == null || place.providerServices == null) return null
            return place.providerServices!!.firstOrNull { it.name.equals(name.trim(), true) }
        }


        fun syncCtaPreferences(newPrefs: List<PlaceCTAPreferenceApiModel>?, placeId: Long?, db: PrinoTecDB?) {
            if (db == null || placeId == null || placeId < 0 || newPrefs == null) {
                return
            }
            val ctaPrefs = db.fetchPlaceCTAPreferences(placeId)
            // Every stored row starts as absent, so anything left unmatched below gets deleted.
            for (cta in ctaPrefs) {
                cta.existsOnServer = false
            }
            for (newCTA in newPrefs) {
                // A row matches on place id, CTA type id and source type id together; the row's
                // placeId is compared with the server model's, not with the placeId argument.
                ctaPrefs.firstOrNull { it.placeId == newCTA.placeId
                        && it.ctaType?.typeID == newCTA.ctaType?.ctaTypeId
                        && it.ctaSourceType?.id == newCTA.ctaSourceType?.ctaSourceTypeId
                }?.existsOnServer = true
            }
            for (cta in ctaPrefs) {
                if (cta.existsOnServer == false) {
                    db.deleteObject(cta)
                }
            }
            // Every server entry, matched or not, is converted and passed to updateCTAPreference.
            for (ctaPref in newPrefs) {
                val cta = PlaceCTAPreference(ctaPref)
                db.updateCTAPreference(cta)
            }
        }

        fun saveSpecialHours(place: Place?, specialHours: List<PlaceSpecialHours>?, db: PrinoTecDB?) {
            if (db == null || specialHours == null) {
                return
            }
            if (place == null || place.placeId < 0L) {
                return
            }
            try {
                // Stored special hours are cleared first, so the incoming list replaces them. If a
                // later step throws, rows inserted so far stay and the exception goes to
                // Crashlytics.
                db.clearAllSpecialHours(place)
                val dt: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                // Fixed-width, zero-padded yyyy-MM-dd strings in UTC sort like the dates they
                // encode, so the string comparison below keeps today and future days and drops
                // past ones.
                dt.setTimeZone(TimeZone.getTimeZone("UTC"))
                val currentString = dt.format(Date())
                for (pSpecialHours in specialHours) {
                    pSpecialHours.placeId = place.placeId
                    var dtString: String? = null
                    // An entry without dayOfYear keeps a null string and is never stored.
                    if (pSpecialHours.dayOfYear != null) {
                        dtString = dt.format(pSpecialHours.dayOfYear)
                    }
                    if (dtString != null && dtString.compareTo(currentString) >= 0) {
                        db.createDBObject(pSpecialHours)
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        fun syncProviderServices(place: Place?, newProviderServices: List<ProviderService>, db: PrinoTecDB?) {
            if (db == null) {
                return
            }
            if (place == null || place.placeId < 0L) {
                return
            }
            // Stored entries may be null, hence the null checks in each loop.
            val currentProviderServices = db.findAllProviderServices(place)
            //assume everything from the DB doesn't exist on the server until we validate that it does
            for (ps in currentProviderServices) {
                ps?.existsOnServer = false
            }
            //set exists on server
            for (newService in newProviderServices) {
                // Matching uses providerServiceId only.
                currentProviderServices.firstOrNull { it != null && it.providerServiceId == newService.providerServiceId }
                    ?.existsOnServer = true
            }
            //delete anything we have in the DB that does not exist on the server
            for (ps in currentProviderServices) {
                if (ps != null && !ps.existsOnServer) {
                    db.deleteObject(ps)
                }
            }
            //now sync up with the server
            for (ps in newProviderServices) {
                // Server objects are stamped with this place's id before being written.
                ps.placeId = place.placeId
                db.createDBObject(ps)
            }
        }

        // Save a list of places
        fun savePlaces(context: Context?, places: List<Place>?) {
            if (context == null || places == null) {
                return
            }
            val db = PrinoTecDB.getInstance(context)
            // Every stored place is marked deleted first. Only places in the incoming list get
            // that flag cleared below, so places the server no longer returns stay marked.
            db.markAllPlacesAsDeletedByUser()
            for (place in places) {
                // For each place, services are marked not-on-server before the place is written,
                // and stale ones are deleted after it, so this order must be kept.
                db.markPlaceProviderServicesNotOnServer(place)
                db.markPlaceServicesNotOnServer(place)
                place.deletedFromUserPlaces = false
                db.createDBObject(place)
                db.deleteProviderServicesNotOnServer(place)
                db.deletePlaceServicesNotOnServer(place)
            }
            // Loyalty dimensions are sent once with the full list, after all places are stored.
            CustomDefinitions.sendLoyaltyDimensions(places, db)
        }
    }
}
