/*
 * Carries two lists of device serial numbers, synced and unsynced, through a Parcel. writeToParcel
 * writes the lists in that order and createFromParcel reads them back in the same order, so the
 * two methods must stay aligned.
 */
package com.galrenex.common.model

import android.os.Parcel
import android.os.Parcelable

data class BleRemoteDeviceMatterSyncPayload(
    // 同步的设备序列号列表
    val syncSerialNumberList: List<String>,

    // 未同步的设备序列号列表
    val unsyncSerialNumberList: List<String>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(syncSerialNumberList)
        dest.writeStringList(unsyncSerialNumberList)
    }

    companion object CREATOR : Parcelable.Creator<BleRemoteDeviceMatterSyncPayload> {
        override fun createFromParcel(parcel: Parcel): BleRemoteDeviceMatterSyncPayload {
            // The !! holds because writeToParcel always writes both lists from non-null fields.
            return BleRemoteDeviceMatterSyncPayload(
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<BleRemoteDeviceMatterSyncPayload?> {
            return arrayOfNulls(size)
        }
    }
}
