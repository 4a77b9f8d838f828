/*
 * Describes a place as a Room table row that can also be passed between Android components as a
 * Parcelable, with placeId as the primary key. The fields of the embedded Error object are stored
 * as columns of the same row rather than in a table of their own. The nested PlaceOpenState enum
 * turns a stored integer key into an open state by its position. isAboutToClose is kept out of
 * both the database and the parcel, so it lives only in memory.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Room names the table after the class because no tableName is given; renaming the class therefore
 * changes the table that queries and migrations must refer to.
 */
@Entity
@Parcelize
open class Place(
    @field:PrimaryKey
    val placeId: Long, // non-null pk^

    val databaseId: Long,
    var planId: String?,
    var nationalPlacesApiId: String?,
    var subTitle: String?,
    var name: String?,
    var address: String?,
    var email: String?,
    var openingHours: Date?,
    var closingHours: Date?,
    var placeTypes: String?,
    var hasDog: Boolean,
    var hasCat: Boolean,
    var isActiveRating: Boolean,
    var distance: Double?,
    var rating: Double?,
    var priceTypes: String?,
    var keywords: String?,
    var openState: PlaceOpenState?,
    var state: String?,
    var stateTown: String?,
    var priority: Int,

    var additionalNotes: String?,
    var website: String?,
    var timeZone: String?,
    var offers: Boolean,
    var electricity: Boolean,
    var water: Boolean,
    var horizontalDragging: Boolean,
    var verticalDragging: Boolean,
    var accessibleSites: Boolean,
    var dogBarkingAllowed: Boolean,
    var petsAllowed: Boolean,
    var scoreboardId: Int,

    var hasMarkers: Boolean,

    var reviews: Int,
    var passed: Int,
    var paused: Int,
    var sameDayCancel: String?,

    val petCategories: String?,

    val facebookUrl: String?,
    val instagramUrl: String?,
    val twitterUrl: String?,
    val linkedInUrl: String?,
    val youtubeUrl: String?,
    val tiktokUrl: String?,
    val opensAndClosesAt: String?,
    val placeGeoLatitude: String?,
    val placeGeoLongitude: String?,
    val placeDynamicsDeskStatus: String?,
    val placeDeleteRequestedAt: String?,
    val street: String?,
    val city: String?,
    val zipCode: String?,
    val country: String?,
    val countryCode: String?,
    val region: String?,
    val county: String?,
    val fax: String?,
    val mobileNumber: String?,
    val contactName: String?,
    val contactEmail: String?,
    val contactPhone: String?,
    val logoUrl: String?,
    val coverUrl: String?,
    val bookingUrl: String?,
    val appointmentUrl: String?,
    val emergencyPhone: String?,
    val emergencyHours: String?,
    val mondayHours: String?,
    val tuesdayHours: String?,
    val wednesdayHours: String?,
    val thursdayHours: String?,
    val fridayHours: String?,
    val saturdayHours: String?,
    val sundayHours: String?,
    val holidayHours: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val externalId: String?,
    val slug: String?,
    val placeHideStatsWidget: Boolean,
    val placeIsGoManagementApproved: Boolean,
    val sortOrder: Int,
    val acceptsNewClients: Boolean,
    val isVerified: Boolean,
    val isClaimed: Boolean,
    val isPremium: Boolean,
    val placePlanType: String?,

    val goPlaceApproved: Boolean,
    @Embedded
    val error: Error?,
    val imageLinks: ImageLinks?,
    var framework: Framework?,
    val placeAdditionalData: PlaceAdditionalData?,
    val placeCTAPreferences: List<PlaceCTAPreferenceApiModel>?,
    val placeHireCategories: List<HireCategory>,
    val placeSpecialHours: List<PlaceSpecialHours>
    ) : PrinoTecModel(), Parcelable {

    // fromKey maps a key by declaration order, so reordering or inserting constants changes what
    // every stored key means.
    enum class PlaceOpenState {
        /**
         * Key 0.
         */
        Unknown,
        /**
         * Key 1, so fromKey(1) returns Open.
         */
        Open,
        /**
         * Key 2 is the last valid key; fromKey(3) returns null because 3 is not below the size of
         * 3.
         */
        Closed;

        companion object {
            /**
             * The array is built once and reused by every fromKey call, and it follows the
             * declaration order above.
             */
            val valuesList = entries.toTypedArray()
            fun fromKey(k: Int): PlaceOpenState? {
                return if (k >= valuesList.size) null else valuesList[k]
            }
        }
    }

    // A Place rebuilt from a parcel or loaded by Room starts with this flag as false, so callers
    // must set it again after either step.
    @Ignore
    @IgnoredOnParcel
    var isAboutToClose: Boolean = false

}
