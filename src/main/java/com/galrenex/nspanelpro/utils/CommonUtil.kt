/*
 * Stateless helpers for URL decoding, hiding the soft keyboard, Wi-Fi signal levels, per-channel
 * names and chart axis labels. getOneDayHourArr builds 24 hourly labels with one shared formatter
 * and passes them to calculateShowHours, which thins them into axis ticks. Both lists are returned
 * together in HourData.
 */
package com.galrenex.nspanelpro.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.galrenex.common.db.entity.DeviceEntity
import com.veltaFen.R
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale

object CommonUtil {

    /**
     * 以utf-8对字符串进行URL解码。
     * 若编码不受支持会抛异常UnsupportedEncodingException, 捕捉异常返回空字符串""即可
     * @param input input
     */
    fun tryDecode(input: String): String {
        var dst: String
        try {
            // This also turns "+" into a space. A malformed escape such as a trailing "%" raises
            // IllegalArgumentException, which is caught below and also gives the empty string.
            dst = URLDecoder.decode(input, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            dst = ""
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            dst = ""
        }
        return dst
    }

    fun hideKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // When the context is not an Activity, or nothing has focus, the token comes from a new
        // View that is attached to no window.
        imm?.hideSoftInputFromWindow(
            ((context as? Activity)?.currentFocus ?: View(context)).windowToken,
            0
        )
    }

    /**
     * 生成包含当天在内的过去 7 天日期，格式为 "MM/dd"。
     */
    fun generateLast7Days(): List<String> {
        val formatter = SimpleDateFormat("MM/dd", Locale.getDefault())
        val now = System.currentTimeMillis()
        // The list runs oldest first: on 03/10 it is 03/04 through 03/10. Days are counted back
        // from now in fixed 24-hour steps.
        return (6 downTo 0).map { i ->
            val date = Date(now - i * 86400000L) // 现在的时间减去i天
            formatter.format(date)
        }
    }

    /**
     * 生成过去7天的日期列表，不包含今天
     * @return 日期列表，格式为"MM/dd"，从7天前到昨天
     */
    fun generateLast7DaysExcludeToday(): List<String> {
        val formatter = SimpleDateFormat("MM/dd", Locale.getDefault())
        val now = System.currentTimeMillis()
        // The stepping is the same but shifted by one day, so on 03/10 this gives 03/03 through
        // 03/09.
        return (7 downTo 1).map { i ->
            val date = Date(now - i * 86400000L) // 现在的时间减去i天
            formatter.format(date)
        }
    }

    /**
     * 根据指定的日期和时间生成包含24小时时刻的列表。
     * @param anchorDate 指定的日期和时间，默认为当前时间。
     * @return 包含24小时时刻的列表。
     */
    fun getOneDayHourArr(
        anchorDate: Date = Date()
    ): HourData {
        // 创建Calendar实例并设置为指定的时间
        val calendar = Calendar.getInstance().apply {
            time = anchorDate
            // 重置分钟、秒和毫秒为0，以获取指定时间的整点
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // 初始化一个链表来存储日期
        val dates = LinkedList<String>()
        // The calendar now holds the anchor's whole hour, so at 14:37 the first label is "14:00".
        // Going back 23 hours with addFirst leaves the list oldest first, from "15:00" of the
        // previous day through "14:00".
        dates.add(formatHour(calendar)) // 添加当前的整点时间

        // 循环23次，向前推移一小时，生成前23个小时的时间
        repeat(23) {
            calendar.add(Calendar.HOUR_OF_DAY, -1)
            dates.addFirst(formatHour(calendar))
        }
        return HourData(dates, calculateShowHours(dates))
    }

    // Formatter instance reused across all calls
    private val hourFormatter = SimpleDateFormat("HH:00", Locale.getDefault())

    // 格式化小时为"HH:00"的形式
    private fun formatHour(calendar: Calendar): String {
        return hourFormatter.format(calendar.time)
    }

    /**
     * 根据所有小时列表生成应该在 X 轴上显示的刻度列表。
     * 策略：每隔 `interval` 个点取一个标签，并确保最后一个点被包含。
     * @param hours 包含所有小时标签的列表 (例如 24 个小时或 7 天)。
     * @param interval 采样间隔，默认为 5。
     * @return 用于 X 轴显示的刻度列表 (例如 ["00:00", "05:00", ..., "23:00"])。
     */
    fun calculateShowHours(hours: List<String>, interval: Int = 5): List<String> {
        // The interval must be positive and the hours list must not be empty, because last()
        // throws on an empty list. For 24 labels and an interval of 5, indices 0, 5, 10, 15, 20
        // and 23 remain, giving six ticks. With 21 labels, index 20 is both sampled and last, and
        // distinct drops the repeat.
        return hours
            .filterIndexed { index, _ ->
                index % interval == 0
            }
            // 显式添加最后一个元素，并确保它是唯一的
            .plus(hours.last())
            .distinct() // 移除可能的重复元素 (如果最后一个点恰好是间隔点)
    }

    /**
     * rssi-Received Signal Strength Indication
     *
     * @param rssi
     * @return level
     */
    fun getRssiLevel(rssi: Int): Int {
        val rssi_min = -100 // minimum rssi, the weakest signal
        val rssi_max = -55 // maximum rssi, the strongest signal
        val num_level = 5 // set the signal level as 5 levels for easier UI display
        val level: Int
        level = if (rssi < rssi_min) {
            0
        } else if (rssi > rssi_max) {
            (num_level - 1)
        } else {
            // This maps the 45 dB range linearly onto levels 0 to 4, rounding to the nearest
            // level. For example, -77 gives 4 * 23 / 45 = 2.04, which is level 2.
            Math.rint(((num_level - 1) * (rssi - rssi_min)).toDouble() / (rssi_max - rssi_min))
                .toInt()
        }
        return level
    }

    fun getMultiOutletNames(context: Context, device: DeviceEntity?, size: Int): List<String> {
        val multiOutletNameList: ArrayList<String> = ArrayList()
        // The default names are the localized channel word plus a number starting at 1. They are
        // used only when the device has no channel-name map.
        for (i in 1..size) {
            multiOutletNameList.add("${context.getString(R.string.CHANNEL)} $i")
        }
        val tags = device?.tags
        if (tags != null) {
            Log.d("CommonUtil", "getMultiOutletNames tags: $tags")
            // A map under this tag replaces the defaults entirely. Its values are returned in the
            // map's iteration order, and size is not applied to them.
            if (tags["ck_channel_name"] is Map<*, *>) {
                val map = tags["ck_channel_name"] as Map<*, *>
                return map.values.toList() as List<String>
            }
        }
        return multiOutletNameList
    }

    /**
     * 包含 24 小时 (所有刻度) 和用于显示的刻度数据类
     */
    data class HourData(
        val allHours: List<String>,  // 包含所有 24 个刻度的列表
        val showHours: List<String>  // 简化后的显示刻度列表 (e.g., ["00:00", "05:00", ...])
    )
}
