/*
 * Pairs a device id with an integer duration in one immutable value.
 */
package com.galrenex.common.db.entity

data class DeviceDetailInfo(
    val deviceId:String,
    val duration:Int
)
