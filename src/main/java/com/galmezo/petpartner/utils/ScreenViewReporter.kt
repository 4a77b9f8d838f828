package com.galmezo.petpartner.utils

import analytics.AnalyticsScreen
import analytics.ScreenView

/**
 * Receives every screen view the app reports, whether or not Firebase Analytics is initialized,
 * and keeps the screen as the user's current location in the app.
 */
object ScreenViewReporter {
    fun report(screenView: ScreenView) {
        if (screenView is AnalyticsScreen) {
            AppLocationStore.setLastLocation(screenView)
        }
    }
}
