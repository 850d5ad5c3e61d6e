/*
 * Keeps an in-memory map from Bluetooth address to remote device info, seeded by
 * initBleRemoteDeviceInfoMap and queried by address or device id. Each add or remove writes the
 * whole map as Gson JSON into SecureConfigManager. Removing the last entry also closes Bluetooth
 * listening. Address lookups retry with a rebuilt unsigned-hex key when an address containing "-"
 * is not found.
 */
package com.galrenex.common.repository.ble_remote

import android.util.Log
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson

object BleRemoteDeviceRepository {

    const val TAG = "BleRemoteDeviceRepository"
    private var bleRemoteDeviceInfoMap = mutableMapOf<String, ItemBleRemoteDeviceInfo>()

    fun initBleRemoteDeviceInfoMap(bleMap: Map<String, ItemBleRemoteDeviceInfo>) {
        // The caller's map is copied, so its later changes do not reach this repository.
        bleRemoteDeviceInfoMap = bleMap.toMutableMap()
    }

    fun saveDeviceInfoToLocal(deviceInfoMap: Map<String, ItemBleRemoteDeviceInfo>) {
        // Serialization or storage failures are only logged, so the stored copy can lag the
        // in-memory map.
        try {
            val gson = Gson()
            val jsonString = gson.toJson(deviceInfoMap)
            SecureConfigManager.putString(
                ConfigConstants.LOCAL_SUB_DEVICES_BLE_REMOTE_CACHE,
                jsonString
            )
        } catch (e: Exception) {
            Log.e(TAG, "保存数据失败", e)
        }
    }

    fun addBleRemoteDeviceInfo(addr: String, info: ItemBleRemoteDeviceInfo) {
        bleRemoteDeviceInfoMap[addr] = info
        saveDeviceInfoToLocal(bleRemoteDeviceInfoMap)
    }

    fun removeBleRemoteDeviceInfo(addr: String) {
        bleRemoteDeviceInfoMap.remove(addr)
        saveDeviceInfoToLocal(bleRemoteDeviceInfoMap)

        if (bleRemoteDeviceInfoMap.isEmpty()) {
            CkBluetoothManager.closeBluetoothListen()
        }
    }

    fun getBleRemoteDeviceInfo(addr: String): ItemBleRemoteDeviceInfo? {
        val bleRemoteDeviceInfo = bleRemoteDeviceInfoMap[addr]
        // On a miss, an address containing "-" is retried in its unsigned form, so "-cc-be" is
        // looked up as "3442".
        if (bleRemoteDeviceInfo == null && addr.contains("-")) {
            // 构建一遍地址
            val tmpAddr = BleRemoteDeviceAddrUtils.signedHexStrToUnsignedHexList(addr).joinToString("")
            return bleRemoteDeviceInfoMap[tmpAddr]
        }
        return bleRemoteDeviceInfo
    }

    fun isLocalBleRemoteDevice(deviceid: String): Boolean {
        if (bleRemoteDeviceInfoMap.values.isEmpty()) {
            return false
        }

        var isLocalBleRemote = false

        for (bleRemoteDeviceInfo in bleRemoteDeviceInfoMap.values) {
            if (bleRemoteDeviceInfo.deviceid == deviceid) {
                isLocalBleRemote = true
                break
            }
        }

        return isLocalBleRemote
    }

    fun getAllBleRemoteDevices(): Map<String, ItemBleRemoteDeviceInfo> {
        return bleRemoteDeviceInfoMap.toMap() // 返回副本
    }

    /** 根据 蓝牙addr 查询 设备信息 */
    fun getBleRemoteDeviceInfoByAddress(address: String): ItemBleRemoteDeviceInfo? {
        // Unlike getBleRemoteDeviceInfo, this does no retry for addresses containing "-".
        return bleRemoteDeviceInfoMap[address]
    }

    /** 根据 设备deviceId 查询 设备信息 */
    fun getBleRemoteDeviceInfoByDeviceId(deviceid: String): ItemBleRemoteDeviceInfo? {
        // Returns the first entry whose deviceid matches, or null when none does.
        val allBleRemoteDevices = getAllBleRemoteDevices()
        for (device in allBleRemoteDevices.values) {
            if (device.deviceid == deviceid) {
                return device
            }
        }
        return null
    }

}
