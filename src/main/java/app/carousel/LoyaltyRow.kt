package app.carousel

import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse

/**
 * One row of the loyalty points history. The row built from a null response is the list header.
 */
class LoyaltyRow(val response: UserPlaceLoyaltyPointsDataResponse?) {
    val isHeader: Boolean = response == null

    /** True on a loyalty special header row, which shows [text]. */
    var isLoyalty = false

    val showText: Boolean
        get() = isLoyalty

    /** Display name of the loyalty special. */
    var text: String? = null
}
