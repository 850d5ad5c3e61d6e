/*
 * Shows a value, a unit and a title as three text views inflated into one constraint layout, each
 * with its own text, size and color. Initial values come from XML attributes at construction, and
 * the public setters change them later. The three TextViews are also exposed directly, for styling
 * that the setters do not cover.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R
import com.veltaFen.databinding.ViewDataItemBinding

/**
 * 数据显示项组件
 * 
 * 提供统一的数据显示样式，支持：
 * - 主要数据值显示
 * - 单位显示
 * - 标题显示
 * - 可配置的颜色和字体大小
 * 
 */
class DataItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    
    /**
     * Declared before the init block so the binding already exists when initAttributes calls the
     * setters.
     */
    private val binding = ViewDataItemBinding.inflate(LayoutInflater.from(context), this)
    
    init {
        initAttributes(attrs)
    }
    
    private fun initAttributes(attrs: AttributeSet?) {
        // With no attributes nothing here runs, so the texts, sizes and colors stay as the
        // inflated layout defines them.
        attrs?.let {
            // Each text goes through getCrowdinString and falls back to an empty string when it
            // returns null, which replaces any text the layout defined.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.DataItemView)
            
            // 获取数据值
            setDataValue(getCrowdinString(typedArray, context, R.styleable.DataItemView_DIV_dataValue) ?: "")
            
            // 获取单位
            setUnit(getCrowdinString(typedArray, context, R.styleable.DataItemView_DIV_unit) ?: "")
            
            // 获取标题
            setTitle(getCrowdinString(typedArray, context, R.styleable.DataItemView_DIV_title) ?: "")
            
            // 获取字体大小
            binding.tvDataValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(
                R.styleable.DataItemView_DIV_dataTextSize,
                UICoverUtils.spToPxExt(28)
            ).toFloat())
            
            // The fallback sizes are converted from sp to pixels, and the pixel sizes are
            // applied to the views with the PX unit.
            binding.tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(
                R.styleable.DataItemView_DIV_unitTextSize,
                UICoverUtils.spToPxExt(18)
            ).toFloat())
            
            binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(
                R.styleable.DataItemView_DIV_titleTextSize,
                UICoverUtils.spToPxExt(18)
            ).toFloat())
            
            // 获取颜色
            setDataColor(typedArray.getColor(
                R.styleable.DataItemView_DIV_dataColor,
                resources.getColor(R.color.white)
            ))
            
            setUnitColor(typedArray.getColor(
                R.styleable.DataItemView_DIV_unitColor,
                resources.getColor(R.color.white)
            ))

            // Unlike the data and unit colors, which fall back to white, the title falls back to
            // the descriptionText color.
            setTitleColor(typedArray.getColor(
                R.styleable.DataItemView_DIV_titleColor,
                resources.getColor(R.color.descriptionText)
            ))
            
            // Called only after every attribute has been read, because a TypedArray must not be
            // used after recycling.
            typedArray.recycle()
        }
    }
    
    /**
     * 设置数据值
     */
    fun setDataValue(value: String) {
        binding.tvDataValue.text = value
        binding.tvDataValue.requestLayout()
    }
    
    /**
     * 设置单位
     */
    fun setUnit(unit: String) {
        // An empty string keeps the view in place but shows no unit.
        binding.tvUnit.text = unit
    }
    
    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }
    
    /**
     * 设置数据文本大小
     */
    fun setDataTextSize(size: Int) {
        // These setters take sizes in sp, whereas XML attributes are read as pixels:
        // setDataTextSize(28) gives 28sp, the same as the XML default.
        binding.tvDataValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }
    
    /**
     * 设置单位文本大小
     */
    fun setUnitTextSize(size: Int) {
        binding.tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }
    
    /**
     * 设置标题文本大小
     */
    fun setTitleTextSize(size: Int) {
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }
    
    /**
     * 设置数据颜色
     */
    fun setDataColor(color: Int) {
        // Expects a color int such as getColor returns, not a color resource ID.
        binding.tvDataValue.setTextColor(color)
    }
    
    /**
     * 设置单位颜色
     */
    fun setUnitColor(color: Int) {
        binding.tvUnit.setTextColor(color)
    }

    /**
     * 设置标题颜色
     */
    fun setTitleColor(color: Int) {
        binding.tvTitle.setTextColor(color)
    }
    
    /**
     * 获取数据TextView
     */
    val dataValue: TextView
        get() = binding.tvDataValue
    
    /**
     * 获取单位TextView
     */
    val unit: TextView
        get() = binding.tvUnit
    
    /**
     * 获取标题TextView
     */
    val title: TextView
        get() = binding.tvTitle
}
