/*
 * Streams the humiture readings of the stored source device to humitureSourceNotify on an IO
 * coroutine. The stored id is switched to that device's flow, then to its protocol's humiture
 * flow. flatMapLatest cancels the previous inner flow whenever the id or device changes. An empty
 * id, a missing device or a protocol without HomeHumitureFunction emits null, which is forwarded
 * as well.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.sys.notifier.humitureSourceNotify
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

private const val TAG = "HumitureSourceCollection"

/**
 * 启动温湿度源数据收集
 */
fun CoroutineScope.startHumitureSourceCollection(): Job = launch(Dispatchers.IO) {
    // An exception anywhere in the chain ends collection for good; it is logged and the job
    // completes without retrying.
    try {
        val context = LocalWebModule.requireContext()
        // 取得所选的设备id
        val deviceId = DeviceInfoRepository
            .getDeviceInfoParamFlow(
                "humitureSourceDeviceid",
                object : TypeToken<String>() {}.type,
                ""
            )
            .flatMapLatest { id ->
                if (id.isEmpty()) {
                    // 温湿度源为空时发出 null
                    Log.d(TAG, "温湿度源 deviceId 为空")
                    return@flatMapLatest flowOf(null)

                }
                DeviceRepository.getInstance(context).getDeviceFlowById(id)
            }
            .flatMapLatest { device ->
                Log.d(TAG, "温湿度源设备信息 $device")
                if (device != null) {
                    // 根据设备类型创建协议，仅 HomeHumitureFunction 提供温湿度数据
                    val protocol = UIIDCommonConfig.createProtocol(device.uiId)
                    // The safe cast gives null for protocols lacking HomeHumitureFunction, which
                    // sends control to the else branch.
                    val humitureFlow = (protocol as? HomeHumitureFunction)?.getHumitureFlow(device.deviceId)
                    if (humitureFlow != null) {
                        Log.d(TAG, "获取到温湿度源Flow")
                        humitureFlow
                    } else {
                        // 非温湿度源设备
                        Log.d(TAG, "设备非温湿度源设备")
                        flowOf(null)
                    }
                } else {
                    flowOf(null)
                }
            }
        // The value named deviceId holds the humiture flow, not an id. collect suspends until the
        // job is cancelled, passing every value, null included, as the second argument.
        deviceId.collect {
            humitureSourceNotify(null, it)
        }
    } catch (e: Exception) {
        Logger.e("SysModule", "监听温湿度源数据失败: $e")
    }
}
