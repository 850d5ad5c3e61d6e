/*
 * Draws a moving diagonal gradient band over its children, giving a shimmer effect. dispatchDraw
 * first draws the children and then fills the whole view with a paint whose LinearGradient is
 * shifted by translateX/translateY. A 3-second repeating animator updates those offsets and
 * invalidates the view, so each frame moves the band. startShimmer and stopShimmer only start and
 * cancel that animator.
 */
package com.galrenex.nspanelpro.ui.layout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.veltaFen.R

class ShimmerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val paint: Paint = Paint().apply { isAntiAlias = true }
    private var gradientMatrix: Matrix = Matrix()
    private var gradient: LinearGradient? = null
    private var translateX: Float = 0f
    private var translateY: Float = 0f // 垂直位移
    /**
     * Used for both ends of the gradient; 0 is fully transparent, so only the highlight band is
     * visible.
     */
    private var shimmerColor: Int = 0
    private val shimmerHighlightColor: Int = ContextCompat.getColor(context, R.color.shimmerHighlight)
    private val shimmerWidth = 100f
    private val animator: ValueAnimator

    companion object {
        private const val TAG = "ShimmerLayout"
    }

    init {
        setWillNotDraw(false) // 关键：告诉 ViewGroup 它将进行绘制操作
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ShimmerLayout,
            0, 0
        )

        // No attributes are read; the array is recycled straight away.
        typedArray.recycle()

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                // 调整动画速度
                translateX = width * animatedFraction * 2
                translateY = height * animatedFraction * 2
                invalidate() // 关键：通知 ViewGroup 需要重绘
            }
        }
    }



    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas) // 继续绘制子 View

        // The gradient is built once and reused; later frames change only its matrix.
        if (gradient == null) {
            // The band spans (-100,-100) to (0,0). With CLAMP, points past (0,0) take the end
            // colour, so at offset 0 nothing shows until the animator moves the band.
            gradient = LinearGradient(
                -shimmerWidth, -shimmerWidth,  // 起始点向左和向上偏移
                0f, 0f,                        // 结束点在原点
                intArrayOf(shimmerColor, shimmerHighlightColor, shimmerColor),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
            paint.shader = gradient
        }
        gradientMatrix.setTranslate(translateX, translateY)
        gradient?.setLocalMatrix(gradientMatrix)

        // This is drawn after the children, so the band lies on top of them.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    fun startShimmer() {
        animator.start()
    }

    fun stopShimmer() {
        // Cancelling keeps the last offsets, so the band stays drawn where it stopped.
        animator.cancel()
    }

}
