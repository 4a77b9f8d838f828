/*
 * Loads all user places from the repository and publishes them through the view model's places
 * live data. When an activity is supplied, it then dismisses that activity's progress dialog and
 * builds a connectivity dialog for it.
 */
package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.view.activities.PrinoTecActivity

class LoadUserPlacesAction(
  private val repository: PlaceRepository,
  private val viewModel: PrinoTecViewModel,
  private val activity: PrinoTecActivity?,
) {
  suspend operator fun invoke() {
    val places: List<Place> = repository.findAllUserPlaces()
    viewModel.placesLiveData.l(places)

    // With a null activity, the dialog steps are skipped, but the places are still published.
    activity?.let {
      it.dismissProgressDialog()
      // createDialogBuilder may return null, and then nothing more is called.
      NetworkUtils.ConnectivityChecker.createDialogBuilder(it)?.x()
    }
  }
}
