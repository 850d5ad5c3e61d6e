/*
 * Draws a drag-handle style indicator in one of two themes, chosen from XML or through
 * changeTheme, with onDraw dispatching to the drawer for the current theme. Both drawers share one
 * fill paint and set its color before each shape. All geometry is computed from the view's current
 * width and height on each draw.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

/**
 * 顶层指示器自定义组件
 * 支持两种主题：
 * - Classic: 带背景色，中间是两条横线
 * - Simple: 无背景，中间一条圆角线条
 *
 * 代码中动态修改：
 * ```kotlin
 * indicator.changeTheme(isClassic = true)  // 切换到经典主题
 * indicator.changeTheme(isClassic = false) // 切换到简洁主题
 * ```
 */
class TopLayerIndicator @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * 主题类型枚举
     * @property value 主题的整数值
     * @property Classic 经典主题
     * @property Simple 简洁主题
     */
    enum class Theme(val value: Int) {
        /** 经典主题 */
        Classic(0),

        /** 简洁主题 */
        Simple(1);

        companion object {
            /**
             * 根据整数值获取对应的主题
             * @param value 主题的整数值
             * @return 对应的主题类型，默认为Simple
             */
            fun fromValue(value: Int): Theme {
                return when (value) {
                    // Only the Classic value matches; every other integer, including unknown ones,
                    // falls back to Simple.
                    Classic.value -> Classic
                    else -> Simple
                }
            }
        }
    }

    /**
     * Stays Simple unless the XML attribute or changeTheme selects Classic.
     */
    private var currentTheme = Theme.Simple

    // Classic样式参数（单位：像素）
    private val classicBarWidth = UICoverUtils.dpToIntPx(30f)       // 30dp
    private val classicBarHeight = UICoverUtils.dpToIntPx(4f)       // 4dp
    private val classicBarGap = UICoverUtils.dpToIntPx(6f)          // 6dp
    private val classicBarColor = context.getColor(R.color.touchItemSubTitle)
    private val classicBackgroundColor = context.getColor(R.color.obsidianGray)

    // Simple样式参数（单位：像素）
    private val simpleBarHeight = UICoverUtils.dpToIntPx(8f).toFloat()
    private val simpleBarRadius = UICoverUtils.dpToIntPx(8f).toFloat()
    private val simpleBarColor = context.getColor(R.color.disableColor)

    // 画笔对象
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // FILL applies to every shape both themes draw; only the color changes between shapes.
        style = Paint.Style.FILL
    }

    init {
        // 读取 XML 属性
        context.theme.obtainStyledAttributes(
          attrs, R.styleable.TopLayerIndicator, 0, 0
        ).apply {
            try {
                // The current theme's value is the default, so a missing attribute keeps Simple.
                val themeValue = getInt(
                  R.styleable.TopLayerIndicator_topLayerIndicatorTheme, currentTheme.value
                )
                currentTheme = Theme.fromValue(themeValue)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (currentTheme) {
            Theme.Classic -> drawClassicIndicator(canvas)
            Theme.Simple -> drawSimpleIndicator(canvas)
        }
    }

    /**
     * 绘制Classic主题的指示器
     * 包含背景和两条横线
     * @param canvas 用于绘制的画布
     */
    private fun drawClassicIndicator(canvas: Canvas) {
        // 画背景
        paint.color = classicBackgroundColor
        // The whole view is filled before the bars, so the bars paint over this background.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // 画两条横线
        paint.color = classicBarColor

        // 计算线的位置
        val lineStartX = (width - classicBarWidth) / 2
        // lineStartX uses integer division, so an odd leftover width puts the bars half a pixel
        // left of center; e.g. width 101 and bar width 30 give start 35 and end 65.
        val lineEndX = lineStartX + classicBarWidth

        // 上面的线
        val topLineY = (height - classicBarGap) / 2
        // The upper bar ends at topLineY and the lower bar starts at bottomLineY, so about
        // classicBarGap separates them; e.g. height 40 and gap 6 put the inner edges at 17 and 23.
        canvas.drawRect(
          lineStartX.toFloat(),
          topLineY - classicBarHeight.toFloat(),
          lineEndX.toFloat(),
          topLineY.toFloat(),
          paint
        )

        // 下面的线
        val bottomLineY = (height + classicBarGap) / 2
        canvas.drawRect(
          lineStartX.toFloat(),
          bottomLineY.toFloat(),
          lineEndX.toFloat(),
          bottomLineY.toFloat() + classicBarHeight.toFloat(),
          paint
        )
    }

    /**
     * 绘制Simple主题的指示器
     * 包含一个圆角矩形
     * @param canvas 用于绘制的画布
     */
    private fun drawSimpleIndicator(canvas: Canvas) {
        // 画圆角矩形
        paint.color = simpleBarColor

        // 计算圆角矩形的位置（居中）
        val left = (width / 3).toFloat()
        // Integer division selects the middle third of the width; e.g. width 100 yields left 33
        // and right 66.
        val right = (width / 3 * 2).toFloat()
        // Vertically centered in float math; e.g. height 40 and bar height 8 give top 16 and
        // bottom 24.
        val top = (height - simpleBarHeight) / 2
        val bottom = top + simpleBarHeight

        // 绘制圆角矩形
        canvas.drawRoundRect(
          RectF(left, top, right, bottom),
          simpleBarRadius,
          simpleBarRadius,
          paint
        )
    }

    /**
     * 改变指示器的主题
     * @param isClassic true表示使用Classic主题，false表示使用Simple主题
     */
    fun changeTheme(isClassic: Boolean) {
        currentTheme = if (isClassic) Theme.Classic else Theme.Simple
        // A redraw is requested so that onDraw picks up the new theme.
        invalidate()
    }
}
