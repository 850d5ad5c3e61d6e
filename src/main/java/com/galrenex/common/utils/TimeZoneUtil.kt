/*
 * Reads and writes the device time zone through the persist.sys.timezone property and keeps a
 * stored LocalTimeZoneInfo in step with it. Each configured zone id becomes a TimeZoneInfo with an
 * English area name, a Chinese label and a UTC offset string, and the list marks the entry that
 * matches the property. Setting a zone writes the property first, then copies the stored info with
 * the new id and names.
 */
package com.galrenex.common.utils

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.model.TimeZoneInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.time_zone.timeZoneIdConfigList
import java.util.Locale
import java.util.TimeZone

object TimeZoneUtil {
    private const val TAG = "TimeZoneUtil"

    /**
     * 设置时区，更新本地时区信息
     *
     * @param timeZoneId 时区 id
     */
    fun setSystemTimeZoneAndLocalTimeZoneInfo(timeZoneId: String) {
        // The property is written before the saved info is rebuilt; passing the id as its own
        // current id marks the result as current.
        setSystemTimeZone(timeZoneId)
        // 更新存储的时区
        val settingTimeZoneInfo = getSettingTimeZoneInfo(timeZoneId, timeZoneId)
        val savedLocalTimeInfo = getLocalTimeZoneInfo()
        val newTimeZoneInfo: LocalTimeZoneInfo = savedLocalTimeInfo.copy(
            timeZoneId = settingTimeZoneInfo.timeZoneId,
            timeZoneNickNameCn = settingTimeZoneInfo.areaNameCn,
            timeZoneNickNameEn = settingTimeZoneInfo.areaNameEn
        )
        CommonDataRepository.setLocalTimeZoneInfo(newTimeZoneInfo)
    }

    /**
     * 获取存储的本地时区信息，如果没有，则返回默认时区信息
     */
    fun getLocalTimeZoneInfo(): LocalTimeZoneInfo {
        try {
            // A stored value wins; a read error falls through to the default built from the system
            // list.
            CommonDataRepository.getLocalTimeZoneInfo()?.let { savedLocalTimeZoneInfo ->
                Log.d(TAG, "[getLocalTimeZoneInfo] 从存储中获取到了 savedLocalTimeZoneInfo: $savedLocalTimeZoneInfo")
                return savedLocalTimeZoneInfo
            }
        } catch (e: Exception) {
            Logger.d(TAG, "[getLocalTimeZoneInfo] catch error: ${e.message}")
        }

        // If no configured id matches the property, the default gets an empty id and empty names.
        val defaultTimeZoneInfo: TimeZoneInfo? = getSystemTimeZoneList().firstOrNull { it.isCurrentTimeZone }
        Log.d(TAG, "[getLocalTimeZoneInfo] defaultTimeZoneInfo: $defaultTimeZoneInfo")

        return LocalTimeZoneInfo(
            isDefaultTimeZone = true,
            use24HourSystem = true,
            timeZoneId = defaultTimeZoneInfo?.timeZoneId ?: "",
            timeZoneNickNameCn = defaultTimeZoneInfo?.areaNameCn ?: "",
            timeZoneNickNameEn = defaultTimeZoneInfo?.areaNameEn ?: ""
        )
    }

    /**
     * 获取所有支持的时区列表
     */
    fun getSystemTimeZoneList(): List<TimeZoneInfo> {
        val currentTimeZoneId = PropUtils.get("persist.sys.timezone", "none")
        Log.d(TAG, "[getSystemTimeZoneList] currentTimeZoneId: $currentTimeZoneId")
        return timeZoneIdConfigList.map { getSettingTimeZoneInfo(it, currentTimeZoneId) }
    }

    /**
     * 设置系统时区
     *
     * @param timeZoneId 时区 id
     */
    private fun setSystemTimeZone(timeZoneId: String) {
        PropUtils.set("persist.sys.timezone", timeZoneId)
        Logger.d(TAG, "[setSystemTimeZone] 设置时区 id : $timeZoneId")
        // Reads the property back only to log what actually took effect.
        val currentTimeZoneId = PropUtils.get("persist.sys.timezone", "none")
        Logger.d(TAG, "[setSystemTimeZone] finalTimeZoneId: $currentTimeZoneId")
    }

    /**
     * 获取配置的时区信息
     *
     * @param timeZoneId 时区 id
     * @param currentTimeZoneId 当前时区 id
     * @return 时区信息
     */
    private fun getSettingTimeZoneInfo(timeZoneId: String, currentTimeZoneId: String): TimeZoneInfo {
        //获取时区
        val timeZone: TimeZone = TimeZone.getTimeZone(timeZoneId)
        //按 / 拆分时区 id
        val arr: List<String> = timeZoneId.split("/")
        // Takes the last path segment, e.g. "Asia/Shanghai" gives "Shanghai"; an id without a
        // slash is used whole.
        val areaNameEn: String = arr[arr.size - 1] //英文地区

        //获取中文显示名称
        val displayName: String = timeZone.getDisplayName(Locale.CHINA)
        // Keeps the part before the first "-" of the Chinese display name; if that part contains
        // GMT, the English area name alone becomes areaNameCn.
        val simpleArr: List<String> = displayName.split("-") //中文的GMT时区信息

        // 计算 UTC 偏移量
        val min = timeZone.rawOffset / 3600000
        // Whole hours truncate toward zero, so a rawOffset of -3:30 gives min -3 and restMinutes
        // 30, which produces "UTC-3:30".
        val restMinutes = Math.abs(timeZone.rawOffset / 60000 % 60)
        // Negative values already carry "-"; others get "+", e.g. 0 gives "UTC+0", +5:30 "UTC+5:30".
        val utc = "UTC${if (timeZone.rawOffset < 0) "-${Math.abs(min)}" else "+$min"}${if (restMinutes != 0) ":$restMinutes" else ""}"

        // 计算 地区名称 名称, 判断是否为 GMT
        var areaNameCn = if (simpleArr[0].contains("GMT")) areaNameEn else "${simpleArr[0]} $areaNameEn"

        // 判断是否为当前时区
        val isCurrentTimeZone = currentTimeZoneId == timeZoneId
        // zoneOffset holds only whole hours; the minutes appear only in utcZone.
        return TimeZoneInfo(
            timeZoneId = timeZoneId,
            zoneOffset = min,
            utcZone = utc,
            isCurrentTimeZone = isCurrentTimeZone,
            areaNameCn = areaNameCn,
            areaNameEn = areaNameEn
        )
    }
}
