/*
 * Holds a reward record and converts it between a local SQLite row and an object. The record
 * carries a name, descriptive texts, date-time strings, a points value, a loyalty id and a server
 * flag. ColumnNames supplies both the column names written by GetContentValues and GetUpdateValues
 * and the ordinals that ObjectAtCursor uses to read a cursor, so cursor columns must come in enum
 * order. GetContentValues produces a full insert row, and GetUpdateValues produces a partial row
 * of changed columns. ObjectAtCursor builds a fresh instance rather than filling the one it is
 * called on.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import org.json.JSONObject;

public class PlaceRewardsItem extends GalmezoModelObject {

    /**
     * ObjectAtCursor reads each column at its constant's ordinal, and GetDBColumnNames returns the
     * names in this same order. Cursors read by ObjectAtCursor must therefore be queried with that
     * projection, and reordering constants shifts every read.
     */
    public enum ColumnNames {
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

        public static final ColumnNames[] valuesList = ColumnNames.values();
    }

    public static final String DB_TABLE_NAME = "place_rewards_item";
    /**
     * Date-times are stored as text and existsOnServer as an int holding the boolean. _id is
     * autoincremented by SQLite, so GetContentValues never supplies it.
     */
    public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME
            + "(_id integer primary key autoincrement, "
            + ColumnNames.placeRewardId.name() + " int, "
            + ColumnNames.rewardName.name() + " text, "
            + ColumnNames.redeemInfo.name() + " text, "
            + ColumnNames.expirationDateTime.name() + " text, "
            + ColumnNames.startDateTime.name() + " text, "
            + ColumnNames.modifiedDateTime.name() + " text, "
            + ColumnNames.pointsToRedeem.name() + " int, "
            + ColumnNames.restrictionInfo.name() + " text, "
            + ColumnNames.detail.name() + " text, "
            + ColumnNames.createDateTime.name() + " text, "
            + ColumnNames.placeLoyaltyId.name() + " int, "
            + ColumnNames.existsOnServer.name() + " int );";


    @Override
    public ContentValues GetContentValues() {
        // Writes every column except _id. Text fields start as empty strings rather than null, so
        // they are stored as text unless a setter assigned null. existsOnServer is put as a
        // Boolean, which ObjectAtCursor reads back as an int compared with 0.
        ContentValues vals = new ContentValues();
        vals.put(ColumnNames.placeRewardId.name(), getPlaceRewardId());
        vals.put(ColumnNames.rewardName.name(), getRewardName());
        vals.put(ColumnNames.detail.name(), getDetail());
        vals.put(ColumnNames.createDateTime.name(), getCreateDateTime());
        vals.put(ColumnNames.startDateTime.name(), getStartDateTime());
        vals.put(ColumnNames.expirationDateTime.name(), getExpirationDateTime());
        vals.put(ColumnNames.modifiedDateTime.name(), getModifiedDateTime());
        vals.put(ColumnNames.pointsToRedeem.name(), getPointsToRedeem());
        vals.put(ColumnNames.redeemInfo.name(), getRedeemInfo());
        vals.put(ColumnNames.restrictionInfo.name(), getRestrictionInfo());
        vals.put(ColumnNames.placeLoyaltyId.name(), getPlaceLoyaltyId());
        vals.put(ColumnNames.existsOnServer.name(), isExistsOnServer());

        return vals;
    }

    @Override
    public String[] GetDBColumnNames() {
        // Enum names in declaration order; this is the projection that makes cursor indexes equal
        // the ordinals used by ObjectAtCursor.
        int length = ColumnNames.valuesList.length;
        String[] values = new String[length];
        for( int i = 0; i < length; i++) {
            values[i] = ColumnNames.valuesList[i].toString();
        }
        return values;
    }

    @Override
    public long GetLocalPrimaryKey() {
        // _id is 0 until set_id assigns it, which ObjectAtCursor does from the row.
        return this._id;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        // placeRewardId's ordinal, 1, which is its position in GetDBColumnNames and in cursors
        // projected with it.
        return ColumnNames.placeRewardId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        return this.placeRewardId;
    }

    /**
     * Returns only the columns whose value in the incoming item differs from this one, for use as
     * an update row. The argument must be a PlaceRewardsItem or the cast throws. Null text in the
     * incoming item is skipped and never clears a stored value. Only the ten columns compared
     * below can appear, so placeRewardId and existsOnServer are never changed through this path.
     */
    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject object) {

        ContentValues cv = new ContentValues();

        PlaceRewardsItem item = (PlaceRewardsItem) object;

        if( (item.getRewardName() != null)
                && !item.getRewardName().equals(this.getRewardName())) {
            cv.put(ColumnNames.rewardName.name(), item.getRewardName());
        }
        if( (item.getDetail() != null)
                && !item.getDetail().equals(this.getDetail())) {
            cv.put(ColumnNames.detail.name(), item.getDetail());
        }
        if( (item.getRestrictionInfo() != null)
                && !item.getRestrictionInfo().equals(this.getRestrictionInfo())) {
            cv.put(ColumnNames.restrictionInfo.name(), item.getRestrictionInfo());
        }
        if( (item.getRedeemInfo() != null)
                && !item.getRedeemInfo().equals(this.getRedeemInfo())) {
            cv.put(ColumnNames.redeemInfo.name(), item.getRedeemInfo());
        }
        if( (item.getCreateDateTime() != null)
                && !item.getCreateDateTime().equals(this.getCreateDateTime())) {
            cv.put(ColumnNames.createDateTime.name(), item.getCreateDateTime());
        }
        if( (item.getModifiedDateTime() != null)
                && !item.getModifiedDateTime().equals(this.getModifiedDateTime())) {
            cv.put(ColumnNames.modifiedDateTime.name(), item.getModifiedDateTime());
        }
        if( (item.getExpirationDateTime() != null)
                && !item.getExpirationDateTime().equals(this.getExpirationDateTime())) {
            cv.put(ColumnNames.expirationDateTime.name(), item.getExpirationDateTime());
        }
        if( (item.getStartDateTime() != null)
                && !item.getStartDateTime().equals(this.getStartDateTime())) {
            cv.put(ColumnNames.startDateTime.name(), item.getStartDateTime());
        }
        // Primitive ints are compared directly, so a change to 0 is written: stored 250 points
        // with incoming 0 adds pointsToRedeem=0.
        if( item.getPointsToRedeem() != this.getPointsToRedeem()) {
            cv.put(ColumnNames.pointsToRedeem.name(), item.getPointsToRedeem());
        }
        if( item.getPlaceLoyaltyId() != this.getPlaceLoyaltyId()) {
            cv.put(ColumnNames.placeLoyaltyId.name(), item.getPlaceLoyaltyId());
        }

        return cv;
    }

    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject json) {
        return null;
    }

    @Override
    public PlaceRewardsItem ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor cursor) {

        // Builds a new item rather than filling this one, so the receiver serves only as a
        // factory. Each read uses its constant's ordinal as the cursor index, so the cursor must
        // be in ColumnNames order.
        PlaceRewardsItem entity = new PlaceRewardsItem();
        entity.set_id(cursor.getLong(ColumnNames._id.ordinal()));
        entity.setPlaceRewardId(cursor.getInt(ColumnNames.placeRewardId.ordinal()));

        entity.setRewardName(cursor.getString(ColumnNames.rewardName.ordinal()));
        entity.setDetail(cursor.getString(ColumnNames.detail.ordinal()));
        entity.setRedeemInfo(cursor.getString(ColumnNames.redeemInfo.ordinal()));
        entity.setRestrictionInfo(cursor.getString(ColumnNames.restrictionInfo.ordinal()));
        entity.setCreateDateTime(cursor.getString(ColumnNames.createDateTime.ordinal()));
        entity.setStartDateTime(cursor.getString(ColumnNames.startDateTime.ordinal()));
        entity.setExpirationDateTime(cursor.getString(ColumnNames.expirationDateTime.ordinal()));
        entity.setModifiedDateTime(cursor.getString(ColumnNames.modifiedDateTime.ordinal()));
        entity.setPointsToRedeem(cursor.getInt(ColumnNames.pointsToRedeem.ordinal()));
        entity.setPlaceLoyaltyId(cursor.getInt(ColumnNames.placeLoyaltyId.ordinal()));
        // existsOnServer is stored as an int, so any nonzero value reads back as true.
        entity.setExistsOnServer(cursor.getInt(ColumnNames.existsOnServer.ordinal()) != 0);

        return entity;
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {

    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    /**
     * _id is the local row id. placeRewardId is the remote key that GetRemotePrimaryKey returns,
     * widened to long there.
     */
    private long _id;
    private int placeRewardId;
    private int placeLoyaltyId;
    /**
     * A freshly built item never returns null from these getters, though ObjectAtCursor and the
     * setters may still store null.
     */
    private String rewardName = "";
    private String detail = "";
    private String redeemInfo = "";
    private String restrictionInfo = "";
    private String createDateTime = "";
    private String modifiedDateTime = "";
    private String startDateTime = "";
    private String expirationDateTime = "";
    private int pointsToRedeem;
    private boolean existsOnServer;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getPlaceRewardId() {
        return placeRewardId;
    }

    public void setPlaceRewardId(int placeRewardId) {
        this.placeRewardId = placeRewardId;
    }

    public int getPlaceLoyaltyId() {
        return placeLoyaltyId;
    }

    public void setPlaceLoyaltyId(int placeLoyaltyId) {
        this.placeLoyaltyId = placeLoyaltyId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getRedeemInfo() {
        return redeemInfo;
    }

    public void setRedeemInfo(String redeemInfo) {
        this.redeemInfo = redeemInfo;
    }

    public String getRestrictionInfo() {
        return restrictionInfo;
    }

    public void setRestrictionInfo(String restrictionInfo) {
        this.restrictionInfo = restrictionInfo;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getExpirationDateTime() {
        return expirationDateTime;
    }

    public void setExpirationDateTime(String expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
    }

    public int getPointsToRedeem() {
        return pointsToRedeem;
    }

    public void setPointsToRedeem(int pointsToRedeem) {
        this.pointsToRedeem = pointsToRedeem;
    }

    public boolean isExistsOnServer() {
        return existsOnServer;
    }

    public void setExistsOnServer(boolean existsOnServer) {
        this.existsOnServer = existsOnServer;
    }
}
