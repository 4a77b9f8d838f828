package com.galmezo.petpartner.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.dialog.AppointmentSubmittedDialog
import app.navigation.FragmentInjector
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkAppointmentDetails
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkResponse
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.AppointmentsViewModel
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

abstract class SmartLinks {
    companion object {
        /**
         * Gets the provider name for the given services
         *
         * @param services the [ProviderService]s of a provider
         *
         * @return "vetstoria" if all services are vetstoria enabled, otherwise "prinotec"
         */
        fun getProviderName(services: List<ProviderService>): String {
            // An empty list gives "prinotec", since allVetstoriaEnabled is false for it.
            return if (allVetstoriaEnabled(services)) {
                "vetstoria"
            } else {
                "prinotec"
            }
        }

        /**
         * Checks if all services at the provider are migrated.
         * If an EMPTY list is supplied, then this will return false
         */
        fun allVetstoriaEnabled(services: List<ProviderService>?): Boolean =
            if (services.isNullOrEmpty()) false else services.all { it.isVetstoriaEnabled }

        /**
         * Checks if all services at the provider are NOT migrated.
         * If an EMPTY list is supplied, then this will return false
         */
        fun allVetstoriaDisabled(services: List<ProviderService>?): Boolean =
            if (services.isNullOrEmpty()) false else services.none { it.isVetstoriaEnabled }

        /**
         * Checks if ANY of the services at this provider are migrated.
         * If an EMPTY list is supplied, then this will return false
         */
        fun anyVetstoriaEnabled(services: List<ProviderService>?): Boolean =
            if (services.isNullOrEmpty()) false else services.any { it.isVetstoriaEnabled }

        /**
         * Checks if smart links are enabled and any services at the selected place are migrated
         *
         * @param selectedPlace a [Place] containing [ProviderService]s and vetstoria enabled features.
         *
         * @return True if smart links are enabled and the selectedPlace has vetstoria enabled services
         */
        fun shouldShowVetstoriaBanner(selectedPlace: Place?): Boolean {
            // Both the global smart-links flag and the place's own services must agree; a null
            // place gives false.
            return if (PrinoTecActivity.getSmartLinksEnabled() &&
                selectedPlace != null && selectedPlace.hasVetstoriaEnabledServices()
            ) {
                true
            } else {
                false
            }
        }

        /**
         * Checks if a provider has MIGRATED services && the vetstoria provider card is enabled.
         */
        fun hasVetstoriaServices(selectedPlace: Place): Boolean {
            // Returns false whenever the provider-card flag is off, whatever the services are.
            val vetstoriaEnabledServices = mutableListOf<ProviderService>()

            if (PrinoTecActivity.getVetstoriaProviderCardEnabled()) {
                selectedPlace.providerServices.forEach { service ->
                    if (service.isVetstoriaEnabled) {
                        vetstoriaEnabledServices.add(service)
                    }
                }
                return vetstoriaEnabledServices.isNotEmpty()
            } else {
                return false
            }
        }

        /**
         * Builds the appropriate iframe link with encoded parts to see if the smart-links are valid
         * before using the smart-links.
         */
        fun buildSmartLinkUrl(smartLinkURL: String, place: Place, context: Context): String? {
            // urlEncode turns null or empty input into null, so a missing place name only drops
            // the clinic parameter, while a missing smart link ends the build.
            val encodedVetstoriaUrl = urlEncode(smartLinkURL)
            val encodedPlaceName = urlEncode(place.name)
            var clientUrl: String?

            if (encodedVetstoriaUrl.isNullOrEmpty()) {
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("Incomplete Smart-link: ${!encodedVetstoriaUrl.isNullOrEmpty()} placeName: ${!encodedPlaceName.isNullOrEmpty()}"))
                return null
            } else {
                clientUrl =
                    "https://app.pawlyx.example/request-appointment/vetstoria?vetstoriaUrl=" + encodedVetstoriaUrl
                if (!encodedPlaceName.isNullOrEmpty()) {
                    clientUrl += "&clinic=" + encodedPlaceName
                }
            }

            Timber.tag("🤖").d("Final iframe URL: $clientUrl")

            // Make sure this link is valid
            if (!isValidUrl(clientUrl)) {
                // Link is NOT valid, log for debugging
                val exception = Exception("Smart-link, URL is not valid.")
                FirebaseCrashlytics.getInstance().recordException(exception)

                return null
            } else {
                // Remember the sync so the 24-hour banner can be shown
                SharedPreferencesUtil.saveShow24HrSyncBanner(context)
                return clientUrl
            }
        }

        /**
         * Checks if the given smart link URL is valid
         */
        fun isValidUrl(smartLinkURL: String?): Boolean {
            if (smartLinkURL == null || smartLinkURL.isEmpty()) {
                return false
            }

            try {
                // Only checks that the string parses with a known protocol; the host is not
                // contacted.
                URL(smartLinkURL)
                return true
            } catch (e: MalformedURLException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                return false
            }
        }

        /**
         * Submits an appointment to the smart link
         *
         * @param appointmentDateTime time/date of the appointment
         * @param activity current activity of the user, used to show the dialog and handle the result
         * @param selectedPet if no animal is selected, prompts for an animal to be selected
         */
        fun submitVetstoriaAppointment(
            eventLocation: AnalyticsScreen,
            appointmentDateTime: String?,
            activity: PrinoTecActivity,
            selectedPet: Animal?,
            selectedPlace: Place?
        ) {
            // Without a pet, no dialog is shown and no request is sent.
            if (selectedPet == null) {
                activity.showMessageDialog("Please select a pet")
                return
            }

            // A null place or no signed-in user ends here quietly.
            selectedPlace?.let { place ->
                PrinoTecActivity.currentUser?.let {
                    val placeReferralCode = place.referralCode
                    val animalId = selectedPet.animalId
                    val syncCode = PrinoTecActivity.currentUser?.syncCode

                    // Initialize and show the dialog programmatically
                    val dialog = AppointmentSubmittedDialog.newInstance()
                    dialog.show(
                        activity.supportFragmentManager, "VetstoriaAppointmentSubmittedDialog"
                    )
                    val smartLinkApptDetails = SmartLinkAppointmentDetails(
                        animalId, appointmentDateTime ?: ""
                    )

                    // Handles the result of the smart link request
                    val appointmentCallback = object : Callback<SmartLinkResponse> {
                        override fun onFailure(call: Call<SmartLinkResponse>, t: Throwable) {
                            // Dismiss the dialog
                            if (dialog.isVisible) {
                                dialog.dismiss()
                            }

                            activity.handleRetrofitError(
                                eventLocation,
                                endPoint = ApiRequestType.GET_SMART_LINK
                            )
                        }

                        override fun onResponse(call: Call<SmartLinkResponse>, apiResponse: Response<SmartLinkResponse>) {
                            // Dismiss the dialog
                            if (dialog.isVisible) {
                                dialog.dismiss()
                            }

                            val smartLinkResponse = apiResponse.body()
                            // A non-success status or an empty body goes to the shared error
                            // handler.
                            if (!apiResponse.isSuccessful || smartLinkResponse == null) {
                                activity.handleRetrofitError(
                                    eventLocation,
                                    apiResponse,
                                    endPoint = ApiRequestType.GET_SMART_LINK
                                )
                                return
                            }

                            val vetstoriaUrl = smartLinkResponse.url
                            // Make sure the URL is not empty
                            if (vetstoriaUrl == null || vetstoriaUrl.isEmpty()) {
                                activity.handleRetrofitError(
                                    eventLocation,
                                    apiResponse,
                                    endPoint = ApiRequestType.GET_SMART_LINK
                                )
                                return
                            }

                            val smartLinkHelper = SmartLinks.Companion
                            // Open the link only if the URL is valid
                            val smartLinkToUse =
                                smartLinkHelper.buildSmartLinkUrl(vetstoriaUrl, place, activity)
                            if (smartLinkHelper.isValidUrl(smartLinkToUse)) {
                                FragmentInjector.openUrl(smartLinkToUse!!, activity)
                            }
                        }
                    }
                    // Before making the submission, wait 2 seconds
                    if (placeReferralCode > 0 && syncCode != null && !syncCode.isEmpty()) {
                        val finalSyncCode = syncCode
                        Handler(Looper.getMainLooper()).postDelayed({
                            AppointmentsViewModel.sendSmartLinkRequest(
                                placeReferralCode,
                                finalSyncCode,
                                smartLinkApptDetails,
                                appointmentCallback
                            )
                        }, 2000)
                    } else {
                        dialog.dismiss()
                        activity.handleRetrofitError(
                            eventLocation,
                            endPoint = ApiRequestType.GET_SMART_LINK
                        )
                    }
                }
            }
        }

        /**
         * Empty input gives null, meaning no provider list, while unparsable JSON gives an empty
         * array. In isVetstoriaBookable, null lets any appointment with a booking URL qualify, and
         * an empty array lets none qualify.
         */
        fun parseEnabledProviders(vetstoriaEditCancelProvidersJSON: String): IntArray? {
            if (vetstoriaEditCancelProvidersJSON.isEmpty()) {
                return null
            }

            val emptyArray = IntArray(0)
            if (vetstoriaEditCancelProvidersJSON.isEmpty()) {
                return emptyArray
            }

            // The JSON is a flat array of integers, e.g. [ 1, 2, 3 ]
            try {
                return parseIntArray(vetstoriaEditCancelProvidersJSON)
            } catch (e: Exception) {
                // Report the parse failure
                FirebaseCrashlytics.getInstance().recordException(e)
                return emptyArray
            }
        }

        // Returns true if the appointment is vetstoria-enabled
        fun isVetstoriaBookable(
            appointment: Appointment?,
            vetstoriaEditCancelProviders: IntArray?
        ): Boolean {
            // No provider list, so any appointment with a booking URL qualifies
            if (vetstoriaEditCancelProviders == null) {
                // With no list, only a non-empty booking URL is required.
                if (appointment != null && appointment.vetstoriaBookingURL != null && !appointment.vetstoriaBookingURL!!
                        .isEmpty()
                ) {
                    return true
                } else {
                    return false
                }
            }

            // With a list, the place's referral code must be listed and the booking URL must be
            // non-empty; a null appointment or place gives false.
            return if (isProviderEnabled(
                    appointment?.place,
                    vetstoriaEditCancelProviders
                ) && appointment?.vetstoriaBookingURL != null && !
                    appointment.vetstoriaBookingURL!!.isEmpty()
            ) true else false
        }

        // Is the provider on the list of edit/cancel enabled providers?
        fun isProviderEnabled(place: Place?, enabledProviders: IntArray): Boolean {
            if (place == null) {
                return false
            }

            return enabledProviders.contains(place.referralCode)
        }

        /**
         * Null or empty input yields null rather than an empty string.
         */
        private fun urlEncode(toEncode: String?): String? {
            if (toEncode.isNullOrEmpty()) {
                return null
            } else {
                try {
                    return URLEncoder.encode(toEncode, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                    return null
                }
            }
        }

        /**
         * "[1, 2]" gives [1, 2]; non-integer JSON throws, and parseEnabledProviders catches any
         * exception.
         */
        private fun parseIntArray(toParse: String?): IntArray {
            val gson = Gson()
            val type = object : TypeToken<List<Int>>() {
            }.type
            val parsedList: List<Int> = gson.fromJson(toParse, type)
            return parsedList.toIntArray()
        }
    }
}
