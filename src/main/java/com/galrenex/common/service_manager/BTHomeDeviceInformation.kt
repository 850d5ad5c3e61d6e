/*
 * Parcelable BTHome device metadata in which only the serial number is required and the rest has
 * defaults.
 */
package com.galrenex.common.service_manager

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BTHomeDeviceInformation (
    val friendlyName: String = "BTHome",
    val manufacturer: String = "BTHome",
    val serialNumber: String,
    val type: String = "bthome",
    val firmwareVersion: String = "BTHome-v2",
    val displayCategory: String = "bthome",
    val linkLayerType: String = "Ble-BTHome",
    val createAt: String = System.currentTimeMillis().toString(),
    val capabilities: List<DeviceInfoMsgCapabilities> = emptyList()
):Parcelable
