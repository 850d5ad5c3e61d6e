/*
 * Shows a horizontal row of round toggle buttons, one per weekday by default, and tracks which
 * positions are selected. The init block sets pixel and colour defaults, lets XML attributes
 * override them, and only then builds the buttons, so every button is styled with the final
 * values. A click goes to toggleSelection, which updates selectedIndices, restyles the buttons and
 * passes a copy of the set to the listener. The buttons list and selectedIndices share the same
 * 0-based positions, and every public setter restyles through updateButtonStyle.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.veltaFen.R

class WeekDaySelector @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    
    // 配置属性
    private var buttonCount: Int = 7 // 按钮数量，默认为7（一周7天）
    /**
     * The same value is used for width and height, so each button is square and its oval
     * background draws as a circle.
     */
    private var buttonSize: Int = 0 // 按钮尺寸（像素）
    private var buttonSpacing: Int = 0 // 按钮间距（像素）
    /**
     * Stored in sp rather than pixels because createButtons applies it with COMPLEX_UNIT_SP.
     */
    private var buttonTextSize: Float = 16f // 按钮文字大小（sp）
    /**
     * This field and the other colour fields left at 0 are only placeholders; init fills them from
     * resources before any button is styled.
     */
    private var selectedBackgroundColor: Int = 0 // 选中背景颜色
    private var unselectedBackgroundColor: Int = Color.TRANSPARENT
    private var selectedTextColor: Int = 0
    private var unselectedTextColor: Int = 0
    private var unselectedStrokeColor: Int = 0
    private var unselectedStrokeWidth: Int = 0
    private var multiSelectEnabled: Boolean = false // 是否支持多选
    
    // 按钮文字
    private val defaultButtonTexts = listOf(
        context.getString(R.string.MON),
        context.getString(R.string.TUE),
        context.getString(R.string.WED),
        context.getString(R.string.THU),
        context.getString(R.string.FRI),
        context.getString(R.string.SAT),
        context.getString(R.string.SUN)
    )
    
    // 按钮列表
    private val buttons = mutableListOf<AppCompatButton>()
    
    // 当前选中的索引集合
    private val selectedIndices = mutableSetOf<Int>()
    
    // 选择改变监听器
    private var onSelectionChangedListener: ((selectedIndices: Set<Int>) -> Unit)? = null
    
    /**
     * The defaults must be set before the attributes are read, because each getter falls back to
     * the current field value.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        
        // 初始化默认值
        buttonSize = dpToPx(50f)
        buttonSpacing = dpToPx(8f)
        selectedBackgroundColor = ContextCompat.getColor(context, R.color.colorPrimary)
        selectedTextColor = ContextCompat.getColor(context, R.color.white)
        unselectedTextColor = ContextCompat.getColor(context, R.color.colorPrimary)
        unselectedStrokeColor = ContextCompat.getColor(context, R.color.colorPrimary)
        unselectedStrokeWidth = dpToPx(1f)
        
        // 从XML属性中获取配置
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.WeekDaySelector)
            try {
                // Counts above seven are allowed; createButtons labels the extra buttons with
                // numbers.
                buttonCount = typedArray.getInt(R.styleable.WeekDaySelector_buttonCount, buttonCount)
                buttonSize = typedArray.getDimensionPixelSize(R.styleable.WeekDaySelector_buttonSize, buttonSize)
                buttonSpacing = typedArray.getDimensionPixelSize(R.styleable.WeekDaySelector_buttonSpacing, buttonSpacing)
                // 读取像素尺寸后换算回 SP 值
                val textSizeSp = typedArray.getDimension(R.styleable.WeekDaySelector_buttonTextSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
                ) / resources.displayMetrics.scaledDensity
                // getDimension returns pixels, and dividing by scaledDensity turns that back into
                // sp. For example, the 16sp default at a scaledDensity of 2 reads as 32px, which
                // becomes 16 again.
                buttonTextSize = textSizeSp
                selectedBackgroundColor = typedArray.getColor(R.styleable.WeekDaySelector_selectedBackgroundColor, selectedBackgroundColor)
                unselectedBackgroundColor = typedArray.getColor(R.styleable.WeekDaySelector_unselectedBackgroundColor, unselectedBackgroundColor)
                selectedTextColor = typedArray.getColor(R.styleable.WeekDaySelector_selectedTextColor, selectedTextColor)
                unselectedTextColor = typedArray.getColor(R.styleable.WeekDaySelector_unselectedTextColor, unselectedTextColor)
                unselectedStrokeColor = typedArray.getColor(R.styleable.WeekDaySelector_unselectedStrokeColor, unselectedStrokeColor)
                unselectedStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.WeekDaySelector_unselectedStrokeWidth, unselectedStrokeWidth)
                // Unlike the other attributes, this falls back to a literal false rather than the
                // field.
                multiSelectEnabled = typedArray.getBoolean(R.styleable.WeekDaySelector_multiSelectEnabled, false)
            } finally {
                // Recycling in finally releases the TypedArray even if an attribute fails to read.
                typedArray.recycle()
            }
        }
        
        // 初始化按钮
        createButtons()
    }
    
    private fun createButtons() {
        // 如果已有按钮，先清除
        removeAllViews()
        // Clearing both the child views and the list keeps buttons[i] the same view as child i.
        buttons.clear()
        
        // 创建按钮
        for (i in 0 until buttonCount) {
            val button = AppCompatButton(context)
            val params = LayoutParams(buttonSize, buttonSize)
            // Only the gaps between buttons get a margin. For example, seven 50dp buttons with 8dp
            // gaps take 7×50 + 6×8 = 398dp.
            if (i < buttonCount - 1) {
                params.marginEnd = buttonSpacing
            }
            button.layoutParams = params
            
            // 设置按钮文字
            val text = if (i < defaultButtonTexts.size) defaultButtonTexts[i] else "${i + 1}"
            // Positions beyond the seven weekday strings get a 1-based number, so index 7 shows
            // "8".
            button.text = text
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize)
            // Both TextView.minWidth and View.minimumWidth are cleared so that neither default
            // minimum can widen the square set by buttonSize. Zero padding leaves the whole circle
            // for the label.
            button.minWidth = 0
            button.minimumWidth = 0
            button.setPadding(0, 0, 0, 0)
            
            // 初始设置为未选中样式
            updateButtonStyle(button, false)
            
            // 设置点击事件
            val index = i
            // Each listener captures its own index, which selects the matching entry in buttons
            // and selectedIndices.
            button.setOnClickListener {
                toggleSelection(index)
            }
            
            buttons.add(button)
            addView(button)
        }
    }
    
    private fun updateButtonStyle(button: AppCompatButton, isSelected: Boolean) {
        // 应用自定义背景颜色和文字颜色
        val drawable = android.graphics.drawable.GradientDrawable()
        // A fresh drawable is built on every call, so selected and unselected buttons never share
        // one background.
        drawable.shape = android.graphics.drawable.GradientDrawable.OVAL
        
        if (isSelected) {
            drawable.setColor(selectedBackgroundColor)
        } else {
            // 未选中状态使用未选中背景色和边框
            drawable.setColor(unselectedBackgroundColor)
            // Only the unselected state gets a border; the selected fill is drawn without one.
            drawable.setStroke(unselectedStrokeWidth, unselectedStrokeColor)
        }
        
        button.background = drawable
        button.setTextColor(if (isSelected) selectedTextColor else unselectedTextColor)
    }
    
    /**
     * In multi-select mode a click flips only that index. In single mode the clicked index becomes
     * the only selection, and clicking it again keeps it selected. In both modes the listener runs
     * after the styles are updated.
     */
    private fun toggleSelection(index: Int) {
        // 日志：切换选择前的状态
        Log.d("WeekDaySelector", "toggleSelection: index=$index, before=$selectedIndices, multiSelect=$multiSelectEnabled")
        
        if (multiSelectEnabled) {
            // 多选模式：切换当前按钮的选中状态
            if (selectedIndices.contains(index)) {
                selectedIndices.remove(index)
                updateButtonStyle(buttons[index], false)
            } else {
                selectedIndices.add(index)
                updateButtonStyle(buttons[index], true)
            }
        } else {
            // 单选模式：只允许选择一个按钮
            val oldSelection = selectedIndices.toSet()
            // Clearing first guarantees exactly one index in single mode, whatever was set before.
            selectedIndices.clear()
            selectedIndices.add(index)
            
            // 更新所有按钮的样式
            for (i in 0 until buttons.size) {
                // Every button is restyled so the previously selected one loses its highlight.
                updateButtonStyle(buttons[i], i == index)
            }
        }
        
        // 日志：切换选择后的状态
        Log.d("WeekDaySelector", "toggleSelection: after=$selectedIndices")
        
        // 触发回调
        onSelectionChangedListener?.invoke(selectedIndices.toSet())
    }
    
    /**
     * 设置选中的索引
     */
    fun setSelectedIndices(indices: Set<Int>) {
        // 日志：设置的索引
        Log.d("WeekDaySelector", "setSelectedIndices: indices=$indices")
        
        // 清除旧选择
        selectedIndices.clear()
        // The indices are not range-checked. Values without a button stay in the set and come back
        // from getSelectedIndices, and several indices are kept even in single-select mode. This
        // method does not notify the listener.
        selectedIndices.addAll(indices)
        
        // 更新所有按钮的样式
        for (i in 0 until buttons.size) {
            // Buttons are restyled from the stored set, so any index missing from it is shown
            // unselected.
            val isSelected = selectedIndices.contains(i)
            
            // 日志：每个按钮的状态
            Log.d("WeekDaySelector", "setSelectedIndices: button[$i] isSelected=$isSelected")
            
            updateButtonStyle(buttons[i], isSelected)
        }
    }
    
    /**
     * 获取选中的索引
     */
    fun getSelectedIndices(): Set<Int> = selectedIndices.toSet()
    
    /**
     * 设置按钮文字
     */
    fun setButtonTexts(texts: List<String>) {
        // Extra texts are ignored, and buttons beyond the end of the list keep their current
        // labels.
        texts.forEachIndexed { index, text ->
            if (index < buttons.size) {
                buttons[index].text = text
            }
        }
    }
    
    /**
     * 设置选择改变监听器
     */
    fun setOnSelectionChangedListener(listener: (selectedIndices: Set<Int>) -> Unit) {
        // 日志：监听器设置
        Log.d("WeekDaySelector", "setOnSelectionChangedListener: listener set")
        
        // Only one listener is held, so a later call replaces the earlier one.
        onSelectionChangedListener = listener
    }
    
    /**
     * 设置是否支持多选
     */
    fun setMultiSelectEnabled(enabled: Boolean) {
        // The current selection is left unchanged; the new mode only affects later clicks.
        this.multiSelectEnabled = enabled
        
        // 日志：设置多选模式
        Log.d("WeekDaySelector", "setMultiSelectEnabled: enabled=$enabled")
    }
    
    /**
     * 清除所有选择
     */
    fun clearSelection() {
        // Unlike setSelectedIndices, this method notifies the listener, passing an empty set.
        selectedIndices.clear()
        
        // 更新所有按钮的样式
        for (i in 0 until buttons.size) {
            updateButtonStyle(buttons[i], false)
        }
        
        // 触发回调
        onSelectionChangedListener?.invoke(emptySet())
    }
    
    /**
     * dp转px
     */
    private fun dpToPx(dp: Float): Int {
        // toInt truncates the result, so 1dp at a density of 1.5 gives 1 pixel.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }
}
