/*
 * Place is a Room entity and Parcelable model for one place: its address, service flags,
 * appointment-scheduling settings and a set of weekday time strings for regular, appointment and
 * lunch hours. Lists and sub-objects are stored in one of three ways: embedded into the same
 * table, kept as a plain column, or skipped by Room and carried only in memory and in parcels.
 * updateSpecialHours overwrites one weekday's times from a PlaceSpecialHours entry, picking the
 * weekday from that entry's date. writeToParcel flattens every field into a Parcel in a fixed
 * order, so any reader has to consume values in exactly that order.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@Entity
open class Place(@PrimaryKey(autoGenerate = true) var rowId: Long = -1,
    var placeId: Long = -1,
    var address1: String= "",
    var city: String= "",
    var state: String= "",
    var zipCode: String= "",
    var vicinity: String= "",
    var country: String= "",
    var createDateTime: Date = Date(),
    var modifiedDateTime: Date = Date(),
    var googlePhotoURL: String= "",
    var isClaimed: Boolean = false,
    var isUserCreated: Boolean = false,
    var isVerified: Boolean = false,
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0,
    var name: String= "",
    var phoneNumber: String= "",
    var placeOpenState: PlaceOpenState? = PlaceOpenState.fromKey(0), //default to Unknown
    var servicesDescription: String= "",
    var website: String= "",
    var referralCode: Int = 0,
    var emailAddress: String= "",
    var appointmentTypesAvailable: String= "",
    var servicesOffered: String= "",
    var existsOnServer: Boolean = true,
    var hasVetServices: Boolean = false,
    var hasGroomingServices: Boolean = false,
    var hasBoardingServices: Boolean = false,
    var hasWalkingSittingServices: Boolean = false,
    var hasEmergencyServices: Boolean = false,
    var hasOtherServices: Boolean = false,
    var isCustomerDefinedTimes: Boolean = false,
    var appointmentSchedulingInterval: Int = 30,
    var allowsDayOfAppointments: Boolean = false,
    var minimumRequestableAppointmentInterval: Int = 30,
    var earliestAppointmentInDays: Int = 1,
    var utcOffset: Int = 0,
    var sundayOpenTime: String="",
    var sundayCloseTime: String="",
    var mondayOpenTime: String="",
    var mondayCloseTime: String="",
    var tuesdayOpenTime: String="",
    var tuesdayCloseTime: String="",
    var wednesdayOpenTime: String="",
    var wednesdayCloseTime: String="",
    var thursdayOpenTime: String="",
    var thursdayCloseTime: String="",
    var fridayOpenTime: String="",
    var fridayCloseTime: String="",
    var saturdayOpenTime: String="",
    var saturdayCloseTime: String="",
    var sundayApptOpenTime: String="",
    var sundayApptCloseTime: String="",
    var mondayApptOpenTime: String="",
    var mondayApptCloseTime: String="",
    var tuesdayApptOpenTime: String="",
    var tuesdayApptCloseTime: String="",
    var wednesdayApptOpenTime: String="",
    var wednesdayApptCloseTime: String="",
    var thursdayApptOpenTime: String="",
    var thursdayApptCloseTime: String="",
    var fridayApptOpenTime: String="",
    var fridayApptCloseTime: String="",
    var saturdayApptOpenTime: String="",
    var saturdayApptCloseTime: String="",
    var sundayLunchStartTime: String="",
    var sundayLunchEndTime: String="",
    var mondayLunchStartTime: String="",
    var mondayLunchEndTime: String="",
    var tuesdayLunchStartTime: String="",
    var tuesdayLunchEndTime: String="",
    var wednesdayLunchStartTime: String="",
    var wednesdayLunchEndTime: String="",
    var thursdayLunchStartTime: String="",
    var thursdayLunchEndTime: String="",
    var fridayLunchStartTime: String="",
    var fridayLunchEndTime: String="",
    var saturdayLunchStartTime: String="",
    var saturdayLunchEndTime: String="",
    var customApptRequestURL: String= "",
    var deletedFromUserPlaces: Boolean = false,
    var isNotaPlace: Boolean = false,
    var markerPosition: Int = -1,
    var hasCareCredit: Boolean = false,
    var insuranceOrganicAppOptOut: Boolean = false,
    var hideInsurancePriceEstimate: Boolean = false,
    var foodOrganicAppOptOut: Boolean  = false,
    var placeGUID: String = "",
    var hasValidLoyaltyProgram: Boolean = false,
    @Embedded
    var errors: Error? = null,
    @Embedded(prefix = "image_")
    var image: ImageLinks? = ImageLinks(),
    @Embedded
    var framework: Framework? = Framework(),
    @Embedded(prefix = "additional_")
    var placeAdditionalData: PlaceAdditionalData? = null,
    @SerializedName("placeCTAPreferences")
    var placeCTAPreferences: List<PlaceCTAPreferenceApiModel>? = ArrayList(),
    @Ignore
    var providerServices: List<ProviderService> = emptyList(),
    @Ignore
    @SerializedName("dayOfYearHours")
    var placeSpecialHours: ArrayList<PlaceSpecialHours> = arrayListOf()
    ) : PrinoTecModel(), Parcelable {

       // The declaration order doubles as a numeric key: index 0 is Unknown, 1 is Open and 2 is
       // Closed. Reordering the constants changes what fromKey returns for stored keys.
       enum class PlaceOpenState {
        Unknown, //default
        Open,
        Closed;
           companion object {
               /**
                * The entries are cached as an array, so position equals ordinal and fromKey can
                * index it directly.
                */
               val valuesList = entries.toTypedArray()
               /**
                * This maps an integer key to a state by position, for example fromKey(2) gives
                * Closed. Any index of valuesList.size (3) or above yields null instead of
                * throwing.
                */
               fun fromKey(index: Int): PlaceOpenState? =
                   if (index < valuesList.size) valuesList[index] else null
               //defaults to null for out of range
           }


    }

    // There are three outcomes. It returns null when there is no hours entry or no date. It
    // returns this unchanged when hasValidHoursInfo() is false. Otherwise it mutates the matching
    // weekday's fields in place and returns this. Callers can therefore tell "no input" (null)
    // apart from "input ignored or applied" (the same instance).
    fun updateSpecialHours(hours: PlaceSpecialHours?): Place? {
        // Return null if no hours or no date in hours
        if (hours == null || hours.dayOfYear == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        // With the calendar pinned to UTC, the weekday comes from the UTC date of dayOfYear rather
        // than the device's zone. For example, an instant at 23:00 UTC on a Monday stays Monday
        // even on a device where it is already Tuesday locally.
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        // The guard above already returned when dayOfYear was null, so the non-null assertion
        // cannot fail here.
        calendar.time = hours.dayOfYear!!
        // DAY_OF_WEEK ranges from 1 (SUNDAY) to 7 (SATURDAY), and each of those values has its own
        // branch below.
        val day = calendar[Calendar.DAY_OF_WEEK]

        // If we don't have valid hours info, get outta here
        if (!hasValidHoursInfo()) {
            return this
        }

        // Every branch follows the same rules. isClosed blanks the regular open and close times.
        // isClosedForAppointment independently blanks the appointment times. The lunch times are
        // always cleared. For example, isClosed=false with isClosedForAppointment=true copies
        // startTimeHours and endTimeHours but leaves both appointment times as "".
        when (day) {
            Calendar.SUNDAY -> {
                // An empty string stands for "no hours that day", the same value the constructor
                // uses as the default for every time field.
                sundayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                sundayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                sundayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                sundayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                // Lunch times are never taken from the special-hours entry. They are reset so that
                // a regular lunch break does not carry over into the overridden day.
                sundayLunchStartTime = ""
                sundayLunchEndTime = ""
            }

            Calendar.MONDAY -> {
                mondayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                mondayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                mondayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                mondayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                mondayLunchStartTime = ""
                mondayLunchEndTime = ""
            }

            Calendar.TUESDAY -> {
                tuesdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                tuesdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                tuesdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                tuesdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                tuesdayLunchStartTime = ""
                tuesdayLunchEndTime = ""
            }

            Calendar.WEDNESDAY -> {
                wednesdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                wednesdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                wednesdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                wednesdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                wednesdayLunchStartTime = ""
                wednesdayLunchEndTime = ""
            }

            Calendar.THURSDAY -> {
                thursdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                thursdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                thursdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                thursdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                thursdayLunchStartTime = ""
                thursdayLunchEndTime = ""
            }

            Calendar.FRIDAY -> {
                fridayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                fridayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                fridayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                fridayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                fridayLunchStartTime = ""
                fridayLunchEndTime = ""
            }

            Calendar.SATURDAY -> {
                saturdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                saturdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                saturdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                saturdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                saturdayLunchStartTime = ""
                saturdayLunchEndTime = ""
            }
        }

        return this
    }

    // Values go out strictly in declaration order. Booleans are written as ints, 1 for true and 0
    // for false. Every nullable value that is written by hand is preceded by a presence int, 1
    // when present and 0 when null. Adding, removing or reordering a write shifts every later
    // value for the reader.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(placeId)
        dest.writeString(address1)
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(zipCode)
        dest.writeString(vicinity)
        dest.writeString(country)
        // Date is written with writeSerializable, so the reader has to use the matching
        // serializable read for both timestamps.
        dest.writeSerializable(createDateTime)
        dest.writeSerializable(modifiedDateTime)
        dest.writeString(googlePhotoURL)
        dest.writeInt(if (isClaimed) 1 else 0)
        dest.writeInt(if (isUserCreated) 1 else 0)
        dest.writeInt(if (isVerified) 1 else 0)
        // Here latitude null is written as a single 0, while latitude 12.5 is written as 1
        // followed by 12.5. The reader must check the marker before reading a double.
        if (latitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(latitude!!)
        }
        if (longitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(longitude!!)
        }
        dest.writeString(name)
        dest.writeString(phoneNumber)
        if (placeOpenState == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The state is stored by constant name, not by ordinal, so the reader has to map it
            // back by name.
            dest.writeString(placeOpenState?.name)
        }
        dest.writeString(servicesDescription)
        dest.writeString(website)
        dest.writeInt(referralCode)
        dest.writeString(emailAddress)
        dest.writeString(appointmentTypesAvailable)
        dest.writeString(servicesOffered)
        dest.writeInt(if (existsOnServer) 1 else 0)
        dest.writeInt(if (hasVetServices) 1 else 0)
        dest.writeInt(if (hasGroomingServices) 1 else 0)
        dest.writeInt(if (hasBoardingServices) 1 else 0)
        dest.writeInt(if (hasWalkingSittingServices) 1 else 0)
        dest.writeInt(if (hasEmergencyServices) 1 else 0)
        dest.writeInt(if (hasOtherServices) 1 else 0)
        dest.writeInt(if (isCustomerDefinedTimes) 1 else 0)
        dest.writeInt(appointmentSchedulingInterval)
        dest.writeInt(if (allowsDayOfAppointments) 1 else 0)
        dest.writeInt(minimumRequestableAppointmentInterval)
        dest.writeInt(earliestAppointmentInDays)
        dest.writeInt(utcOffset)
        dest.writeString(sundayOpenTime)
        dest.writeString(sundayCloseTime)
        dest.writeString(mondayOpenTime)
        dest.writeString(mondayCloseTime)
        dest.writeString(tuesdayOpenTime)
        dest.writeString(tuesdayCloseTime)
        dest.writeString(wednesdayOpenTime)
        dest.writeString(wednesdayCloseTime)
        dest.writeString(thursdayOpenTime)
        dest.writeString(thursdayCloseTime)
        dest.writeString(fridayOpenTime)
        dest.writeString(fridayCloseTime)
        dest.writeString(saturdayOpenTime)
        dest.writeString(saturdayCloseTime)
        dest.writeString(sundayApptOpenTime)
        dest.writeString(sundayApptCloseTime)
        dest.writeString(mondayApptOpenTime)
        dest.writeString(mondayApptCloseTime)
        dest.writeString(tuesdayApptOpenTime)
        dest.writeString(tuesdayApptCloseTime)
        dest.writeString(wednesdayApptOpenTime)
        dest.writeString(wednesdayApptCloseTime)
        dest.writeString(thursdayApptOpenTime)
        dest.writeString(thursdayApptCloseTime)
        dest.writeString(fridayApptOpenTime)
        dest.writeString(fridayApptCloseTime)
        dest.writeString(saturdayApptOpenTime)
        dest.writeString(saturdayApptCloseTime)
        dest.writeString(sundayLunchStartTime)
        dest.writeString(sundayLunchEndTime)
        dest.writeString(mondayLunchStartTime)
        dest.writeString(mondayLunchEndTime)
        dest.writeString(tuesdayLunchStartTime)
        dest.writeString(tuesdayLunchEndTime)
        dest.writeString(wednesdayLunchStartTime)
        dest.writeString(wednesdayLunchEndTime)
        dest.writeString(thursdayLunchStartTime)
        dest.writeString(thursdayLunchEndTime)
        dest.writeString(fridayLunchStartTime)
        dest.writeString(fridayLunchEndTime)
        dest.writeString(saturdayLunchStartTime)
        dest.writeString(saturdayLunchEndTime)
        // From here on the remaining scalar fields follow. After them come the nested objects,
        // whose write styles differ and must be read back in kind.
        dest.writeString(customApptRequestURL)
        dest.writeInt(if (deletedFromUserPlaces) 1 else 0)
        dest.writeInt(if (isNotaPlace) 1 else 0)
        dest.writeInt(markerPosition)
        dest.writeInt(if (hasCareCredit) 1 else 0)
        dest.writeInt(if (insuranceOrganicAppOptOut) 1 else 0)
        dest.writeInt(if(hideInsurancePriceEstimate) 1 else 0)
        dest.writeInt(if (foodOrganicAppOptOut) 1 else 0)
        dest.writeString(placeGUID)
        dest.writeInt(if (hasValidLoyaltyProgram) 1 else 0)
        // errors and image go through writeParcelable, which records null and the object's class
        // on its own, so no extra marker is written here.
        dest.writeParcelable(errors, flags)
        dest.writeParcelable(image, flags)
        // framework writes its own fields inline, without a class name. That is why an explicit
        // 1/0 marker is needed, and why the reader must construct a Framework from the same stream
        // position.
        if (framework == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            framework?.writeToParcel(dest, flags)
        }
        // placeAdditionalData follows the same inline pattern as framework, with its own marker
        // before its fields.
        if (placeAdditionalData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            placeAdditionalData?.writeToParcel(dest, flags)
        }
        // A nullable list is written as a marker, then a count, then each element inline. For two
        // preferences the stream holds 1, 2, the first element's fields and then the second
        // element's fields. A null list contributes only a single 0.
        if (placeCTAPreferences == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(placeCTAPreferences?.size!!)
            placeCTAPreferences?.let {
                for (cta in placeCTAPreferences!!){
                    cta.writeToParcel(dest,flags)
                }
            }
        }


        // providerServices is non-nullable, so only a count precedes the items. Each item goes
        // through writeParcelable, which also records its class.
        dest.writeInt(providerServices.size)
        providerServices.let {
            for (provider in it)
                dest.writeParcelable(provider, flags)
        }


        // placeSpecialHours is also non-nullable and is count-prefixed. Unlike the provider
        // services, its items write their fields inline, so the reader must rebuild each entry
        // from the raw stream.
        dest.writeInt(placeSpecialHours.size)
        placeSpecialHours.let { placeSpecials ->
            placeSpecials.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

  }
