/*
 * Maps one service offered by a provider between a local SQLite table, server JSON and Android
 * Parcels. Rows are written as ContentValues keyed by ColumnNames names. ObjectAtCursor reads them
 * back by enum ordinal, so the order of ColumnNames, the DDL and the projection from
 * GetDBColumnNames must line up. GetUpdateValues compares the stored record (this) with a newer
 * copy and emits only changed columns. The service kind is persisted as a ServiceClassification
 * ordinal, so changing the enum order would change what stored numbers mean.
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

public class ProviderService extends GalmezoModelObject implements Parcelable {
    // Kind of service; stored by ordinal
    public enum ServiceClassification {
        None,
        Dropoff,
        CustomService,
        Veterinary,
        Grooming,
        Boarding,
        WalkingSitting, Retail, Emergency, Other,
        Training,
        PrescriptionRefill,
        VirtualCare;

        /**
         * Cached once because values() builds a new array on each call; fromKey and ObjectAtCursor
         * index into it.
         */
        public static final ServiceClassification[] valuesList = values();

        /**
         * Maps a numeric key to its kind. With 13 constants, fromKey(3) returns Veterinary and
         * fromKey(13) returns null. A negative key is not checked and throws
         * ArrayIndexOutOfBoundsException.
         */
        public static ServiceClassification fromKey(int key) {
            if(key >= valuesList.length) {
                return null;
            }
            return valuesList[key];
        }
    };

    /**
     * The ordinals double as cursor column indexes, for example type is index 6. Reordering
     * constants shifts every positional read in ObjectAtCursor.
     */
    public enum ColumnNames {
        _id,
        providerServiceId,
        displayOrder,
        name,
        description,
        requiresDuration,
        type,
        existsOnServer,
        placeSpecialId,
        placeId;

        public static final ColumnNames[] valuesList = values();
    }

    public static String DB_TABLE_NAME = "providerServices";
    /**
     * Columns are declared in the same order as ColumnNames, which the ordinal-based cursor reads
     * rely on.
     */
    public static final String DB_CREATE_TABLE =
            "create table " + DB_TABLE_NAME + " (" + ColumnNames._id.name()
                    + " integer primary key autoincrement, "
                    + ColumnNames.providerServiceId.name() + " int, "
                    + ColumnNames.displayOrder.name() + " int, "
                    + ColumnNames.name.name() + " text, "
                    + ColumnNames.description.name() + " text, "
                    + ColumnNames.requiresDuration.name() + " int, "
                    + ColumnNames.type.name() + " int, "
                    + ColumnNames.existsOnServer.name() + " int, "
                    + ColumnNames.placeSpecialId.name() + " int, "
                    + ColumnNames.placeId.name() + " int );";
    /**
     * -1 marks an id that has not been assigned, either locally or by the server.
     */
    public long rowId = -1;
    public long providerServiceId = -1;
    public long placeId = -1;
    public long placeSpecialId = -1;

    public String name = "";
    public String description = "";
    public int displayOrder;
    public ServiceClassification type;
    public boolean requiresDuration;
    public boolean existsOnServer;

    /**
     * Non-null only when the server JSON carried an errorMessage; all other fields then keep their
     * defaults.
     */
    public Error errors;

    @Override
    public void CreateRelatedObjects(final RelatedObjectLoader loader) {
    }

    public ProviderService() {
        displayOrder = 0;
        type = ServiceClassification.None;
        requiresDuration = false;
        existsOnServer = true;

        errors = null;
    }

    @Override
    public ContentValues GetContentValues() {
        // rowId is left out so that an insert lets SQLite assign _id through autoincrement.
        ContentValues values = new ContentValues();

        values.put(ColumnNames.providerServiceId.name(), providerServiceId);
        values.put(ColumnNames.name.name(), name);
        values.put(ColumnNames.description.name(), description);
        values.put(ColumnNames.displayOrder.name(), displayOrder);
        // A null type is stored as SQL NULL rather than as an ordinal.
        values.put(ColumnNames.type.name(), type != null ? type.ordinal() : null);
        values.put(ColumnNames.requiresDuration.name(), requiresDuration);
        values.put(ColumnNames.existsOnServer.name(), existsOnServer);
        values.put(ColumnNames.placeId.name(), placeId);
        values.put(ColumnNames.placeSpecialId.name(), placeSpecialId);

        return values;
    }

    @Override
    public String[] GetDBColumnNames() {
        // Builds the projection in enum order, which keeps cursor indexes equal to ColumnNames
        // ordinals.
        String[] listNames = new String[ColumnNames.valuesList.length];
        for(int i = 0; i < ColumnNames.valuesList.length; ++i) {
            listNames[i] = ColumnNames.valuesList[i].toString();
        }
        return listNames;
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public long GetLocalPrimaryKey() {
        return rowId;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        return ColumnNames.providerServiceId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        return providerServiceId;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject localObject) {
        ContentValues values = new ContentValues();
        ProviderService newProvider = (ProviderService)localObject;

        // existsOnServer can only be raised to true here, never cleared.
        if (newProvider.existsOnServer) {
            values.put(ColumnNames.existsOnServer.name(), Boolean.TRUE);
        }
        if (!newProvider.name.equals(this.name)) {
            values.put(ColumnNames.name.name(), newProvider.name);
        }
        if (!newProvider.description.equals(this.description)) {
            values.put(ColumnNames.description.name(), newProvider.description);
        }
        if(newProvider.displayOrder != this.displayOrder) {
            values.put(ColumnNames.displayOrder.name(), newProvider.displayOrder);
        }
        // A null incoming type never overwrites the stored one.
        if(newProvider.type != null && newProvider.type != this.type) {
            values.put(ColumnNames.type.name(), newProvider.type.ordinal());
        }
        if(newProvider.requiresDuration != this.requiresDuration) {
            values.put(ColumnNames.requiresDuration.name(), newProvider.requiresDuration);
        }
        // Ids of 0 or below count as unset. A new placeId of -1 leaves a stored 7 untouched, while
        // a new 9 replaces it.
        if (newProvider.placeId > 0 && newProvider.placeId != this.placeId) {
            values.put(ColumnNames.placeId.name(), newProvider.placeId);
        }
        if (newProvider.placeSpecialId > 0 && newProvider.placeSpecialId != this.placeSpecialId) {
            values.put(ColumnNames.placeSpecialId.name(), newProvider.placeSpecialId);
        }


        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rowId);
        dest.writeLong(this.providerServiceId);
        dest.writeLong(this.placeId);
        dest.writeLong(this.placeSpecialId);

        dest.writeString(this.name);
        dest.writeString(this.description);

        dest.writeInt(this.displayOrder);
        // -1 stands for a null type, since ordinals start at 0.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.requiresDuration ? (byte) 1 : (byte) 0);
        dest.writeByte(this.existsOnServer ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.errors, flags);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected ProviderService(Parcel in) {
        this.rowId = in.readLong();

        this.providerServiceId = in.readLong();
        this.placeId = in.readLong();
        this.placeSpecialId = in.readLong();

        this.name = in.readString();
        this.description = in.readString();
        this.displayOrder = in.readInt();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ServiceClassification.values()[tmpType];
        this.requiresDuration = in.readByte() != 0;
        this.existsOnServer = in.readByte() != 0;

        this.errors = in.readParcelable(Error.class.getClassLoader());
    }

    @Override
    public ProviderService ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor dbCursor) {
        ProviderService p = new ProviderService();
        p.rowId = dbCursor.getLong(ColumnNames._id.ordinal());
        p.providerServiceId = dbCursor.getLong(ColumnNames.providerServiceId.ordinal());
        p.name = dbCursor.getString(ColumnNames.name.ordinal());
        p.description = dbCursor.getString(ColumnNames.description.ordinal());
        p.displayOrder = dbCursor.getInt(ColumnNames.displayOrder.ordinal());
        // The stored ordinal indexes valuesList directly, with no range check.
        p.type = ServiceClassification.valuesList[dbCursor.getInt(ColumnNames.type.ordinal())];
        p.placeId = dbCursor.getLong(ColumnNames.placeId.ordinal());
        p.placeSpecialId = dbCursor.getLong(ColumnNames.placeSpecialId.ordinal());

        // Any stored value other than 1 leaves requiresDuration false.
        if(dbCursor.getInt(ColumnNames.requiresDuration.ordinal()) == 1) {
            p.requiresDuration = true;
        }
        p.existsOnServer = dbCursor.getInt(ColumnNames.existsOnServer.ordinal()) == 1;
        return p;
    }

    public static final Creator<ProviderService> CREATOR = new Creator<ProviderService>() {
        @Override
        public ProviderService createFromParcel(Parcel source) {
            return new ProviderService(source);
        }

        @Override
        public ProviderService[] newArray(int size) {
            return new ProviderService[size];
        }
    };
    
    @Override
    public ProviderService ObjectFromJSON(JSONObject provider) {
        if(provider != null) {
            return new ProviderService(provider);
        }
        return null;
    }

    /**
     * Sets the same defaults as the no-argument constructor first, so an early return still leaves
     * a usable object. placeId and placeSpecialId are not read from JSON and stay -1.
     */
    public ProviderService(JSONObject obj) {
        this.displayOrder = 0;
        this.type = ServiceClassification.None;
        this.requiresDuration = false;
        this.existsOnServer = true;
        this.errors = null;

        try {
            // An error response fills only errors and skips every data field.
            if(!obj.isNull("errorMessage")) {
                errors = new Error(obj);
                return;
            }
            this.providerServiceId = JsonFieldReader.getLong(obj, ColumnNames.providerServiceId.name());
            this.name = JsonFieldReader.getString(obj, ColumnNames.name.name());
            this.description = JsonFieldReader.getString(obj, ColumnNames.description.name());
            this.displayOrder = JsonFieldReader.getInt(obj, ColumnNames.displayOrder.name());
            // An unknown type key above the last ordinal makes type null.
            this.type = ServiceClassification.fromKey(JsonFieldReader.getInt(obj, ColumnNames.type.name()));
            this.requiresDuration = JsonFieldReader.getBoolean(obj, ColumnNames.requiresDuration.name());
            this.existsOnServer = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
