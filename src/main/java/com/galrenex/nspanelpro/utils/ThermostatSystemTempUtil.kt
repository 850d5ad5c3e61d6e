/*
 * Builds lists of temperature slots in Celsius or Fahrenheit and snaps a raw Celsius reading to
 * the nearest slot to get its display text or aligned value. The object's init builds cSlots and
 * fSlots once, from -10 to 100 °C in 0.5 °C or 1 °F steps. formatTemperature and
 * getTemperatureBySlots always search these prebuilt lists. A separate builder makes "±" items for
 * hysteresis choices.
 */
package com.galrenex.nspanelpro.utils

import android.util.Log
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.utils.WeatherUtil
import com.galrenex.common.utils.roundToPrecision
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.step


object ThermostatSystemTempUtil {
    fun buildTempItems(
        startC: Float,
        endC: Float,
        cStep: Float,
        fStep: Int,
        temperatureUnit: TemperatureUnit,
    ): List<TempItem> {
        return if (temperatureUnit == TemperatureUnit.Fahrenheit) {
            buildFahrenheitItems(startC, endC, fStep)
        } else {
            buildCelsiusItems(startC, endC, cStep)
        }
    }

    /**
     * Each item carries the Celsius equivalent first and the Fahrenheit number second, e.g. 50
     * gives (50 - 32) / 1.8 = 10.0 and "50 ℉". fStep must be positive, or step throws.
     */
    private fun buildFahrenheitItems(startC: Float, endC: Float, fStep: Int): List<TempItem> {
        val startF = WeatherUtil.toFahrenheitInt(startC)
        val endF = WeatherUtil.toFahrenheitInt(endC)
        return (startF..endF step fStep).map {
            val f = it.toFloat()
            TempItem((f - 32) / 1.8f, f, "$it ℉")
        }
    }

    private fun buildCelsiusItems(startC: Float, endC: Float, cStep: Float): List<TempItem> {
        // Rounding makes the last slot land near endC even if the span is not an exact multiple:
        // -10 to 100 by 0.5 gives count 220, so 221 items from "-10.0 ℃" to "100.0 ℃". If endC <
        // startC the range is empty and so is the list.
        val count = ((endC - startC) / cStep).roundToInt()

        return (0..count).map {
            val v = startC + it * cStep
            TempItem(v, v, "$v ℃")
        }
    }

    /**
     * Picks the slot whose rawValue is nearest to realC. The strict < keeps the first of equal
     * matches: 20.25 against 20.0 and 20.5 gives diffs 0.25 and 0.25, so 20.0 wins. A reading
     * outside the range snaps to the end slot. An empty list throws on slots[0].
     */
    fun findClosestSlotWithIndex(realC: Float, slots: List<TempItem>): ClosestSlotResult<TempItem> {
        var bestIndex = 0
        var minDiff = Float.MAX_VALUE

        slots.forEachIndexed { index, slot ->
            val diff = abs(slot.rawValue - realC)
            if (diff < minDiff) {
                minDiff = diff
                bestIndex = index
            }
        }

        return ClosestSlotResult(
            index = bestIndex,
            item = slots[bestIndex]
        )
    }


    /**
     * These are initialized in declaration order when the object loads, before the formatting
     * functions below can read them.
     */
    val cSlots = buildTempItems(-10f, 100f, 0.5f, 1, TemperatureUnit.Celsius)
    val fSlots = buildTempItems(-10f, 100f, 0.5f, 1, TemperatureUnit.Fahrenheit)


// 摄氏和华氏温度转换验证测试
fun testTemperatureDisplayConsistency() {
    val celsiusSlots = buildTempItems(-10f, 100f, 0.5f, 1, TemperatureUnit.Celsius)
    val fahrenheitSlots = buildTempItems(-10f, 100f, 0.5f, 1, TemperatureUnit.Fahrenheit)

    Log.i("testTemperatureDisplayConsistency", "====== 摄氏模式一致性测试 ======")

    // Each Celsius slot's value is run through the Fahrenheit formatter and compared with the
    // nearest Fahrenheit slot found directly; a mismatch is logged with its index.
    celsiusSlots.forEachIndexed { index, celsiusItem ->

        val closestFReal = findClosestSlotWithIndex(
            celsiusItem.rawValue,
            fahrenheitSlots
        )
        val formatText = formatTemperature(celsiusItem.rawValue, 0.5f, 1, TemperatureUnit.Fahrenheit)

        val slotText = closestFReal.item.displayValue

        if (formatText != slotText) {
            Log.e(
                "testTemperatureDisplayConsistency",
                "❌ 摄氏不一致 index=$index raw=${celsiusItem.rawValue} format=$formatText slot=$slotText"
            )
        } else {
            // 一致
        }
    }

    Log.i("testTemperatureDisplayConsistency", "✅ 摄氏模式全部一致")
    println("====== 华氏模式一致性测试 ======")

    fahrenheitSlots.forEachIndexed { index, fahrenheitItem ->

        val closestCReal = findClosestSlotWithIndex(
            fahrenheitItem.rawValue,
            celsiusSlots
        )
        val formatText = formatTemperature(fahrenheitItem.rawValue, 0.5f, 1, TemperatureUnit.Celsius)

        val slotText = closestCReal.item.displayValue

        if (formatText != slotText) {
            Log.e(
                "testTemperatureDisplayConsistency",
                "❌ 华氏不一致 index=$index raw=${fahrenheitItem.rawValue} format=$formatText slot=$slotText"
            )
        } else {
            // 一致
        }
    }

    Log.i("testTemperatureDisplayConsistency", "✅ 华氏模式全部一致")
}


    /**
     * The text comes from the prebuilt slots: 20.3 °C is 0.3 from 20.0 and 0.2 from 20.5, so it
     * gives "20.5 ℃"; 150 °C gives "100.0 ℃".
     */
    fun formatTemperature(rawC: Float, cStep: Float, fStep: Int = 1,unit: TemperatureUnit): String {
    return findClosestSlotWithIndex(
    rawC, if (unit == TemperatureUnit.Celsius) cSlots else fSlots
    ).item.displayValue
    }


    // 精度对齐
    fun getTemperatureBySlots(rawC: Float, unit: TemperatureUnit): Float {
    // For Celsius both slot values are the snapped reading, e.g. 20.3 returns 20.5.
    return findClosestSlotWithIndex(
    rawC, if (unit == TemperatureUnit.Celsius) cSlots else fSlots
    ).item.value
    }


// 构建回滞的温度Item
    fun buildHysteresisTemItems(
        startC: Float,
        endC: Float,
        cStep: Float,
    ): List<TempItem> {
        // Slots are spaced like buildCelsiusItems: 0.5 to 3.0 by 0.5 gives count 5 and six items,
        // each passed through roundToPrecision before being labeled "±".
        val count = ((endC - startC) / cStep).roundToInt()
        return (0..count).map {
            val v = startC + cStep * it
            val fixV = v.roundToPrecision()
            TempItem(fixV, fixV, "±$fixV")
        }

    }

}
