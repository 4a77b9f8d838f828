/*
 * Maps a place reward record between an object and an SQLite row in the place_rewards_item table,
 * with no parcel or JSON mapping. The ColumnNames enum supplies the column names through toString
 * and the cursor positions through ordinals. getContentValues writes every column except _id,
 * getUpdateValues writes only the columns whose values differ from a given item, and
 * objectAtCursor rebuilds an item from one cursor row.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import com.galmezo.petpartner.data.local.PrinoTecDB

class PlaceRewardsItem() : PrinoTecModel() {
    /**
     * The constant names double as column names. Their order differs from DB_CREATE_TABLE: the
     * table lists placeLoyaltyId before existsOnServer, but here existsOnServer has ordinal 11 and
     * placeLoyaltyId 12. Ordinals therefore match a cursor's columns only when it is projected
     * with getDBColumnNames.
     */
    enum class ColumnNames {
        _id,
        placeRewardId,
        rewardName,
        redeemInfo,
        expirationDateTime,
        startDateTime,
        modifiedDateTime,
        pointsToRedeem,
        restrictionInfo,
        detail,
        createDateTime,
        existsOnServer,
        placeLoyaltyId;

        companion object {
            /**
             * values() returns a fresh array on each call, so one copy is kept for
             * getDBColumnNames.
             */
            val valuesList = values()
        }
    }


    //Values
    var _id: Long = 0
    var placeRewardId: Int = 0
    /**
     * Text fields start as "" but are nullable, because objectAtCursor stores null when a column
     * is NULL. getUpdateValues treats "" and null as different values.
     */
    var rewardName: String? = ""
    var detail: String? = ""
    var redeemInfo: String? = ""
    var expirationDateTime: String? = ""
    var startDateTime: String? = ""
    var modifiedDateTime: String? = ""
    var restrictionInfo: String? = ""
    var createDateTime: String? = ""
    var pointsToRedeem: Int = 0
    var placeLoyaltyId: Int = 0
    /**
     * This is kept in an int column as 1 or 0 and turned back into a Boolean in objectAtCursor.
     */
    var existsOnServer: Boolean = false

    companion object {
        const val DB_TABLE_NAME: String = "place_rewards_item"
        val DB_CREATE_TABLE = "create table $DB_TABLE_NAME(" +
            "${ColumnNames._id} integer primary key autoincrement, " +
            "${ColumnNames.placeRewardId} int, " +
            "${ColumnNames.rewardName} text, " +
            "${ColumnNames.redeemInfo} text, " +
            "${ColumnNames.expirationDateTime} text, " +
            "${ColumnNames.startDateTime} text, " +
            "${ColumnNames.modifiedDateTime} text, " +
            "${ColumnNames.pointsToRedeem} int, " +
            "${ColumnNames.restrictionInfo} text, " +
            "${ColumnNames.detail} text, " +
            "${ColumnNames.createDateTime} text, " +
            "${ColumnNames.placeLoyaltyId} int, " +
            "${ColumnNames.existsOnServer} int );"
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {

    }

    /**
     * _id is left out so the autoincrement key assigns it on insert. existsOnServer is put as a
     * Boolean, which SQLite stores in the int column as 1 or 0.
     */
    override fun getContentValues(): ContentValues {
        return ContentValues().apply {
            put(ColumnNames.placeRewardId.toString(), placeRewardId)
            put(ColumnNames.rewardName.toString(), rewardName)
            put(ColumnNames.detail.toString(), detail)
            put(ColumnNames.createDateTime.toString(), createDateTime)
            put(ColumnNames.startDateTime.toString(), startDateTime)
            put(ColumnNames.expirationDateTime.toString(), expirationDateTime)
            put(ColumnNames.modifiedDateTime.toString(), modifiedDateTime)
            put(ColumnNames.pointsToRedeem.toString(), pointsToRedeem)
            put(ColumnNames.redeemInfo.toString(), redeemInfo)
            put(ColumnNames.restrictionInfo.toString(), restrictionInfo)
            put(ColumnNames.placeLoyaltyId.toString(), placeLoyaltyId)
            put(ColumnNames.existsOnServer.toString(), existsOnServer)
        }
    }

    /**
     * The projection follows enum order, with existsOnServer at 11 and placeLoyaltyId at 12, which
     * is the order objectAtCursor reads.
     */
    override fun getDBColumnNames(): Array<String> {
        return Array(ColumnNames.valuesList.size) {
            ColumnNames.valuesList[it].toString()
        }
    }

    /**
     * The as? cast makes a null model, or any model that is not a PlaceRewardsItem, yield empty
     * values. Unlike PlaceReference, the comparisons include nulls, so a null field in model that
     * differs from "" here is written and clears the column. For example, pointsToRedeem 100 here
     * and 150 in model gives {pointsToRedeem: 150}. _id and placeRewardId are never included.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val rewardsModel = model as? PlaceRewardsItem
        return ContentValues().apply {
            if (rewardsModel != null) {
                if (rewardsModel.rewardName != rewardName) {
                    put(ColumnNames.rewardName.toString(), rewardsModel.rewardName)
                }

                if (rewardsModel.detail != detail) {
                    put(ColumnNames.detail.toString(), rewardsModel.detail)
                }

                if (rewardsModel.restrictionInfo != restrictionInfo) {
                    put(ColumnNames.restrictionInfo.toString(), rewardsModel.restrictionInfo)
                }

                if (rewardsModel.redeemInfo != redeemInfo) {
                    put(ColumnNames.redeemInfo.toString(), rewardsModel.redeemInfo)
                }

                if (rewardsModel.createDateTime != createDateTime) {
                    put(ColumnNames.createDateTime.toString(), rewardsModel.createDateTime)
                }

                if (rewardsModel.modifiedDateTime != modifiedDateTime) {
                    put(ColumnNames.modifiedDateTime.toString(), rewardsModel.modifiedDateTime)
                }

                if (rewardsModel.expirationDateTime != expirationDateTime) {
                    put(ColumnNames.expirationDateTime.toString(), rewardsModel.expirationDateTime)
                }

                if (rewardsModel.startDateTime != startDateTime) {
                    put(ColumnNames.startDateTime.toString(), rewardsModel.startDateTime)
                }

                if (rewardsModel.pointsToRedeem != pointsToRedeem) {
                    put(ColumnNames.pointsToRedeem.toString(), rewardsModel.pointsToRedeem)
                }

                if (rewardsModel.placeLoyaltyId != placeLoyaltyId) {
                    put(ColumnNames.placeLoyaltyId.toString(), rewardsModel.placeLoyaltyId)
                }

                if (rewardsModel.existsOnServer != existsOnServer) {
                    put(ColumnNames.existsOnServer.toString(), rewardsModel.existsOnServer)
                }
            }
        }
    }

    override fun getRemotePrimaryKey(): Long {
        // The Int id is widened to the Long type that the remote-key method returns.
        return placeRewardId.toLong()
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        // Ordinal 1 is placeRewardId's position both in the table and in the projection.
        return ColumnNames.placeRewardId.ordinal
    }

    override fun getLocalPrimaryKey(): Long {
        return _id
    }

    // Queries
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PlaceRewardsItem {
        // A null cursor returns this default item, with _id 0 and the text fields set to "".
        val rewardsItem = PlaceRewardsItem()

        cursor?.let {
            with(it) {
                // Columns are read by ordinal, so the cursor must follow ColumnNames order and not
                // the table's own order, which swaps the last two columns.
                rewardsItem._id = getLong(ColumnNames._id.ordinal)
                rewardsItem.placeRewardId = getInt(ColumnNames.placeRewardId.ordinal)
                rewardsItem.rewardName = getString(ColumnNames.rewardName.ordinal)
                rewardsItem.detail = getString(ColumnNames.detail.ordinal)
                rewardsItem.redeemInfo = getString(ColumnNames.redeemInfo.ordinal)
                rewardsItem.restrictionInfo = getString(ColumnNames.restrictionInfo.ordinal)
                rewardsItem.createDateTime = getString(ColumnNames.createDateTime.ordinal)
                rewardsItem.startDateTime = getString(ColumnNames.startDateTime.ordinal)
                rewardsItem.expirationDateTime = getString(ColumnNames.expirationDateTime.ordinal)
                rewardsItem.modifiedDateTime = getString(ColumnNames.modifiedDateTime.ordinal)
                rewardsItem.pointsToRedeem = getInt(ColumnNames.pointsToRedeem.ordinal)
                rewardsItem.placeLoyaltyId = getInt(ColumnNames.placeLoyaltyId.ordinal)
                // Any nonzero stored value reads as true: a stored 1 gives true and 0 gives false.
                rewardsItem.existsOnServer = getInt(ColumnNames.existsOnServer.ordinal) !=0
            }
        }
        return rewardsItem
    }
}
