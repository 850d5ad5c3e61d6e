/*
 * Carries a device's identity, capability list and optional extras between processes as a
 * Parcelable, and can turn the same data into JSON or a generic map through Gson. writeToParcel
 * and createFromParcel must agree field for field. The order is seven strings, then a capability
 * count followed by each capability record, then flag-prefixed count and extra, then vendor. Any
 * field added, removed or reordered on one side must change the other in step.
 */
package com.galrenex.common.service_manager

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class DeviceInfoMsg(
    val manufacturer: String,
    val model: String,
    val galrenexModel: String? = null,
    val serialNumber: String,
    val firmwareVersion: String,
    val displayCategory: String,
    val linkLayerType: String,
    val capabilities: List<DeviceInfoMsgCapabilities>,
    val count: Int? = null,
    val extra: Extra? = null,
    val vendor: String? = null
) : Parcelable {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    fun toMap(): Map<*,*> {
        // Round-trips through JSON, so nested objects become maps and numbers come back as Gson's
        // untyped default, Double; a count of 3 appears as 3.0.
        return Gson().fromJson(toJson(), Map::class.java)
    }
    
    companion object CREATOR : Parcelable.Creator<DeviceInfoMsg> {
        override fun createFromParcel(parcel: Parcel): DeviceInfoMsg {
            // The non-null assertions throw if the sender wrote null for a required string.
            val manufacturer = parcel.readString()!!
            val model = parcel.readString()!!
            val galrenexModel = parcel.readString()
            val serialNumber = parcel.readString()!!
            val firmwareVersion = parcel.readString()!!
            val displayCategory = parcel.readString()!!
            val linkLayerType = parcel.readString()!!
            // The count written by writeToParcel tells how many capability records follow back to
            // back; each one consumes its own fields from the parcel.
            val capabilitiesSize = parcel.readInt()
            val capabilities = MutableList(capabilitiesSize) {
                DeviceInfoMsgCapabilities.CREATOR.createFromParcel(parcel)
            }
            // The presence flag is read first, and only a 1 is followed by the value; count = 5 is
            // written as 1 then 5, while null is a lone 0.
            val count = if (parcel.readInt() == 0) null else parcel.readInt()
            // Same presence-flag scheme as count, so a null extra takes one int and Extra's own
            // fields are read only after a 1.
            val extra = if (parcel.readInt() == 0) null else Extra.CREATOR.createFromParcel(parcel)
            val vendor = parcel.readString()

            return DeviceInfoMsg(
                manufacturer,
                model,
                galrenexModel,
                serialNumber,
                firmwareVersion,
                displayCategory,
                linkLayerType,
                capabilities,
                count,
                extra,
                vendor
            )
        }

        override fun newArray(size: Int): Array<DeviceInfoMsg?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(manufacturer)
        dest.writeString(model)
        dest.writeString(galrenexModel)
        dest.writeString(serialNumber)
        dest.writeString(firmwareVersion)
        dest.writeString(displayCategory)
        dest.writeString(linkLayerType)
        dest.writeInt(capabilities.size)
        capabilities.forEach { it.writeToParcel(dest, flags) }
        if (count == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(count)
        }
        if (extra == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            extra.writeToParcel(dest, flags)
        }
        dest.writeString(vendor)
    }
}
