package com.galrenex.nspanelpro.ui.manager

import com.google.gson.reflect.TypeToken

/**
 * Gson 解析用的类型标记(Number类型)
 */
class AddTimeOutTypeToken : TypeToken<Number>()
