/*
 * Maps one place loyalty program between its SQLite row and a Java object, and ties it to three
 * child collections: actions, rewards and specials. Scalar fields go through DB_CREATE_TABLE, the
 * ColumnNames enum, GetContentValues, GetUpdateValues and ObjectAtCursor, like the other model
 * objects. Children are linked only by the remote placeLoyaltyId. CreateRelatedObjects stamps that
 * id on each child before handing it to the RelatedObjectLoader for insertion, and ObjectAtCursor
 * later asks the loader for children carrying the same id. The remote id must therefore be set
 * before children are saved or loaded.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * The child lists are not columns of this table; they live in their own tables and are attached
 * only in memory.
 */
public class PlaceLoyalty extends GalmezoModelObject {

    public static final String DB_TABLE_NAME = "place_loyalty";

    /**
     * Columns here are in a different order than in ColumnNames (userLoyaltyId is third here but
     * ordinal 11 in the enum), so reading by ordinal gives the right field only for queries that
     * project GetDBColumnNames rather than selecting columns in table order; pointMultiplier is
     * the one real column.
     */
    public static final String DB_CREATE_TABLE =
            "create table " + DB_TABLE_NAME + "(_id integer primary key autoincrement, "
                    + ColumnNames.placeLoyaltyId.name() + " int, " + ColumnNames.userLoyaltyId.name() + " int, "
                    + ColumnNames.placeId.name() + " int, "
                    + ColumnNames.loyaltyName.name() + " text, "
                    + ColumnNames.pointName.name() + " text, "
                    + ColumnNames.howToEarnPointsMessage.name() + " text, "
                    + ColumnNames.welcomeMessage.name() + " text, "
                    + ColumnNames.pointsAwardedInfo.name() + " text, "
                    + ColumnNames.notEnoughPointsInfo.name() + " text, "
                    + ColumnNames.mainInfo.name() + " text, "
                    + ColumnNames.programEndDate.name() + " text, "
                    + ColumnNames.pointMultiplier.name() + " real, "
                    + ColumnNames.existsOnServer.name() + " int);"; //true/false

    //sqlite table column names
    public enum ColumnNames {
        /**
         * Ordinals act as cursor indexes in ObjectAtCursor, so reordering these constants changes
         * which column each field is read from.
         */
        _id, placeLoyaltyId, placeId, loyaltyName, pointName, howToEarnPointsMessage, welcomeMessage, pointsAwardedInfo,
        notEnoughPointsInfo, mainInfo, programEndDate, userLoyaltyId, pointMultiplier, existsOnServer;
        /**
         * Cached copy of values(); GetDBColumnNames returns its 14 names in this order.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    };

    //object properties
    private long _id = 0;
    private int placeLoyaltyId = 0;
    private int placeId = 0;
    private String loyaltyName;
    private String pointName;
    private String howToEarnPointsMessage;
    private String welcomeMessage;
    private String pointsAwardedInfo;
    private String notEnoughPointsInfo;
    private String mainInfo;
    /**
     * Persisted under the programEndDate column.
     */
    private String programEndDateTime;
    private int userLoyaltyId = 0;
    /**
     * Stored as a SQLite real; GetUpdateValues compares it with exact equality.
     */
    private double pointMultiplier = 0.0;
    private boolean existsOnServer = false;
    /**
     * Null until set by a setter or ObjectAtCursor; CreateRelatedObjects iterates all three lists.
     */
    private List<PlaceActionsItem> placeActions;
    private List<PlaceRewardsItem> placeRewards;
    private List<PlaceSpecial> placeSpecials;

    public PlaceLoyalty(){

    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public String[] GetDBColumnNames() {
        // Projection order equals ordinal order, which ObjectAtCursor relies on.
        int count = PlaceLoyalty.ColumnNames.valuesList.length;
        String[] dbColumns = new String[count];
        for(int i = 0; i < count; i++) {
            dbColumns[i] = PlaceLoyalty.ColumnNames.valuesList[i].toString();
        }
        return dbColumns;
    }

    @Override
    public ContentValues GetContentValues() {
        // Leaves out _id for SQLite's autoincrement, and leaves out the child lists, which
        // CreateRelatedObjects saves separately.
        ContentValues cv = new ContentValues();
        cv.put(ColumnNames.placeLoyaltyId.name(), getPlaceLoyaltyId());
        cv.put(ColumnNames.placeId.name(), getPlaceId());
        cv.put(ColumnNames.loyaltyName.name(), getLoyaltyName());
        cv.put(ColumnNames.pointName.name(), getPointName());
        cv.put(ColumnNames.howToEarnPointsMessage.name(), getHowToEarnPointsMessage());
        cv.put(ColumnNames.welcomeMessage.name(), getWelcomeMessage());
        cv.put(ColumnNames.pointsAwardedInfo.name(), getPointsAwardedInfo());
        cv.put(ColumnNames.notEnoughPointsInfo.name(), getNotEnoughPointsInfo());
        cv.put(ColumnNames.mainInfo.name(), getMainInfo());
        cv.put(ColumnNames.programEndDate.name(), getProgramEndDateTime());
        cv.put(ColumnNames.userLoyaltyId.name(), getUserLoyaltyId());
        cv.put(ColumnNames.pointMultiplier.name(), getPointMultiplier());
        // Written as 1 or 0, which ObjectAtCursor tests with == 1.
        cv.put(ColumnNames.existsOnServer.name(), isExistsOnServer());
        return cv;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject updatedObject) {
        ContentValues cv = new ContentValues();
        // Throws ClassCastException when another model type is passed.
        PlaceLoyalty place = (PlaceLoyalty) updatedObject;

        //check each value, if updated, add to content values
        if (place.getLoyaltyName() != null && !place.getLoyaltyName().equals(getLoyaltyName()))
            cv.put(ColumnNames.loyaltyName.name(), place.getLoyaltyName());
        // Ints and the double compare by value, so a change to 0 is written; strings are skipped
        // when the new value is null, so a stored "Hi" welcomeMessage stays "Hi" against a null
        // incoming value.
        if (place.getPlaceId() != getPlaceId())
            cv.put(ColumnNames.placeId.name(), place.getPlaceId());
        if (place.getPointName() != null && !place.getPointName().equals(getPointName()))
            cv.put(ColumnNames.pointName.name(), place.getPointName());
        if (place.getHowToEarnPointsMessage() != null && !place.getHowToEarnPointsMessage().equals(getHowToEarnPointsMessage()))
            cv.put(ColumnNames.howToEarnPointsMessage.name(), place.getHowToEarnPointsMessage());
        if (place.getWelcomeMessage() != null && !place.getWelcomeMessage().equals(getWelcomeMessage()))
            cv.put(ColumnNames.welcomeMessage.name(), place.getWelcomeMessage());
        if (place.getPointsAwardedInfo() != null && !place.getPointsAwardedInfo().equals(getPointsAwardedInfo()))
            cv.put(ColumnNames.pointsAwardedInfo.name(), place.getPointsAwardedInfo());
        if (place.getNotEnoughPointsInfo() != null && !place.getNotEnoughPointsInfo().equals(getNotEnoughPointsInfo()))
            cv.put(ColumnNames.notEnoughPointsInfo.name(), place.getNotEnoughPointsInfo());
        if (place.getMainInfo() != null && !place.getMainInfo().equals(getMainInfo()))
            cv.put(ColumnNames.mainInfo.name(), place.getMainInfo());
        if (place.getProgramEndDateTime() != null && !place.getProgramEndDateTime().equals(getProgramEndDateTime()))
            cv.put(ColumnNames.programEndDate.name(), place.getProgramEndDateTime());
        // For example, userLoyaltyId 0 stored and 42 incoming adds userLoyaltyId=42.
        if (place.getUserLoyaltyId() != getUserLoyaltyId())
            cv.put(ColumnNames.userLoyaltyId.name(), place.getUserLoyaltyId());
        if (place.getPointMultiplier() != getPointMultiplier())
            cv.put(ColumnNames.pointMultiplier.name(), place.getPointMultiplier());
        // Only true is written; false leaves the stored flag unchanged.
        if (place.isExistsOnServer())
            cv.put(ColumnNames.existsOnServer.name(), place.isExistsOnServer());
        // Child lists are not compared; the update carries scalar columns only.
        return cv;
    }

    @Override
    public long GetLocalPrimaryKey() {
        return _id;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        // Ordinal 1 in ColumnNames, the placeLoyaltyId column.
        return PlaceLoyalty.ColumnNames.placeLoyaltyId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        return placeLoyaltyId;
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {

        // Each child first gets this program's remote id, so the lookups in ObjectAtCursor find it
        // again; children are saved as actions, then rewards, then specials, and all three lists
        // must be non-null because iterating a null list throws NullPointerException.
        for (PlaceActionsItem item : placeActions) {
            item.setPlaceLoyaltyId(this.getPlaceLoyaltyId());
            loader.CreateDBObject(item);
        }
        for (PlaceRewardsItem item : placeRewards) {
            item.setPlaceLoyaltyId(this.getPlaceLoyaltyId());
            loader.CreateDBObject(item);
        }

        for (PlaceSpecial special : placeSpecials){
            special.setPlaceLoyaltyId(this.getPlaceLoyaltyId());
            loader.CreateDBObject(special);
        }

    }

    @Override
    public PlaceLoyalty ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
        PlaceLoyalty temp = new PlaceLoyalty();
        // Reads by ordinal, so the cursor's columns must follow GetDBColumnNames; for example,
        // pointMultiplier is read as a double at index 12.
        temp.set_id(cursor.getLong(ColumnNames._id.ordinal()));
        temp.setPlaceLoyaltyId(cursor.getInt(ColumnNames.placeLoyaltyId.ordinal()));
        temp.setLoyaltyName(cursor.getString(ColumnNames.loyaltyName.ordinal()));
        temp.setPointName(cursor.getString(ColumnNames.pointName.ordinal()));
        temp.setHowToEarnPointsMessage(cursor.getString(ColumnNames.howToEarnPointsMessage.ordinal()));
        temp.setWelcomeMessage(cursor.getString(ColumnNames.welcomeMessage.ordinal()));
        temp.setPointsAwardedInfo(cursor.getString(ColumnNames.pointsAwardedInfo.ordinal()));
        temp.setNotEnoughPointsInfo(cursor.getString(ColumnNames.notEnoughPointsInfo.ordinal()));
        temp.setMainInfo(cursor.getString(ColumnNames.mainInfo.ordinal()));
        temp.setProgramEndDateTime(cursor.getString(ColumnNames.programEndDate.ordinal()));
        temp.setUserLoyaltyId(cursor.getInt(ColumnNames.userLoyaltyId.ordinal()));
        temp.setPlaceId(cursor.getInt(ColumnNames.placeId.ordinal()));
        temp.setPointMultiplier(cursor.getDouble(ColumnNames.pointMultiplier.ordinal()));
        // Any stored value other than 1 reads as false.
        temp.setExistsOnServer(cursor.getInt(ColumnNames.existsOnServer.ordinal()) == 1);

        // These lookups run after placeLoyaltyId is set on temp because each one is keyed by it,
        // so every row read makes three further loader calls.
        temp.setPlaceRewards(loader.fetchLoyaltyPlaceRewards(temp.getPlaceLoyaltyId()));
        temp.setPlaceActions(loader.fetchLoyaltyPlaceActions(temp.getPlaceLoyaltyId()));
        temp.setPlaceSpecials(loader.fetchLoyaltyPlaceSpecials(temp.getPlaceLoyaltyId()));
        return temp;
    }


    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject json) {
        return null;
    }


    public String getLoyaltyName() {
        return loyaltyName;
    }

    public String getPointName() {
        return pointName;
    }

    public String getHowToEarnPointsMessage() {
        return howToEarnPointsMessage;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public String getPointsAwardedInfo() {
        return pointsAwardedInfo;
    }

    public String getNotEnoughPointsInfo() {
        return notEnoughPointsInfo;
    }

    public String getMainInfo() {
        return mainInfo;
    }

    public int getPlaceId() { return placeId; }

    public String getProgramEndDateTime() {
        return programEndDateTime;
    }

    public double getPointMultiplier() {
        return pointMultiplier;
    }

    public boolean isExistsOnServer() {
        return existsOnServer;
    }

    public int getUserLoyaltyId() {
        return userLoyaltyId;
    }

    public int getPlaceLoyaltyId() {
        return placeLoyaltyId;
    }

    public List<PlaceActionsItem> getPlaceActions() {
        return placeActions;
    }

    public List<PlaceRewardsItem> getPlaceRewards() {
        return placeRewards;
    }

    public List<PlaceSpecial> getPlaceSpecials() {
        return placeSpecials;
    }

    public void setLoyaltyName(String p) {
        this.loyaltyName = p;
    }

    public void setPointName(String p) {
        this.pointName = p;
    }

    public void setHowToEarnPointsMessage(String p) {
        this.howToEarnPointsMessage = p;
    }

    public void setWelcomeMessage(String p) {
        this.welcomeMessage = p;
    }

    public void setPointsAwardedInfo(String p) {
        this.pointsAwardedInfo = p;
    }

    public void setNotEnoughPointsInfo(String p) {
        this.notEnoughPointsInfo = p;
    }

    public void setMainInfo(String mainInfo) {
        this.mainInfo = mainInfo;
    }

    public void setPlaceId(int p) { this.placeId = p; }

    public void setProgramEndDateTime(String p) {
        this.programEndDateTime = p;
    }

    public void setPointMultiplier(double p){
        this.pointMultiplier = p;
    }

    public void setExistsOnServer(boolean existsOnServer) {
        this.existsOnServer = existsOnServer;
    }

    public void setUserLoyaltyId(int userLoyaltyId) {
        this.userLoyaltyId = userLoyaltyId;
    }

    public void setPlaceLoyaltyId(int placeLoyaltyId) {
        this.placeLoyaltyId = placeLoyaltyId;
    }

    /**
     * The list is kept as passed, so later changes by the caller show through here.
     */
    public void setPlaceActions(List<PlaceActionsItem> placeActions) {
        this.placeActions = placeActions;
    }

    public void setPlaceRewards(List<PlaceRewardsItem> placeRewards) {
        this.placeRewards = placeRewards;
    }

    public void setPlaceSpecials(List<PlaceSpecial> placeSpecials) {
        this.placeSpecials = placeSpecials;
    }

    public long get_id() { return _id; }

    /**
     * Filled from the autoincrement column by ObjectAtCursor and returned by GetLocalPrimaryKey.
     */
    public void set_id(long _id) { this._id = _id; }
}
