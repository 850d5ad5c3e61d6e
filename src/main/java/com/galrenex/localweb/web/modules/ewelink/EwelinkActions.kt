package com.galrenex.localweb.web.modules.ewelink

/**
 * eWeLink 模块动作常量
 *
 * 定义 WebSocket 消息中使用的 action 字符串
 */
object EwelinkActions {
    /**
     * 获取已登录的设备列表
     */
    const val GET_DEVICE_LIST = "ewelink.getDeviceList"

    /**
     * 获取已登录的场景列表
     */
    const val GET_SCENE_LIST = "ewelink.getSceneList"

    /**
     * 获取设备列表响应
     */
    const val GET_DEVICE_LIST_RSP = "ewelink.getDeviceListRsp"

    /**
     * 获取场景列表响应
     */
    const val GET_SCENE_LIST_RSP = "ewelink.getSceneListRsp"

    /**
     * 设备发现/动态增减通知
     */
    const val DEVICES_NOTIFY = "ewelink.devicesNotify"

    /**
     * 场景发现/动态增减通知
     */
    const val SCENE_NOTIFY = "ewelink.sceneNotify"
}
