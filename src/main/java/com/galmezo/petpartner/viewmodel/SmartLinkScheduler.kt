package com.galmezo.petpartner.viewmodel

import android.os.Handler
import android.os.Looper
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkAppointmentDetails
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkResponse
import retrofit2.Callback

/**
 * Sends a smart-link appointment request after a two-second pause, as SmartLinks does for its own
 * submissions. The result arrives through callback.
 */
object SmartLinkScheduler {

    fun submitAppointmentDelayed(
        referralCode: Int,
        syncCode: String,
        details: SmartLinkAppointmentDetails,
        callback: Callback<SmartLinkResponse>
    ) {
        Handler(Looper.getMainLooper()).postDelayed({
            AppointmentsViewModel.sendSmartLinkRequest(referralCode, syncCode, details, callback)
        }, 2000)
    }
}
