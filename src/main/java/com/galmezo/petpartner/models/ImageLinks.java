/*
 * Converts an image's id and its sized and cropped URL variants between a SQLite row, a
 * web-service JSON object and an Android Parcel. ColumnNames ordinals are used directly as cursor
 * column indices, so reads depend on a projection in enum order, which GetDBColumnNames returns.
 * GetUpdateValues compares two instances URL by URL to build a partial update row. No related rows
 * exist, so CreateRelatedObjects does nothing.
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

public class ImageLinks extends GalmezoModelObject implements Parcelable {

    public static String DB_TABLE_NAME = "imageLinks";
    /**
     * Columns after _id appear in ColumnNames order, so each constant's ordinal equals its cursor
     * index.
     */
    public static final String DB_CREATE_TABLE = "create table "
            + DB_TABLE_NAME
            + " (_id integer primary key autoincrement, "
            + ColumnNames.imageId.name() + " int, "
            + ColumnNames.createDateTime.name() + " text, "
            + ColumnNames.croppedHighResURL.name() + " text, "
            + ColumnNames.croppedLowResURL.name() + " text, "
            + ColumnNames.highResURL.name() + " text, "
            + ColumnNames.lowResThumbnailURL.name() + " text, "
            + ColumnNames.lowResURL.name() + " text, "
            + ColumnNames.squareHighResURL.name() + " text, "
            + ColumnNames.squareLowResURL.name() + " text, "
            + ColumnNames.thumbnailURL.name() + " text );";

    /**
     * Order must stay equal to the table's column order. createDateTime at ordinal 2 has no
     * matching field but still holds its index, which puts the URL columns at ordinals 3 to 10.
     */
    public enum ColumnNames {
        _id,
        imageId,
        createDateTime,
        croppedHighResURL,
        croppedLowResURL,
        highResURL,
        lowResThumbnailURL,
        lowResURL,
        squareHighResURL,
        squareLowResURL,
        thumbnailURL;

        public static final ColumnNames valuesList[] = ColumnNames.values();
    }

    /**
     * -1 until the object is read from a cursor; GetContentValues leaves _id out so SQLite assigns
     * it.
     */
    public long rowId = -1;
    public long imageId = -1;
    /**
     * Empty-string defaults keep a newly built object's URLs non-null for the equals calls in
     * GetUpdateValues.
     */
    public String croppedHighResURL = "";
    public String croppedLowResURL = "";
    public String highResURL = "";
    public String lowResThumbnailURL = "";
    public String lowResURL = "";
    public String squareHighResURL = "";
    public String squareLowResURL = "";
    public String thumbnailURL = "";

    /**
     * Filled only when the JSON carried an errorMessage; every other field then keeps its default.
     */
    public Error errors = null;

    //Normal Constructor
    public ImageLinks() {
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader)
    {
    }

    @Override
    public ContentValues GetContentValues()
    {
        // Insert row without _id, so the database assigns it; createDateTime is not written.
        ContentValues values = new ContentValues();
        values.put(ColumnNames.imageId.name(), imageId);
        values.put(ColumnNames.croppedHighResURL.name(), croppedHighResURL);
        values.put(ColumnNames.croppedLowResURL.name(), croppedLowResURL);
        values.put(ColumnNames.highResURL.name(), highResURL);
        values.put(ColumnNames.lowResThumbnailURL.name(), lowResThumbnailURL);
        values.put(ColumnNames.lowResURL.name(), lowResURL);
        values.put(ColumnNames.squareHighResURL.name(), squareHighResURL);
        values.put(ColumnNames.squareLowResURL.name(), squareLowResURL);
        values.put(ColumnNames.thumbnailURL.name(), thumbnailURL);
        return values;
    }

    @Override
    public String[] GetDBColumnNames()
    {
        // Names in ordinal order, the projection ObjectAtCursor expects.
        ColumnNames[] columns = ImageLinks.ColumnNames.valuesList;
        String[] columnNames = new String[columns.length];
        for(int i = 0; i < columnNames.length; i++)
        {
            columnNames[i] = columns[i].toString();
        }
        return columnNames;
    }

    @Override
    public String GetDBTableName()
    {
        return ImageLinks.DB_TABLE_NAME;
    }

    @Override
    public long GetLocalPrimaryKey()
    {
        return rowId;
    }

    @Override
    public int GetRemotePrimaryColumnIndex()
    {
        // Returns ordinal 1, the imageId column's index.
        return ImageLinks.ColumnNames.imageId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey()
    {
        return imageId;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject original)
    {
        // For each URL that differs, stores the value from original, not this object's. For
        // example, this.highResURL "a" and original.highResURL "b" put highResURL = "b"; imageId
        // and rowId are not compared, and if every URL matches the result is empty.
        ContentValues values = new ContentValues();
        // Throws ClassCastException when original is not an ImageLinks.
        ImageLinks updateObject = (ImageLinks)original;
        if (!updateObject.croppedHighResURL.equals(croppedHighResURL))
        {
            values.put(ColumnNames.croppedHighResURL.name(), updateObject.croppedHighResURL);
        }
        if (!updateObject.croppedLowResURL.equals(croppedLowResURL))
        {
            values.put(ColumnNames.croppedLowResURL.name(), updateObject.croppedLowResURL);
        }
        if (!updateObject.highResURL.equals(highResURL))
        {
            values.put(ColumnNames.highResURL.name(), updateObject.highResURL);
        }
        if (!updateObject.lowResThumbnailURL.equals(lowResThumbnailURL))
        {
            values.put(ColumnNames.lowResThumbnailURL.name(), updateObject.lowResThumbnailURL);
        }
        if (!updateObject.lowResURL.equals(lowResURL))
        {
            values.put(ColumnNames.lowResURL.name(), updateObject.lowResURL);
        }
        if (!updateObject.squareHighResURL.equals(squareHighResURL))
        {
            values.put(ColumnNames.squareHighResURL.name(), updateObject.squareHighResURL);
        }
        if (!updateObject.squareLowResURL.equals(squareLowResURL))
        {
            values.put(ColumnNames.squareLowResURL.name(), updateObject.squareLowResURL);
        }
        if (!updateObject.thumbnailURL.equals(thumbnailURL))
        {
            values.put(ColumnNames.thumbnailURL.name(), updateObject.thumbnailURL);
        }
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, which reads positionally.
        dest.writeLong(this.rowId);
        dest.writeLong(this.imageId);
        dest.writeString(this.croppedHighResURL);
        dest.writeString(this.croppedLowResURL);
        dest.writeString(this.highResURL);
        dest.writeString(this.lowResThumbnailURL);
        dest.writeString(this.lowResURL);
        dest.writeString(this.squareHighResURL);
        dest.writeString(this.squareLowResURL);
        dest.writeString(this.thumbnailURL);
        // errors goes last; the Parcel constructor reads it last with Error's class loader.
        dest.writeParcelable(this.errors, flags);
    }

    @Override
    public ImageLinks ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor)
    {
        // Reads each column by ordinal; ordinal 2, createDateTime, is skipped because no field
        // holds it.
        ImageLinks object = new ImageLinks();
        object.rowId = cursor.getLong(ImageLinks.ColumnNames._id.ordinal());
        object.imageId = cursor.getLong(ImageLinks.ColumnNames.imageId.ordinal());

        object.croppedHighResURL = cursor.getString(ImageLinks.ColumnNames.croppedHighResURL.ordinal());
        object.croppedLowResURL = cursor.getString(ImageLinks.ColumnNames.croppedLowResURL.ordinal());
        object.highResURL = cursor.getString(ImageLinks.ColumnNames.highResURL.ordinal());
        object.lowResThumbnailURL = cursor.getString(ImageLinks.ColumnNames.lowResThumbnailURL.ordinal());
        object.lowResURL = cursor.getString(ImageLinks.ColumnNames.lowResURL.ordinal());
        object.squareHighResURL = cursor.getString(ImageLinks.ColumnNames.squareHighResURL.ordinal());
        object.squareLowResURL = cursor.getString(ImageLinks.ColumnNames.squareLowResURL.ordinal());
        object.thumbnailURL = cursor.getString(ImageLinks.ColumnNames.thumbnailURL.ordinal());
        return object;
    }

    @Override
    public ImageLinks ObjectFromJSON(JSONObject json)
    {
        // Null input yields null; the receiver acts only as a factory and is left unchanged.
        ImageLinks returnObject = null;
        if (json != null)
        {
            returnObject = new ImageLinks(json);
        }
        return returnObject;
    }

    /**
     * When errorMessage holds a non-null value, only errors is set; otherwise each URL is read by
     * its column name. A JSONException is printed and fields read before it remain.
     */
    public ImageLinks(JSONObject json)
    {
        try
        {
            if (!json.isNull("errorMessage"))
            {
                errors = new Error(json);
            }
            else
            {
                this.imageId = JsonFieldReader.getLong(json, ColumnNames.imageId.name());
                this.croppedHighResURL = JsonFieldReader.getString(json, ColumnNames.croppedHighResURL.name());
                this.croppedLowResURL = JsonFieldReader.getString(json, ColumnNames.croppedLowResURL.name());
                this.highResURL = JsonFieldReader.getString(json, ColumnNames.highResURL.name());
                this.lowResThumbnailURL = JsonFieldReader.getString(json, ColumnNames.lowResThumbnailURL.name());
                this.lowResURL = JsonFieldReader.getString(json, ColumnNames.lowResURL.name());
                this.squareHighResURL = JsonFieldReader.getString(json, ColumnNames.squareHighResURL.name());
                this.squareLowResURL = JsonFieldReader.getString(json, ColumnNames.squareLowResURL.name());
                this.thumbnailURL = JsonFieldReader.getString(json, ColumnNames.thumbnailURL.name());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the exact order writeToParcel wrote.
     */
    protected ImageLinks(Parcel in) {
        this.rowId = in.readLong();
        this.imageId = in.readLong();
        this.croppedHighResURL = in.readString();
        this.croppedLowResURL = in.readString();
        this.highResURL = in.readString();
        this.lowResThumbnailURL = in.readString();
        this.lowResURL = in.readString();
        this.squareHighResURL = in.readString();
        this.squareLowResURL = in.readString();
        this.thumbnailURL = in.readString();
        this.errors = (Error) in.readParcelable(Error.class.getClassLoader());
    }

    /**
     * Creator that Parcelable requires so Android can rebuild ImageLinks instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<ImageLinks> CREATOR = new Parcelable.Creator<ImageLinks>() {
        @Override
        public ImageLinks createFromParcel(Parcel source) {
            return new ImageLinks(source);
        }

        @Override
        public ImageLinks[] newArray(int size) {
            return new ImageLinks[size];
        }
    };
}
