/*
 * Describes one capability with its permission, optional configuration and per-key settings, and
 * parcels it for DeviceInfoMsg. The configuration map is handed to GsonParceler in both
 * directions. Settings are written as a presence flag, then a size, then for each entry a key, a
 * 0/1 value flag and the setting itself. The read side walks exactly this sequence.
 */
package com.galrenex.common.service_manager

import android.os.Parcel
import android.os.Parcelable
import com.galrenex.common.utils.GsonParceler

data class DeviceInfoMsgCapabilities(

    override val capability: String,
    override val permission: String?,
    override val name: String? = null,
    val configuration: Map<String, Any>? = null,
    override val settings: Map<String, CapabilitySetting?>? = null

) : BaseCapability, Parcelable {

    companion object CREATOR : Parcelable.Creator<DeviceInfoMsgCapabilities> {
        override fun createFromParcel(parcel: Parcel): DeviceInfoMsgCapabilities {
            val capability = parcel.readString()!!
            val permission = parcel.readString()
            val name = parcel.readString()
            // The cast cannot be checked at runtime, so a non-map payload would only fail when the
            // entries are used.
            @Suppress("UNCHECKED_CAST")
            val configuration = GsonParceler.create(parcel) as Map<String, Any>?
            val settings = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // Presized to the written entry count, and insertion-ordered so entries come back
                // in the order they were written.
                LinkedHashMap<String, CapabilitySetting?>(size).also { map ->
                    repeat(size) {
                        // A null key read from the parcel is stored as the empty string, so two
                        // null keys would collide on one entry.
                        val key = parcel.readString().orEmpty()
                        val value = if (parcel.readInt() == 0) {
                            null
                        } else {
                            CapabilitySetting.CREATOR.createFromParcel(parcel)
                        }
                        map[key] = value
                    }
                }
            }
            return DeviceInfoMsgCapabilities(capability, permission, name, configuration, settings)
        }

        override fun newArray(size: Int): Array<DeviceInfoMsgCapabilities?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(capability)
        dest.writeString(permission)
        dest.writeString(name)
        // The extension call is scoped with `with` so that GsonParceler's write is available on
        // the nullable map.
        with(GsonParceler) { configuration.write(dest, flags) }
        if (settings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(settings.size)
            settings.forEach { (key, value) ->
                dest.writeString(key)
                if (value == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    value.writeToParcel(dest, flags)
                }
            }
        }
    }
}
