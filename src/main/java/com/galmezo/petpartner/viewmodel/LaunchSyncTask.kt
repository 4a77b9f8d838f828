/*
 * Refreshes the user's animals and the selected pet, checking token expiry first, but only when a
 * network is available and offline sync is not paused. run launches the work in viewModelScope and
 * joins it, so the caller suspends until the refresh finishes.
 */
package com.galmezo.petpartner.viewmodel

import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private class LaunchSyncTask(
    private val viewModel: PrinoTecViewModel,
    private val silent: Boolean
) {
    suspend fun run() = with(viewModel) {
        viewModelScope.launch(Dispatchers.IO + defaultDispatcher) {
            // With no network the job ends at once, skipping even the token check.
            if (!NetworkUtils.isNetworkAvailable(application))
                return@launch

            checkTokenExpiryFor()

            val isOfflineSyncPaused = PrinoTecActivity.isOfflineSyncPaused(application)
            if (!isOfflineSyncPaused) {
                PetViewModel.refreshUserAnimals(
                    application,
                    animalsLiveData,
                    silent
                )
                refreshSelectedPetFor()
            }
        }.join()
    }
}
