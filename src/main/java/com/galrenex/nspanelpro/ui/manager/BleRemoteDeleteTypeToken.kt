package com.galrenex.nspanelpro.ui.manager

import com.google.gson.reflect.TypeToken

/**
 * Gson 解析用的类型标记(HandleSubDevice列表)
 */
class BleRemoteDeleteTypeToken : TypeToken<List<HandleSubDevice>>()
