/*
 * Lets a fabric's compressed ID, vendor ID and label cross Android process boundaries as a
 * Parcelable, writing and reading the three strings in one fixed order.
 */
package com.galrenex.common.model

import android.os.Parcel
import android.os.Parcelable

data class OriginFabric(
    val compressedFabricId: String,
    val vendorId: String,
    val label: String,
) : Parcelable {
    companion object {
        /**
         * Makes CREATOR a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(compressedFabricId)
        dest.writeString(vendorId)
        dest.writeString(label)
    }

    class Creator : Parcelable.Creator<OriginFabric>  {
        override fun createFromParcel(parcel: Parcel): OriginFabric {
            // Reads the strings in write order, and a null string would throw here.
            return OriginFabric(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }
        override fun newArray(size: Int): Array<OriginFabric?> {
            return arrayOfNulls(size)
        }
    }
}
