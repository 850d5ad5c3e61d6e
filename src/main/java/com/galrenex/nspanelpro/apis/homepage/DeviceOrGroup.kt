/*
 * Models the two kinds of homepage entry, a single device or a device group, as a sealed
 * hierarchy, so a when over DeviceOrGroup covers both cases. Gson maps the JSON keys named in
 * @SerializedName onto the constructor properties, which can differ from the Kotlin names, such as
 * deviceid to deviceId. Device declares Kotlin defaults for its last four collection fields. Both
 * classes override toString to print only some of their fields.
 */
package com.galrenex.nspanelpro.apis.homepage

import com.google.gson.annotations.SerializedName

sealed class DeviceOrGroup {
    /**
     * 设备
     */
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
        @SerializedName("extra")
        val extra: Map<String, Any> = emptyMap(),
        @SerializedName("tags")
        val tags: Map<String, Any> = emptyMap(),
        @SerializedName("devGroups")
        val devGroups: List<Map<String, Any>> = emptyList(),
        @SerializedName("denyFeatures")
        val denyFeatures: List<String> = emptyList()
    ) : DeviceOrGroup() {
        /**
         * The string leaves out secretKey, apikey, productModel, index, familyId and
         * matterFabricId, so any log line built from a Device excludes those values.
         */
        override fun toString(): String {
            return "Device(deviceId='$deviceId', name='$name', online=$online, type='$type', " +
                    "params=$params, matterNodeId=$matterNodeId, uiId=$uiId, extra=$extra, " +
                    "tags=$tags, devGroups=$devGroups, denyFeatures=$denyFeatures)"
        }
    }

    /**
     * 设备组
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
         * Prints only the ID, name and family and omits uiId, params and index.
         */
        override fun toString(): String {
            return "Group(groupId='$groupId', name='$name', familyId='$familyId')"
        }
    }
}
