/*
 * Keeps a pet's reminders in the local database in step with the server and reads them back
 * ordered for display. getAllReminders asks the API for an animal's reminders unless a timestamp
 * in shared preferences says they were fetched recently. On success, updateRemindersInDB marks
 * that animal's stored reminders, writes each fetched one, then deletes the animal's reminders not
 * on the server. findRemindersByPetID reads stored reminders, recomputes each one's state and
 * lists expired ones after active ones.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import android.content.Context
import app.prinotec.helpers.ReminderSuggestions
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import retrofit2.awaitResponse
import java.util.Date

open class ReminderRepository constructor (private val prinoTecDB: PrinoTecDB,  private val prinoTecAPI: PrinoTecAPI, private val context: Context? = null) {

    companion object {
         fun create(application: Application): ReminderRepository {
            val prinoTecDB = PrinoTecDB.getInstance(application)
            val prinoTecAPI = PrinoTecAPI.getInstance()
            return ReminderRepository(prinoTecDB, prinoTecAPI, application)
        }
    }

    private fun updateRemindersInDB(reminders: List<Reminder>?, animalServerId: Long) {
        // If the animal is not stored locally, the fetched reminders are not saved at all.
        val animal = this.prinoTecDB.fetchObjectById(Animal(), animalServerId) as Animal? ?: return
        this.prinoTecDB.markAnimalRemindersNotOnServer(animal)
        // A null list still runs the mark and delete steps, with no writes in between.
        reminders?.forEach {
            it.animal = animal
            this.prinoTecDB.createDBObject(it)
        }
        this.prinoTecDB.deleteAnimalRemindersNotOnServer(animal)
    }

    /**
     * Retrieves reminders from the database for the specified pet.
     * Sorted by eventDateTime.
     * Expired reminders come last.
     *
     * @param petId Identifies the pet we want reminders for.
     * @return List of Reminder associated with the pet
     */
    fun findRemindersByPetID(petId:Long?): List<Reminder> {
        // A null id returns an empty list without touching the database.
        if (petId == null) return emptyList()

        fun fetchReminder():List<Reminder>{
            // At most 50 reminders are read for the animal.
            return prinoTecDB.fetchRemindersForAnimal(petId,50)
        }

        val reminders =  fetchReminder().sortedBy{ it.eventDateTime }

        val active = arrayListOf<Reminder>()
        val expired = arrayListOf<Reminder>()

        // One shared instant, so every reminder's state is judged against the same time.
        val now = Date()
        reminders.forEach {
            // The computed state is written onto each reminder object, so callers see it on the
            // returned items.
            it.state =  ReminderSuggestions.computeState(it, now)
            if(it.state == Reminder.State.EXPIRED) {
                expired.add(it)
            } else {
                active.add(it)
            }
        }

        // sortedBy is stable, so each group keeps date order; active [March] plus expired
        // [January] gives [March, January].
        return active + expired

    }

    suspend fun getAllReminders(animalId: Long, forceRefresh: Boolean = false): List<Reminder>? {
        // A throttled call returns null, the same as a failed request, so callers cannot tell the
        // two apart; forceRefresh is passed to the throttle check.
        if (SharedPreferencesUtil.hasFetchedDataRecently(context,
                        SharedPreferencesUtil.ThrottledRequest.MEDICAL_RECORDS, forceRefresh)) return null
        val call = prinoTecAPI.getAnimalReminders(animalId)
        val response = call.awaitResponse()
        val reminders = response.body()
        if (response.isSuccessful) {
            // The timestamp is saved only for a successful response, before the database update.
            SharedPreferencesUtil.saveRequestTimeStamp(context,
                SharedPreferencesUtil.ThrottledRequest.MEDICAL_RECORDS)
            updateRemindersInDB(reminders, animalId)
            return reminders
        }
        return null
    }



    fun isProviderAddedToUser(place: Place?): Boolean {
        // A negative placeId is treated as not added.
        if (place == null || place.placeId < 0) return false

        val provider =  prinoTecDB.fetchObjectById(Place(),place.placeId) as Place? ?: return false
        // True only when the stored place is still on the server and was not removed from the
        // user's places.
        return !provider.deletedFromUserPlaces && provider.existsOnServer
    }
}
