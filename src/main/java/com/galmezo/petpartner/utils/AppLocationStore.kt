package com.galmezo.petpartner.utils

import analytics.AnalyticsScreen

/**
 * Remembers the screen the user was last on, as reported by ScreenViewReporter. Kept in memory
 * only, so it is empty again after the process restarts.
 */
object AppLocationStore {
    @Volatile
    private var lastLocation: AnalyticsScreen? = null

    fun setLastLocation(location: AnalyticsScreen) {
        lastLocation = location
    }

    fun getLastLocation(): AnalyticsScreen? = lastLocation
}
