/*
 * Carries one capability setting (value, allowed values, permission, type and min/max/step bounds)
 * across a Parcel. Untyped fields go through GsonParceler's write and create, and the two strings
 * go through the Parcel directly. Creator rebuilds the object by reading the fields back in
 * exactly the order writeToParcel wrote them.
 */
package com.galrenex.common.service_manager

import android.os.Parcel
import android.os.Parcelable
import com.galrenex.common.utils.GsonParceler

data class CapabilitySetting(
    val value: Any?,
    val values: List<Any>?,
    val permission: String?,
    val type: String,
    val min: Any?,
    val max: Any?,
    val step: Any?,
    val additionalProperties: Map<String, Any>? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the wire format. Creator.createFromParcel reads the same eight
     * fields in this sequence, so reordering or adding a field means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(GsonParceler) {
            value.write(dest, flags)
            values.write(dest, flags)
            dest.writeString(permission)
            dest.writeString(type)
            min.write(dest, flags)
            max.write(dest, flags)
            step.write(dest, flags)
            additionalProperties.write(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<CapabilitySetting> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): CapabilitySetting {
            return CapabilitySetting(
                GsonParceler.create(parcel),
                GsonParceler.create(parcel) as List<Any>?,
                parcel.readString(),
                parcel.readString() as String,
                GsonParceler.create(parcel),
                GsonParceler.create(parcel),
                GsonParceler.create(parcel),
                GsonParceler.create(parcel) as Map<String, Any>?
            )
        }

        override fun newArray(size: Int): Array<CapabilitySetting?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CapabilitySetting> = Creator()
    }
}
