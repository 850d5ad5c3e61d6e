/*
 * Converts colours between HSV, RGB, hex strings, packed integers and CIE 1931 xy coordinates, and
 * maps colour temperature both to xy and, through a fixed 0-100 lookup table, to RGB. HSV and RGB
 * conversions scale each channel to 0-1 floats, compute, then scale back to the integer ranges
 * 0-360, 0-100 and 0-255. The table-based temperature functions parse entries through hexToRgb, so
 * every table entry must match its #RRGGBB pattern. The object keeps no mutable state, so each
 * function depends only on its arguments.
 */
package com.galrenex.common.utils

import com.galrenex.common.model.RGBColor
import kotlin.math.pow
import kotlin.math.roundToInt

object ColorUtils {
    /**
     * Upper bounds shared by the conversions: hue in degrees, saturation and value in percent, and
     * 8-bit channel values.
     */
    private const val HUE_MAX = 360
    private const val SV_MAX = 100
    private const val RGB_MAX = 255

    // 色温0-100对应的颜色表
    val hexColors = listOf(
        "#ff8d0b", "#ff8912", "#ff921d", "#ff8e21", "#ff9829", "#ff932c", "#ff9d33", "#ff9836", "#ffa23c",
        "#ff9d3f", "#ffa645", "#ffa148", "#ffaa4d", "#ffa54f", "#ffae54", "#ffa957", "#ffb25b",
        "#ffad5e", "#ffb662", "#ffb165", "#ffb969", "#ffb46b", "#ffbd6f", "#ffb872", "#ffc076",
        "#ffbb78", "#ffc37c", "#ffbe7e", "#ffc682", "#ffc184", "#ffc987", "#ffc489", "#ffcb8d",
        "#ffc78f", "#ffce92", "#ffc994", "#ffd097", "#ffcc99", "#ffd39c", "#ffce9f", "#ffd5a1",
        "#ffd1a3", "#ffd7a6", "#ffd3a8", "#ffd9ab", "#ffd5ad", "#ffdbaf", "#ffd7b1", "#ffddb4",
        "#ffd9b6", "#ffdfb8", "#ffdbba", "#ffe1bc", "#ffddbe", "#ffe2c0", "#ffdfc2", "#ffe4c4",
        "#ffe1c6", "#ffe5c8", "#ffe3ca", "#ffe7cc", "#ffe4ce", "#ffe8d0", "#ffe6d2", "#ffead3",
        "#ffe8d5", "#ffebd7", "#ffe9d9", "#ffedda", "#ffebdc", "#ffeede", "#ffece0", "#ffefe1",
        "#ffeee3", "#fff0e4", "#ffefe6", "#fff1e7", "#fff0e9", "#fff3ea", "#fff2ec", "#fff4ed",
        "#fff3ef", "#fff5f0", "#fff4f2", "#fff6f3", "#fff5f5", "#fff7f5", "#fff6f8", "#fff8f8",
        "#fff8fb", "#fff9fb", "#fff9fd", "#fff9fd", "#fef9ff", "#fefaff", "#fcf7ff", "#fcf8ff",
        "#f9f6ff", "#faf7ff", "#f7f5ff", "#f7f5ff", "#f5f3ff", "#f5f4ff", "#f3f2ff", "#f3f3ff",
        "#f0f1ff", "#f1f1ff", "#eff0ff", "#eff0ff", "#edefff", "#eeefff", "#ebeeff", "#eceeff",
        "#e9edff", "#eaedff", "#e7ecff", "#e9ecff", "#e6ebff", "#e7eaff", "#e4eaff", "#e5e9ff",
        "#e3e9ff", "#e4e9ff", "#e1e8ff", "#e3e8ff", "#e0e7ff", "#e1e7ff", "#dee6ff", "#e0e6ff",
        "#dde6ff", "#dfe5ff", "#dce5ff", "#dde4ff", "#dae4ff", "#dce3ff", "#d9e3ff", "#dbe2ff",
        "#d8e3ff", "#dae2ff", "#d7e2ff", "#d9e1ff", "#d6e1ff"
    )

    /**
     * HSV triple in integer units: hue in degrees, saturation and value on 0-100. The constructor
     * does no range checks, so hsvToRgb normalises the values when it reads them.
     */
    data class Hsv(val h: Int, val s: Int, val v: Int)

    /** 角度标准化（确保在0-359范围内） */
    private fun normalizeAngle(degrees: Int): Int {
        // Adding HUE_MAX after the first modulo lifts negative remainders: -30 % 360 is -30, and
        // (-30 + 360) % 360 is 330. Likewise 720 maps to 0.
        return ((degrees % HUE_MAX) + HUE_MAX) % HUE_MAX
    }

    /** 处理0-255的rgb值 */
    private fun normalizeRgbComponent(component: Int): Float {
        // Clamps before dividing, so 300 gives 1 and -5 gives 0, while 128 gives about 0.502.
        return when {
            component >= RGB_MAX -> 1F
            component <= 0 -> 0F
            else -> component / RGB_MAX.toFloat()
        }
    }

    /**
     * HSV转RGB（支持参数自动标准化）
     * @param h 色相（0-360，超出范围自动标准化）
     * @param s 饱和度（0-100，超出范围自动取余）
     * @param v 亮度（0-100，超出范围自动取余）
     * @return RGBColor 包含0-255范围的rgb值
     */
    fun hsvToRgb(h: Int, s: Int, v: Int = SV_MAX): RGBColor = hsvToRgb(Hsv(h, s, v))


    /**
     * Sector-based HSV to RGB: hue is scaled to 0-6, its integer part picks one of six sectors,
     * and its fraction f blends between the channel levels p, q and t.
     */
    fun hsvToRgb(hsv: Hsv): RGBColor {
        // 标准化输入参数
        val hd = normalizeAngle(hsv.h).toFloat()

        // Scales the 0-359 hue to the 0-6 sector range, so 90 degrees gives 1.5.
        val hh = if (hd == HUE_MAX.toFloat()) 1F else (hd % HUE_MAX) / HUE_MAX * 6

        // Exactly 100 maps to full saturation; other values are reduced modulo 100 first, so 150
        // becomes 0.5.
        val ss = if (hsv.s == SV_MAX) 1F else (hsv.s % SV_MAX).toFloat() / SV_MAX

        // Same rule for value: 100 gives 1, and 40 gives 0.4.
        val vv = if (hsv.v == SV_MAX) 1F else (hsv.v % SV_MAX).toFloat() / SV_MAX

        // Sector index and fractional position inside it: for hue 90, i is 1 and f is 0.5.
        val i = hh.toInt()

        val f = hh - i

        // p, q and t are the lowest, falling and rising channel levels of the sector. With v = 1,
        // s = 1 and f = 0.5 they are 0, 0.5 and 0.5.
        val p = vv * (1 - ss)
        val q = vv * (1 - f * ss)
        val t = vv * (1 - (1 - f) * ss)

        // Worked example for hue 90, s 100, v 100: sector 1 picks (q, vv, p) = (0.5, 1, 0).
        val (r, g, b) = when (i % 6) {
            0 -> Triple(vv, t, p)
            1 -> Triple(q, vv, p)
            2 -> Triple(p, vv, t)
            3 -> Triple(p, q, vv)
            4 -> Triple(t, p, vv)
            5 -> Triple(vv, p, q)
            else -> Triple(0F, 0F, 0F)
        }

        // Channels are truncated rather than rounded, so 0.5 * 255 = 127.5 yields 127, and the
        // example becomes RGB (127, 255, 0).
        return RGBColor(
            r = (r * RGB_MAX).toInt(),
            g = (g * RGB_MAX).toInt(),
            b = (b * RGB_MAX).toInt()
        )
    }


    fun rgbToHsv(r: Int, g: Int, b: Int): Hsv = rgbToHsv(RGBColor(r, g, b))

    /**
     * RGB转HSV（自动处理输入值标准化）
     * @param rgb 包含0-255范围rgb值的RGBColor（超出范围自动限制）
     * @return Hsv包含h,s,v值（0-360,0-100,0-100，并标准化范围）
     */
    fun rgbToHsv(rgb: RGBColor): Hsv {
        // 标准化RGB值为0-1范围
        val normalizeR = normalizeRgbComponent(rgb.r)
        val normalizeG = normalizeRgbComponent(rgb.g)
        val normalizeB = normalizeRgbComponent(rgb.b)

        // Value is the largest channel, saturation is the spread relative to it, and hue depends
        // on which channel is the largest.
        val maxV = maxOf(normalizeR, normalizeG, normalizeB)
        val minV = minOf(normalizeR, normalizeG, normalizeB)
        val delta = maxV - minV

        // Hue comes out as a fraction of a turn (0-1). When red is the maximum, adding 6 whenever
        // green is below blue keeps the result non-negative. For RGB(255, 0, 128): delta is 1, (0
        // - 0.502) + 6 = 5.498, and 5.498 / 6 = 0.916, which gives 330 degrees.
        val h = when {
            // Greys (all channels equal) have no defined hue, so 0 is used.
            delta == 0F -> 0F
            maxV == normalizeR -> ((normalizeG - normalizeB) / delta + if (normalizeG < normalizeB) 6 else 0) / 6
            maxV == normalizeG -> ((normalizeB - normalizeR) / delta + 2) / 6
            else -> ((normalizeR - normalizeG) / delta + 4) / 6
        }

        // Black has a maximum of 0, so saturation is set to 0 instead of dividing by zero.
        val s = if (maxV != 0F) delta / maxV else 0F
        val v = maxV

        // Rounding is followed by coercion to keep results within bounds. Hue can still come out
        // as 360 when it rounds up from just under a full turn.
        return Hsv(
            (h * HUE_MAX).roundToInt().coerceIn(0, HUE_MAX),
            (s * SV_MAX).roundToInt().coerceIn(0, SV_MAX),
            (v * SV_MAX).roundToInt().coerceIn(0, SV_MAX)
        )
    }

    /**
     * HEX颜色转RGB
     * @param hex HEX颜色值（支持#RRGGBB或RRGGBB格式）
     * @return Triple包含r,g,b(0-255)，无效格式返回null
     */
    fun hexToRgb(hex: String): Triple<Int, Int, Int>? {
        // Matches an optional leading #, then exactly three two-digit hex groups and nothing else.
        // Case is ignored, so #1A2B3C and 1a2b3c both match, while the shorthand #f80 returns
        // null.
        val HEX_PATTERN = Regex("^#?([a-f\\d]{2})([a-f\\d]{2})([a-f\\d]{2})$", RegexOption.IGNORE_CASE)
        val match = HEX_PATTERN.find(hex) ?: return null
        val (r, g, b) = match.destructured
        // Each group is parsed in base 16, so 1a becomes 26.
        return Triple(r.toInt(16), g.toInt(16), b.toInt(16))
    }

    /**
     * 将0-255的整数值转为两位小写十六进制字符串
     * @param value 输入值（自动限制在0-255范围）
     * @return padStart(2, '0') 处理与toString(16)
     */
    private fun toPaddedHex(value: Int): String {
        // Out-of-range input is clamped, so 300 becomes ff and -1 becomes 00. padStart turns 10
        // into 0a.
        val clamped = value.coerceIn(0, RGB_MAX)
        return clamped.toString(16).padStart(2, '0').lowercase()
    }

    /**
     * RGB转HEX颜色（自动限制输入范围0-255）
     * @param r Red（非0-255时将被限制在范围内）
     * @param g Green（非0-255时将被限制在范围内）
     * @param b Blue（非0-255时将被限制在范围内）
     * @return HEX颜色字符串（格式：#RRGGBB）
     */
    fun rgbToHex(r: Int, g: Int, b: Int): String {
        // rgbToHex(26, 43, 60) gives #1a2b3c; the output is always lowercase with a leading #.
        return "#${toPaddedHex(r)}${toPaddedHex(g)}${toPaddedHex(b)}"
    }

    /**
     * Chromaticity pair. The init block throws IllegalArgumentException for any coordinate outside
     * 0-1, so every XY built here, including results of the conversions, is validated on
     * construction.
     */
    data class XY(val x: Float, val y: Float) {
        init {
            require(x in 0f..1f) { "X坐标必须在0-1范围内" }
            require(y in 0f..1f) { "Y坐标必须在0-1范围内" }
        }
    }

    /**
     * RGB转CIE 1931 XY色彩空间坐标
     * @param rgb 包含0-255范围rgb值的RGBColor
     * @return 转换后的XY坐标（范围0-1）
     */
    fun rgbToXy(rgb: RGBColor): XY {
        // sRGB转线性RGB（Gamma校正）
        fun Int.toLinear(): Float {
            // The channel is divided by 255 without clamping. Values up to the 0.04045 threshold
            // use the linear segment of the sRGB transfer function, and higher ones use the power
            // curve.
            val c = this / 255.0F
            return if (c > 0.04045F) {
                ((c + 0.055F) / 1.055F).pow(2.4f)
            } else {
                c / 12.92F
            }
        }

        val rLinear = rgb.r.toLinear()
        val gLinear = rgb.g.toLinear()
        val bLinear = rgb.b.toLinear()

        // 使用CIE 1931标准转换矩阵
        val x = 0.4124F * rLinear + 0.3576F * gLinear + 0.1805F * bLinear
        // y is the relative luminance; together with x and z it forms the XYZ tristimulus values
        // of the linear sRGB colour.
        val y = 0.2126F * rLinear + 0.7152F * gLinear + 0.0722F * bLinear
        val z = 0.0193F * rLinear + 0.1192F * gLinear + 0.9505F * bLinear

        // 防止除零错误
        val sum = x + y + z
        // xy is XYZ divided by its sum. Pure black gives a sum of 0, so the D65 white point is
        // returned instead. Pure red (255, 0, 0) gives x of about 0.640 and y of about 0.330.
        return if (sum > 0F) {
            XY(x / sum, y / sum)
        } else {
            XY(0.3127f, 0.3290f)  // D65白点的标准xy值
        }
    }

    /**
     * CIE 1931 XY色彩空间转RGB
     * @param xy XY坐标（范围0-1）
     * @return 包含0-255范围rgb值的RGBColor
     */
    fun xyToRgb(xy: XY): RGBColor {
        val (x, y) = xy

        // 计算Y=1时的XYZ值
        val Y = 1.0F
        val X = (Y / y) * x
        val Z = (Y / y) * (1 - x - y)

        // 使用CIE 1931标准逆矩阵
        val r = 3.2406F * X - 1.5372F * Y - 0.4986F * Z
        // Inverse of the rgbToXy matrix, mapping XYZ back to linear RGB. Components can fall
        // outside 0-1 for colours outside the sRGB gamut.
        val g = -0.9689F * X + 1.8758F * Y + 0.0415F * Z
        val b = 0.0557F * X - 0.2040F * Y + 1.0570F * Z

        // 线性RGB转sRGB（Gamma校正）
        fun Float.toGamma(): Int {
            // Inverse sRGB transfer function: a linear segment near zero and a power curve above
            // it.
            val c = if (this > 0.0031308F) {
                1.055F * this.pow(1F / 2.4F) - 0.055F
            } else {
                12.92F * this
            }
            // Clamping to 0-1 absorbs out-of-gamut and over-bright values; the result is then
            // truncated to 0-255.
            return (c.coerceIn(0f, 1f) * RGB_MAX).toInt()
        }

        return RGBColor(
            r = r.toGamma(),
            g = g.toGamma(),
            b = b.toGamma()
        )
    }

    fun rgbToXy(r: Int, g: Int, b: Int) = rgbToXy(RGBColor(r, g, b))
    /**
     * Goes through the XY constructor, so coordinates outside 0-1 throw before any conversion.
     */
    fun xyToRgb(x: Float, y: Float) = xyToRgb(XY(x, y))

    /**
     * 由XY坐标计算色温
     * */
    fun xyToColorTemperature(xy: XY): Int {
        // Cubic approximation in n, taken from the xy chromaticity. The D65 point (0.3127, 0.3290)
        // gives n of about 0.1348 and roughly 6505 K.
        val n = (xy.x - 0.332f) / (0.1858f - xy.y)
        return (449.0f * n.pow(3f) + 3525.0f * n.pow(2f) + 6823.3f * n + 5520.33f).toInt()
    }

    /**
     * 计算色温（限制在1000-40000范围内）对应的 x 和 y 坐标值
     * */
    fun colorTemperatureToXy(temperature: Int): XY {
        // Input is clamped to 1000-40000 K first. The x polynomial switches coefficients at 7000
        // K, and y follows from x by a quadratic.
        val validTemperature = temperature.coerceIn(1000, 40000)
        val t = validTemperature.toFloat()
        val x: Float
        if (validTemperature < 7000) {
            x = -4.607E9F / t.pow(3f) + 2.9678E6F / t.pow(2f) + 99.11F / t + 0.244063F
        } else {
            x = -2.0064E9F / t.pow(3f) + 1.9018E6F / t.pow(2f) + 247.48F / t + 0.23704F
        }
        // At 6500 K the first branch gives x of about 0.3128, and this quadratic gives y of about
        // 0.3292.
        val y = -3.0F * x.pow(2f) + 2.87F * x - 0.275F
        return XY(x, y)
    }

    fun decimalToRGB(spectrumRGB: Int): RGBColor {
        // Unpacks a 0xRRGGBB integer and ignores the bits above the low 24. For example, 8465864
        // gives (129, 45, 200).
        val r = (spectrumRGB shr 16) and 0xFF
        val g = (spectrumRGB shr 8) and 0xFF
        val b = spectrumRGB and 0xFF
        return RGBColor(r, g, b)
    }

    /**
     * @param colorTemperature 0-100的色温值
     * @return 对应的rgb颜色 三个值的范围在0-255之间
     */
    fun colorTemperatureToRgb(colorTemperature: Int): Triple<Int, Int, Int>? {
        // Clamps to 0-100, then maps the value linearly onto the table indices with rounding: 0
        // picks the first entry and 100 the last.
        val index = (colorTemperature.coerceIn(0, 100) / 100.0 * (hexColors.size - 1)).roundToInt()
        return hexToRgb(hexColors[index])
    }

    /**
     * @param colorR 0-255的值
     * @param colorG 0-255的值
     * @param colorB 0-255的值
     * @return 对应的0-100色温值，不在颜色表中时返回null
     */
    fun rgbToColorTemperature(colorR: Int, colorG: Int, colorB: Int): Int? {
        // Linear scan for an exact channel match, so only colours from the table are recognised.
        // When an entry appears more than once, the first position wins.
        for (position in hexColors.indices) {
            hexToRgb(hexColors[position])?.let { (r, g, b) ->
                if (r == colorR && g == colorG && b == colorB) {
                    // Converts the matched index back to the 0-100 scale with rounding.
                    return (position.toDouble() / (hexColors.size - 1) * 100).roundToInt()
                }
            }
        }
        // Any colour not exactly in the table yields null, including near misses.
        return null
    }

    /**
     * rgb的合并值，例如：rgb(129,45,200) ---> 129 * 256 * 256 + 45 * 256 + 200
     */
    fun rgbToDecimal(r: Int, g: Int, b: Int): Int {
        // Infix calls associate left to right, so this is ((r shl 16) or (g shl 8)) or b. Channels
        // are not masked, so values above 255 spill into the neighbouring bytes.
        return r shl 16 or (g shl 8) or b
    }

    /**
     * Linear map from 0-100 that adds 38 per step above 2700, then truncates: 0 gives 2700, 50
     * gives 4600 and 100 gives 6500.
     */
    fun cctClientToYeeServer(cct: Int): Int = (2700 + (3800 / 100.0) * cct).toInt()

    /**
     * Inverse mapping, truncated toward zero: 4600 gives 50, while 2737 gives 0 because 37 is less
     * than one 38-unit step.
     */
    fun yeeServerToClientCCT(value: Int): Int = ((value - 2700).toDouble() / 3800 * 100).toInt()
}
