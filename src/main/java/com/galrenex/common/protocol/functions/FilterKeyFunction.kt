package com.galrenex.common.protocol.functions

import com.galrenex.common.db.entity.DeviceEntity

interface FilterKeyFunction {

    /**
     * 自定义推送消息体消息
     * @param des 原始消息描述
     * @param device 当前设备信息
     * @param from 当前推送来源
     * */
    fun getCustomMessageDes(des:String,device:DeviceEntity,from:String):String {
        // The default keeps the original description unchanged.
        return des
    }
    /**
     * 过滤自定义参数
     * @param deviceStatus 原始设备参数状态
     * @param keyList 过滤的key
     * */
    fun getFilterKeyDeviceStatus(
        deviceStatus : Map<String, Any?>,
        keyList:Map<String,Any?>
    ):Map<String,Any?>
}
