/*
 * Describes one device decoded from JSON, where Gson maps annotated keys such as deviceid and
 * fwVersion onto the properties, and lets it pass between Android components as a Parcelable.
 * writeToParcel and createFromParcel must handle the fields in exactly the same order, because a
 * Parcel stores values by position, with no names. The two loosely typed collections, tags and
 * devGroups, go through GsonParceler in both directions. The nullable createdAt is preceded by a
 * presence flag.
 */
package com.galrenex.common.db.entity

import android.os.Parcel
import android.os.Parcelable
import com.galrenex.common.utils.GsonParceler
import com.google.gson.annotations.SerializedName

data class DeviceEntity(
    @SerializedName("deviceid") val deviceId: String,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("productModel") val productModel: String? = null,
    @SerializedName("fwVersion") val firmwareVersion: String? = null,
    @SerializedName("secretKey") val secretKey: String = "",
    @SerializedName("matterNodeId") val matterNodeId: String? = null,
    @SerializedName("matterFabricId") val matterFabricId: String? = null,
    @SerializedName("uiid") val uiId: Int = 0,
    @SerializedName("apikey") val apikey: String = "",
    @SerializedName("parentid") val parentid: String? = "",
    val zigbeeMac: String? = null,
    val tags: Map<String, Any>? = null,
    val devGroups: List<Map<String, Any>>? = null,
    val denyFeatures: List<String>? = null,
    val familyId: String? = null,
    val familyName: String? = null,
    val roomId: String? = null,
    val brandName: String? = null,
    val createdAt: Long? = null,
    @SerializedName("index") val index: Int = 0
) : Parcelable {
    /**
     * Field order here is the wire format. Adding, removing or reordering a write needs the same
     * change in createFromParcel, or every later read shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(type)
        dest.writeString(name)
        dest.writeString(productModel)
        dest.writeString(firmwareVersion)
        dest.writeString(secretKey)
        dest.writeString(matterNodeId)
        dest.writeString(matterFabricId)
        dest.writeInt(uiId)
        dest.writeString(apikey)
        dest.writeString(parentid)
        dest.writeString(zigbeeMac)
        with(GsonParceler) { tags.write(dest, flags) }
        with(GsonParceler) { devGroups.write(dest, flags) }
        dest.writeStringList(denyFeatures)
        dest.writeString(familyId)
        dest.writeString(familyName)
        dest.writeString(roomId)
        dest.writeString(brandName)
        // Parcel has no nullable long, so an int flag comes first: null writes only 0, while 1700
        // writes 1 and then 1700.
        if (createdAt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(createdAt)
        }
        dest.writeInt(index)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeviceEntity> {
        /**
         * The five fields read with !! are non-null properties, so a null string for any of them
         * throws NullPointerException instead of building the entity.
         */
        override fun createFromParcel(parcel: Parcel): DeviceEntity {
            return DeviceEntity(
                deviceId = parcel.readString()!!,
                type = parcel.readString()!!,
                name = parcel.readString()!!,
                productModel = parcel.readString(),
                firmwareVersion = parcel.readString(),
                secretKey = parcel.readString()!!,
                matterNodeId = parcel.readString(),
                matterFabricId = parcel.readString(),
                uiId = parcel.readInt(),
                apikey = parcel.readString()!!,
                parentid = parcel.readString(),
                zigbeeMac = parcel.readString(),
                tags = @Suppress("UNCHECKED_CAST")
                (GsonParceler.create(parcel) as Map<String, Any>?),
                devGroups = @Suppress("UNCHECKED_CAST")
                (GsonParceler.create(parcel) as List<Map<String, Any>>?),
                denyFeatures = parcel.createStringArrayList(),
                familyId = parcel.readString(),
                familyName = parcel.readString(),
                roomId = parcel.readString(),
                brandName = parcel.readString(),
                createdAt = if (parcel.readInt() == 0) null else parcel.readLong(),
                index = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DeviceEntity?> = arrayOfNulls(size)
    }
}
