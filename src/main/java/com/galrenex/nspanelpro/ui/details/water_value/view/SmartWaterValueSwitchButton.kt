/*
 * An on/off switch whose state is held in isOn and drawn by updateButtonUI, which gives the
 * selected label the active color and shifts a slider under it. Tapping a label does not change
 * the state; it only reports the requested value to onToggleListener. The UI moves only when the
 * owner then calls setState.
 */
package com.galrenex.nspanelpro.ui.details.water_value.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veltaFen.R

class SmartWaterValueSwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet ?= null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "SmartWaterValueActivity"
    }

    // 当前状态 (true=开，false=关)
    private var isOn: Boolean = false

    // 状态监听器
    var onToggleListener: ((isOn: Boolean) -> Unit)? = null

    // 颜色常量
    private val ACTIVE_TEXT_COLOR = ContextCompat.getColor(context, R.color.defaultTextColor)
    private val INACTIVE_TEXT_COLOR = "#FF888888"

    // 视图组件
    private val backgroundView: View
    private val sliderView: View
    private val onButton: TextView
    private val offButton: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.smart_water_value_switch_button, this, true)

        backgroundView = findViewById(R.id.backgroundView)
        sliderView = findViewById(R.id.sliderView)
        onButton = findViewById(R.id.onButton)
        offButton = findViewById(R.id.offButton)

        // Draws the initial off state here, because isOn starts false and setState(false) would
        // return early.
        updateButtonUI()

        onButton.setOnClickListener { toggle(true) }
        offButton.setOnClickListener { toggle(false) }
    }

    /**
     * 外部设置状态入口
     * @param isOn true=开，false=关
     */
    fun setState(isOn: Boolean) {
        // Repeated calls with the current value skip the redraw.
        if (this.isOn == isOn) return
        this.isOn = isOn
        updateButtonUI()
    }

    /**
     * 点击切换逻辑
     */
    private fun toggle(targetOn: Boolean) {
        if (isOn == targetOn) return // 避免重复切换

        // isOn is left unchanged, so the switch stays where it is until setState is called with
        // targetOn.
        onToggleListener?.invoke(targetOn)
    }

    /**
     * 更新按钮 UI 显示
     */
    private fun updateButtonUI() {
        // 更新文字颜色
        onButton.setTextColor(if (isOn) ACTIVE_TEXT_COLOR else Color.parseColor(INACTIVE_TEXT_COLOR))
        offButton.setTextColor(if (!isOn) ACTIVE_TEXT_COLOR else Color.parseColor(INACTIVE_TEXT_COLOR))

        // Posted so that sliderView.width is read after layout rather than as 0 during
        // construction; for a 120 px slider, off moves it 120 px right and on returns it to 0.
        sliderView.post {
            sliderView.translationX = if (isOn) 0f else sliderView.width.toFloat()
        }

    }
}
