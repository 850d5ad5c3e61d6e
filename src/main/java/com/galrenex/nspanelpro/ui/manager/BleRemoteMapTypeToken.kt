package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo
import com.google.gson.reflect.TypeToken

/**
 * Gson 解析用的类型标记(设备信息Map)
 */
class BleRemoteMapTypeToken : TypeToken<Map<String, ItemBleRemoteDeviceInfo>>()
