/*
 * Holds the set of URLs for one image at its different sizes and crops. It is filled from JSON
 * through Gson under the serialized names shown, and passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel work as a pair: values are stored without
 * names, so the read side rebuilds the object purely by position.
 */
package com.galmezo.petpartner.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Image constructor(
    @Expose
    @SerializedName("squareLowResURL")
    var squareLowResURL: String? = null,
    @Expose
    @SerializedName("imageId")
    var imageId: Int = 0,
    @Expose
    @SerializedName("lowResThumbnailURL")
    var lowResThumbnailURL: String? = null,
    @Expose
    @SerializedName("squareHighResURL")
    var squareHighResURL: String? = null,
    @Expose
    @SerializedName("lowResURL")
    var lowResURL: String? = null,
    @Expose
    @SerializedName("highResURL")
    var highResURL: String? = null,
    @Expose
    @SerializedName("croppedHighResURL")
    var croppedHighResURL: String? = null,
    @Expose
    @SerializedName("croppedLowResURL")
    var croppedLowResURL: String? = null,
    @Expose
    @SerializedName("thumbnailURL")
    var thumbnailURL: String? = null,
    @Expose
    @SerializedName("createDateTime")
    var createDateTime: String? = null) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in constructor order. Any field added, removed or reordered here must change
     * the same way in createFromParcel, or later reads pick up the wrong values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.squareLowResURL)
        dest.writeInt(this.imageId)
        dest.writeString(this.lowResThumbnailURL)
        dest.writeString(this.squareHighResURL)
        dest.writeString(this.lowResURL)
        dest.writeString(this.highResURL)
        dest.writeString(this.croppedHighResURL)
        dest.writeString(this.croppedLowResURL)
        dest.writeString(this.thumbnailURL)
        dest.writeString(this.createDateTime)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android runtime looks up by name
         * to unparcel an Image.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel): Image {
                return Image(
                        source.readString(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString())
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }
}
