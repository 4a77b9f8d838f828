/*
 * Carries an error reply from the web service: an errorType and an errorMessage read from JSON,
 * which Device keeps when a response holds an errorMessage. It implements Parcelable so it can be
 * passed between Android components, writing the two strings and reading them back in the same
 * order. The database methods return null or 0, since the class has no table, columns or keys.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a Error instance.
 * <p>
 * This object inherits from the GalmezoModelObject class and can be passed as a Parcelable.
 * <p>
 * To construct from a remote source use the constructor Error(JSONObject jsonObject).
 */

public class Error extends GalmezoModelObject  implements Parcelable {

    /**
     * Within this package the name Error means this class, not java.lang.Error, because a type in
     * the same package shadows the implicit java.lang import.
     */
    public String errorType = "";
    public String errorMessage = "";

    /**
     * A null object returns at once, leaving both fields as empty strings.
     */
    public Error(JSONObject jsonObject) {
        super();
        if (jsonObject == null)
            return;
        try {
            this.errorType = JsonFieldReader.readString(jsonObject, "errorType");
            this.errorMessage = JsonFieldReader.readString(jsonObject, "errorMessage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Unsupported by this object.
    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {
    }

    @Override
    public String[] GetDBColumnNames() { return null; }

    @Override
    public String GetDBTableName() {
        return null;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        return 0;
    }

    @Override
    public long GetLocalPrimaryKey() {
        return 0;
    }

    @Override
    public long GetRemotePrimaryKey() {
        return 0;
    }

    @Override
    public ContentValues GetContentValues() {
        return null;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject updateObject) { return null; }

    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new Error(jsonObject);
        } else {
            return null;
        }
    }

    @Override
    public GalmezoModelObject ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order, type then message, must match the read order in Error(Parcel), because a
     * Parcel is read back by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorType);
        dest.writeString(this.errorMessage);
    }

    protected Error(Parcel in) {
        this.errorType = in.readString();
        this.errorMessage = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild Error objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel source) { return new Error(source); }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
