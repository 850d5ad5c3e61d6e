/*
 * Queries the BLE device content provider with the device id as the only selection argument. It
 * builds the info object from the uiid, deviceid and addr columns of the first row.
 */
package com.galrenex.matterbridge.business.device

import android.content.Context
import com.galrenex.common.provider.BleDeviceProvider
import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo

/**
 * 从 BleDeviceProvider 按 deviceId 查询 BLE 遥控器设备信息
 */
fun getBleRemoteDeviceInfoByDeviceId(
    context: Context,
    deviceId: String
): ItemBleRemoteDeviceInfo? {
    context.contentResolver.query(
        BleDeviceProvider.CONTENT_URI_BY_DEVICE_ID,
        null,
        null,
        arrayOf(deviceId),
        null
    )?.use { cursor ->
        if (cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
            val uiid = cursor.getInt(cursor.getColumnIndexOrThrow("uiid"))
            val deviceid = cursor.getString(cursor.getColumnIndexOrThrow("deviceid"))
            val addr = cursor.getString(cursor.getColumnIndexOrThrow("addr"))
            
            return ItemBleRemoteDeviceInfo(uiid, deviceid, addr)
        }
    }
    // Reached when the cursor is null or empty; use has already closed any cursor.
    return null
}
