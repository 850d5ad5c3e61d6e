/*
 * Null unless the receiver is a map whose key holds a list; element types go unchecked.
 */
@file:JvmName("DeviceStatusValidatorKt")

package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

// 安全类型转换辅助函数
fun Any.getList(key: String): List<Map<String, Any>>? {
    return (this as? Map<String, Any?>)?.get(key) as? List<Map<String, Any>>
}
