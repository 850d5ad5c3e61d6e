/*
 * Draws a horizontal row of chevron-shaped segments, one per step, coloured as completed, current
 * or not yet reached relative to a zero-based current step. Step count, sizes and colours are read
 * from XML attributes at construction. One triangle path is built then and reused for every
 * segment's right point and left notch. onDraw splits the view width evenly among the steps, and a
 * touch picks the step under the finger and passes it through setCurrentStep, which clamps it and
 * redraws.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.veltaFen.R
import kotlin.math.floor
import kotlin.math.max

class CKStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /* ---------- 可配置属性 ---------- */
    private var stepCountInternal = 3
    /**
     * Zero-based index of the current step; segments before it use completedColor, the one at it
     * currentColor, and later ones unCompletedColor.
     */
    private var currentStepInternal = 0
    private var arrowWidth = dp(6f)
    private var stepHeight = dp(6f)
    private var stepGap = dp(1f)
    private var completedColor = Color.parseColor("#4CAF50")
    private var currentColor = Color.parseColor("#2196F3")
    private var unCompletedColor = Color.parseColor("#E0E0E0")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stepPath = Path()
    private val arrowPath = Path()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ArrowStepView).apply {
            stepCountInternal = getInt(R.styleable.ArrowStepView_stepCount, stepCountInternal)
            currentStepInternal = getInt(R.styleable.ArrowStepView_currentStep, currentStepInternal)
            arrowWidth = getDimension(R.styleable.ArrowStepView_arrowWidth, arrowWidth)
            stepHeight = getDimension(R.styleable.ArrowStepView_stepHeight, stepHeight)
            completedColor = getColor(R.styleable.ArrowStepView_completedColor, completedColor)
            currentColor = getColor(R.styleable.ArrowStepView_currentColor, currentColor)
            unCompletedColor = getColor(R.styleable.ArrowStepView_unCompletedColor, unCompletedColor)
            recycle()
        }
        paint.style = Paint.Style.FILL
        // 预生成箭头路径 与 Canvas 坐标系保持一致，方便后续 translate
        arrowPath.reset()
        // Built after the attributes are read because its size depends on arrowWidth and
        // stepHeight: it spans arrowWidth across, the full stepHeight down, and has its tip at
        // mid-height.
        arrowPath.moveTo(0f, 0f)
        arrowPath.lineTo(arrowWidth, stepHeight / 2)
        arrowPath.lineTo(0f, stepHeight)
        arrowPath.close()
    }

    /* ---------- 公共 API ---------- */
    fun setStepCount(count: Int) {
        // Counts below 1 become 1, so onDraw's division by the step count always has a positive
        // divisor after this call.
        stepCountInternal = max(1, count)
        requestLayout()
        invalidate()
    }

    fun setCurrentStep(step: Int) {
        // Out-of-range steps are clamped, so with 3 steps a value of 5 becomes 2 and -1 becomes 0;
        // only a redraw is requested because the size does not change.
        currentStepInternal = step.coerceIn(0, stepCountInternal - 1)
        invalidate()
    }

    /* ---------- 测量 ---------- */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight = stepHeight.toInt()
        // Width is the spec size whatever its mode; height follows the spec but asks for
        // stepHeight.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /* ---------- 绘制 ---------- */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (stepCountInternal == 0) return

        val totalWidth = width.toFloat()
        // Each step's share of the width after removing the gaps, for example a width of 300 px, 3
        // steps and a 3 px gap give (300 - 6) / 3 = 98 px.
        val baseW = (totalWidth - stepGap * (stepCountInternal - 1)) / stepCountInternal
        var startX = 0f
        for (i in 0 until stepCountInternal) {
            val isFirst = i == 0
            val isLast = i == stepCountInternal - 1
            val colorFill = when {
                i < currentStepInternal -> completedColor
                i == currentStepInternal -> currentColor
                else -> unCompletedColor
            }

            /* 1) 计算当前矩形区域 */
            val rectWidth = if (isLast) baseW else baseW - arrowWidth
            val rectRight = startX + rectWidth
            stepPath.reset()
            stepPath.addRect(startX, 0f, rectRight, stepHeight, Path.Direction.CW)
            /* 2) 除首段外，把左侧箭头路径从矩形中挖掉 */
            if (!isFirst) {
                // Copies the shared triangle so that offsetting it leaves arrowPath untouched;
                // cutting it from the left edge leaves a notch that the previous segment's point
                // sits in, separated by the gap.
                val leftArrow = Path(arrowPath).apply { offset(startX, 0f) }
                stepPath.op(leftArrow, Path.Op.DIFFERENCE)
            }
            /* 3) 填充矩形本体 */
            paint.color = colorFill
            canvas.drawPath(stepPath, paint)
            /* 4) 右侧箭头（最后一段不需要） */
            if (!isLast) {
                canvas.save()
                // Shifting left by half a pixel makes the triangle overlap the rectangle, so
                // anti-aliasing leaves no visible seam between them.
                canvas.translate(rectRight - 0.5f, 0f) // 0.5px 交叠
                paint.color = colorFill
                canvas.drawPath(arrowPath, paint)
                canvas.restore()
            }

            /* 5) 更新起点，包含 gap */
            startX += rectWidth + arrowWidth + stepGap
        }
    }

    /* ---------- 点击切换 ---------- */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Hit-testing uses equal slices of the whole width, not the drawn chevron bounds. With
            // a width of 300 and 3 steps, x = 150 gives index 1, and x at the right edge gives 3,
            // which setCurrentStep clamps to 2.
            val stepWidth = width.toFloat() / stepCountInternal
            val index = floor(event.x / stepWidth).toInt()
            setCurrentStep(index)
            return true
        }
        return super.onTouchEvent(event)
    }

    /* ---------- 工具 ---------- */
    private fun dp(value: Float): Float =
        value * resources.displayMetrics.density
}
