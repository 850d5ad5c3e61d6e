/*
 * Device reference made of an id and a Zigbee sub-device flag, sent as a Parcelable; the private
 * Parcel constructor must read fields in the same order that writeToParcel writes them.
 */
package com.galrenex.common.db.entity

import android.os.Parcel
import android.os.Parcelable

data class RelatedDeviceEntity(
    val id: String,
    val isZigbeeSubDevice: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RelatedDeviceEntity> = object : Parcelable.Creator<RelatedDeviceEntity> {
            override fun createFromParcel(parcel: Parcel) = RelatedDeviceEntity(parcel)
            override fun newArray(size: Int): Array<RelatedDeviceEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A null id string throws NullPointerException, and any nonzero int reads as true.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(if (isZigbeeSubDevice) 1 else 0)
    }
}
