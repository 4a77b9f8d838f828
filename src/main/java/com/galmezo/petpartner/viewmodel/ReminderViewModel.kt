/*
 * Holds a pet's reminders and the pet itself for a reminders screen, and emails medical records
 * once for each distinct provider place found on those reminders. Reminders come from the
 * repository by pet id, either straight from local storage or after a forced refresh.
 * `sendMedicalRecords` takes its targets from the currently loaded reminders and its animal id
 * from the loaded animal, so `loadReminders` and `loadAnimal` should run first. The `sending` and
 * `error` LiveData report the progress of adding a place and of sending records. Most state
 * changes use `.value`, so those calls belong on the main thread.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.PlaceDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.ReminderRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.prinotec.helpers.PlaceAppointmentHelper
import app.prinotec.helpers.ReminderSuggestions
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

class ReminderViewModel(private val application: Application,
                        private val repository: ReminderRepository,
                        private val placeRepository: PlaceRepository) : ViewModel() {

    /**
     * Collects distinct positive place ids from the loaded reminders, in first-seen order. For
     * example, reminders with places 5, 5, none, 0 and 7 give [5, 7]. A null or empty reminder
     * list gives an empty list.
     */
    private fun getPlaceIds(): ArrayList<Long> {
        val reminders = this.reminders.value

        val placeIds = ArrayList<Long>()

        if (!reminders.isNullOrEmpty()) {
            reminders.forEach { reminder ->
                if (reminder.place != null) {
                    // The -1 fallback can never pass the `id > 0` test, so a missing id is dropped
                    // together with zero and negative ids.
                    val id = reminder.place?.placeId ?: -1L
                    if (id > 0 && !placeIds.contains(id)) {
                        placeIds.add(id)
                    }
                }
            }
        }

        return placeIds
    }

    /**
     * Sets `sending` to true, waits for the add-place call, and on success calls
     * `PlaceSyncHelper.fetchAndStorePlaces` before clearing `sending`. It returns the response
     * body, which can still be null on a 2xx response. Only `IOException` is caught here; other
     * exception types propagate to the caller.
     */
    suspend fun addUserPlace(context: Context?, placeId: Long): Place? {
        sendingMutable.value = true

        val addPlaceCall =
                PrinoTecAPI.getInstance().addUserPlace(
                        PrinoTecActivity.getCurrentUserId(),
                        PlaceDTO(placeId)
                )
        val addPlaceResponse = try {
            addPlaceCall.awaitResponse()
        } catch (e: java.io.IOException) {
            // A network failure and a non-2xx response are handled the same way: `sending` is
            // cleared, a generic message is set on `error`, and null is returned.
            sendingMutable.value = false
            errorMutable.value =
                    application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)

            return null
        }

        if (!addPlaceResponse.isSuccessful) {
            sendingMutable.value = false
            errorMutable.value =
                    application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)

            return null
        }

        // Reached only after a successful response. `sending` stays true until the place sync
        // returns.
        PlaceSyncHelper.fetchAndStorePlaces(context)

        sendingMutable.value = false

        return addPlaceResponse.body()
    }

    /**
     * Sends one email request per distinct reminder place. Each request carries the email, the
     * current user id, the place id and the loaded animal's id. If no animal is loaded, that id
     * argument is the text "null". With no places, nothing is sent and `sending` is not touched.
     */
    fun sendMedicalRecords(email: String, application: Application, fab: FloatingActionButton) {
        // Check access token, log out if necessary
        val currentAccessToken: String? = PrinoTecActivity.getAccessToken()
        // A missing token and an expired token both lead to the same app-data reset.
        if (currentAccessToken.isNullOrEmpty()) {
            PrinoTecActivity.resetAppData(application.applicationContext)
        } else if (PrinoTecActivity.isTokenExpired(application.applicationContext)) {
            PrinoTecActivity.resetAppData(application.applicationContext)
        }

        val placeIds = getPlaceIds()

        if (placeIds.isNotEmpty()) {
            val userRepository = UserRepository.create(application)
            var hasError = false
            // Counts the callbacks still outstanding. With three places it starts at 3, each
            // callback brings it down to 2, 1 and then 0, and only the callback that reaches 0
            // clears `sending` and shows a snackbar.
            var remaining = placeIds.size

            // Set once for the whole batch and cleared only by the last callback to arrive.
            sendingMutable.value = true

            // One request per place. All callbacks share hasError, and only the last callback to
            // arrive shows a message.
            placeIds.forEach { placeId ->
                userRepository.emailMedicalRecords(
                        object : Callback<ResponseBody> {
                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                FirebaseCrashlytics.getInstance().recordException(t)

                                // True only for the last callback to arrive.
                                val isLastPlaceId = --remaining == 0

                                // Recorded so that a later successful callback cannot report that
                                // the whole batch succeeded.
                                hasError = true

                                if (isLastPlaceId) {
                                    sendingMutable.value = false
                                    showSnack(application.getString(R.string.unable_to_complete_request_please_try_again_in_a_moment))
                                }
                            }

                            override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>
                            ) {
                                val isLastPlaceId = --remaining == 0

                                if (response.isSuccessful) {
                                    // Full success is reported only when this is the last callback
                                    // and no earlier one failed. For example, with two places
                                    // where the first fails and the second returns 200, the second
                                    // shows the failure message, and the code it shows is 200.
                                    if (isLastPlaceId && !hasError) {
                                        sendingMutable.value = false

                                        showSnack(
                                                String.format(
                                                        application.getString(
                                                                R.string.vaccination_records_sent_to_s
                                                        ),
                                                        email
                                                )
                                        )
                                    } else if (isLastPlaceId) {
                                        sendingMutable.value = false

                                        showSnack(
                                                application.getString(
                                                        R.string.failed_to_send_records_code,
                                                        response.code().toString()
                                                )
                                        )
                                    }
                                } else {
                                    // A non-2xx response is logged to Crashlytics with its status
                                    // code, like a transport failure, before it marks the batch as
                                    // failed.
                                    val exception =
                                            Exception(
                                                    "Vaccination records failed to send - code: " +
                                                            response.code()
                                            )
                                    FirebaseCrashlytics.getInstance().recordException(exception)

                                    hasError = true

                                    if (isLastPlaceId) {
                                        sendingMutable.value = false
                                        showSnack(
                                                application.getString(
                                                        R.string.failed_to_send_records_code,
                                                        response.code().toString()
                                                )
                                        )
                                    }
                                }
                            }

                            // Snackbar uses `fab` to find a parent view, so the button must still
                            // be attached when the last callback arrives.
                            private fun showSnack(message: String) {
                                Snackbar.make(fab, message, Snackbar.LENGTH_LONG)
                                        .show()
                            }
                        },
                        email,
                        PrinoTecActivity.getCurrentUserId().toString(),
                        placeId.toString(),
                        animalMutable.value?.animalId.toString()
                )
            }
        }
    }

    /**
     * Replaces the current animal with the row for `animalId`. If the fetch returns null or a
     * different type, the `as Animal` cast throws.
     */
    fun loadAnimal(prinoTecDB: PrinoTecDB, animalId: Long) {
        val animal = prinoTecDB.fetchObjectById(Animal(), animalId) as Animal
        animalMutable.value = animal
    }

    fun findPlace(placeId: Long): Place? {
        return placeRepository.findPlaceById(placeId)
    }

    /**
     * Passes every user place to the helper with the appointments CTA source and returns its
     * result unchanged.
     */
    fun getProviderPairs(): Pair<Boolean, String?>? {
        return PlaceAppointmentHelper.resolveCtaPreference(
                CTASourceType.APPOINTMENTS,
                placeRepository.findAllUserPlaces()
        )
    }

    /**
     * Reads synchronously on the calling thread and replaces the whole list, which also changes
     * what `getPlaceIds` returns.
     */
    fun loadReminders(petId: Long) {
        // pass the animalId so we can load the reminders by PetID.
        remindersMutable.value = repository.findRemindersByPetID(petId)
    }

    // Build provider summary string
    fun getSummary(): String {

        // An inactive animal always gets the base message, without any reminder state.
        if (animal.value?.isInactive() == true) {
            return application.getString(R.string.synced_reminder_records_from_your_provider_s_are_included_below)
        }

        // Re-queries the repository by the loaded animal's id instead of using `reminders`; that
        // id is null when no animal is loaded. OVERDUE inserts the pet's first name, or "Your pet"
        // when the name is null or empty. UPCOMING has its own message, and every other state
        // falls back to the up-to-date message.
        return when (ReminderSuggestions
                .overallState(repository.findRemindersByPetID(animal.value?.animalId))) {
            Reminder.State.OVERDUE ->
                    application.getString(
                            R.string.synced_reminder_records_from_your_provider_s_are_included_below_is_overdue_make_an_appointment_and_get_services_up_to_date,
                            if (animal.value?.firstName?.isNotEmpty() == true) animal.value?.firstName
                            else "Your pet"
                    )
            Reminder.State.UPCOMING ->
                    application.getString(
                            R.string.synced_reminder_records_from_your_provider_s_are_included_below_services_may_be_due_soon
                    )
            else ->
                application.getString(
                        R.string.synced_reminder_records_from_your_provider_s_are_included_below_up_to_date
                )
        }
    }

    fun isProviderAddedToUser(place: Place?): Boolean {
        return repository.isProviderAddedToUser(place)
    }

    fun loadRemindersFromApi(petId: Long) {
        // A forced refresh followed by a local reload. The empty handler swallows any exception,
        // so a failed refresh skips `loadReminders` and reports nothing to `error`.
        viewModelScope.launch(exceptionHandler) {
            repository.getAllReminders(petId, forceRefresh = true)
            loadReminders(petId)
        }
    }

    fun setError(updatedError: String) {
        errorMutable.value = updatedError
    }

    /**
     * Starts as an empty list rather than null, so the reminder list is empty, not missing, before
     * the first load.
     */
    private val remindersMutable = MutableLiveData<List<Reminder>>(listOf())
    private val animalMutable = MutableLiveData<Animal>()
    private val sendingMutable = MutableLiveData<Boolean>()
    private val errorMutable = MutableLiveData<String>()

    val animal: LiveData<Animal>
        get() = animalMutable
    val reminders: LiveData<List<Reminder>>
        get() = remindersMutable
    /**
     * `sending` and `error` are exposed as `MutableLiveData`, so observers can also write them, in
     * the same way `setError` does.
     */
    val sending: MutableLiveData<Boolean>
        get() = sendingMutable
    val error: MutableLiveData<String>
        get() = errorMutable

    // Coroutine exceptions are ignored
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    /**
     * Ignores `modelClass` and always builds a `ReminderViewModel`, with a place repository backed
     * by the API instance and the local database.
     */
    class ReminderViewModelFactory(private val application: Application) :
            ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ReminderViewModel(
                            application,
                            ReminderRepository.create(application),
                            PlaceRepository.create(
                                    PrinoTecAPI.getInstance(),
                                    PrinoTecDB.getInstance(application)
                            )
                    )
                    as T
        }
    }

    companion object {
        /**
         * Returns null for a null date. Otherwise it formats as abbreviated month, unpadded day,
         * comma and four-digit year in the default locale. A formatting exception is logged to
         * Crashlytics and turned into null.
         */
        fun formatDate(date: Date?): String? {
            if (date == null) return null

            return try {
                val dateFormatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
                return dateFormatter.format(date)
            } catch (err: java.lang.Exception) {
                FirebaseCrashlytics.getInstance().recordException(err)
                null
            }
        }
    }
}
