/*
 * Carries the pairing details of one fabric as four strings and passes them between Android
 * components through a Parcel.
 */
package com.galrenex.common.db.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 配网配对信息
 */
data class FabricEntity(
    val compressedFabricId: String,
    val vendorId: String,
    val label: String,
    val createAt: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FabricEntity> {
            override fun createFromParcel(parcel: Parcel): FabricEntity {
                // Reads the strings in the same order writeToParcel writes them; a null string
                // throws on the !! assertion.
                return FabricEntity(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FabricEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(compressedFabricId)
        dest.writeString(vendorId)
        dest.writeString(label)
        dest.writeString(createAt)
    }

}
