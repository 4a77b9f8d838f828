/*
 * Drives an appointment-request screen: the view pushes the user's choices (services, date,
 * callback phone, notes, doctor preference, refill quantity) into LiveData fields through setters,
 * and reads results back through the getters, mainly status. requestAppointment checks those
 * fields with validateBookingInput, turns the picked day and time strings into Dates, rejects days
 * the current place has marked closed, and hands off to postAppointment. postAppointment runs on
 * an IO coroutine, may update the user's stored phone, then either creates a new request or sends
 * a client selection for an existing appointment, and posts the result into status. loadFromIntent
 * seeds the appointment, prescription, services and flags from Intent extras, and should run
 * before booking, because appointment and rebooking decide which server call is made.
 * submitVetstoriaSmartLink is a separate path that shows a dialog, waits, and then fetches a link
 * to open.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneNumberUtils
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Prescription
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkAppointmentDetails
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkResponse
import com.galmezo.petpartner.data.repositories.AppointmentRepository
import com.galmezo.petpartner.data.repositories.PrescriptionRepository
import com.galmezo.petpartner.data.repositories.ReminderRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.dialog.AppointmentSubmittedDialog
import app.prinotec.helpers.PlaceAppointmentHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.navigation.FragmentInjector
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The repositories come from AppointmentViewModelFactory; currentPlace, currentAnimal, userPets,
 * exceptionHandler, loadUser and the other load helpers used here are inherited from
 * BaseViewModel.
 */
class AppointmentRequestViewModel (
    private val userRepository: UserRepository,
    private val reminderRepository: ReminderRepository,
    private val appointmentRepository: AppointmentRepository,
    private val prescriptionRepository: PrescriptionRepository,
    application: Application
) : BaseViewModel(application) {

    /**
     * Holds the result of loadReminders: loading, then success or error, each carrying the
     * reminders cached for the pet.
     */
    private val remindersState = MutableLiveData<Resource<List<*>>>()
    /**
     * Non-null when loadFromIntent finds an appointment for the "appointmentId" extra; together
     * with rebooking it decides whether a booking edits this appointment or creates a new request.
     */
    private val appointment = MutableLiveData<Appointment?>()
    private val prescription = MutableLiveData<Prescription?>()
    private val providerServices = MutableLiveData<List<ProviderService>>()
    private val statusMessage = MutableLiveData<String>()
    /**
     * Set only from the "isRebooking" extra, so it is false rather than null after loadFromIntent
     * has run; postAppointment treats null the same as true.
     */
    private val rebooking = MutableLiveData<Boolean>()
    /**
     * Read by validation to demand notes for refills and to pick the wording of the denied
     * message.
     */
    private val rxRefill = MutableLiveData<Boolean?>()
    private val reminderDescription = MutableLiveData<String?>()
    private val rewardsDescription = MutableLiveData<String?>()
    /**
     * requestAppointment only checks this for null; the actual times are parsed from the strings
     * passed into requestAppointment.
     */
    private val selectedDate = MutableLiveData<Date?>()
    private val pickedDate = MutableLiveData<Date?>()
    private val status = MutableLiveData<Resource<Appointment>>()
    /**
     * Must be non-empty for validation to pass; its value is also compared with the stored mobile
     * number in postAppointment.
     */
    private val callBackPhoneNumber = MutableLiveData<String>()
    private val doctorPreference = MutableLiveData<String?>()
    private val notes = MutableLiveData<String?>()
    private val rxQuantity = MutableLiveData<String?>()
    private val selectedServices = MutableLiveData<List<ProviderService>>()
    /**
     * The analytics screen sent with both server calls; null is sent as AnalyticsScreen.UNDEFINED.
     */
    private val origin = MutableLiveData<AnalyticsScreen?>()
    private val action = MutableLiveData<String?>()
    private val selectedPets = MutableLiveData<List<Animal>>()
    private val canShowInsurance = MutableLiveData<Boolean>()
    private val canShowPriceEstimate = MutableLiveData<Boolean>()

    /**
     * A service without a name yields an empty string, so joining [named "Exam", unnamed] gives
     * "Exam, ".
     */
    private fun providerServiceNameOf(service: ProviderService): CharSequence = service.name ?: ""

    private fun getDoctorPreferenceLiveData(): LiveData<String?> = doctorPreference

    /**
     * Posted both when no date is selected and when the day and time strings fail to parse.
     */
    private fun postMissingDateError() {
        status.postValue(
            Resource.error(
                null,
                getApplication<Application>().getString(R.string.you_must_enter_a_desired_date_for_the_appointment),
                null,
                null,
                getApplication<Application>().getString(R.string.missing_info)
            )
        )
    }

    private fun getRxQuantityLiveData(): LiveData<String?> = rxQuantity

    fun getPickedDateLive(): LiveData<Date?> = pickedDate

    fun getOriginLive(): LiveData<AnalyticsScreen?> = origin

    fun getAppointmentLive(): LiveData<Appointment?> = appointment

    fun getPrescriptionLive(): LiveData<Prescription?> = prescription

    fun getNotesLive(): LiveData<String?> = notes

    fun getCallBackPhoneNumberLive(): LiveData<String> = callBackPhoneNumber

    fun getReminderDescriptionLive(): LiveData<String?> = reminderDescription

    fun getRemindersStateLive(): LiveData<Resource<List<*>>> = remindersState

    fun getRewardsDescriptionLive(): LiveData<String?> = rewardsDescription

    fun getProviderServicesLive(): LiveData<List<ProviderService>> = providerServices

    fun getSelectedDateLive(): LiveData<Date?> = selectedDate

    fun getRxRefillLive(): LiveData<Boolean?> = rxRefill

    fun getRebookingLive(): LiveData<Boolean> = rebooking

    fun getStatusLive(): LiveData<Resource<Appointment>> = status

    fun getCanShowPriceEstimateLive(): LiveData<Boolean> = canShowPriceEstimate

    /**
     * Returns null when no services have been set, and "" for an empty list; for services named
     * "Exam" and "Vaccines" it returns "Exam, Vaccines".
     */
    fun getProviderServicesSummary(): String? {
        val services = getProviderServicesLive().value ?: return null
        return services.map { providerServiceLabel(it) }.joinToString(", ")
    }

    private fun providerServiceLabel(service: ProviderService): CharSequence = service.name ?: ""

    /**
     * Called only from the delayed handler in submitVetstoriaSmartLink; the result arrives through
     * the callback on the given Callback object.
     */
    private fun submitSmartLinkWithReferral(
        refCode: Int,
        syncCode: String,
        details: SmartLinkAppointmentDetails,
        callback: Callback<SmartLinkResponse>
    ) = SmartLinkScheduler.submitAppointmentDelayed(refCode, syncCode, details, callback)

    /**
     * Reached only from requestAppointment, after validation and date parsing, with the business
     * account id as customerId.
     */
    private fun postAppointment(
        customerId: Long,
        animalId: Long?,
        locationId: Long,
        requestedDateTimeOffset: Date?,
        latestRequestDateTimeOffset: Date?,
        callbackPhone: String?,
        providerService: String?,
        userNotes: String?,
        rxRefill: Boolean
    ) {
        // Network calls run on the IO dispatcher, so every result is published with postValue
        // instead of setting the value.
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val user = PrinoTecActivity.getCurrentUser()
            val pushNotify = user?.pushNotify
            val emailNotify = user?.emailNotify
            val smsNotify = user?.smsNotify
            val currentPhone = PrinoTecActivity.getCurrentUser()?.mobilePhoneNumber
            // Formats the stored mobile number with the device's country so it can be compared
            // with the entered number in the same format; no stored number gives "".
            val originalPhone: String = if (!currentPhone.isNullOrEmpty()) {
                PhoneNumberUtils.formatNumber(currentPhone, Locale.getDefault().country)
            } else {
                ""
            }

            // PhoneNumberUtils.formatNumber returns null when the number cannot be formatted, and
            // a null here skips the phone update entirely.
            val newPhoneNumber: String? = if (!callbackPhone.isNullOrEmpty()) {
                PhoneNumberUtils.formatNumber(callbackPhone, Locale.getDefault().country)
            } else {
                ""
            }

            // Keep the user's mobile number in sync with the callback number they entered
            if (newPhoneNumber != null && !newPhoneNumber.equals(originalPhone, ignoreCase = true)) {
                // A failed update is only logged, so the appointment request below still goes out.
                try {
                    val updateResponse = userRepository.updateUserById(
                        PrinoTecActivity.getCurrentUserId(),
                        null,
                        null,
                        null,
                        newPhoneNumber,
                        pushNotify,
                        emailNotify,
                        smsNotify
                    )
                    val updated = updateResponse.body()

                    // The user is reloaded only if one existed when the coroutine started; the
                    // returned number is then copied into the cached current user.
                    if (updateResponse.isSuccessful && user != null) {
                        loadUser()

                        if (updated != null && !updated.mobilePhoneNumber.isNullOrEmpty()) {
                            PrinoTecActivity.getCurrentUser()?.mobilePhoneNumber = updated.mobilePhoneNumber
                        }
                    }
                } catch (e: Exception) {
                    timber.log.Timber.e(e, "Failed to update phone number during appointment booking")
                }
            }

            // These analytics events record only that a doctor preference, quantity or note was
            // entered, never its text.
            val doctorRaw = (getDoctorPreferenceLiveData().value ?: "")
            if (doctorRaw.isNotEmpty()) {
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.SAVE,
                    "drPref",
                    AnalyticsScreen.REQUEST_APPOINTMENT
                )
            }
            val rxRaw = (getRxQuantityLiveData().value ?: "")
            if (rxRaw.isNotEmpty()) {
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.SAVE,
                    "rxQuantity",
                    AnalyticsScreen.REQUEST_APPOINTMENT
                )
            }
            if (!userNotes.isNullOrEmpty()) {
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.SAVE,
                    "userNotes",
                    AnalyticsScreen.REQUEST_APPOINTMENT
                )
            }
            // A new request is made when there is no loaded appointment or rebooking is true or
            // unset; only a loaded appointment with rebooking exactly false sends a client
            // selection. Example: appointment present and rebooking false means client selection;
            // appointment present and rebooking null means a new request.
            if (appointment.value == null || rebooking.value != false) {
                // Both the animal id and the joined service names are required; if either is
                // missing a generic error is posted and the coroutine returns before the
                // timestamps below are cleared.
                if (animalId != null && providerService != null) {
                    val requestResponse = appointmentRepository.postAppointmentRequest(
                        customerId,
                        PrinoTecActivity.getCurrentUserId(),
                        animalId,
                        locationId,
                        requestedDateTimeOffset,
                        latestRequestDateTimeOffset,
                        callbackPhone,
                        providerService,
                        userNotes,
                        rxRefill,
                        (origin.value ?: AnalyticsScreen.UNDEFINED)
                    )
                    // A null response or a non-2xx code both become the generic error; on success
                    // the body, which may be null, is wrapped.
                    if (requestResponse != null && requestResponse.isSuccessful) {
                        status.postValue(Resource.success(requestResponse.body()))
                    } else {
                        status.postValue(
                            Resource.error(
                                null,
                                "Something went wrong...Please try again in a moment"
                            )
                        )
                    }
                } else {
                    status.postValue(
                        Resource.error(
                            null,
                            "Something went wrong...Please try again in a moment"
                        )
                    )
                    return@launch
                }
            } else {
                // Sends the appointment object that requestAppointment already filled with the new
                // times, phone, notes and NewClientIntervalRequested.
                val selectionResponse = appointmentRepository.postAppointmentClientSelection(
                    appointment.value,
                    (origin.value ?: AnalyticsScreen.UNDEFINED)
                )
                if (selectionResponse != null && selectionResponse.isSuccessful) {
                    status.postValue(Resource.success(selectionResponse.body()))
                } else {
                    status.postValue(
                        Resource.error(
                            null,
                            "Something went wrong...Please try again in a moment"
                        )
                    )
                }
            }
            // Both clears run after either branch has posted its result, whether success or error.
            SharedPreferencesUtil.clearRequestTimeStamps(
                getApplication(),
                SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS
            )
            SharedPreferencesUtil.clearRequestTimeStamps(
                getApplication(),
                SharedPreferencesUtil.ThrottledRequest.MESSAGES
            )
        }
    }

    /**
     * Runs the checks in a fixed order: network, place permission, pet, callback phone, services,
     * refill notes, refill quantity, "Other" notes, sick-exam notes. The first failure posts an
     * error with a title and returns false, so the user sees one problem at a time.
     */
    private fun validateBookingInput(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(getApplication())) {
            status.postValue(
                Resource.error(
                    null,
                    getApplication<Application>().getString(R.string.no_network_connection_title)
                )
            )
            return false
        }

        val place = currentPlace.value?.data
        // If the helper refuses but builds no denied message, validation continues as if the place
        // allowed requests.
        if (!PlaceAppointmentHelper.canRequestAppointment(place)) {
            val deniedMessage = PlaceAppointmentHelper.buildDeniedMessage(
                getApplication(),
                currentPlace.value?.data,
                rxRefill.value == true
            )
            if (deniedMessage != null) {
                val (title, message) = deniedMessage
                status.postValue(
                    Resource.error(
                        null,
                        message,
                        null,
                        null,
                        title
                    )
                )
                return false
            }
        }

        val animal = currentAnimal.value?.data
        val pets = userPets.value
        // Enters when pets have loaded and the list is either null or non-empty; a null userPets
        // value or an empty list falls through to the "add a pet first" error at the end.
        if (pets != null) {
            val petList = pets.data
            if (petList == null || petList.size != 0) {
                if (animal == null) {
                    status.postValue(
                        Resource.error(
                            null,
                            getApplication<Application>().getString(R.string.you_must_select_a_pet_first),
                            null,
                            null,
                            getApplication<Application>().getString(R.string.select_a_pet)
                        )
                    )
                    return false
                }

                // The phone check comes before the service check, so with both missing only the
                // phone error is shown.
                if (!callBackPhoneNumber.value.isNullOrEmpty()) {
                    val selectedServices = providerServices.value
                    if (!selectedServices.isNullOrEmpty()) {
                        // Prescription refill requests need the medication details in the notes
                        if (rxRefill.value == true) {
                            // Notes are trimmed, so whitespace-only notes fail this check.
                            if (notes.value?.trim().isNullOrEmpty()) {
                                status.postValue(
                                    Resource.error(
                                        null,
                                        getApplication<Application>().getString(R.string.please_include_details_on_the_prescription_you_want_to_refill),
                                        null,
                                        null,
                                        getApplication<Application>().getString(R.string.medication_name_required)
                                    )
                                )
                                return false
                            }
                        }
                        // Applies only when some service is classified PrescriptionRefill and a
                        // quantity was ever set; a quantity that was never set passes, while "  "
                        // trims to empty and fails.
                        if (containsAnyClassification(selectedServices, arrayListOf<ProviderService.ServiceClassification?>(ProviderService.ServiceClassification.PrescriptionRefill)) && rxQuantity.value != null) {
                            if (rxQuantity.value?.trim()?.isEmpty() == true) {
                                status.postValue(
                                    Resource.error(
                                        null,
                                        getApplication<Application>().getString(R.string.please_include_the_quantity_for_the_medication_you_want_to_refill),
                                        null,
                                        null,
                                        getApplication<Application>().getString(R.string.medication_quantity_required)
                                    )
                                )
                                return false
                            }
                        }

                        // Validate reason for appointment when "Other" is selected
                        if (selectedServices.any { it.name?.contains("Other", ignoreCase = true) == true }) {
                            if (notes.value.isNullOrEmpty()) {
                                status.postValue(
                                    Resource.error(
                                        null,
                                        getApplication<Application>().getString(R.string.please_enter_reason_for_appointment_in_the_notes_field),
                                        null,
                                        null,
                                        getApplication<Application>().getString(R.string.appointment_notes_required)
                                    )
                                )
                                return false
                            }
                        }

                        // Validate symptoms for sick pet exam
                        if (selectedServices.any { it.name?.contains(getApplication<Application>().getString(R.string.sick_pet_exam), ignoreCase = true) == true }) {
                            if (notes.value.isNullOrEmpty()) {
                                status.postValue(
                                    Resource.error(
                                        null,
                                        getApplication<Application>().getString(R.string.you_must_enter_details_about_your_pet_s_symptoms_in_the_notes_field),
                                        null,
                                        null,
                                        getApplication<Application>().getString(R.string.appointment_notes_required)
                                    )
                                )
                                return false
                            }
                        }

                        // All checks passed for a user with at least one pet, a selected pet, a
                        // phone and at least one service.
                        return true
                    } else {
                        status.postValue(
                            Resource.error(
                                null,
                                getApplication<Application>().getString(R.string.you_must_select_a_reason_for_the_appointment),
                                null,
                                null,
                                getApplication<Application>().getString(R.string.missing_info)
                            )
                        )

                        return false
                    }
                } else {
                    status.postValue(
                        Resource.error(
                            null,
                            getApplication<Application>().getString(R.string.you_must_enter_a_callback_phone_number),
                            null,
                            null,
                            getApplication<Application>().getString(R.string.missing_info)
                        )
                    )
                    return false
                }
            }
        }

        // Reached when userPets has no value or the pet list is empty.
        status.postValue(
            Resource.error(
                null,
                getApplication<Application>().getString(R.string.you_must_add_a_pet_first),
                null,
                null,
                getApplication<Application>().getString(R.string.add_a_pet_first)
            )
        )
        return false
    }

    private fun setSelectedServices(services: List<ProviderService>) {
        selectedServices.value = services
    }

    /**
     * The day strings must match "EEE, MMMM d, yyyy" and the times "h:mm a" in US English. After
     * validation the date is resolved in one of three modes: refill-only (now), single day with a
     * start and end time, or a drop-off and pickup date range for services that require a
     * duration.
     */
    fun requestAppointment(
        pickedDay: String?,
        pickedDepartureDay: String?,
        pickedTime: String?,
        pickedDepartureTime: String?
    ) {
        if (!validateBookingInput()) return

        // Builds the notes sent to the server as doctor note, then quantity note, then the user's
        // notes; with a preference and quantity "30" it is doctor_preference_notes(preference) +
        // quantity_needed("30") + notes, and with neither it is just the notes.
        val drPref = getDoctorPreferenceLiveData().value ?: ""
        val doctorNote = if (drPref.isNotEmpty())
            getApplication<Application>().getString(R.string.doctor_preference_notes, drPref)
        else ""

        val rxQty = getRxQuantityLiveData().value ?: ""
        val rxNote = if (rxQty.isNotEmpty())
            doctorNote + getApplication<Application>().getString(R.string.quantity_needed, rxQty)
        else doctorNote

        val fullNotes = rxNote + (notes.value ?: "")

        val place = currentPlace.value?.data
        val animal = currentAnimal.value?.data

        val selectedServices = providerServices.value
        val selectedTypes = selectedServices?.map { providerServiceNameOf(it) }?.joinToString(", ")

        // Refill-only requests need no date and are sent with the current time.
        val rxRefillOnly = isRefillOnlyRequest()
        val requiresDuration = requiresDuration()

        // validateBookingInput does not look at dates, so the missing-date case is caught here.
        if (!rxRefillOnly && selectedDate.value == null) {
            postMissingDateError()
            return
        }

        var requestedDateTime: Date? = null
        var latestRequestedDateTime: Date? = null

        if (rxRefillOnly) {
            requestedDateTime = Date()
        } else if (!requiresDuration) {
            // parse day + time
            val sortableDateFormatter = SimpleDateFormat("EEE, MMMM d, yyyy h:mm a", Locale.US)
            // The end time uses the same day as the start, e.g. the day string followed by "5:00
            // PM"; a null pickedDay becomes the text "null", which fails to parse and posts the
            // missing-date error.
            val latestRequestDateTimeStr = "$pickedDay $pickedDepartureTime"
            val requestDateTimeStr = "$pickedDay $pickedTime"
            // A parse failure posts an error and stops the request.
            try {
                // Parsing uses US English names and the device's default time zone.
                requestedDateTime = sortableDateFormatter.parse(requestDateTimeStr)
                latestRequestedDateTime = sortableDateFormatter.parse(latestRequestDateTimeStr)
                val now = Date()
                // Only the start time is compared with now; the end time is not.
                if (requestedDateTime != null && requestedDateTime.before(now)) {
                    status.postValue(
                        Resource.error(
                            null,
                            getApplication<Application>().getString(R.string.please_request_a_time_in_the_future),
                            null,
                            null,
                            getApplication<Application>().getString(R.string.requested_time_passed)
                        )
                    )
                    return
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                postMissingDateError()
                return
            }

            // A 12:00 AM end time rolls over to the next day
            if (latestRequestedDateTime != null && pickedDepartureTime == "12:00 AM") {
                val cal = Calendar.getInstance()
                cal.time = latestRequestedDateTime
                cal.add(Calendar.DAY_OF_YEAR, 1)
                latestRequestedDateTime = cal.time
            }
        } else {
            // Date range
            if (pickedDepartureDay.isNullOrEmpty()) {
                status.postValue(
                    Resource.error(
                        null,
                        getApplication<Application>().getString(R.string.you_must_enter_a_pickup_date),
                        null,
                        null,
                        getApplication<Application>().getString(R.string.missing_info)
                    )
                )
                return
            }
            // Without a time part, both days parse to midnight in the device time zone.
            val sortableDateFormatter = SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US)
            try {
                requestedDateTime = if (pickedDay != null) sortableDateFormatter.parse(pickedDay) else null
                latestRequestedDateTime = sortableDateFormatter.parse(pickedDepartureDay)
                // A pickup before the drop-off is rejected; the same day for both passes this
                // check.
                if (requestedDateTime != null && requestedDateTime.after(latestRequestedDateTime)) {
                    status.postValue(
                        Resource.error(
                            null,
                            getApplication<Application>().getString(R.string.your_pickup_date_needs_to_be_after_your_drop_off_date),
                            null,
                            null,
                            getApplication<Application>().getString(R.string.incorrect_dates)
                        )
                    )
                    return
                }
                val now = Date()
                // Because the drop-off parses to midnight, a drop-off of today is already before
                // now and is rejected here.
                if (requestedDateTime != null && requestedDateTime.before(now)) {
                    status.postValue(
                        Resource.error(
                            null,
                            getApplication<Application>().getString(R.string.please_request_a_time_in_the_future),
                            null,
                            null,
                            getApplication<Application>().getString(R.string.requested_time_passed)
                        )
                    )
                    return
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // Keeps the data of the previous status while showing the sending message.
        status.postValue(
            Resource.loading(
                status.value?.data,
                getApplication<Application>().getString(R.string.sending_request)
            )
        )

        // The loaded appointment is edited only when rebooking is exactly false, the same
        // condition that makes postAppointment send a client selection.
        val eAppointment = appointment.value

        // Format using canonical ISO (no milliseconds)
        val isoOffset = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

        if (eAppointment != null && rebooking.value == false) {
            if (requestedDateTime != null) {
                eAppointment.requestedDateTimeOffset = isoOffset.format(requestedDateTime)
            }
            if (latestRequestedDateTime != null) {
                eAppointment.latestRequestDateTimeOffset = isoOffset.format(latestRequestedDateTime)
            }
            eAppointment.callBackPhoneNumber = callBackPhoneNumber.value ?: ""
            eAppointment.appointmentType = selectedTypes
            eAppointment.userNotes = fullNotes
            eAppointment.clientSelectedOption = Appointment.ClientSelectedOption.NewClientIntervalRequested
        }

        // The place is checked only after loading was posted; this error then replaces the loading
        // state.
        if (place == null) {
            status.postValue(
                Resource.error(
                    null,
                    getApplication<Application>().getString(R.string.please_try_again_in_a_moment),
                    null,
                    null,
                    getApplication<Application>().getString(R.string.unable_to_update_info)
                )
            )
            return
        }

        // The place must not be closed on the requested day
        if (requestedDateTime != null && !rxRefillOnly) {
            // Special-hours days are rendered in UTC while the requested day uses the device zone,
            // so both sides are compared as plain yyyy-MM-dd strings.
            val daySortableDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val sdSortableDateStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(requestedDateTime)

            for (hours in place.placeSpecialHours) {
                val specialDate = hours.dayOfYear?.let { daySortableDateFormatter.format(it) }

                if (specialDate == sdSortableDateStr) {
                    // Both flags are nullable; only an explicit true on either blocks the day.
                    if (hours.isClosed == true || hours.isClosedForAppointment == true) {
                        status.postValue(
                            Resource.error(
                                null,
                                getApplication<Application>().getString(R.string.due_to_a_scheduled_closure_is_not_accepting_appointments, place.name ?: ""),
                                null,
                                null,
                                getApplication<Application>().getString(R.string.please_select_a_different_date)
                            )
                        )
                        return
                    }
                }
            }
        }

        // A missing framework or id becomes 0, which fails the check below and posts the error
        // instead of sending a request.
        val businessId = place.framework?.businessAccountId ?: 0L

        if (businessId > 0L) {
            postAppointment(
                businessId,
                animal?.animalId,
                place.placeId,
                requestedDateTime,
                latestRequestedDateTime,
                callBackPhoneNumber.value,
                selectedTypes,
                fullNotes,
                requiresDuration
            )
        } else {
            status.postValue(
                Resource.error(
                    null,
                    getApplication<Application>().getString(R.string.please_try_again_in_a_moment),
                    null,
                    null,
                    getApplication<Application>().getString(R.string.unable_to_update_info)
                )
            )
        }
    }

    /**
     * Returns true when any service has a type outside the avoid set; services with a null type
     * are ignored. A null list returns true and an empty list false. Example: one service typed
     * PrescriptionRefill and one of another type, avoiding PrescriptionRefill, leaves one type, so
     * true.
     */
    fun hasOtherClassifications(
        providerServices: List<ProviderService>?,
        serviceClassificationsToAvoid: ArrayList<ProviderService.ServiceClassification?>
    ): Boolean {
        if (providerServices == null) return true

        val classificationsToLookFor = ArrayList<ProviderService.ServiceClassification>()
        for (service in providerServices) {
            service.type?.let { classificationsToLookFor.add(it) }
        }

        val toAvoid = serviceClassificationsToAvoid.toSet()

        val leftover = classificationsToLookFor.minus(toAvoid)
        return leftover.isNotEmpty()
    }

    /**
     * Skips a pet whose animalId is already selected; otherwise appends to a copy and posts it.
     */
    fun addSelectedPet(pet: Animal) {
        val current = selectedPets.value?.toMutableList() ?: mutableListOf()

        if (current.isNotEmpty()) {
            for (selectedPet in current) {
                if (selectedPet.animalId == pet.animalId) {
                    return
                }
            }
        }

        current.add(pet)
        selectedPets.postValue(current)
    }

    /**
     * Kotlin's all() is true for an empty list, so an empty service list also counts as
     * refill-only. A null list or a mixed list falls back to whether a prescription was loaded.
     */
    fun isRefillOnlyRequest(): Boolean {
        // Refill-only when every selected service is a prescription refill
        val services = providerServices.value
        if (services != null) {
            if (services.all { it.type == ProviderService.ServiceClassification.PrescriptionRefill }) {
                return true
            }
        }
        return prescription.value != null
    }

    /**
     * Returns false when the list is empty or smart links are disabled. For each named service it
     * finds the first case-insensitive name match in the current providerServices, and returns
     * true if any matched service in the argument list has isVetstoriaEnabled.
     */
    fun hasVetstoriaService(providerServices: List<ProviderService>?): Boolean {
        var hasVetstoria = false
        if (!providerServices.isNullOrEmpty()) {
            if (!PrinoTecActivity.getSmartLinksEnabled()) {
                return false
            }

            for (service in providerServices) {
                if (service.name != null) {
                    val currentServices = getProviderServicesLive().value
                    if (!currentServices.isNullOrEmpty()) {
                        for (currentService in currentServices) {
                            if (currentService.name.equals(service.name, ignoreCase = true)) {
                                if (service.isVetstoriaEnabled) {
                                    hasVetstoria = true
                                }
                                break
                            }
                        }
                    }
                }
            }
        }

        return hasVetstoria
    }

    /**
     * True when any service's type is in itemsToFind; services with a null type are ignored, a
     * null list returns true and an empty list false.
     */
    fun containsAnyClassification(
        providerServices: List<ProviderService>?,
        itemsToFind: ArrayList<ProviderService.ServiceClassification?>
    ): Boolean {
        if (providerServices == null) return true

        val classifications = ArrayList<ProviderService.ServiceClassification>()
        for (service in providerServices) {
            service.type?.let { classifications.add(it) }
        }

        val toFind = itemsToFind.toSet()

        val intersection = classifications.intersect(toFind)
        return intersection.isNotEmpty()
    }

    /**
     * True as soon as one selected service requires a duration; false for a null or empty list.
     */
    fun requiresDuration(): Boolean {
        val services = providerServices.value
        if (services.isNullOrEmpty()) return false

        for (service in services) {
            if (service.requiresDuration) {
                return true
            }
        }
        return false
    }

    /**
     * Delegates to PlaceAppointmentHelper with the arguments in the helper's order.
     */
    fun getCtaPair(
        place: Place,
        ctaSourceType: CTASourceType
    ) = PlaceAppointmentHelper.getCtaPreferenceLabel(ctaSourceType, place)

    /**
     * Returns the position of the first pet with this animalId, or -1 for a null id, no loaded
     * pets, or no match.
     */
    fun indexOfPet(animalId: Long?): Int {
        val pets = userPets.value?.data
        if (pets != null) {
            for ((index, pet) in pets.withIndex()) {
                val currentAnimalId = pet.animalId
                if (animalId != null && currentAnimalId == animalId) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * The loads run one after another in one IO coroutine; place detail is loaded only when a
     * current place was already set when the coroutine reached that step.
     */
    fun loadPlaceData() {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            loadUser()
            val place = currentPlace.value?.data
            if (place != null) {
                loadPlaceDetail(getApplication(), place.placeId)
            }
            loadPets()
            loadPlaces()
        }
    }

    /**
     * These setters assign value directly, so LiveData requires them to be called on the main
     * thread.
     */
    fun setProviderServices(services: List<ProviderService>) {
        providerServices.value = services
    }

    fun setDoctorPreference(doctorPreference: String) {
        this.doctorPreference.value = doctorPreference
    }

    fun setRxQuantity(rxQuantity: String) {
        this.rxQuantity.value = rxQuantity
    }

    fun setNotes(notes: String) {
        this.notes.value = notes
    }

    fun setCallBackPhoneNumber(phoneNumber: String) {
        this.callBackPhoneNumber.value = phoneNumber
    }

    fun setRxRefill(isRxRefill: Boolean?) {
        this.rxRefill.value = isRxRefill
    }

    fun setPickedDate(date: Date) {
        this.pickedDate.value = date
    }

    fun setSelectedDate(date: Date) {
        this.selectedDate.value = date
    }

    /**
     * Finds the first special-hours entry whose UTC day equals the picked day in the device zone
     * and applies it to the place. The place is then passed to setSelectedPlace even when nothing
     * matched or the place is null.
     */
    fun selectPickedDate(pickedDate: Date) {
        // Applies the special hours of the picked day to the selected place
        val sortableDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val daySortableDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        val place = currentPlace.value?.data
        val specialHours: List<PlaceSpecialHours> = place?.placeSpecialHours ?: emptyList()

        if (specialHours.isNotEmpty()) {
            var selectedSpecialHours: PlaceSpecialHours? = null
            for (hours in specialHours) {
                val specialDate = hours.dayOfYear?.let { daySortableDateFormatter.format(it) }

                if (specialDate == sortableDateFormatter.format(pickedDate)) {
                    selectedSpecialHours = hours
                    break
                }
            }

            if (selectedSpecialHours != null && place != null) {
                place.updateSpecialHours(selectedSpecialHours)
            }
        }
        setSelectedPlace(place)
    }

    fun setStatus(resource: Resource<Appointment>?) {
        this.status.value = resource
    }

    /**
     * The loading state is set at once. The coroutine has no IO dispatcher, so it stays on
     * viewModelScope's main dispatcher, where assigning value is allowed. A null reply becomes an
     * error that still carries the reminders cached for the pet.
     */
    fun loadReminders(pet: Animal) {
        remindersState.value = Resource.loading(
            remindersState.value?.data,
            getApplication<Application>().getString(R.string.fetching_reminders_for, pet.firstName)
        )
        viewModelScope.launch(exceptionHandler) {
            val reminders = reminderRepository.getAllReminders(pet.animalId, true)
            if (reminders != null) {
                remindersState.value = Resource.success(
                    reminderRepository.findRemindersByPetID(pet.animalId)
                )
            } else {
                remindersState.value = Resource.error(
                    reminderRepository.findRemindersByPetID(pet.animalId),
                    "Something went wrong...Please try again in a moment",
                    null,
                    ApiRequestType.REMINDERS
                )
            }
        }
    }

    /**
     * Returns without showing anything if the place, pet or user is missing. The server text is
     * the services summary, a space, then the notes segment, e.g. "Exam  - Notes: limping" with
     * two spaces, or "Exam " without notes.
     */
    fun submitVetstoriaSmartLink(activity: PrinoTecActivity, notes: String?) {
        val place = currentPlace.value?.data
        if (place == null) return
        val animal = currentAnimal.value?.data
        if (animal == null) return
        val user = PrinoTecActivity.getCurrentUser()
        if (user == null) return

        val refCode = place.referralCode
        val animalId = animal.animalId
        val syncCode = user.syncCode

        val notesSegment = if (!notes.isNullOrEmpty()) " - Notes: $notes" else ""
        val details = SmartLinkAppointmentDetails(
            animalId,
            getProviderServicesSummary() + " $notesSegment"
        )

        // The dialog is shown before the request is scheduled, and each outcome below dismisses it
        // if it is still visible.
        val dialog = AppointmentSubmittedDialog.newInstance()
        dialog.show(activity.supportFragmentManager, "VetstoriaAppointmentSubmittedDialog")

        val apiCallback = object : Callback<SmartLinkResponse> {
            override fun onFailure(call: Call<SmartLinkResponse>, t: Throwable) {
                if (dialog.isVisible) {
                    dialog.dismiss()
                }
                activity.handleRetrofitError(
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    null,
                    null,
                    null,
                    ApiRequestType.GET_SMART_LINK
                )
            }

            // Every outcome either reports an error and stays on this screen, or finishes the
            // activity and tries to open the link.
            override fun onResponse(call: Call<SmartLinkResponse>, response: Response<SmartLinkResponse>) {
                if (dialog.isVisible) {
                    dialog.dismiss()
                }
                val smartLinkResponse = response.body()
                if (response.isSuccessful && smartLinkResponse != null) {
                    val url = smartLinkResponse.url
                    // An empty URL is reported through the activity and recorded in Crashlytics;
                    // the activity stays open.
                    if (url == null || url.isEmpty()) {
                        activity.handleRetrofitError(
                            AnalyticsScreen.REQUEST_APPOINTMENT,
                            response,
                            null,
                            null,
                            ApiRequestType.GET_SMART_LINK
                        )
                        FirebaseCrashlytics.getInstance()
                            .recordException(Exception("Empty SmartLink URL" + response.code()))
                        return
                    }
                    // The activity is finished before the URL is built and validated, so both the
                    // toast and the launch below run after finish().
                    activity.finish()
                    val smartLinkUrl = SmartLinks.buildSmartLinkUrl(url, place, activity)
                    if (!SmartLinks.isValidUrl(smartLinkUrl)) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.ERROR, "submitSmartLink", AnalyticsScreen.REQUEST_APPOINTMENT
                        )
                        Toast.makeText(
                            activity,
                            getApplication<Application>().getString(R.string.something_went_wrong_please_try_again_in_a_moment),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.API, "submitSmartLink", AnalyticsScreen.REQUEST_APPOINTMENT
                    )
                    FragmentInjector.startActivity(smartLinkUrl, activity)
                } else {
                    activity.handleRetrofitError(
                        AnalyticsScreen.REQUEST_APPOINTMENT,
                        response,
                        null,
                        null,
                        ApiRequestType.GET_SMART_LINK
                    )
                    FirebaseCrashlytics.getInstance()
                        .recordException(Exception("Problem communicating with server " + response.code()))
                }
            }
        }

        // A referral code above 0 and a non-empty sync code are both needed; the call is then made
        // on the main looper after 2500 ms, and otherwise the dialog closes at once and a toast is
        // shown.
        if (refCode > 0 && !syncCode.isNullOrEmpty()) {
            Handler(Looper.getMainLooper()).postDelayed({
                submitSmartLinkWithReferral(refCode, syncCode, details, apiCallback)
            }, 2500L)
        } else {
            dialog.dismiss()
            Toast.makeText(
                activity,
                getApplication<Application>().getString(R.string.something_went_wrong_please_try_again_in_a_moment),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Matches by animalId only, so a different Animal object with the same id counts as selected.
     */
    fun containsPet(pet: Animal): Boolean {
        val pets = selectedPets.value ?: return false
        if (pets.isEmpty()) return false

        return pets.any { it.animalId == pet.animalId }
    }

    /**
     * Unlike isRefillOnlyRequest, one refill service among others is enough: a refill service plus
     * an exam makes this true but isRefillOnlyRequest false.
     */
    fun isPrescriptionRefillRequest(): Boolean {
        val services = providerServices.value
        if (!services.isNullOrEmpty()) {
            for (service in services) {
                if (service.type == ProviderService.ServiceClassification.PrescriptionRefill) {
                    return true
                }
            }
        }

        // Otherwise a refill request is one opened from a prescription
        return prescription.value != null
    }

    /**
     * Each step can override the services set before it: the appointment's services, then the
     * refill service of the prescription's place, then the one named service, then a full
     * "providerServices" list if present. Missing long extras read as 0. Values are set directly,
     * so this must run on the main thread.
     */
    override fun loadFromIntent(intent: Intent?) {
        super.loadFromIntent(intent)
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val appointmentId = extras.getLong("appointmentId")
                this.appointment.value = this.appointmentRepository.findAppointmentByID(appointmentId)
                val sourceAppt = appointment.value
                if (sourceAppt != null) {
                    setProviderServices(sourceAppt.providerServices)
                    setSelectedServices(sourceAppt.providerServices)
                }
                val prescriptionId = extras.getLong("prescriptionId")
                this.prescription.value = this.prescriptionRepository.findPrescription(prescriptionId)
                val sourcePrescription = prescription.value
                if (sourcePrescription != null) {
                    // On prescription refill, use the RX service of the prescription's place
                    val selectedRefillService = sourcePrescription.place?.getAvailableRXService()
                    if (selectedRefillService != null) {
                        setProviderServices(mutableListOf<ProviderService>(selectedRefillService))
                        setSelectedServices(mutableListOf<ProviderService>(selectedRefillService))
                    }
                }

                // Narrows the services set by the earlier steps to the one whose name matches
                // exactly; no match leaves them unchanged.
                val serviceNameToLookFor = extras.getString("providerServiceName", "")
                if (serviceNameToLookFor != null && !serviceNameToLookFor.isEmpty()) {
                    val allServices = providerServices.value
                    var targetService: ProviderService? = null
                    if (allServices != null) {
                        for (service in allServices) {
                            if (service.name == serviceNameToLookFor) {
                                targetService = service
                                break
                            }
                        }
                    }
                    if (targetService != null) {
                        setProviderServices(mutableListOf<ProviderService>(targetService))
                    }
                }

                // From API 33 the typed overload is used; older versions use the deprecated
                // untyped call.
                val serviceListFromVM = if (Build.VERSION.SDK_INT >= 33) {
                    extras.getParcelableArrayList(
                        "providerServices",
                        ProviderService::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    extras.getParcelableArrayList<ProviderService>("providerServices")
                }
                if (serviceListFromVM != null) {
                    setProviderServices(serviceListFromVM.toList())
                }

                // Missing booleans read as false, so after this rebooking is false rather than
                // null, and a loaded appointment leads to a client selection.
                val rebookingBool = extras.getBoolean("isRebooking")
                this.rebooking.value = rebookingBool
                val rxRefillBool = extras.getBoolean("isRXRefill")
                this.rxRefill.value = rxRefillBool
                val reminderDescr = extras.getString("reminderDescription")
                this.reminderDescription.value = reminderDescr
                val rewardsDescr = extras.getString("rewardsDescription")
                this.rewardsDescription.value = rewardsDescr
                val originName = extras.getString("origin", "")
                // getString with a default never returns null here, so the non-null assertion
                // holds even when "origin" is absent.
                this.origin.value = AnalyticsScreen.fromValue(originName!!)
                timber.log.Timber.d("Logging event: origin=app, --> NOT AN EVENT --> Event location name (origin): " + origin.value?.screenName)
                val actionName = extras.getString("action", "")
                this.action.value = actionName
                this.canShowInsurance.value = extras.getBoolean("canShowInsurance", false)
                val priceEstimates = extras.getBoolean("canShowPriceEstimate", false)
                this.canShowPriceEstimate.value = priceEstimates
            }
        }
    }

    companion object

    /**
     * Ignores modelClass and always builds this ViewModel with repositories from each
     * Companion.create, so it only works when asked for AppointmentRequestViewModel.
     */
    class AppointmentViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AppointmentRequestViewModel(
                UserRepository.Companion.create(application),
                ReminderRepository.Companion.create(application),
                AppointmentRepository.Companion.create(application),
                PrescriptionRepository.Companion.create(application),
                application
            ) as T
        }
    }
}
