/*
 * Advertising payload holding a type tag, a byte list and a data string.
 */
package com.galrenex.common.ble.data

data class CustomAdvertisingDataInfo (
    val CDVType: String = "ArrayBuffer",
    val bytes: List<Int>,
    val data: String
)
