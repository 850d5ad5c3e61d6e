/*
 * Describes a device group for Gson serialization; in constructor calls, index and uiId default to
 * 0 and the family fields to null.
 */
package com.galrenex.common.db.entity

import com.google.gson.annotations.SerializedName

data class GroupEntity(
    /// 分组id
    @SerializedName("groupId") val groupId: String,
    /// 分组名称
    @SerializedName("name") val name: String,
    /// 分组索引
    @SerializedName("index") val index: Int = 0,
    /// uiid
    @SerializedName("uiid") val uiId: Int = 0,
    /// 家庭id
    @SerializedName("familyId") val familyId: String? = null,
    /// 家庭名称
    val familyName: String? = null
)
