/*
 * One received advertisement: the sender's MAC, its signal strength and the unparsed payload
 * bytes.
 */
package com.galrenex.common.ble.data

data class BleAdvPacket (
    val mac: String,
    val rssi: Int,
    // 原始数据
    val rawBytes: ByteArray
)
