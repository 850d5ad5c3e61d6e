/*
 * Shows a dialog pinned to the bottom of the screen with three wheels for hours, minutes and
 * seconds, each preselected from the constructor's initial values. The constructor loads the
 * layout first, then styles the window, then sets up the wheels and buttons, because both later
 * steps look up views in that layout. Confirm passes the three wheel positions to the callback and
 * closes the dialog. Cancel, back, or a tap outside closes it without calling the callback.
 */
package com.galrenex.nspanelpro.ui.layout

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.widget.WheelView

class CKBottomTimePickerDialog(context: Context,
                               private val initialHour:Int = 0, private val initialMinute:Int = 0, private val initialSecond: Int = 0,
                               private val callback:(hour:Int, minute:Int, second:Int)->Unit):Dialog(context) {

    init {
        // This must come before initViews, which finds its wheels and buttons in this layout.
        setContentView(R.layout.bottom_dialog_time_picker)
        // 设置对话框样式
        setupDialogStyle()
        initViews()
    }


    private fun setupDialogStyle() {
        window?.let { window ->
            // 设置对话框位置在底部
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // The attributes object is changed in place and then assigned back, because the window
            // applies the new values on assignment.
            window.attributes.apply {
                dimAmount = 0.6f // 设置背景暗度
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                gravity = Gravity.BOTTOM
                window.attributes = this
            }
        }

        // 设置可点击外部取消
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    private fun initViews() {

        val hourPicker = findViewById<WheelView>(R.id.hourPicker)
        val minutePicker = findViewById<WheelView>(R.id.minutePicker)
        val secondPicker = findViewById<WheelView>(R.id.secondPicker)

        hourPicker.apply {
            // Each label is the zero-padded number plus a unit string, so 7 becomes "07" followed
            // by the hour unit. The list index equals the number, which lets a wheel position
            // stand for the value.
            setData((0..23).map { "${it.toString().padStart(2, '0') } ${context.getString(R.string.COUNT_DOWN_UNIT_HOUR) }" })

        }
        minutePicker.apply {
            setData((0..59).map { "${it.toString().padStart(2, '0') } ${context.getString(R.string.COUNT_DOWN_UNIT_MINUTE) }" })
        }

        secondPicker.apply {
            setData((0..59).map { "${it.toString().padStart(2, '0') } ${context.getString(R.string.COUNT_DOWN_UNIT_SECONDS) }" })
        }

        // The initial values are used directly as list indices, so they must fall within 0..23 for
        // hours and 0..59 for minutes and seconds.
        hourPicker.setDefaultPosition(initialHour)
        minutePicker.setDefaultPosition(initialMinute)
        secondPicker.setDefaultPosition(initialSecond)

        // 取消
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // 确认
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Positions are reported as the chosen numbers because each label's index equals its
            // value, so the fifth hour row gives 4.
            callback(
                hourPicker.currentPosition,
                minutePicker.currentPosition,
                secondPicker.currentPosition,
            )
            dismiss()
        }
    }

    /**
     * Sets the height of containerBlock in pixels, and null leaves the layout's own height
     * unchanged. The view is looked up in the loaded layout, so this works only after
     * construction.
     */
    fun setHeight(containerHeight:Int? = null){
        if(containerHeight != null){
            val blockHeight = containerHeight
            val containerLayout = findViewById<ConstraintLayout>(R.id.containerBlock);
            val params = containerLayout.layoutParams
            params.height =blockHeight
            containerLayout.layoutParams = params
        }
    }

}
