/*
 * Wraps an optional GalrenexInfo and parcels it behind a single 0/1 presence flag.
 */
package com.galrenex.common.service_manager

import android.os.Parcel
import android.os.Parcelable

data class Extra(
    val galrenexInfo: GalrenexInfo? = null
): Parcelable {
    companion object CREATOR: Parcelable.Creator<Extra> {
        override fun createFromParcel(parcel: Parcel) : Extra {
            // A 0 flag still yields an Extra, just with galrenexInfo null.
            return Extra(
                galrenexInfo = if (parcel.readInt() == 0) null else GalrenexInfo.CREATOR.createFromParcel(parcel)
            )
        }
        override fun newArray(size: Int): Array<Extra?> = arrayOfNulls(size)
    }
    override fun describeContents(): Int = 0

    /**
     * Writes 0 for a missing galrenexInfo, otherwise 1 followed by its fields, matching the flag
     * check in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The elvis only fires when galrenexInfo is null, because the let block ends in a
        // Unit-returning call.
        galrenexInfo?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
    }
}
