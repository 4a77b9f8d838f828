/*
 * Orders places by isClaimed using compareValues, so false sorts before true.
 */
package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.data.models.db.place.Place

class PlaceClaimedComparator : Comparator<Place> {

    override fun compare(firstPlace: Place, secondPlace: Place): Int {
        return compareValues(firstPlace.isClaimed, secondPlace.isClaimed)
    }
}
