/*
 * Installs Z2M through OTAHelper from a suspending run call. It shows one toast before the
 * install, with the current TopicHandler online flag, and another for the returned Result, logging
 * the cause when it holds an exception.
 */
package com.galrenex.nspanelpro.ui.manager

import android.widget.Toast
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OTAHelper
import com.galrenex.zigbee.TopicHandler

/**
 * Cube安装任务
 * 通过 OTAHelper 安装 Z2M，并提示安装结果
 */
class CubeInstallTask(private val manager: NotificationPanelManager) {
    
    suspend fun run() {
        Toast.makeText(manager.context, "准备安装 cube，当前 Z2M 是否拉起： ${TopicHandler.online} ", Toast.LENGTH_SHORT).show()
        val result = OTAHelper.installZ2M(manager.context)
        
        // A Result is either a success or a failure, so only one of the two outcome toasts
        // appears.
        if (result.isSuccess) {
            Toast.makeText(manager.context, "cube 安装成功", Toast.LENGTH_SHORT).show()
        }
        
        result.exceptionOrNull()?.let {
            Logger.d("OTAHelper", "安装失败原因: $it")
            Toast.makeText(manager.context, "cube 安装失败", Toast.LENGTH_SHORT).show()
        }
    }
}
