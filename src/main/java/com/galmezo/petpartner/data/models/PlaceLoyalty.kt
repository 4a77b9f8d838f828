/*
 * Holds a place's loyalty program as read from JSON by Gson through the SerializedName keys, and
 * lets it travel between Android components as a Parcelable. writeToParcel flattens the fields in
 * a fixed order, and the nested Creator reads them back in that same order before calling the full
 * constructor, so the two sequences must change together. Each of the three lists is framed by a
 * presence flag and a count, which keeps a null list apart from an empty one. The companion
 * CREATOR is the entry point Android uses to rebuild instances.
 */
package com.galmezo.petpartner.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.place.Place

class PlaceLoyalty : Parcelable {
    @Expose
    @SerializedName("programEndDateTime")
    var programEndDateTime: String? = null

    @Expose
    @SerializedName("howToEarnPointsMessage")
    var howToEarnPointsMessage: String? = null

    @Expose
    @SerializedName("placeRewards")
    var placeRewards: List<PlaceRewardsItem>? = null

    @Expose
    @SerializedName("placeSpecials")
    var placeSpecials: List<PlaceSpecial>? = null

    @Expose
    @SerializedName("pointName")
    var pointName: String? = null

    /**
     * Stays 0.0 when the key is missing from the JSON, because Gson calls the no-arg constructor
     * and so runs this initializer; placeLoyaltyId likewise stays 0.
     */
    @Expose
    @SerializedName("pointMultiplier")
    var pointMultiplier = 0.0

    @Expose
    @SerializedName("placeLoyaltyId")
    var placeLoyaltyId = 0

    @Expose
    @SerializedName("welcomeMessage")
    var welcomeMessage: String? = null

    @Expose
    @SerializedName("placeActions")
    var placeActions: List<PlaceActionsItem>? = null

    @Expose
    @SerializedName("pointsAwardedInfo")
    var pointsAwardedInfo: String? = null

    @Expose
    @SerializedName("notEnoughPointsInfo")
    var notEnoughPointsInfo: String? = null

    @Expose
    @SerializedName("mainInfo")
    var mainInfo: String? = null

    @Expose
    @SerializedName("loyaltyName")
    var loyaltyName: String? = null

    @Expose
    @SerializedName("place")
    var place: Place? = null

    /**
     * Used by Gson and by callers that set fields one by one, while the Creator rebuilds instances
     * through the full constructor below.
     */
    constructor()
    constructor(
        programEndDateTime: String?,
        howToEarnPointsMessage: String?,
        placeRewards: List<PlaceRewardsItem>?,
        placeSpecials: List<PlaceSpecial>?,
        pointName: String?,
        pointMultiplier: Double,
        placeLoyaltyId: Int,
        welcomeMessage: String?,
        placeActions: List<PlaceActionsItem>?,
        pointsAwardedInfo: String?,
        notEnoughPointsInfo: String?,
        mainInfo: String?,
        loyaltyName: String?,
        place: Place?
    ) {
        this.programEndDateTime = programEndDateTime
        this.howToEarnPointsMessage = howToEarnPointsMessage
        this.placeRewards = placeRewards
        this.placeSpecials = placeSpecials
        this.pointName = pointName
        this.pointMultiplier = pointMultiplier
        this.placeLoyaltyId = placeLoyaltyId
        this.welcomeMessage = welcomeMessage
        this.placeActions = placeActions
        this.pointsAwardedInfo = pointsAwardedInfo
        this.notEnoughPointsInfo = notEnoughPointsInfo
        this.mainInfo = mainInfo
        this.loyaltyName = loyaltyName
        this.place = place
    }

    /**
     * 0 signals that none of the written values are file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the exact order createFromParcel reads them, so adding, removing or
     * reordering a write without the matching read shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(programEndDateTime)
        dest.writeString(howToEarnPointsMessage)
        // Each list is written as a flag (0 for null, 1 otherwise), then its size, then its items.
        // A null list costs one int, while an empty list writes 1 then 0 and reads back as an
        // empty list rather than null.
        if (placeRewards == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(placeRewards!!.size)
            for (placeRewardsItem in placeRewards!!) {
                dest.writeParcelable(placeRewardsItem, flags)
            }
        }
        if (placeSpecials == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(placeSpecials!!.size)
            for (placeSpecial in placeSpecials!!) {
                dest.writeParcelable(placeSpecial, flags)
            }
        }
        dest.writeString(pointName)
        dest.writeDouble(pointMultiplier)
        dest.writeInt(placeLoyaltyId)
        dest.writeString(welcomeMessage)
        if (placeActions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(placeActions!!.size)
            for (placeActionsItem in placeActions!!) {
                dest.writeParcelable(placeActionsItem, flags)
            }
        }
        dest.writeString(pointsAwardedInfo)
        dest.writeString(notEnoughPointsInfo)
        dest.writeString(mainInfo)
        dest.writeString(loyaltyName)
        // writeParcelable records a null itself, so a missing place reads back as null.
        dest.writeParcelable(place, flags)
    }

    /**
     * Mirrors writeToParcel step by step, and the lists come back as new ArrayLists rather than
     * the instances that were written.
     */
    class Creator : Parcelable.Creator<PlaceLoyalty> {
        override fun createFromParcel(`in`: Parcel): PlaceLoyalty {
            val programEndDateTime = `in`.readString()
            val howToEarnPointsMessage = `in`.readString()
            var placeRewards: ArrayList<PlaceRewardsItem>? = null
            // A nonzero flag means a list follows, and the size read next both presizes the
            // ArrayList and bounds the loop.
            if (`in`.readInt() != 0) {
                val placeRewardsSize = `in`.readInt()
                placeRewards = ArrayList(placeRewardsSize)
                for (i in 0 until placeRewardsSize) {
                    // Items are loaded with this class's class loader, which must be able to load
                    // the item classes.
                    placeRewards.add(`in`.readParcelable(PlaceLoyalty::class.java.classLoader))
                }
            }
            var placeSpecials: ArrayList<PlaceSpecial>? = null
            if (`in`.readInt() != 0) {
                val placeSpecialsSize = `in`.readInt()
                placeSpecials = ArrayList(placeSpecialsSize)
                for (i in 0 until placeSpecialsSize) {
                    placeSpecials.add(`in`.readParcelable(PlaceLoyalty::class.java.classLoader))
                }
            }
            val pointName = `in`.readString()
            val pointMultiplier = `in`.readDouble()
            val placeLoyaltyId = `in`.readInt()
            val welcomeMessage = `in`.readString()
            var placeActions: ArrayList<PlaceActionsItem>? = null
            if (`in`.readInt() != 0) {
                val placeActionsSize = `in`.readInt()
                placeActions = ArrayList(placeActionsSize)
                for (i in 0 until placeActionsSize) {
                    placeActions.add(`in`.readParcelable(PlaceLoyalty::class.java.classLoader))
                }
            }
            val pointsAwardedInfo = `in`.readString()
            val notEnoughPointsInfo = `in`.readString()
            val mainInfo = `in`.readString()
            val loyaltyName = `in`.readString()
            val place = `in`.readParcelable<Place>(PlaceLoyalty::class.java.classLoader)
            return PlaceLoyalty(
                programEndDateTime, howToEarnPointsMessage, placeRewards, placeSpecials, pointName,
                pointMultiplier, placeLoyaltyId, welcomeMessage, placeActions, pointsAwardedInfo,
                notEnoughPointsInfo, mainInfo, loyaltyName, place
            )
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<PlaceLoyalty?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceLoyalty> = Creator()
    }
}
