/*
 * Draws seven filled dots at fixed fractional positions scaled to the view's size, and can pulse
 * their shared opacity with an endless animator.
 */
package com.galrenex.nspanelpro.ui.layout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

class DotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint()

    /**
     * Shared by every dot; onDraw maps 0 to 1 onto a paint alpha of 0 to 255, so 0.5 gives 127.
     */
    private var alpha = 1f // 初始透明度为 1

    private var animator: ValueAnimator? = null

    // 定义二维中心点列表
    val points: List<PointF> = listOf(
        PointF(0.6430868f, 0.0418006f),
        PointF(0.2813505f, 0.0803859f),
        PointF(0.7395498f, 0.3231511f),
        PointF(0.0241158f, 0.5144695f),
        PointF(0.89f, 0.5626f),
        PointF(0.1527331f, 0.6913183f),
        PointF(0.92f, 0.7475f)
    )

    init {
        paint.color = Color.parseColor("#3869D3")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        // The radius scales with width only: a view 600 px wide gets a radius of about 9.5 px.
        val radius = width * 0.01579f

        paint.alpha = (alpha * 255).toInt()

        points.forEach { point ->
            canvas.drawCircle(point.x * width, point.y * height, radius, paint)
        }
    }

    fun resetDots() {
        alpha = 1f
        invalidate() // 重画以使点恢复默认显示
    }

    fun startFadingDots() {
        // Fades from 1 to 0 in one second and back again in reverse, forever, so one full pulse
        // takes two seconds.
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 1000 // 动画时长为1秒
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                alpha = animation.animatedValue as Float
                invalidate() // 请求重画以更新点的透明度
            }
            start()
        }
    }

    // 停止动画
    fun stopFadingDots() {
        // Unlike onDetachedFromWindow, this also restores full opacity and redraws.
        animator?.cancel()
        alpha = 1f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()  // 清理资源
    }


}
