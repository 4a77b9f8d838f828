/*
 * Converts a place special between its db and domain forms with a one-to-one copy of ten fields in
 * each direction. The two map overloads are mirror images, so a field added to one type must be
 * added to both methods to survive a round trip.
 */
package com.galmezo.petpartner.data.models.mappers

import com.galmezo.petpartner.data.models.PlaceSpecial

class PlaceSpecialMapper {

    /**
     * Null input returns null; no field is defaulted, so any null in the source stays null.
     */
    fun map(placeSpecial: com.galmezo.petpartner.data.models.db.PlaceSpecial?): PlaceSpecial? {
        if (placeSpecial == null) return null
        return PlaceSpecial().apply {
            startDateTime = placeSpecial.startDateTime
            displayName = placeSpecial.displayName
            providerService = placeSpecial.providerService
            additionalInfo = placeSpecial.additionalInfo
            placeSpecialId = placeSpecial.placeSpecialId
            modifiedDateTime = placeSpecial.modifiedDateTime
            endDateTime = placeSpecial.endDateTime
            title = placeSpecial.title
            createDateTime = placeSpecial.createDateTime
            points = placeSpecial.points
        }
    }

    /**
     * Same copy as the overload above, in reverse; the db form gets exactly the values the domain
     * form holds.
     */
    fun map(placeSpecial: PlaceSpecial?): com.galmezo.petpartner.data.models.db.PlaceSpecial? {
        if (placeSpecial == null) return null
        return com.galmezo.petpartner.data.models.db.PlaceSpecial().apply {
            startDateTime = placeSpecial.startDateTime
            displayName = placeSpecial.displayName
            providerService = placeSpecial.providerService
            additionalInfo = placeSpecial.additionalInfo
            placeSpecialId = placeSpecial.placeSpecialId
            modifiedDateTime = placeSpecial.modifiedDateTime
            endDateTime = placeSpecial.endDateTime
            title = placeSpecial.title
            createDateTime = placeSpecial.createDateTime
            points = placeSpecial.points
        }
    }

}
