package com.galrenex.common.protocol.functions

/**
 * 根据设备状态动态修改设备推送类型
 * */
interface DevPushTypeFunction {

    /**
     * 通过云端下发的 key value 处理实际的推送类型
     * */
    fun getDevPushType(thingId: String, key: String, value: Number): Int?

    /**
     * 电表过载状态
     *  电流异常
     * */
    fun getOverload(thingId: String): Any?
}
