/*
 * Parcels an optional device id and digest as two strings, and createFromParcel reads them back in
 * the same order.
 */
package com.galrenex.common.service_manager

import android.os.Parcel
import android.os.Parcelable

data class GalrenexInfo(
    val deviceid: String? = null,
    val digest: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(deviceid)
            writeString(digest)
        }
    }

    class Creator : Parcelable.Creator<GalrenexInfo> {
        override fun createFromParcel(parcel: Parcel): GalrenexInfo {
            return GalrenexInfo(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<GalrenexInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalrenexInfo> = Creator()
    }
}
