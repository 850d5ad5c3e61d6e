/*
 * Covers its parent with a rounded, translucent colored layer that can be shown or hidden and can
 * swallow touches while shown. The constructor inflates the mask child, installs a touch listener
 * and reads initial visibility, color and radius from XML. After that, showMask, hiddenMask and
 * the two setters change the state, and applyConfig rebuilds the child's background only while the
 * mask is shown. Whether touches pass through is set only by setUseTouch.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.veltaFen.R

class CommonMask @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val commonMask: View

    // 遮罩是否显示
    var maskStatus: Boolean = false
        private set


    // 遮罩背景颜色
    private var maskColor: Int = Color.parseColor("#000000")

    // 遮罩圆角半径
    private var maskCornerRadius: Float = 8f

    // 是否启用触摸穿透
    private var useTouch: Boolean = false

    // 触摸事件拦截器
    private val touchListener = object : OnTouchListener {
        // Returns true, consuming the touch, only when the mask is shown and useTouch is false.
        // When the mask is shown and useTouch is true, it returns false and leaves the event to
        // the view's own handling.
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            Log.d("CommonMask", "onTouch: useTouch=$useTouch maskStatus=$maskStatus")
            // 如果Mask状态不可见，不拦截事件
            if (!maskStatus) return false
            // 如果useTouch为true，不拦截touch事件；否则拦截
            return !useTouch // 当useTouch为false时，拦截事件
        }
    }

    init {
        // 加载布局并附加到当前View
        LayoutInflater.from(context)
            .inflate(R.layout.common_mask, this, true)

        // 设置布局参数
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        // 获取子View
        commonMask = findViewById(R.id.commonMaskView)

        // 设置触摸监听
        setOnTouchListener(touchListener)

        // 解析自定义属性
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.CommonMask, 0, 0
        ).apply {
            try {
                // 优先使用XML中的值，若未设置则使用默认值
                maskStatus = getBoolean(
                    R.styleable.CommonMask_maskStatus,
                    false
                )
                maskColor = getColor(
                    R.styleable.CommonMask_maskColor,
                    maskColor
                )
                // getDimension returns pixels for an XML value, while the 8f fallback is used as a
                // pixel count as it stands.
                maskCornerRadius = getDimension(
                    R.styleable.CommonMask_maskCornerRadius,
                    maskCornerRadius
                )

                // 应用配置
                applyConfig()
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 子View占满整个父View
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The sizes come from the specs whatever their mode, so under wrap_content the mask still
        // takes all the space offered.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    // 应用配置到子View
    private fun applyConfig() {
        commonMask.visibility =
            if (maskStatus) View.VISIBLE else View.GONE

        // The background is built only while showing; a color or radius set while hidden takes
        // effect at the next applyConfig while visible, including the one in showMask.
        if (maskStatus) {
            // 动态创建背景Drawable
            val background = GradientDrawable().apply {
                setColor(maskColor)
                cornerRadius = maskCornerRadius
            }
            commonMask.background = background
            // This alpha applies to the whole child, on top of any alpha in maskColor.
            commonMask.alpha = 0.7f
        }
    }

    // 显示遮罩
    fun showMask() {
        // showMask rebuilds the background, so a mask first created hidden still shows dimmed.
        maskStatus = true
        commonMask.visibility = View.VISIBLE
        applyConfig()
        // These let the shown mask take clicks and focus; hiddenMask clears both.
        isClickable = true
        isFocusable = true
    }

    // 隐藏遮罩
    fun hiddenMask() {
        // Only hides the child and keeps the old background, which the next showMask rebuilds.
        maskStatus = false
        commonMask.visibility = View.GONE
        isClickable = false
        isFocusable = false
    }

    fun setMaskColor(color: Int) {
        maskColor = color
        applyConfig() // 颜色变化时更新背景
    }

    fun setMaskCornerRadius(radius: Float) {
        maskCornerRadius = radius
        applyConfig() // 圆角变化时更新背景
    }

    fun setUseTouch(use: Boolean) {
        // Takes effect at the next touch, since the listener reads useTouch each time.
        useTouch = use
    }
}
