/*
 * Runs the user session load and then the nutrition type fetch in the view model's scope, strictly
 * one after the other.
 */
package com.galmezo.petpartner.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Launches the startup jobs used to load session data and nutrition types. */
class StartupJobsLauncher(private val viewModel: PrinoTecViewModel) {
  suspend operator fun invoke() {
    val sessionJob =
      viewModel.viewModelScope.launch(viewModel.defaultDispatcherFor) {
        LoadUserSessionAction(viewModel)()
      }
    // Because of this join, the nutrition fetch starts only after the session job ends. invoke
    // suspends until both jobs finish.
    sessionJob.join()

    val nutritionJob =
      viewModel.viewModelScope
        .launch(viewModel.mainDispatcherFor + Dispatchers.IO) {
          FetchNutritionTypesAction(viewModel)()
        }
    nutritionJob.join()
  }
}
