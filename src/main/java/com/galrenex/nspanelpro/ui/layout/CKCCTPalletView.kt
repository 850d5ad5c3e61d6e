/*
 * Provides a draggable colour-temperature pad: a background image with a movable circle indicator,
 * clipped to rounded corners and covered by a mask while disabled. Touches become an integer value
 * between minValue and maxValue along the X axis, or along the Y axis with the top as the maximum.
 * The indicator is then moved on a posted UI pass. While dragging, the listener is called at most
 * once per timeInterval, and it is always called on lift with isEnd true. setTemperature, size
 * changes and range or axis changes move the indicator without calling the listener.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.galrenex.common.log.Logger
import com.veltaFen.R

class CKCCTPalletView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Time of the last listener call from elapsedRealtime. Starting at 0 lets the first touch pass
     * the throttle.
     */
    private var lastEventTime: Long = 0L

    private val TAG: String = "CKCCTPalletView"

    private lateinit var palletBackground: ImageView
    private lateinit var selectionIndicator: ImageView
    private lateinit var cctPalletMask: CommonMask

    // 温度值范围
    internal var minValue: Int = 0
    internal var maxValue: Int = 100
    /**
     * Changed only by setTemperature or by touch, and both clamp it to minValue..maxValue as they
     * stand at that moment.
     */
    private var currentTemperature: Int = 50

    private var circleVisible: Boolean = true
    private var defaultTemperature: Int = 50
    /**
     * Minimum gap in milliseconds between listener calls during a drag.
     */
    private var timeInterval: Long = 250

    /**
     * Added to the track length and used as a negative offset at the track start, so the indicator
     * can reach the edge of the view.
     */
    private var circlePadding = 6f.dpToPx()

    // 是否使用Y轴CCT模式
    private var useYAxisCCT: Boolean = false

    // 温度变化监听器
    var onTemperatureChangeListener: ((Int, isEnd: Boolean) -> Unit)? = null

    init {
        // initView must run first, because setupAttributes sets drawables and the position on the
        // views it finds.
        initView(context)
        setupAttributes(attrs)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.cct_picker_view, this, true)

        palletBackground = findViewById(R.id.cctPickerImage)
        selectionIndicator = findViewById(R.id.cctPickerCircle)
        cctPalletMask = findViewById(R.id.cctPalletMask)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.CKCCTPalletView)

            circleVisible = typedArray.getBoolean(R.styleable.CKCCTPalletView_circleVisible, true)
            defaultTemperature =
                typedArray.getInt(R.styleable.CKCCTPalletView_defaultTemperature, 50)
            timeInterval = typedArray.getInt(R.styleable.CKCCTPalletView_timeInterval, 250).toLong()
            useYAxisCCT = typedArray.getBoolean(R.styleable.CKCCTPalletView_useYAxisCCT, false)

            typedArray.getDrawable(R.styleable.CKCCTPalletView_pointIcon)?.let { icon ->
                selectionIndicator.setImageDrawable(icon)
            }

            typedArray.getDrawable(R.styleable.CKCCTPalletView_customCCTPalletBackground)?.let { bg ->
                palletBackground.setImageDrawable(bg)
            }


            // This goes through the overridden setEnabled, so the attribute also shows the mask.
            isEnabled = !typedArray.getBoolean(R.styleable.CKCCTPalletView_cctPalletDisabled,false)

            typedArray.recycle()
        }
        // This also runs when attrs is null, placing the indicator at the default of 50.
        setTemperature(defaultTemperature)
        selectionIndicator.visibility = if (!circleVisible) View.GONE else View.VISIBLE
    }

    /**
     * 根据触摸位置更新温度值
     */
    private fun updateTemperatureFromPosition(x: Float, y: Float, isLast:Boolean = false) {
        val indicatorSize = selectionIndicator.width


        // In Y mode the coordinate is clamped and then flipped, so the top maps to the maximum.
        // Touches outside the view map to the ends.
        val position: Float = if (useYAxisCCT) {
            val h = this.height - indicatorSize + circlePadding
            h - y.coerceIn(0f, h)
        } else {
            val w = this.width - indicatorSize + circlePadding
            x.coerceIn(0f, w)
        }
        val dN = if (useYAxisCCT) {
            this.height - indicatorSize + circlePadding
        } else {
            this.width - indicatorSize + circlePadding
        }
        // For example, width 300, indicator 40 and padding 12 give a track of 272. An x of 136
        // gives p 0.5, which is 50 for a range of 0..100. toInt truncates, so fractional values
        // round down.
        val p = position / dN

        val temperatureRange = maxValue - minValue
        currentTemperature = (p * temperatureRange).toInt() + minValue
        currentTemperature = currentTemperature.coerceIn(minValue, maxValue)
        updateIndicatorPosition()

        // 通知监听器
        // 按时间间隔节流触发，抬起时必定触发
        if(SystemClock.elapsedRealtime() - lastEventTime >=  timeInterval || isLast){
            onTemperatureChangeListener?.invoke(currentTemperature, isLast)
            lastEventTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Recomputes the position once real dimensions are known, since the position depends on
        // width and height.
        updateIndicatorPosition()
    }

    /**
     * 更新指示器位置
     */
    private fun updateIndicatorPosition() {
        // Posted so that widths and heights are read after layout rather than while they may still
        // be zero.
        palletBackground.post {
            try {
                val indicatorSize = selectionIndicator.width
                val p =
                    (currentTemperature.toFloat() - minValue.toFloat()) / (maxValue.toFloat() - minValue.toFloat())

                val position = if (useYAxisCCT) {
                    val h = this.height - indicatorSize + circlePadding
                    ((1 - p) * h).coerceIn(0f, h)

                } else {
                    val w = this.width - indicatorSize + circlePadding
                    (w * p).coerceIn(0f, w)
                }


                Log.d(
                    TAG,
                    "updateIndicatorPosition: x:${position}  y:${(this.height - selectionIndicator.height) / 2f} "
                )

                if (useYAxisCCT) {
                    // The indicator is centred on the cross axis and moves along the chosen axis.
                    selectionIndicator.x = (this.width - selectionIndicator.width) / 2f
                    // Position 0, the start of the track, is shifted back by circlePadding so the
                    // indicator sits flush with the edge. In Y mode that point is the top, which
                    // is the maximum.
                    selectionIndicator.y = if (position == 0f) -circlePadding else position
                } else {
                    selectionIndicator.x = if (position == 0f) -circlePadding else position
                    selectionIndicator.y = (this.height - selectionIndicator.height) / 2f
                }
            } catch (e:Exception){
                Logger.e(TAG, "更新指示器位置时发生异常 $e")
            }
        }

    }

    /**
     * 设置指定温度值
     */
    fun setTemperature(temperature: Int) {
        currentTemperature = temperature.coerceIn(minValue, maxValue)
        updateIndicatorPosition()
    }

    /**
     * 设置指示圆圈可见性
     */
    fun setCircleVisible(visible: Boolean) {
        circleVisible = visible
        selectionIndicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置CCT调节模式：true, y轴，false x轴
     */
    fun setUseYAxisCCT(enabled: Boolean) {
        useYAxisCCT = enabled
        updateGradientOrientation()
        updateIndicatorPosition()
    }

    /**
     * 根据模式更新渐变方向
     */

    private fun updateGradientOrientation() {
        // Only a GradientDrawable used as the background of the image view is turned; any other
        // background is left unchanged.
        val gradientDrawable = palletBackground.background as? GradientDrawable ?: return
        gradientDrawable.orientation = if (useYAxisCCT) {
            GradientDrawable.Orientation.TOP_BOTTOM
        } else {
            GradientDrawable.Orientation.LEFT_RIGHT
        }
    }

    /**
     * 裁剪圆角
     */
    override fun dispatchDraw(canvas: Canvas) {
        // Clips every child to a rectangle with 16-pixel corner radii. Saving and restoring by
        // count keeps the clip from affecting later drawing.
        val path = Path()
        val r = RectF()

        val count = canvas.save()
        r.set(0f, 0f, this.width.toFloat(), this.height.toFloat())
        path.reset()
        path.addRoundRect(r, 16f, 16f, Path.Direction.CW)
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(count)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled pad consumes nothing, so the touch passes back to the parent.
        if (!isEnabled) return false

        when (event.action) {

            MotionEvent.ACTION_DOWN,MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                updateTemperatureFromPosition(event.x, event.y,false)
                return true
            }
            MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                updateTemperatureFromPosition(event.x, event.y, true)
                return true
            }



        }

        // Other actions, such as cancel, get default handling and do not reach the listener.
        return super.onTouchEvent(event)
    }

    /**
     * dp转px
     */
    private fun Float.dpToPx(): Float {
        // Multiplies by screen density, so 6 dp becomes 12 px at density 2.
        return this * context.resources.displayMetrics.density
    }


    fun setMaxValue(newMaxValue: Int) {
        // currentTemperature is not clamped again here, so the indicator is placed from the old
        // value within the new range.
        maxValue = newMaxValue
        // 更新指示器位置
        updateIndicatorPosition()
    }

    fun setMinValue(newMinValue: Int) {
        // As with setMaxValue, the current value is kept and only its position on the track is
        // recomputed.
        minValue = newMinValue
        // 更新指示器位置
        updateIndicatorPosition()
    }

    override fun setEnabled(enabled: Boolean) {
        // The mask view is shown over the pad only while it is disabled.
        super.setEnabled(enabled)
        // 更新UI状态
        cctPalletMask.visibility = if(!enabled) VISIBLE else GONE
    }
}
