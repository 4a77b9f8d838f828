/*
 * Runs the full home-screen refresh. After checking token expiry, it stops if offline sync is
 * paused. Otherwise it fetches upcoming appointments, syncs animals, appointments, reminders and
 * the database, loads the confirmed animal and loyalty, and finally rebuilds home items for the
 * given date. force is passed to every step except the confirmed-animal load and the home reload,
 * and date is used only by the last step.
 */
package com.galmezo.petpartner.viewmodel

import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.data.repositories.AppointmentRepository
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

private class RefreshHomeDataTask(
    private val viewModel: PrinoTecViewModel,
    private val force: Boolean,
    private val date: Date
) {
    suspend fun run() {
        viewModel.checkTokenExpiryFor()
        // The token check runs even when sync is paused, but nothing is fetched in that case.
        if (PrinoTecActivity.isOfflineSyncPaused(viewModel.application))
            return
        // Each step runs in its own job and is awaited before the next one starts
        with(viewModel) {
            viewModelScope.launch(Dispatchers.IO + mainDispatcher) {
                AppointmentRepository.create(application)
                    .fetchAndSaveUpcomingAppointments(
                        force,
                        refreshingLiveData
                    )
            }.join()
            viewModelScope.launch(Dispatchers.IO + mainDispatcher) {
                syncAnimalData(force)
            }.join()
            viewModelScope.launch(Dispatchers.IO + mainDispatcher) {
                syncAppointments(force)
            }.join()
            viewModelScope.launch(Dispatchers.IO + mainDispatcher) {
                loadReminders(force)
            }.join()
            viewModelScope.launch(Dispatchers.IO + mainDispatcher) {
                syncReminders(force)
            }.join()
            viewModelScope.launch(Dispatchers.IO + mainDispatcher) {
                syncWithDatabase(force)
            }.join()
            viewModelScope.launch(Dispatchers.IO + mainDispatcher) {
                loadConfirmedAnimal()
            }.join()
            // The last two steps run on mainDispatcher alone, without Dispatchers.IO in the
            // context.
            viewModelScope.launch(mainDispatcher) {
                // userId is read when this step starts, after the earlier steps have finished, and
                // is passed as null when userLiveData has no value.
                LoyaltyRepository.create(application).getUserLoyalty(
                    userLiveData.value?.userId,
                    application,
                    force
                )
            }.join()
            viewModelScope.launch(mainDispatcher) {
                homeItemsReload(date)
            }.join()

        }
    }


}
