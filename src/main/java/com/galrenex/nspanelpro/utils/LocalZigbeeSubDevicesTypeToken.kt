package com.galrenex.nspanelpro.utils

import com.google.gson.reflect.TypeToken

// 用于解析 Map<String, LocalSubDevice> 类型
class LocalZigbeeSubDevicesTypeToken :
    TypeToken<Map<String, LocalSubDevice>>()
