package com.galrenex.nspanelpro.utils

import android.animation.ObjectAnimator
import android.graphics.Color
import android.widget.ImageView
import com.galrenex.nspanelpro.config.UIIDConfig

/**
 * 設備顯示相關工具類
 * 處理設備顯示相關的業務邏輯，如顏色邏輯、狀態判斷、動畫等
 *
 * 此類專注於設備卡片的顯示邏輯處理，
 * 將複雜的顯示邏輯與簡單的數據模型分離
 *
 * 主要功能：
 * 1. 環境數值顏色判斷（溫度、濕度等）
 * 2. 異常文字顏色判斷
 * 3. 閃爍動畫控制
 */
object DeviceCardUIDisplayUtil {

    /**
     * Default colors and thresholds for different states
     */
    object ComfortConstants {

        // 舒適度顏色映射表
        val comfortLevelColor = mapOf(
            "hum" to "#FFFFFF",
            "hum_low" to "#F9C626",
            "hum_height" to "#55D3C8",
            "tem" to "#FFFFFF",
            "tem_low" to "#1890FF",
            "tem_height" to "#F1524B",
            "pm2_5" to "#F9C626",
            "pm2_5_low" to "#61B334",
            "pm2_5_height" to "#F1524B",
            "pm10" to "#F9C626",
            "pm10_low" to "#61B334",
            "pm10_height" to "#F1524B",
            "co2" to "#F9C626",
            "co2_low" to "#61B334",
            "co2_height" to "#F1524B"
        )
        /**
         * Each threshold is compared inclusively against the parsed value as a Double. Every key
         * looked up with !! in the state-colour functions must exist here, or those functions
         * throw.
         */
        val comfortValueMap = mapOf(
            "hum_low" to 40,
            "hum_height" to 60,
            "tem_low" to 19,
            "tem_height" to 27,
            "pm2_5_low" to 35,
            "pm2_5_height" to 54,
            "pm10_low" to 40,
            "pm10_height" to 70,
            "co2_low" to 1000,
            "co2_height" to 1500
        )
    }

    enum class Level { High, Normal, Low, Unknown }

    /**
     * 獲取濕度狀態對應的顏色值（Int類型）
     *
     * 根據濕度值和舒適度等級，返回相應的顏色Int值
     * 高濕度（≥60%）：青色 #55D3C8
     * 低濕度（≤40%）：黃色 #F9C626
     * 正常濕度（40-60%）：白色 #FFFFFF
     *
     * 優先使用舒適度等級對應的顏色，如果沒有則使用本地邏輯
     *
     * @param humi 濕度值，可以是Double、Int或String類型
     * @param defaultColor 默認顏色Int值，當解析失敗時使用
     * @param humiComfort 舒適度等級（可選）
     * @param comfortLevelColor 顏色映射表（可選）
     * @return Int 對應的顏色值
     */
    fun getHumiStateColorInt(
        humi: Any,
        defaultColor: Int,
        humiComfort: String? = null,
        comfortLevelColor: Map<String, String>? = null
    ): Int {
        // 舒適度等級為unknown時直接返回默認顏色
        if (humiComfort == "unknown") return defaultColor

        // 首先嘗試使用舒適度等級對應的顏色
        val serverColor = (comfortLevelColor ?: ComfortConstants.comfortLevelColor)[humiComfort]
        // The comfort level string is the lookup key itself (for example "hum_height"). A null or
        // unmatched level finds no entry and falls through to the value thresholds. A
        // caller-supplied map replaces the built-in one entirely and is not merged with it, so a
        // missing key still gets the built-in colours from the local logic.
        if (serverColor != null) {
            // A malformed server colour returns defaultColor here. It does not fall back to the
            // value thresholds.
            return parseColor(serverColor, defaultColor)
        }

        // 沒有對應顏色時，回退到本地邏輯
        return parseColor(getHumiStateColor(humi), defaultColor)
    }

    /**
     * 獲取溫度狀態對應的顏色值（Int類型）
     *
     * 根據溫度值和舒適度等級，返回相應的顏色Int值
     * 高溫（≥27°C）：紅色 #F1524B
     * 低溫（≤19°C）：藍色 #1890FF
     * 正常溫度（19-27°C）：白色 #FFFFFF
     *
     * 優先使用舒適度等級對應的顏色，如果沒有則使用本地邏輯
     *
     * @param temp 溫度值，可以是Double、Int或String類型
     * @param defaultColor 默認顏色Int值，當解析失敗時使用
     * @param tempComfort 舒適度等級（可選）
     * @param comfortLevelColor 顏色映射表（可選）
     * @return Int 對應的顏色值
     */
    fun getTempStateColorInt(
        temp: Any,
        defaultColor: Int,
        tempComfort: String? = null,
        comfortLevelColor: Map<String, String>? = null
    ): Int {
        // 舒適度等級為unknown時直接返回默認顏色
        if (tempComfort == "unknown") return defaultColor

        // 首先嘗試使用舒適度等級對應的顏色
        val serverColor = (comfortLevelColor ?: ComfortConstants.comfortLevelColor)[tempComfort]
        if (serverColor != null) {
            return parseColor(serverColor, defaultColor)
        }

        // 沒有對應顏色時，回退到本地邏輯
        return parseColor(getTempStateColor(temp), defaultColor)
    }

    /**
     * 獲取PM2.5狀態對應的顏色值（Int類型）
     *
     * 根據PM2.5值和舒適度等級，返回相應的顏色Int值
     * 高PM2.5（≥54 μg/m³）：紅色 #F1524B
     * 低PM2.5（≤35 μg/m³）：綠色 #61B334
     * 正常PM2.5（35-54 μg/m³）：黃色 #F9C626
     *
     * 優先使用舒適度等級對應的顏色，如果沒有則使用本地邏輯
     *
     * @param pm25 PM2.5值，可以是Double、Int或String類型
     * @param defaultColor 默認顏色Int值，當解析失敗時使用
     * @param pm25Comfort 舒適度等級（可選）
     * @param comfortLevelColor 顏色映射表（可選）
     * @return Int 對應的顏色值
     */
    fun getPM25StateColorInt(
        pm25: Any,
        defaultColor: Int,
        pm25Comfort: String? = null,
        comfortLevelColor: Map<String, String>? = null
    ): Int {
        // 舒適度等級為unknown時直接返回默認顏色
        if (pm25Comfort == "unknown") return defaultColor

        // 首先嘗試使用舒適度等級對應的顏色
        val serverColor = (comfortLevelColor ?: ComfortConstants.comfortLevelColor)[pm25Comfort]
        if (serverColor != null) {
            return parseColor(serverColor, defaultColor)
        }

        // 沒有對應顏色時，回退到本地邏輯
        return parseColor(getPM25StateColor(pm25), defaultColor)
    }

    /**
     * 獲取PM10狀態對應的顏色值（Int類型）
     *
     * 根據PM10值和舒適度等級，返回相應的顏色Int值
     * 高PM10（≥70 μg/m³）：紅色 #F1524B
     * 低PM10（≤40 μg/m³）：綠色 #61B334
     * 正常PM10（40-70 μg/m³）：黃色 #F9C626
     *
     * 優先使用舒適度等級對應的顏色，如果沒有則使用本地邏輯
     *
     * @param pm10 PM10值，可以是Double、Int或String類型
     * @param defaultColor 默認顏色Int值，當解析失敗時使用
     * @param pm10Comfort 舒適度等級（可選）
     * @param comfortLevelColor 顏色映射表（可選）
     * @return Int 對應的顏色值
     */
    fun getPM10StateColorInt(
        pm10: Any,
        defaultColor: Int,
        pm10Comfort: String? = null,
        comfortLevelColor: Map<String, String>? = null
    ): Int {
        // 舒適度等級為unknown時直接返回默認顏色
        if (pm10Comfort == "unknown") return defaultColor

        // 首先嘗試使用舒適度等級對應的顏色
        val serverColor = (comfortLevelColor ?: ComfortConstants.comfortLevelColor)[pm10Comfort]
        if (serverColor != null) {
            return parseColor(serverColor, defaultColor)
        }

        // 沒有對應顏色時，回退到本地邏輯
        return parseColor(getPM10StateColor(pm10), defaultColor)
    }

    /**
     * 獲取CO2狀態對應的顏色值（Int類型）
     *
     * 根據CO2值和舒適度等級，返回相應的顏色Int值
     * 高CO2（≥1500 ppm）：紅色 #F1524B
     * 低CO2（≤1000 ppm）：綠色 #61B334
     * 正常CO2（1000-1500 ppm）：黃色 #F9C626
     *
     * 優先使用舒適度等級對應的顏色，如果沒有則使用本地邏輯
     *
     * @param co2 CO2值，可以是Double、Int或String類型
     * @param defaultColor 默認顏色Int值，當解析失敗時使用
     * @param co2Comfort 舒適度等級（可選）
     * @param comfortLevelColor 顏色映射表（可選）
     * @return Int 對應的顏色值
     */
    fun getCO2StateColorInt(
        co2: Any,
        defaultColor: Int,
        co2Comfort: String? = null,
        comfortLevelColor: Map<String, String>? = null
    ): Int {
        // 舒適度等級為unknown時直接返回默認顏色
        if (co2Comfort == "unknown") return defaultColor

        // 首先嘗試使用舒適度等級對應的顏色
        val serverColor = (comfortLevelColor ?: ComfortConstants.comfortLevelColor)[co2Comfort]
        if (serverColor != null) {
            return parseColor(serverColor, defaultColor)
        }

        // 沒有對應顏色時，回退到本地邏輯
        return parseColor(getCO2StateColor(co2), defaultColor)
    }

    /**
     * 獲取溫度狀態對應的顏色字符串
     *
     * 根據溫度范圍返回相應的顏色字符串：
     * - 高溫（>=27°C）：紅色
     * - 低溫（<=19°C）：藍色
     * - 正常溫度：白色
     *
     * @param temp 溫度值，可以是Double、Int或String類型
     * @return String 顏色字符串，格式為#RRGGBB
     */
    fun getTempStateColor(temp: Any): String {
        // A Double passes through unchanged, numeric strings are parsed, and any other Number is
        // widened. Anything unparsable, such as "n/a", shows the neutral white instead of failing.
        val tempValue = when (temp) {
            is Double -> temp
            is String -> temp.toDoubleOrNull()
            is Number -> temp.toDouble()
            else -> null
        } ?: return ComfortConstants.comfortLevelColor["tem"]!!

        return when {
            // Both bounds are inclusive and the high check runs first. For example, 27 gives red,
            // 19 gives blue and 23.5 gives white. If tem_low were ever set at or above tem_height,
            // overlapping values would show the high colour.
            tempValue >= ComfortConstants.comfortValueMap["tem_height"]!! -> ComfortConstants.comfortLevelColor["tem_height"]!! // 高溫 - 紅色
            tempValue <= ComfortConstants.comfortValueMap["tem_low"]!! -> ComfortConstants.comfortLevelColor["tem_low"]!!  // 低溫 - 藍色
            else -> ComfortConstants.comfortLevelColor["tem"]!!  // 正常溫度 - 白色
        }
    }

    /**
     * 獲取濕度狀態對應的顏色字符串
     *
     * 根據濕度范圍返回相應的顏色：
     * - 高濕度（≥60%）：青色
     * - 低濕度（≤40%）：黃色
     * - 正常濕度（40-60%）：白色
     *
     * @param humi 濕度值，可以是Double、Int或String類型
     * @return String 顏色字符串，格式為#RRGGBB
     */
    fun getHumiStateColor(humi: Any): String {
        val humiValue = when (humi) {
            is Double -> humi
            is String -> humi.toDoubleOrNull()
            is Number -> humi.toDouble()
            else -> null
        } ?: return ComfortConstants.comfortLevelColor["hum"]!!

        return when {
            // Inclusive bounds: 60 gives cyan, 40 gives yellow and 50 gives white.
            humiValue >= ComfortConstants.comfortValueMap["hum_height"]!! -> ComfortConstants.comfortLevelColor["hum_height"]!! // 高濕度 - 青色
            humiValue <= ComfortConstants.comfortValueMap["hum_low"]!! -> ComfortConstants.comfortLevelColor["hum_low"]!!  // 低濕度 - 黃色
            else -> ComfortConstants.comfortLevelColor["hum"]!!  // 正常濕度 - 白色
        }
    }

    /**
     * 獲取PM2.5狀態對應的顏色字符串
     *
     * 根據PM2.5范圍返回相應的顏色：
     * - 高PM2.5（≥54 μg/m³）：紅色
     * - 低PM2.5（≤35 μg/m³）：綠色
     * - 正常PM2.5（35-54 μg/m³）：黃色
     *
     * @param pm25 PM2.5值，可以是Double、Int或String類型
     * @return String 顏色字符串，格式為#RRGGBB；數值無效時返回"invalid value"
     */
    fun getPM25StateColor(pm25: Any): String {
        // Unlike temperature and humidity, an unparsable value yields "invalid value" rather than
        // a colour. parseColor then rejects it, so getPM25StateColorInt returns defaultColor. For
        // example, "abc" gives defaultColor, while the same input to getTempStateColor gives
        // white.
        val pm25Value = when (pm25) {
            is Double -> pm25
            is String -> pm25.toDoubleOrNull()
            is Number -> pm25.toDouble()
            else -> null
        } ?: return "invalid value"

        return when {
            // Inclusive bounds: 54 gives red, 35 gives green and 40 gives yellow.
            pm25Value >= ComfortConstants.comfortValueMap["pm2_5_height"]!! -> ComfortConstants.comfortLevelColor["pm2_5_height"]!! // 高PM2.5 - 紅色
            pm25Value <= ComfortConstants.comfortValueMap["pm2_5_low"]!! -> ComfortConstants.comfortLevelColor["pm2_5_low"]!!  // 低PM2.5 - 綠色
            else -> ComfortConstants.comfortLevelColor["pm2_5"]!!  // 正常PM2.5 - 黃色
        }
    }

    /**
     * 獲取PM10狀態對應的顏色字符串
     *
     * 根據PM10范圍返回相應的顏色：
     * - 高PM10（≥70 μg/m³）：紅色
     * - 低PM10（≤40 μg/m³）：綠色
     * - 正常PM10（40-70 μg/m³）：黃色
     *
     * @param pm10 PM10值，可以是Double、Int或String類型
     * @return String 顏色字符串，格式為#RRGGBB；數值無效時返回"invalid value"
     */
    fun getPM10StateColor(pm10: Any): String {
        // Unparsable input yields "invalid value", which getPM10StateColorInt turns into
        // defaultColor through parseColor.
        val pm10Value = when (pm10) {
            is Double -> pm10
            is String -> pm10.toDoubleOrNull()
            is Number -> pm10.toDouble()
            else -> null
        } ?: return "invalid value"

        return when {
            pm10Value >= ComfortConstants.comfortValueMap["pm10_height"]!! -> ComfortConstants.comfortLevelColor["pm10_height"]!! // 高PM10 - 紅色
            pm10Value <= ComfortConstants.comfortValueMap["pm10_low"]!! -> ComfortConstants.comfortLevelColor["pm10_low"]!!  // 低PM10 - 綠色
            else -> ComfortConstants.comfortLevelColor["pm10"]!!  // 正常PM10 - 黃色
        }
    }

    /**
     * 獲取CO2狀態對應的顏色字符串
     *
     * 根據CO2范圍返回相應的顏色：
     * - 高CO2（≥1500 ppm）：紅色
     * - 低CO2（≤1000 ppm）：綠色
     * - 正常CO2（1000-1500 ppm）：黃色
     *
     * @param co2 CO2值，可以是Double、Int或String類型
     * @return String 顏色字符串，格式為#RRGGBB；數值無效時返回"invalid value"
     */
    fun getCO2StateColor(co2: Any): String {
        // Unparsable input yields "invalid value", which getCO2StateColorInt turns into
        // defaultColor through parseColor.
        val co2Value = when (co2) {
            is Double -> co2
            is String -> co2.toDoubleOrNull()
            is Number -> co2.toDouble()
            else -> null
        } ?: return "invalid value"

        return when {
            // Inclusive bounds: 1500 gives red, 1000 gives green and 1200 gives yellow.
            co2Value >= ComfortConstants.comfortValueMap["co2_height"]!! -> ComfortConstants.comfortLevelColor["co2_height"]!! // 高CO2 - 紅色
            co2Value <= ComfortConstants.comfortValueMap["co2_low"]!! -> ComfortConstants.comfortLevelColor["co2_low"]!!  // 低CO2 - 綠色
            else -> ComfortConstants.comfortLevelColor["co2"]!!  // 正常CO2 - 黃色
        }
    }

    /**
     * 获取异常文字颜色（Int类型）
     * 根据UIID和是否异常状态返回对应的颜色Int值
     *
     * @param uiid 设备类型UIID
     * @param isException 是否处于异常状态
     * @param defaultColor 默认颜色Int值
     * @return Int 颜色值
     */
    fun getExceptionTextColorInt(uiid: Int, isException: Boolean, defaultColor: Int): Int {
        return UIIDConfig.getExceptionTextColorInt(uiid, isException, defaultColor)
    }

    /**
     * 启动设备展示图标的闪烁动画
     * 使用ObjectAnimator实现透明度周期性变化，创建闪烁效果
     *
     * @param view 要应用闪烁动画的ImageView
     * @return ObjectAnimator 返回动画对象，用于后续控制
     */
    fun startBlinkAnimation(view: ImageView): ObjectAnimator {
        // 使用透明度动画实现闪烁效果 - 从1.0到0.2再回到1.0
        val blinkAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.2f, 1.0f).apply {
            // The keyframes are symmetric, so reversed passes look the same as forward ones. Each
            // 800 ms pass dims from 1.0 to 0.2 and back, reaching 0.2 at about 400 ms.
            duration = 800 // 800ms完成一个周期
            repeatCount = ObjectAnimator.INFINITE // 无限循环
            repeatMode = ObjectAnimator.REVERSE // 反向循环，实现淡入淡出效果
        }

        // With INFINITE repeats, the animator runs until cancelled. Callers must keep the returned
        // object so they can pass it to stopBlinkAnimation.
        blinkAnimator.start()

        return blinkAnimator
    }

    /**
     * 停止设备展示图标的闪烁动画
     * 确保完全停止动画并恢复透明度
     *
     * @param view 要停止闪烁动画的ImageView
     * @param blinkAnimator 需要停止的动画对象，如果为null则仅重置外观
     */
    fun stopBlinkAnimation(view: ImageView, blinkAnimator: ObjectAnimator? = null) {
        // 彻底停止动画
        view.animate().cancel()    // 停止属性动画
        // These two calls affect ViewPropertyAnimator and legacy Animation only. The
        // ObjectAnimator from startBlinkAnimation is stopped only by the cancel below.
        view.clearAnimation()      // 清除所有动画

        // 使用动画将透明度重置为完全不透明
        ObjectAnimator.ofFloat(view, "alpha", 1.0f).apply {
            duration = 0  // 立即完成
            start()      // 启动动画
        }

        // Cancelling leaves alpha wherever the blink was, for example 0.35. That is why alpha is
        // set again afterwards.
        blinkAnimator?.cancel() // 如果提供了动画对象，取消它

        // This must follow the cancel so the final alpha is 1.0 regardless of where the blink
        // stopped.
        view.alpha = 1.0f // 确保View完全明亮
    }

    /**
     * 安全解析颜色字符串
     *
     * @param colorString 颜色字符串
     * @param defaultResColor 默认颜色Int值
     * @return Int 解析后的颜色值
     */
    private fun parseColor(colorString: String, defaultResColor: Int): Int {
        // Color.parseColor throws IllegalArgumentException for unrecognised strings. Catching it
        // is what turns "invalid value" or a bad server colour into the caller's default.
        return try {
            Color.parseColor(colorString)
        } catch (_: IllegalArgumentException) {
            defaultResColor
        }
    }

}
