/*
 * Draws a temperature bar: the week's range as a rounded background track, today's range as a
 * gradient-filled segment on top of it, and an optional dot for the current temperature. Each
 * temperature maps linearly to an x position between the week minimum and maximum, inset by half
 * the view height at both ends. setTemperatureData normalizes all values and rebuilds the
 * gradient, while onSizeChanged sizes the shapes from the height. The whole drawing is mirrored
 * for right-to-left layouts.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.toColorInt

class WeatherTemperatureView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "WeatherTemperatureView";
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val currentTempPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Uses the track color and is drawn as a larger circle behind the white dot, so the dot
     * appears ringed.
     */
    private val currentTempStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var weekMaxTemp = 0f
    private var weekMinTemp = 0f
    private var dayMaxTemp = 0f
    private var dayMinTemp = 0f
    private var currentTemp = 0f
    private var isCurrentTempShow = false

    private val weekRangeColor = "#333333".toColorInt()
    private val dayRangeColor = "#FF9800".toColorInt()
    private val currentTempColor = "#FFFFFF".toColorInt()

    // 默认温度颜色映射（从低到高）
    private val temperatureColors = mapOf(
      0f to "#4E99EF", //blue-light-1
      15f to "#5DCAE4", //blue-light-2
      20f to "#7BD385", //green-light-2
      25f to "#F3DA3C", //yellow-light
      30f to "#EF8C35", //orange-light
      35f to "#EF4B35" //red-light
    )

    /**
     * Stays null until a gradient with at least one stop is built; a null shader leaves the day
     * segment in plain dayRangeColor.
     */
    private var dayGradient: LinearGradient? = null
    private var barHeight = 0f
    private var cornerRadius = 0f
    private var currentTempRadius = 0f
    private var currentTempStrokeRadius = 0f

    init {
        setupPaints()
    }

    private fun setupPaints() {
        // 星期范围背景画笔
        backgroundPaint.apply {
            color = weekRangeColor
            style = Paint.Style.FILL
        }

        // 当天温度范围画笔（带渐变）
        paint.apply {
            color = dayRangeColor
            style = Paint.Style.FILL
        }

        // 当前温度画笔
        currentTempPaint.apply {
            color = currentTempColor
            style = Paint.Style.FILL
        }

        // 当前温度外圈画笔
        currentTempStrokePaint.apply {
            color = weekRangeColor
            style = Paint.Style.FILL
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 根据控件高度计算条形高度
        barHeight = h.toFloat()
        // Half the height fully rounds the bar ends; the ring radius adds two thirds of the
        // height, e.g. height 12 gives dot radius 6 and ring radius 14.
        cornerRadius = h.toFloat() / 2
        currentTempRadius = h.toFloat() / 2
        currentTempStrokeRadius = currentTempRadius + (h.toFloat() * 2 / 3)

        // 重新创建渐变色
        createTemperatureGradient()
    }

    /**
     * The gradient spans the full view width and is rebuilt on size change and in
     * setTemperatureData; the single-value setters keep the old gradient.
     */
    private fun createTemperatureGradient() {
        val width = width.toFloat()

        // An empty week range leaves no position to compute, so the previous gradient is kept.
        if (weekMaxTemp == weekMinTemp) return

        val colors = mutableListOf<Int>()
        val positions = mutableListOf<Float>()

        // 只考虑星期温度范围内的颜色
        // 安全地获取温度范围
        val minTemp = temperatureColors.keys.minOrNull() ?: 0f
        val maxTemp = temperatureColors.keys.maxOrNull() ?: 35f

        // A week at or below the coldest key gets one color, as does a week at or above the
        // hottest key; a single stop is widened to a solid fill below.
        if (weekMaxTemp <= minTemp) {
            colors.add(temperatureColors[minTemp]!!.toColorInt())
            positions.add(0f)
        } else if (weekMinTemp >= maxTemp) {
            colors.add(temperatureColors[maxTemp]!!.toColorInt())
            positions.add(0f)
        } else {
            // 添加范围内的温度颜色
            temperatureColors.forEach { (temp, colorHex) ->
                if (temp in weekMinTemp..weekMaxTemp) {
                    // mapOf keeps insertion order, so colors and positions are appended in
                    // ascending temperature order, as LinearGradient expects.
                    colors.add(colorHex.toColorInt())
                    // Position is the stop's fraction of the week range; e.g. week 10..30 keeps
                    // keys 15, 20, 25 and 30 at 0.25, 0.5, 0.75 and 1.0.
                    val position = (temp - weekMinTemp) / (weekMaxTemp - weekMinTemp)
                    positions.add(position)
                }
            }
        }

        // Colors stay empty when no key falls inside the week range, e.g. 16..19; the old gradient
        // then remains.
        if (colors.isNotEmpty()) {
            // 如果只有一个颜色，添加一个相同颜色在100%位置
            if (colors.size == 1) {
                colors.add(colors[0])
                positions.add(1.0f)
            }

            // The shader spans the full view width in view coordinates, so the day segment shows
            // only the slice of the gradient that lies under it.
            dayGradient = LinearGradient(
              0f,
              0f,
              width,
              0f,
              colors.toIntArray(),
              positions.toFloatArray(),
              Shader.TileMode.CLAMP
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var scale = 1f
        // Mirroring the canvas around its center flips the bar for right-to-left layouts without
        // changing any coordinates below.
        if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            scale = -1f
        }
        val centerX = width / 2f
        val centerY = height / 2f

        val save = canvas.save();
        canvas.scale(scale, 1f, centerX, centerY);

        try {
            // Returning here still runs the finally block, so the canvas scale is restored.
            if (weekMaxTemp == weekMinTemp) return

            // 两端各留出半个高度的边距
            val inset = canvas.height / 2f
            val left = 0f + inset
            // e.g. a 200x10 view gives inset 5 and barWidth 190.
            val barWidth = canvas.width - left * 2
            val centerY = canvas.height / 2f
            // 1. 绘制星期温度范围背景
            canvas.drawRoundRect(
              RectF(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2),
              cornerRadius,
              cornerRadius,
              backgroundPaint
            )

            // 2. 绘制当天温度范围 - 使用普通矩形绘制，然后用渐变填充
            val dayStartX = left + (dayMinTemp - weekMinTemp) / (weekMaxTemp - weekMinTemp) * barWidth
            // e.g. week 10..30 with day 15..25 in that 200x10 view maps to x 52.5 and 147.5.
            val dayEndX = left + (dayMaxTemp - weekMinTemp) / (weekMaxTemp - weekMinTemp) * barWidth

            // A zero or negative width, possible when clamping pushes the day range outside the
            // week, skips the segment.
            if (dayEndX > dayStartX) {

                // 创建当天范围的矩形
                val dayRangeRect = RectF(
                  dayStartX, centerY - barHeight / 2, dayEndX, centerY + barHeight / 2
                )

                // 保存当前画笔的shader
                val originalShader = paint.shader

                // 设置渐变并绘制
                paint.shader = dayGradient

                // Only this shape is filled with the gradient; the previous shader is put back
                // right after.
                canvas.drawRoundRect(dayRangeRect, cornerRadius, cornerRadius, paint)

                // 恢复原始shader
                paint.shader = originalShader
            }

            // 3. 绘制当前温度点（圆点）
            if (isCurrentTempShow) {
                val currentTempX =
                  left + (currentTemp - weekMinTemp) / (weekMaxTemp - weekMinTemp) * barWidth

                // 绘制圆点（更醒目）
                if (left <= currentTempX && currentTempX <= left + barWidth) {
                    canvas.drawCircle(
                      currentTempX, centerY, currentTempStrokeRadius, currentTempStrokePaint
                    )
                    canvas.drawCircle(
                      currentTempX, centerY, currentTempRadius, currentTempPaint
                    )
                }
            }
        }finally {
            canvas.restoreToCount(save);
        }
    }

    /**
     * 设置温度数据
     */
    fun setTemperatureData(
      weekMax: Float?,
      weekMin: Float?,
      dayMax: Float?,
      dayMin: Float?,
      current: Float?,
      isCurrentTempShow: Boolean = this.isCurrentTempShow
    ) {

        // Missing values become 0 before they are ordered and clamped.
        this.weekMaxTemp = weekMax ?: 0f
        this.weekMinTemp = weekMin ?: 0f
        this.dayMaxTemp = dayMax ?: 0f
        this.dayMinTemp = dayMin ?: 0f
        this.currentTemp = current ?: 0f

        // 确保温度范围正确
        if (weekMaxTemp < weekMinTemp) {
            // also swaps the two fields: the old min becomes the max while the block gives the min
            // the old max, e.g. max 20 and min 30 end as max 30 and min 20.
            weekMaxTemp = weekMinTemp.also { this.weekMinTemp = weekMaxTemp }
        }
        if (dayMaxTemp < dayMinTemp) {
            dayMaxTemp = dayMinTemp.also { this.dayMinTemp = dayMaxTemp }
        }

        // 确保当天温度在星期范围内
        this.dayMaxTemp = this.dayMaxTemp.coerceAtMost(this.weekMaxTemp)
        // Clamping each day bound on one side only can leave dayMax below dayMin; e.g. week 10..20
        // with day 25..28 gives 20 and 25, and onDraw then skips the segment.
        this.dayMinTemp = this.dayMinTemp.coerceAtLeast(this.weekMinTemp)

        // 确保当前温度在星期范围内
        this.currentTemp = this.currentTemp.coerceIn(this.weekMinTemp, this.weekMaxTemp)

        // The parameter defaults to the current flag, so callers that omit it keep the dot's
        // visibility.
        this.isCurrentTempShow = isCurrentTempShow;

        createTemperatureGradient()

        invalidate()
    }

    /**
     * 设置星期最高温度
     */
    fun setWeekMaxTemperature(temp: Float) {
        // Stored as given, with no swap or clamp against the other values.
        this.weekMaxTemp = temp
        invalidate()
    }

    /**
     * 设置星期最低温度
     */
    fun setWeekMinTemperature(temp: Float) {
        this.weekMinTemp = temp
        invalidate()
    }

    /**
     * 设置当天最高温度
     */
    fun setDayMaxTemperature(temp: Float) {
        this.dayMaxTemp = temp
        invalidate()
    }

    /**
     * 设置当天最低温度
     */
    fun setDayMinTemperature(temp: Float) {
        this.dayMinTemp = temp
        invalidate()
    }

    /**
     * 设置当前温度
     */
    fun setCurrentTemperature(temp: Float) {
        this.currentTemp = temp
        invalidate()
    }

    /**
     * 获取星期最高温度
     */
    fun getWeekMaxTemperature(): Float {
        return weekMaxTemp
    }

    /**
     * 获取星期最低温度
     */
    fun getWeekMinTemperature(): Float {
        return weekMinTemp
    }

    /**
     * 获取当天最高温度
     */
    fun getDayMaxTemperature(): Float {
        return dayMaxTemp
    }

    /**
     * 获取当天最低温度
     */
    fun getDayMinTemperature(): Float {
        return dayMinTemp
    }

    fun showCurrentTemp() {
        isCurrentTempShow = true;
        invalidate();
    }

    fun hideCurrentTemp() {
        isCurrentTempShow = false;
        invalidate();
    }
}
