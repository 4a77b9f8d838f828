/*
 * Fetches a place's framework from the API and caches it in PrinoTecDB. After a successful call
 * with a body, `getPlaceFramework` stores the framework, then loads the cached Place with the same
 * id, sets its framework and saves it again, so later reads of that place include it. If the place
 * is not cached, only the framework is stored. `create` wires in the shared API and database
 * instances.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Framework
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import retrofit2.Response
import retrofit2.awaitResponse

class FrameworkRepository(
    val application: Application,
    val prinoTecAPI: PrinoTecAPI,
    val prinoTecDB: PrinoTecDB
) {

    companion object {

        fun create(application: Application): FrameworkRepository {
            val prinoTecAPI = PrinoTecAPI.getInstance()
            val prinoTecDB = PrinoTecDB.getInstance(application)
            return FrameworkRepository(application, prinoTecAPI, prinoTecDB)
        }
    }

    suspend fun getPlaceFramework(placeId: Long): Response<Framework> {
        val response = prinoTecAPI.getPlaceFramework(placeId).awaitResponse()
        val framework = response.body()
        if (response.isSuccessful && framework != null) {
            prinoTecDB.createDBObject(framework)
            // Link it to the stored place
            val place: Place? = prinoTecDB.findPlaceById(placeId.toInt())
            if (place != null) {
                place.framework = framework
                prinoTecDB.createDBObject(place)
            }
        }
        // The response is returned even on failure. Nothing is written unless the call succeeded
        // and carried a body.
        return response
    }
}
