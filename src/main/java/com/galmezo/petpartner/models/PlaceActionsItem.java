/*
 * Maps one loyalty-program action between a SQLite row and a Java object for the
 * GalmezoModelObject persistence layer. The create-table string and the ColumnNames enum list the
 * same columns in the same order, and every read and write names a column through that enum,
 * either by name or by ordinal. GetContentValues feeds inserts, GetUpdateValues builds a partial
 * update from a newer copy, and ObjectAtCursor rebuilds an instance from a query row. Rows are
 * tied to a parent loyalty program through placeLoyaltyId, which the parent sets before saving.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import org.json.JSONObject;

/**
 * A leaf record with no children, so CreateRelatedObjects does nothing and ObjectAtCursor never
 * uses its loader.
 */
public class PlaceActionsItem extends GalmezoModelObject {

    public static final String DB_TABLE_NAME = "place_actions_item";

    /**
     * _id is autoincrement and GetContentValues never puts it, so SQLite assigns it on insert;
     * existsOnServer is an int column holding 1 or 0.
     */
    public static final String DB_CREATE_TABLE =
            "create table " + DB_TABLE_NAME + "(_id integer primary key autoincrement, "
                    + ColumnNames.placeActionId.name()+ " int, " + ColumnNames.points.name() + " int, "
                    + ColumnNames.quantity.name() + " int, "
                    + ColumnNames.actionType.name() + " int, "
                    + ColumnNames.detail.name() + " text, "
                    + ColumnNames.expirationDateTime.name() + " text, "
                    + ColumnNames.startDateTime.name() + " text, " + ColumnNames.modifiedDateTime.name() + " text, "
                    + ColumnNames.createDateTime.name() + " text, "
                    + ColumnNames.placeLoyaltyId.name() + " int, "
                    + ColumnNames.existsOnServer.name() + " int );"; //true/false

    //sqlite table column names
    public enum ColumnNames {
        /**
         * Declaration order matters because ObjectAtCursor uses each ordinal as a cursor column
         * index, so _id must stay 0 and placeActionId 1, and a new column must go at the same
         * position here and in DB_CREATE_TABLE.
         */
        _id, placeActionId, points, quantity, actionType, detail, expirationDateTime,
        startDateTime, modifiedDateTime, createDateTime, placeLoyaltyId, existsOnServer;
        /**
         * Cached once because values() returns a fresh array copy on every call; GetDBColumnNames
         * reads its 12 entries.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    };

    //object properties
    private long _id = 0;
    /**
     * These defaults hold only for objects built with the constructor; ObjectAtCursor overwrites
     * every field, and a NULL text column comes back as null.
     */
    private int placeActionId = 0;
    private int points = 0;
    private int quantity = 0;
    private int actionType = 0;
    private String detail = "";
    private String expirationDateTime = "";
    private String startDateTime = "";
    private String modifiedDateTime = "";
    private String createDateTime = "";
    private int placeLoyaltyId = 0;
    private boolean existsOnServer;

    public PlaceActionsItem() {

    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public String[] GetDBColumnNames() {
        // Builds the projection in enum order, which is what lets ObjectAtCursor index the cursor
        // by ordinal.
        int count = PlaceActionsItem.ColumnNames.valuesList.length;
        String[] dbColumns = new String[count];
        for(int i = 0; i < count; i++) {
            dbColumns[i] = PlaceActionsItem.ColumnNames.valuesList[i].toString();
        }
        return dbColumns;
    }

    @Override
    public ContentValues GetContentValues() {
        // Every column except _id is written, so the result suits an insert where SQLite picks the
        // local key.
        ContentValues cv = new ContentValues();
        cv.put(ColumnNames.placeActionId.name(), getPlaceActionId());
        cv.put(ColumnNames.points.name(), getPoints());
        cv.put(ColumnNames.quantity.name(), getQuantity());
        cv.put(ColumnNames.actionType.name(), getActionType());
        cv.put(ColumnNames.expirationDateTime.name(), getExpirationDateTime());
        cv.put(ColumnNames.startDateTime.name(), getStartDateTime());
        cv.put(ColumnNames.modifiedDateTime.name(), getModifiedDateTime());
        cv.put(ColumnNames.createDateTime.name(), getCreateDateTime());
        cv.put(ColumnNames.detail.name(), getDetail());
        cv.put(ColumnNames.placeLoyaltyId.name(), getPlaceLoyaltyId());
        // The boolean is stored as 1 or 0, matching the == 1 test in ObjectAtCursor.
        cv.put(ColumnNames.existsOnServer.name(), isExistsOnServer());
        return cv;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject updatedObject) {
        ContentValues cv = new ContentValues();
        // The cast throws ClassCastException if another model type is passed.
        PlaceActionsItem place = (PlaceActionsItem) updatedObject;

        //check each value, if updated, add to content values
        if(place.getPoints() != getPoints())
            cv.put(ColumnNames.points.name(), place.getPoints());
        // Ints compare by value, so a change to 0 is written too; for example, points 10 stored
        // and 15 incoming adds points=15, while an unchanged quantity is left out.
        if(place.getQuantity() != getQuantity())
            cv.put(ColumnNames.quantity.name(), place.getQuantity());
        if(place.getActionType() != getActionType())
            cv.put(ColumnNames.actionType.name(), place.getActionType());
        // Strings are skipped when the incoming value is null, so null never overwrites stored
        // text; a non-null incoming value is written over a stored null because equals(null) is
        // false.
        if(place.getExpirationDateTime() != null && !place.getExpirationDateTime().equals(getExpirationDateTime()))
            cv.put(ColumnNames.expirationDateTime.name(), place.getExpirationDateTime());
        if(place.getStartDateTime() != null && !place.getStartDateTime().equals(getStartDateTime()))
            cv.put(ColumnNames.startDateTime.name(), place.getStartDateTime());
        if(place.getModifiedDateTime() != null && !place.getModifiedDateTime().equals(getModifiedDateTime()))
            cv.put(ColumnNames.modifiedDateTime.name(), place.getModifiedDateTime());
        if(place.getCreateDateTime() != null && !place.getCreateDateTime().equals(getCreateDateTime()))
            cv.put(ColumnNames.createDateTime.name(), place.getCreateDateTime());
        if(place.getDetail() != null && !place.getDetail().equals(getDetail()))
            cv.put(ColumnNames.detail.name(), place.getDetail());
        // Only a true flag is written, so an update can mark a row as existing on the server but
        // never sets it back to 0.
        if(place.isExistsOnServer())
            cv.put(ColumnNames.existsOnServer.name(), place.isExistsOnServer());
        return cv;
    }

    @Override
    public long GetLocalPrimaryKey() {
        return _id;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        // Ordinal 1, the placeActionId column, whose value GetRemotePrimaryKey returns.
        return PlaceActionsItem.ColumnNames.placeActionId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        return placeActionId;
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {

    }

    @Override
    public PlaceActionsItem ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
        PlaceActionsItem temp = new PlaceActionsItem();
        // Column indexes come from enum ordinals, so the cursor must carry columns in
        // GetDBColumnNames order; for example, existsOnServer is read at index 11.
        temp.set_id(cursor.getLong(ColumnNames._id.ordinal()));
        temp.setPlaceActionId(cursor.getInt(ColumnNames.placeActionId.ordinal()));
        temp.setPoints(cursor.getInt(ColumnNames.points.ordinal()));
        temp.setQuantity(cursor.getInt(ColumnNames.quantity.ordinal()));
        temp.setActionType(cursor.getInt(ColumnNames.actionType.ordinal()));
        temp.setExpirationDateTime(cursor.getString(ColumnNames.expirationDateTime.ordinal()));
        temp.setStartDateTime(cursor.getString(ColumnNames.startDateTime.ordinal()));
        temp.setModifiedDateTime(cursor.getString(ColumnNames.modifiedDateTime.ordinal()));
        temp.setCreateDateTime(cursor.getString(ColumnNames.createDateTime.ordinal()));
        temp.setDetail(cursor.getString(ColumnNames.detail.ordinal()));
        temp.setPlaceLoyaltyId(cursor.getInt(ColumnNames.placeLoyaltyId.ordinal()));
        // Any stored value other than 1, including 0 or NULL, reads back as false.
        temp.setExistsOnServer(cursor.getInt(ColumnNames.existsOnServer.ordinal())==1);
        return temp;
    }

    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject json) {
        return null;
    }

    public int getPlaceActionId() {
        return placeActionId;
    }

    public int getPoints() {
        return points;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getActionType() {
        return actionType;
    }

    public String getDetail() {
        return detail;
    }

    public String getExpirationDateTime() {
        return expirationDateTime;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public int getPlaceLoyaltyId() {
        return placeLoyaltyId;
    }

    public boolean isExistsOnServer() {
        return existsOnServer;
    }


    public void setPlaceActionId(int placeActionId) {
        this.placeActionId = placeActionId;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExpirationDateTime(String expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setPlaceLoyaltyId(int placeLoyaltyId) {
        this.placeLoyaltyId = placeLoyaltyId;
    }

    public void setExistsOnServer(boolean existsOnServer) {
        this.existsOnServer = existsOnServer;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

}
