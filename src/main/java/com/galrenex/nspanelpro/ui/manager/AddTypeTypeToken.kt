package com.galrenex.nspanelpro.ui.manager

import com.google.gson.reflect.TypeToken

/**
 * Gson 解析用的类型标记(String类型)
 */
class AddTypeTypeToken : TypeToken<String>()
