/*
 * Describes one service a provider offers, filled from JSON and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the five fields in the
 * same order (display order, name, duration flag, service id, type), because a Parcel is read back
 * by position. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.galmezo.petpartner.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProviderServicesItem implements Parcelable {

    @SerializedName("displayOrder")
    @Expose
    private int displayOrder;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("requiresDuration")
    @Expose
    private boolean requiresDuration;

    @SerializedName("providerServiceId")
    @Expose
    private int providerServiceId;

    @SerializedName("type")
    @Expose
    private int type;

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequiresDuration() {
        return requiresDuration;
    }

    public void setRequiresDuration(boolean requiresDuration) {
        this.requiresDuration = requiresDuration;
    }

    public int getProviderServiceId() {
        return providerServiceId;
    }

    public void setProviderServiceId(int providerServiceId) {
        this.providerServiceId = providerServiceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    //=================
    // Parcelable
    //=================
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. A new field
        // has to be added at the same position in both.
        dest.writeInt(this.displayOrder);
        dest.writeString(this.name);
        // The flag goes out as a single byte: 1 for true, 0 for false.
        dest.writeByte(this.requiresDuration ? (byte) 1 : (byte) 0);
        dest.writeInt(this.providerServiceId);
        dest.writeInt(this.type);
    }

    /**
     * No-arg constructor for deserialization and manual creation. The fields start at 0, null and
     * false.
     */
    public ProviderServicesItem() {
    }

    protected ProviderServicesItem(Parcel in) {
        this.displayOrder = in.readInt();
        this.name = in.readString();
        // Any non-zero byte reads as true, which matches the 1/0 written by writeToParcel.
        this.requiresDuration = in.readByte() != 0;
        this.providerServiceId = in.readInt();
        this.type = in.readInt();
    }

    public static final Creator<ProviderServicesItem> CREATOR = new Creator<ProviderServicesItem>() {
        @Override
        public ProviderServicesItem createFromParcel(Parcel source) {
            return new ProviderServicesItem(source);
        }

        @Override
        public ProviderServicesItem[] newArray(int size) {
            // Used when an array of items is unparcelled; every slot in the returned array starts
            // null.
            return new ProviderServicesItem[size];
        }
    };
}
