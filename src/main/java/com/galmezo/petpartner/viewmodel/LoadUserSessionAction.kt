package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.view.activities.PrinoTecActivity

/**
 * Action responsible for retrieving the current user and, when connected, checking the token
 * expiry and reloading the user from the session.
 */
class LoadUserSessionAction(private val viewModel: PrinoTecViewModel) {
  suspend operator fun invoke() {
    // The cached user is set before the connectivity check, so an offline start still has a user.
    PrinoTecActivity.COMPANION.getUser()?.let { viewModel.setUserFor(it) }
    if (!NetworkUtils.ConnectivityChecker.isConnected(viewModel.application)) return

    viewModel.checkTokenExpiryFor()
    // Token expiry is checked even when refresh is blocked; only the session reload is skipped.
    if (
      PrinoTecActivity.COMPANION.isRefreshBlocked(viewModel.application)
    )
      return
    Session.fetchCurrentUser(viewModel.application)?.let {
      viewModel.setUserFor(it)
      val sessionCount =
        SharedPreferencesUtil.getUserSessionCount(viewModel.application)
      CustomDefinitions.sendUserDimensions(it, sessionCount)
    }
  }
}
