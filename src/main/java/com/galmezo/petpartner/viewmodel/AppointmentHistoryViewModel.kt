/*
 * Loads the user's past appointments into observable state, emitting a loading state first and
 * then either success or an error. Each fetch reads up to 100 past appointments from the local
 * repository. If a throttle check in shared preferences, which also receives `forceRefresh`,
 * reports a recent fetch, that local list is published and the coroutine stops. Otherwise the
 * network request runs, the local query is re-read for the result, and the request time is saved.
 * The nested factory builds the view model with a repository created from the application.
 */
package com.galmezo.petpartner.viewmodel

import analytics.ApiRequestType
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.repositories.AppointmentRepository
import com.galmezo.petpartner.utils.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppointmentHistoryViewModel(
        private val appointmentRepository: AppointmentRepository,
        application: Application
) : BaseViewModel(application) {
        companion object

        /**
         * Written only here and exposed read-only through `appointments`, so observers cannot push
         * their own states.
         */
        private val appointmentsMutable = MutableLiveData<Resource<List<Appointment>>>()
        val appointments: LiveData<Resource<List<Appointment>>> = appointmentsMutable

        init {
                initialize()
        }

        fun fetchAppointments(forceRefresh: Boolean = false) {
                // Runs on the IO dispatcher, so the database reads and the network call stay off
                // the main thread. Because this is a background thread, every update uses
                // `postValue` instead of setting the value directly.
                viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                        appointmentsMutable.postValue(
                                Resource.loading(
                                        listOf(),
                                        getApplication<Application>().getString(R.string.loading)
                                )
                        )

                        // Read before the throttle check, so the early return can publish cached
                        // rows without a network call.
                        val appointments = appointmentRepository.findAllPastAppointments(100)

                        if (SharedPreferencesUtil.hasFetchedDataRecently(
                                        getApplication<Application>(),
                                        SharedPreferencesUtil.ThrottledRequest.APPOINTMENT_HISTORY,
                                        forceRefresh
                                )
                        ) {
                                // Done loading but no references to update so return current data
                                appointmentsMutable.postValue(Resource.success(appointments))
                                return@launch
                        }

                        // The response body is not read here; both outcomes below re-query the
                        // local store for what they publish.
                        val response = appointmentRepository.getUserAppointments()

                        // A non-2xx status or an empty body both take this path. The error still
                        // carries the locally stored appointments, so the screen can keep showing
                        // them alongside the message and status code.
                        if (!response.isSuccessful || (response.body() == null)) {
                                appointmentsMutable.postValue(
                                        Resource.error(
                                                appointmentRepository.findAllPastAppointments(100),
                                                "Something went wrong...Please try again in a moment",
                                                requestType = ApiRequestType.FETCH_APPOINTMENTS,
                                                statusCode = response.code()
                                        )
                                )
                                return@launch
                        }

                        appointmentsMutable.postValue(
                                Resource.success(
                                        appointmentRepository.findAllPastAppointments(100)
                                )
                        )
                        // The timestamp is saved only after a successful response, so a failed
                        // request does not start a new throttle window.
                        SharedPreferencesUtil.saveRequestTimeStamp(
                                getApplication<Application>(),
                                SharedPreferencesUtil.ThrottledRequest.APPOINTMENT_HISTORY
                        )
                }
        }

        class AppointmentHistoryViewModelFactory(private val application: Application) :
                ViewModelProvider.Factory {
                /**
                 * Returns an `AppointmentHistoryViewModel` whatever `modelClass` asks for, using
                 * an unchecked cast to `T`.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return AppointmentHistoryViewModel(
                                        AppointmentRepository.create(application),
                                        application
                                )
                                as T
                }
        }
}
