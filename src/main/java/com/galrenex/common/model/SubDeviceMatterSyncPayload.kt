/*
 * Holds two serial-number lists, synced and unsynced, and writes them into a Parcel and reads them
 * back so the payload can be passed between Android components.
 */
package com.galrenex.common.model

import android.os.Parcel
import android.os.Parcelable

data class SubDeviceMatterSyncPayload(
    val syncSerialNumberList: List<String>,
    val unsyncSerialNumberList: List<String>
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The synced list must be written first, because createFromParcel reads the lists back in the
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(syncSerialNumberList)
        dest.writeStringList(unsyncSerialNumberList)
    }

    companion object CREATOR : Parcelable.Creator<SubDeviceMatterSyncPayload> {

        override fun createFromParcel(parcel: Parcel): SubDeviceMatterSyncPayload {
            // Both lists were written from non-null fields, so the assertions hold for parcels
            // this class wrote.
            val syncSerialNumberList = parcel.createStringArrayList()!!
            val unsyncSerialNumberList = parcel.createStringArrayList()!!
            return SubDeviceMatterSyncPayload(syncSerialNumberList, unsyncSerialNumberList)
        }

        override fun newArray(size: Int): Array<SubDeviceMatterSyncPayload?> {
            return arrayOfNulls(size)
        }
    }
}
