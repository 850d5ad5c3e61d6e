/*
 * Handles home-page refresh notifies from the websocket and coalesces those that arrive while a
 * request is running. Each notify launches an IO coroutine. isReceived marks a run in progress,
 * and a notify during that run only sets receiveNew. The running coroutine repeats the request
 * until receiveNew stays false, then processes multi-channel device data and clears isReceived.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device_info.DeviceInfoStatusManager
import com.galrenex.websocket.handler.NotifyHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class RefreshNotifyHandlerListener(private val launcher: AppLauncher) : NotifyHandler.NotifyHandlerListener {
    // 是否正在处理刷新首页的请求
    var isReceived = false

    // 请求首页接口的过程中，是否有收到新的刷新请求
    var receiveNew = false

    override fun onReceivedNotify(params: JSONObject?) {
        CoroutineScope(Dispatchers.IO).launch {
            Logger.d(TAG, "收到刷新首页的长链接: $params")
            // For example, three notifies during the first request all set the same flag, which
            // gives one extra request rather than three.
            if (isReceived) {
                receiveNew = true
                return@launch
            }
            isReceived = true
            HomePageRequestUtils.request(launcher.mContext)
            // This is checked after every request, so notifies arriving during an extra request
            // lead to one further request.
            while (receiveNew) {
                receiveNew = false
                Logger.d(TAG, "请求首页接口过程，有新的刷新首页接口请求，补充一下首页接口请求")
                HomePageRequestUtils.request(launcher.mContext)
            }
            // 处理多通道设备数据
            DeviceInfoStatusManager.handleMultiChannelDevicesData(launcher.mContext)
            // 本次处理完成，重置状态为没有收到过请求
            isReceived = false
        }
    }

}
