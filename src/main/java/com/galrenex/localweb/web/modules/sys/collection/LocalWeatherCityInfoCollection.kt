/*
 * Launches an IO coroutine that watches the repository's local weather city JSON flow, parses each
 * value into WeatherLocationInfo, and calls locationNotify only when longitude, latitude or name
 * differs from the previous value. A value that fails to parse is logged and becomes null rather
 * than ending the collection. Cancelling the returned job stops collection, and that cancellation
 * is logged as a normal close.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.http.apis.WeatherLocationInfo
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.localweb.web.modules.sys.notifier.locationNotify
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private const val TAG = "SysModule.startLocalWeatherCityInfoCollection"

val gson = Gson()

/**
 * 开始监听位置信息数据采集
 *
 * @return 可取消的作业令牌
 */
fun CoroutineScope.startLocalWeatherCityInfoCollection(): Job = launch(Dispatchers.IO) {
    try {
        val flow = CommonDataRepository.getLocalWeatherCityInfoFlow().map {
            try {
                gson.fromJson(it, WeatherLocationInfo::class.java)
            } catch (e: Exception) {
                Logger.e(TAG, "${TAG} Fail: $e")
                null
            }
        }.distinctUntilChanged { old, new -> old?.lon == new?.lon && old?.lat == new?.lat && old?.name == new?.name }
        flow.collectLatest {
            locationNotify()
        }
    } catch (e: CancellationException) {
        // 协程被取消，正常关闭
        Log.w(TAG, "关闭天气位置信息监听")
    }
}
