/*
 * Default hooks for home-page card status, exception checks and chart data per device. Every
 * default returns null, false or nothing useful, so implementers override only what their device
 * supports. Context overloads forward to the Context-free ones, so overriding either level works.
 */
package com.galrenex.common.protocol.functions

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface InfoShowCardFunction {
    // 首页显示卡片数据
    // 获取 正常状态 下的运行状态，如 喷洒中、正在托盘、正在收水
    // 获取 异常状态 下的状态，如 滴灌插头脱落，未接电源等
    // api?.isException() 方法 判断是否是异常状态
    suspend fun getCardShowInfo(context: Context, onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {
        // Drops context and forwards, so overriding the two-argument form is enough when Context
        // is unused.
        return getCardShowInfo(onlineStatus, thingID)
    }
    fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {return null}

    // 判断是否是异常状态
    fun isException(statusValue: Any): Boolean {return false}

    // 获取初始化 正常状态 下的运行状态，如 喷洒中、正在托盘、正在收水
    fun getCardInitShowInfo(context: Context, thingID: String): Any? {
        // Same forwarding as the flow variant, so the default chain ends in null.
        return getCardInitShowInfo(thingID)
    }

    fun getCardInitShowInfo(thingID: String): Any? {
        return null;
    }

    // 获取首页图表数据
    suspend fun getChartSourceData(context: Context, dataType: ChartDataType, deviceId: String): Map<String, Any?>? {
        return null
    }

    // 获取 正常状态 下的运行状态，如 喷洒中、正在托盘、正在收水
    fun getWorkStateFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?{return null}

    // 获取初始化 正常状态 下的运行状态，如 喷洒中、正在托盘、正在收水
    fun getWorkState(thingID: String): Any? {return null}

    // 图表数据类型
    enum class ChartDataType(val value: String) {
        /**
         * Each value is the constant's name in lowercase, e.g. HOURLY carries "hourly".
         */
        HOURLY("hourly"),
        DAILY("daily"),
        MONTHLY("monthly"),
        WEEKLY("weekly")
    }
}
