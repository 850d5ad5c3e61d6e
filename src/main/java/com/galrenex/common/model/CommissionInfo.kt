/*
 * Parcelable holder for a commissioning flag with an optional countdown and start time.
 * writeToParcel and Creator must use the same field order.
 */
package com.galrenex.common.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Holder for commission info
 */
data class CommissionInfo(
    val commissioning: Boolean,
    val countdown: Int? = null,
    val startTime: Long? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (commissioning) 1 else 0)
        // Each optional value is preceded by a 1/0 presence int, so a null countdown writes only
        // 0.
        if (countdown != null) {
            dest.writeInt(1)
            dest.writeInt(countdown)
        } else dest.writeInt(0)
        if (startTime != null) {
            dest.writeInt(1)
            dest.writeLong(startTime)
        } else dest.writeInt(0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<CommissionInfo> {
        /**
         * Reads in the same order as writeToParcel; a 0 marker yields null and reads no value.
         */
        override fun createFromParcel(parcel: Parcel) = CommissionInfo(
            parcel.readInt() != 0,
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readLong() }
        )

        override fun newArray(size: Int): Array<CommissionInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommissionInfo> = Creator()
    }
}
