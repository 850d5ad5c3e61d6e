package com.galrenex.common.protocol.functions

/**
 * 色调转换处理特殊色相 ws2812 处理
 * */
interface HueTransformFunction {
    /**
     * 转化成对应的数据
     * */
    fun transformWs2Hue(command: Map<String, Any?>): Map<String, Any?>
}
