/*
 * Holds a type string plus an optional device id, null by default.
 */
package com.galrenex.common.db.entity

data class DataHandleInfo(
    val type:String,
    val deviceId:String?=null
)
