/*
 * Wraps a CommonSlider with an icon and a value label in one inflated view, set up once from XML
 * attributes during construction. applyConfig pushes the range, start value, icon and force-show
 * flag into the child views. Slider callbacks then reach the listener installed by
 * setOnProgressChangeListener, which refreshes the label before passing events on. Programmatic
 * setValue clamps to the stored range and uses isUpdatingFromExternal to keep its own changes from
 * reaching that listener unless asked.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R

class CustomSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept in step with the slider's bounds by the init block and the setters below; setValue
     * clamps against these copies, so minValue must not exceed maxValue or coerceIn throws.
     */
    internal var minValue: Float = 0f
    internal var maxValue: Float = 100f
    private var initialValue: Float = 0f
    private var percentTextSize: Float = 20f
    private var unit: String = "%"
    private var iconResId: Int = R.drawable.setting_brightness
    /**
     * Used as pixel sizes; getDimensionPixelSize returns the default of 44 unchanged when the
     * attribute is absent.
     */
    private var iconWidth: Int = 44
    private var iconHeight: Int = 44

    val slider: CommonSlider
    private val instructionImage: ImageView
    private val percentText: TextView
    private var listener: OnProgressChangeListener? = null
    /**
     * True only inside setValue when triggerListener is false; while it is set, progress changes
     * still update the label but are not forwarded.
     */
    private var isUpdatingFromExternal = false
    private var alwaysShowSlider: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_slider, this, true)

        slider = findViewById(R.id.commonCustomSlider)
        instructionImage = findViewById(R.id.commonCustomSliderInstructionImage)
        percentText = findViewById(R.id.commonCustomSliderPercentText)

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CustomSlider,
            0,
            0
        ).apply {
            // applyConfig runs inside try so the TypedArray is recycled even if applying the
            // config throws.
            try {
                minValue = getFloat(R.styleable.CustomSlider_minValue, 0f)
                maxValue = getFloat(R.styleable.CustomSlider_maxValue, 100f)
                initialValue = getFloat(R.styleable.CustomSlider_initialValue, 0f)
                percentTextSize = getFloat(R.styleable.CustomSlider_percentTextSize, 20f)
                unit = getCrowdinString(this, context,
                    R.styleable.CustomSlider_unit) ?: "%"
                iconResId = getResourceId(R.styleable.CustomSlider_icon, R.drawable.setting_brightness)
                iconWidth = getDimensionPixelSize(R.styleable.CustomSlider_iconWidth, 44)
                iconHeight = getDimensionPixelSize(R.styleable.CustomSlider_iconHeight, 44)
                alwaysShowSlider = getBoolean(R.styleable.CustomSlider_customSliderForceShow, false)

                applyConfig()
            } finally {
                recycle()
            }
        }
    }

    private fun applyConfig() {
        slider.setMinValue(minValue)
        slider.setMaxValue(maxValue)
        slider.setAlwaysShowSlider(alwaysShowSlider)
        instructionImage.setImageResource(iconResId)
        instructionImage.layoutParams.width = iconWidth
        instructionImage.layoutParams.height = iconHeight
        // Both the slider position and the label start from initialValue.
        slider.setValue(initialValue, true)
        updateValueDisplay(initialValue)
    }

    private fun updateValueDisplay(value: Float) {
        // The value is truncated, not rounded, before the unit is appended: 42.7 with unit % shows
        // 42%.
        percentText.text = "${value.toInt()}$unit"
        percentText.textSize = percentTextSize
    }

    fun setOnProgressChangeListener(listener: OnProgressChangeListener) {
        this.listener = listener
        // Calling this again replaces both the stored listener and the slider callback;
        // touch-start events go straight to the listener, while progress and stop events refresh
        // the label first.
        slider.setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
            override fun onBeforeStartTrackingTouch(): Boolean {
                return listener.onBeforeStartTrackingTouch()
            }

            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                updateValueDisplay(value)
                notifyProgressChanged(value, fromUser)
            }

            override fun onStartTrackingTouch(slider: CommonSlider) {
                listener.onStartTrackingTouch()
            }

            override fun onStopTrackingTouch(slider: CommonSlider) {
                updateValueDisplay(slider.value)
                listener.onStopTrackingTouch(slider.value)
            }
        })
    }

    fun setValue(value: Float, triggerListener: Boolean = false) {
        // Example: with range 0 to 100, setValue(150) clamps to 100, moves the slider and shows
        // 100%; with triggerListener false, any progress callback raised meanwhile is not passed
        // on.
        isUpdatingFromExternal = !triggerListener
        val coerced = value.coerceIn(minValue, maxValue)
        slider.setValue(coerced, true)
        updateValueDisplay(coerced)
        // Cleared so that later user drags reach the listener again.
        isUpdatingFromExternal = false
    }

    fun setMaxValue(newMaxValue: Float) {
        // Only the bounds change here; the current value and label stay as they are until the next
        // setValue or slider callback.
        maxValue = newMaxValue
        slider.setMaxValue(newMaxValue)
    }

    fun setMinValue(newMinValue: Float) {
        minValue = newMinValue
        slider.setMinValue(newMinValue)
    }

    fun getValue(): Float = slider.value

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        slider.isEnabled = enabled
    }

    private fun notifyProgressChanged(value: Float, fromUser: Boolean) {
        if (!isUpdatingFromExternal) {
            listener?.onProgressChanged(value, fromUser)
        }
    }

    interface OnProgressChangeListener {
        fun onProgressChanged(value: Float, fromUser: Boolean)
        
        fun onStartTrackingTouch() {}
        
        fun onStopTrackingTouch(value: Float) {}
        
        /**
         * The slider receives whatever this returns before tracking starts; the default returns
         * true.
         */
        fun onBeforeStartTrackingTouch(): Boolean = true
    }
}
