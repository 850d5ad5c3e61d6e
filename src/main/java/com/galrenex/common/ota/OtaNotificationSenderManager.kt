package com.galrenex.common.ota

/**
 * OTA通知发送器管理器
 * 用于管理全局的OTA通知发送器实例，使得业务层可以轻松设置/清除实例
 */
object OtaNotificationSenderManager {

    /**
     * 当前的通知发送器实例
     */
    var sender: IOtaNotificationSender? = null
}
