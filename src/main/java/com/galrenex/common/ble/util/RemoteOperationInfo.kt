/*
 * Holds an outlet number, an operation code and a device count.
 */
package com.galrenex.common.ble.util

data class RemoteOperationInfo (
    val outlet: Int,
    val opCode: Int,
    val devCount: Int,
)
