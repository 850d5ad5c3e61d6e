package com.galrenex.common.ble.util

/**
 * Carries eleven Bluetooth data fields, each a String, declared in order from fixed to crc.
 */
data class BluetoothData(
    val fixed: String,
    val type: String,
    val version: String,
    val count: String,
    val addr: String,
    val group: String,
    val cmd: String,
    val para: String,
    val rfu: String,
    val rand: String,
    val crc: String
)
