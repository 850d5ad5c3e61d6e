/*
 * Models an item that is either a single device or a device group as a sealed hierarchy, so a
 * `when` over DeviceOrGroup can cover both subclasses without an else branch. Each property
 * carries a Gson @SerializedName, which maps JSON keys such as "deviceid", "uiid" and "id" onto
 * the Kotlin property names when Gson reads or writes these classes. Device gives default values
 * only to its last five properties. Both subclasses override the data-class toString so that
 * printed text shows a chosen subset of fields, while equals, hashCode and copy still use every
 * constructor property.
 */
package com.galrenex.common.model

import com.google.gson.annotations.SerializedName

/**
 * Represents either a single device or a group of devices.
 */
sealed class DeviceOrGroup {

    /** A regular physical device. */
    data class Device(
        @SerializedName("deviceid")
        val deviceId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("online")
        val online: Boolean,
        @SerializedName("type")
        val type: String,
        @SerializedName("index")
        val index: Int,
        @SerializedName("productModel")
        val productModel: String,
        @SerializedName("secretKey")
        val secretKey: String,
        @SerializedName("params")
        val params: Map<String, Any>,
        @SerializedName("matterNodeId")
        val matterNodeId: String?,
        @SerializedName("matterFabricId")
        val matterFabricId: String?,
        @SerializedName("uiid")
        val uiId: Int,
        @SerializedName("apikey")
        val apikey: String,
        @SerializedName("familyId")
        val familyId: String,
        @SerializedName("roomId")
        val roomId: String?,
        @SerializedName("extra")
        val extra: Map<String, Any> = emptyMap(),
        @SerializedName("tags")
        val tags: Map<String, Any> = emptyMap(),
        @SerializedName("devGroups")
        val devGroups: List<Map<String, Any>> = emptyList(),
        @SerializedName("denyFeatures")
        val denyFeatures: List<String> = emptyList(),
        @SerializedName("brandName")
        val brandName: String? = null
    ) : DeviceOrGroup() {
        // Leaves out secretKey, apikey and some other fields.
        override fun toString(): String =
            "Device(deviceId='$deviceId', name='$name', online=$online, type='$type', params=$params, " +
                "matterNodeId=$matterNodeId, uiId=$uiId, extra=$extra, tags=$tags, devGroups=$devGroups, " +
                "denyFeatures=$denyFeatures, brandName=$brandName)"
    }

    /**
     * A group of devices.
     */
    data class Group(
        @SerializedName("id")
        val groupId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("uiid")
        val uiId: Int,
        @SerializedName("params")
        val params: Map<String, Any>,
        @SerializedName("familyId")
        val familyId: String,
        @SerializedName("index")
        val index: Int
    ) : DeviceOrGroup() {
        /**
         * Prints only groupId, name and familyId and leaves out uiId, params and index. equals and
         * hashCode still compare those fields, so two groups that print the same can still be
         * unequal.
         */
        override fun toString(): String =
            "Group(groupId='$groupId', name='$name', familyId='$familyId')"
    }
}
