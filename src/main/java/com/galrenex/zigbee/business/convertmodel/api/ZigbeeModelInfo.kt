package com.galrenex.zigbee.business.convertmodel.api

// 接口响应数据类
data class ZigbeeModelInfo(
    val modelName: String,
    val model: String,
    val uiid: Int
)
