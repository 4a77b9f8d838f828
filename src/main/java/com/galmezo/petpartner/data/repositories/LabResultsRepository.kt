package com.galmezo.petpartner.data.repositories

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.LabPanel
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Data interface for accessing Lab Results.
 */
class LabResultsRepository(private val prinoTecDB: PrinoTecDB, private val prinoTecAPI: PrinoTecAPI) {
    companion object {
        fun create(application: Application): LabResultsRepository {
            return LabResultsRepository(
                PrinoTecDB.getInstance(application),
                PrinoTecAPI.getInstance())
        }

        const val MAX_LAB_RESULT_FETCH_LIMIT = 50
    }

    /**
     * Fetch Lab Results from the Database, limited to MAX_LAB_RESULT_FETCH_LIMIT.
     */
    fun fetchLabResults(petId: Long): ArrayList<LabPanel> {
        // At most MAX_LAB_RESULT_FETCH_LIMIT (50) panels are returned for the pet.
        return prinoTecDB.fetchLabPanelsForAnimal(petId, MAX_LAB_RESULT_FETCH_LIMIT)
    }

    /**
     * Fetch a pet from the database.
     */
    fun fetchPet(petId: Long): Animal {
        // The cast throws if the lookup returns null or something other than an Animal, so petId
        // must be stored.
        return prinoTecDB.fetchObjectById(Animal(), petId) as Animal
    }

    /**
     * Fetch Lab Results from the Server.
     */
    suspend fun requestLabResults(petId: Long) : Response<List<LabPanel>> {
        return prinoTecAPI.fetchAnimalLabPanels(petId).awaitResponse()
    }

    /**
     * Save the Lab Results of a pet.  The pet's stored Lab Results are marked as not on server,
     * the given ones are saved as on server and the ones still marked as not on server are
     * deleted afterwards.  Nothing is saved if the pet is null.
     */
    fun saveLabResults(labResults: List<LabPanel>, pet: Animal?) {
        if (pet == null) {
            // A null pet is recorded as a non-fatal report rather than thrown, and nothing stored
            // is changed.
            FirebaseCrashlytics.getInstance().recordException(Exception("LabResultsRepository - pet is null, unable to save Lab Results"))
            return
        }

        // This must run before the loop: every stored panel is flagged first, and the loop
        // re-flags the returned ones, so only panels missing from the response are deleted at the
        // delete step.
        prinoTecDB.markAnimalLabPanelsNotOnServer(pet)
        labResults.forEach { labResult ->
            labResult.existsOnServer = true
            labResult.animalId = pet.animalId
            prinoTecDB.createDBObject(labResult)
        }

        // There were some lab results returned but this pet doesn't show lab panels yet, so
        // save this information to the Pet then save the Lab Results after that.
        if (labResults.isNotEmpty() && !pet.showLabPanels()) {
            // Runs only when the response is non-empty and the pet does not already show lab
            // panels.
            pet.saveAdditionalDataToCache(prinoTecDB, true)
        }
        prinoTecDB.deleteAnimalLabPanelsNotOnServer(pet)
        // The given panels are written again after the delete, so they end up stored as on server
        // whatever the pet save and delete did to them.
        labResults.forEach { labResult ->
            prinoTecDB.createDBObject(labResult)
        }
    }
}
