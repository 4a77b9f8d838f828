/*
 * Connects pet data to a remote API and an optional local database. Suspend methods wait for
 * Retrofit responses, store successful bodies locally and return the raw Response to the caller. A
 * few methods instead enqueue calls that report to a callback supplied by the caller. Lookups read
 * only the local database and return null or empty results when no database was supplied.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.nutrition.BodyConditionScoreType
import com.galmezo.petpartner.data.models.db.nutrition.MeasurementType
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.data.models.dto.NutritionalInfoDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI

import retrofit2.awaitResponse
import retrofit2.Callback
import retrofit2.Response

import okhttp3.ResponseBody

/**
 * The database and user repository may both be null, and every database step uses a safe call, so
 * an instance can still make API requests without local storage.
 */
class PetRepository(
    private val prinoTecAPI: PrinoTecAPI,
    private val prinoTecDB: PrinoTecDB? = null,
    private val userRepository: UserRepository? = null
) {

    private fun saveNutritionData(nutritionInfo: NutritionalInfo) {
        prinoTecDB?.createDBObject(nutritionInfo)
    }

    suspend fun addUserAnimal(userID: Long, animal: AnimalDTO): Response<Animal> {

        val apiCall = prinoTecAPI.addPet(userID, animal)
        val response = apiCall.awaitResponse()
        val responseAnimal = response.body()

        // The result is stored only when isSuccessful is true and body() holds an animal; the response is
        // returned either way.
        if (response.isSuccessful && responseAnimal != null) {
            // This also caches the lab-panel flag from the returned animal before the animal
            // itself is stored.
            updatePet(responseAnimal)
        }
        return response
    }

    fun deletePetFromDB(petToRemove: Animal): Boolean? = prinoTecDB?.deleteObject(petToRemove)

    suspend fun fetchNutritionTypes() {
        val apiCall = prinoTecAPI.getNutritionTypes()
        val response = apiCall.awaitResponse()
        if (response.isSuccessful) {
            val nutritionTypes = response.body()
            try {
                // The order matters: every row is marked first, and each received type is then
                // flagged as on the server and stored. The delete steps below therefore remove
                // only rows the server did not send. A null body leaves nothing re-flagged before
                // those deletes run.
                prinoTecDB?.markAllTableContentAsNotOnServer("measurementType")
                prinoTecDB?.markAllTableContentAsNotOnServer("bodyConditionScoreType")

                nutritionTypes?.measurementTypes?.forEach {
                    it.existsOnServer = true
                    prinoTecDB?.createDBObject(it)
                }

                nutritionTypes?.bodyConditionScoreTypes?.forEach {
                    it.existsOnServer = true
                    prinoTecDB?.createDBObject(it)
                }

                prinoTecDB?.deleteAllTableContentNotOnServer("measurementType")
                prinoTecDB?.deleteAllTableContentNotOnServer("bodyConditionScoreType")

            } catch (e: Exception) {
                // Any exception during the sync is recorded and swallowed, so the caller cannot
                // tell the sync failed, and the tables may be only partly updated.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun findAllInactiveAnimals(queryLimit: Int): ArrayList<Animal> {
        // With no database this returns a new empty list rather than null.
        return prinoTecDB?.fetchAllInactiveAnimals(queryLimit) ?: ArrayList()
    }

    fun findPetByID(id: Long?): Animal? {

        // A null or negative id returns null without a query; zero is still looked up.
        if (id == null || id < 0) return null
        return prinoTecDB?.fetchObjectById(Animal(), id) as? Animal
    }

    fun findPetByIdOrSingle(petID: Long?): Animal? {

        // For example, a petID of 0 or an id that is not cached falls through. If exactly one
        // active pet exists, that pet is returned; two or more give null.
        if (petID != null && petID > 0) findPetByID(petID)?.let { return it }

        findUserActivePets()?.let {
            if (it.size == 1) return it[0]
        }

        return null
    }

    /**
     * The query is capped at 50 rows, so callers never see more than 50 active pets.
     */
    fun findUserActivePets(): List<Animal>? = prinoTecDB?.fetchAllActiveAnimalsSortedByName(50)

    fun findUserByID(id: Long): User? {
        // The user repository is asked first, and the database only when that gives null or there
        // is no repository.
        if (userRepository != null) {
            userRepository.findUser(id)?.let { return it }
        }

        (prinoTecDB?.fetchObjectById(User(), id) as? User)?.let { return it }
        return null
    }

    fun getBodyConditionScoresTypes(): ArrayList<BodyConditionScoreType>? = prinoTecDB?.getAllAnimalBodyConditionScoresTypes()

    fun getMeasurementTypes(): List<MeasurementType>? = prinoTecDB?.getAllMeasurementTypes()

    suspend fun getNutritionInfo(animal: Animal): Response<NutritionalInfo> {
        val apiCall = prinoTecAPI.getNutritionInfo(animal.animalId)
        val response = apiCall.awaitResponse()
        if (response.isSuccessful) {
            response.body()?.let { nutritionInfo ->
                saveNutritionData(nutritionInfo)
            }
        }
        return response
    }

    suspend fun getUserAnimals(userID: Long, returnActive: Boolean, returnArchived: Boolean): Response<List<Animal>> {
        val apiCall = prinoTecAPI.getUserAnimals(userID, returnActive, returnArchived)
        return apiCall.awaitResponse()
    }

    suspend fun postUpdateNutrition(nutritionInfoDTO: NutritionalInfoDTO): Response<NutritionalInfo> {

        val apiCall = prinoTecAPI.postPetNutritionInfo(nutritionInfoDTO)
        val response = apiCall.awaitResponse()
        // An unsuccessful response or an empty body is returned without any local write.
        if (response.isSuccessful) {
            response.body()?.let {
                prinoTecDB?.createDBObject(it)
            }
        }
        return response
    }

    suspend fun postUpdatePet(animal: AnimalDTO): Response<Animal> {

        // The path id comes from the DTO, but the copy stored locally is the animal the server
        // returns, not the DTO.
        val apiCall = prinoTecAPI.updatePet(animal.animalId, animal)
        val response = apiCall.awaitResponse()
        val responseAnimal = response.body()

        if (response.isSuccessful && responseAnimal != null) {
            prinoTecDB?.createDBObject(responseAnimal)
        }
        return response
    }

    fun reactivateAnimal(uuid: String, callback: Callback<ResponseBody>?) {

        val apiCall = prinoTecAPI.reactivateAnimal(uuid)
        // The request runs through Retrofit's enqueue, and its result reaches only the supplied
        // callback.
        callback?.let { apiCall.enqueue(it) }
    }

    /**
     * Remove Notes
     */
    fun removeAllNotesFromLocalDataSource(petID: Long, applicationContext: Context) {

        val pet = findPetByID(petID)
        // The method returns silently when the pet is not cached or there is no database.
        if (pet == null || prinoTecDB == null) return

        // At most 50 notes are fetched, and alarms and calendar events are cleared only for those.
        val notes = prinoTecDB.fetchNotesForAnimal(pet.animalId, 50)
        notes?.let {
            for (note in notes) {
                note.deleteReminderAlarms(applicationContext)
                note.deleteCalendarEvent(applicationContext)
            }

            // The cached pet is deleted here, and only when the notes query returned a non-null
            // list.
            prinoTecDB.deleteObject(pet)
        }
    }

    suspend fun requestRemovePet(userID: Long?, petID: Long?): Response<Animal>? {
        // If either id is null, no request is made and the result is null rather than a failed
        // Response.
        if (userID != null && petID != null) {
            val apiCall = prinoTecAPI.removeUserPet(userID, petID)
            return apiCall.awaitResponse()
        }
        return null
    }

    fun updatePet(animal: Animal?) {
        animal?.let {
            // The lab-panel flag, when present, is cached through the animal before the animal row
            // is written.
            animal.additionalData?.hasLabPanels?.let { animal.saveAdditionalDataToCache(prinoTecDB, it) }
            prinoTecDB?.createDBObject(animal)
        }
    }

    fun updatePetInsuranceBreed(animal: Animal?, callback: Callback<Animal>?) {

        animal?.let {
            val apiCall = prinoTecAPI.updatePetInsuranceBreed(animal.animalId, animal)
            callback?.let { callback ->
                apiCall.enqueue(callback)
            }
        }
    }

    companion object {
        /**
         * This wires the shared API and database instances and a user repository built from the
         * same application.
         */
        fun create(application: Application): PetRepository = PetRepository(PrinoTecAPI.getInstance(), PrinoTecDB.getInstance(application), UserRepository.create(application))

        /**
         * The user repository is left null here, so findUserByID reads only the database.
         */
        fun create(prinoTecAPI: PrinoTecAPI, prinoTecDB: PrinoTecDB): PetRepository {
            return PetRepository(prinoTecAPI, prinoTecDB)
        }
    }
}
