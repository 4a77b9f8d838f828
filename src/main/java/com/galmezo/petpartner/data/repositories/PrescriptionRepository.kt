/*
 * Reads a pet's prescriptions from the local database, fetches them from the API, and writes a
 * fetched set back. The API call only returns the response, so the caller has to pass its body and
 * the pet to savePrescriptions to store it. Saving flags the pet's stored prescriptions first,
 * saves the new ones, then deletes the flagged ones.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Prescription
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import retrofit2.Response
import retrofit2.Call
import retrofit2.awaitResponse

class PrescriptionRepository(private val prinoTecAPI: PrinoTecAPI, private val prinoTecDB: PrinoTecDB) {
    companion object {
        fun create(application: Application): PrescriptionRepository = PrescriptionRepository(
            PrinoTecAPI.getInstance(),
            PrinoTecDB.getInstance(application)
        )

        fun create(prinoTecAPI: PrinoTecAPI, prinoTecDB: PrinoTecDB): PrescriptionRepository =
            PrescriptionRepository(prinoTecAPI, prinoTecDB)
    }

    /**
     * The safe cast turns a row of another type, or no row, into null.
     */
    fun fetchPet(petId: Long): Animal? = this.prinoTecDB.fetchObjectById(Animal(), petId) as? Animal

    fun findPrescription(prescriptionId: Long?): Prescription? {
        // Null and negative ids give null without a query. An id of 0 is still looked up.
        if (prescriptionId == null || prescriptionId < 0) return null

        return this.prinoTecDB.fetchObjectById(Prescription(), prescriptionId) as? Prescription
    }
    fun findPrescriptions(petId: Long): ArrayList<Prescription>? {
        return this.prinoTecDB.findPrescriptionsForAnimal(petId, 100)
    }
    fun isProviderAddedToUser(provider: Place?): Boolean {
        var isAddedToUser = false
        // A null provider or a negative placeId counts as not added, without a database read.
        if (provider == null || provider.placeId < 0) return false

        val dbProvider = prinoTecDB.fetchObjectById(Place(), provider.placeId) as Place?
        if (dbProvider != null) {
            // Both conditions must hold: the place has not been removed by the user and is marked
            // as existing on the server.
            isAddedToUser = (dbProvider.deletedFromUserPlaces == false) && (dbProvider.existsOnServer == true)
        }

        return isAddedToUser
    }
    suspend fun requestPrescriptions(petId: Long): Response<List<Prescription>> {
        val call: Call<List<Prescription>> = this.prinoTecAPI.getAnimalPrescriptions(petId)
        return call.awaitResponse()
    }
    fun savePrescriptions(prescriptions: List<Prescription?>, pet: Animal?) {
        if (pet == null) {
            // A null pet is reported to Crashlytics, and nothing is marked, saved or deleted.
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("savePrescriptions - pet is null"))
            return
        }
        prinoTecDB.markAnimalPrescriptionsNotOnServer(pet)
        for (prescription in prescriptions) {
            if (prescription != null) {
                // Each prescription is attached to the pet before saving. Null entries are
                // skipped, so they also leave no trace between the mark and delete steps.
                prescription.animal = pet
                prinoTecDB.createDBObject(prescription)
            }
        }
        prinoTecDB.deleteAnimalPrescriptionsNotOnServer(pet)
    }
}
