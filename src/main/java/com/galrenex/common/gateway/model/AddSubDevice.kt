package com.galrenex.common.gateway.model

/**
 * 单个子设备上报信息
 *
 * 必填字段：subDevId、online、uiid；其余字段可选。
 */
data class AddSubDevice(
    val online: Boolean,
    val subDevId: String,
    val uiid: Int,
    val productModel: String? = null,
    val name: String? = null,
    val params: Map<String, Any>? = null,
    val tags: Map<String, Any>? = null,
    val deviceid: String? = null,
    val digest: String? = null,
)
