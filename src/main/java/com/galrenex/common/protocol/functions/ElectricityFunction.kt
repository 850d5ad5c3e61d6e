/*
 * Describes what an electricity-metering protocol can report, with defaults so an implementation
 * overrides only what its device supports. By default the capability checks report electricity and
 * switch as supported, tariff and switch-only as not, and isHeadInsert as true. One-off reads of
 * tariff and kWh are suspend functions that take a Context; live values (tariff, tariff unit,
 * monthly and daily kWh, current, voltage) come as Flows, and some of them take the online status.
 * Every data accessor and hourly parsing return null by default, the slice count is 0 and both
 * thresholds are 1.0.
 */
package com.galrenex.common.protocol.functions

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface ElectricityFunction {

    val isHeadInsert: Boolean
        get() = true

    fun isSupportElectric(thingID: String): Boolean {
        return true
    }
    fun isSupportSwitch(thingID: String): Boolean {
        return true
    }

    fun isSupportTariff(thingID: String): Boolean {
        return false
    }
    fun isSupportSwitchOnly(thingID: String): Boolean {
        return false
    }

    suspend fun getTariffData(
        context: Context,
        thingID: String
    ): Map<String, *>? {
        return null
    }

    suspend fun getKwhData(
        context: Context,
        thingID: String
    ): Map<String, *>? {
        return null
    }

    fun getTariffFlow(
        thingID: String
    ): Flow<*>? {
        return null
    }

    fun getTariffUnitFlow(
        context: Context,
        thingID: String
    ): Flow<*>? {
        return null
    }

    /**
     * Overload without a Context; both tariff-unit variants return null unless overridden.
     */
    fun getTariffUnitFlow(
        thingID: String
    ): Flow<*>? {
        return null
    }

    fun getMonthKwhFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<*>? {
        return null
    }

    fun getDayKwhFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<*>? {
        return null
    }


    fun getCurrentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<*>? {
        return null
    }

    fun getVoltageFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<*>? {
        return null
    }

    suspend fun getKwh(
        context: Context,
        thingID: String
    ):Map<String, *>? = null

    /**
     * The product model is optional and ignored by the default, which reports zero slices.
     */
    fun getDataSliceCount(productModel:String? = null): Int = 0

    /**
     * 部分电量需要进行直接解析
     * @param productModel
     * @param hourData 每小时数据
     * */
    fun parseHourKwh(productModel : String, hourData: String):Float? = null

    /**
     * 获取当前电流门限值
     *
     * 默认值为1，特殊设备可以重写该值
     * */
    fun getCurrentElectricityThreshold() : Float {
        return 1.0f // 默认1.0
    }

    /**
     * 获取当前电压门限值
     *
     * 默认值为1，特殊设备可以重写该值
     * */
    fun getCurrentVoltageThreshold() : Float {
        return 1.0f // 默认1.0
    }
}
