/*
 * Carries a sub-device's id, type number, mac, raw message and optional name, and sends them
 * across process boundaries through Parcelable by writing and reading the fields in one fixed
 * order.
 */
package com.galrenex.common.service_manager

import android.os.Parcel
import android.os.Parcelable

data class SubDevice(
    val deviceid: String,
    val uiid: Int,
    val mac: String,
    val rawMessage: DeviceInfoMsg,
    val name: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceid)
        dest.writeInt(uiid)
        dest.writeString(mac)
        // The nested message writes itself inline here, so createFromParcel must read it back at
        // this same position.
        rawMessage.writeToParcel(dest, flags)
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<SubDevice> {
        override fun createFromParcel(parcel: Parcel): SubDevice {
            // Reads in exactly the order writeToParcel wrote; deviceid and mac are asserted
            // non-null, while name may come back null.
            return SubDevice(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                DeviceInfoMsg.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SubDevice?> {
            return arrayOfNulls(size)
        }
    }
}
