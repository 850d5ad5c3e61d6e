/*
 * A two-column label row that inflates its own layout and keeps a title and a description on each
 * side, plus the two side containers. Callers fill each side with setLeftInfo and setRightInfo and
 * restyle both titles at once. They can also get either container back to adjust it directly.
 */
package com.galrenex.nspanelpro.ui.details.water_value.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.veltaFen.R

class SmartWaterValueInfoRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "SmartWaterValueActivity"
    }

    private val leftTitle: TextView
    private val leftDesc: TextView
    private val rightTitle: TextView
    private val rightDesc: TextView
    private val leftBlock: LinearLayout
    private val rightBlock: LinearLayout

    init {
        // attachToRoot is true, so the inflated views become children of this row, and every
        // findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.smart_water_value_info_row, this, true)
        leftTitle = findViewById(R.id.leftTitle)
        leftDesc = findViewById(R.id.leftDesc)
        rightTitle = findViewById(R.id.rightTitle)
        rightDesc = findViewById(R.id.rightDesc)
        leftBlock = findViewById(R.id.leftBlock)
        rightBlock = findViewById(R.id.rightBlock)
    }

    fun setLeftInfo(title: String, description: String) {
        leftTitle.text = title
        leftDesc.text = description
    }

    fun setRightInfo(title: String, description: String) {
        rightTitle.text = title
        rightDesc.text = description
    }

    /**
     * Only the two titles take the style; the descriptions keep their own.
     */
    fun setTitleStyle(styleRes: Int) {
        leftTitle.setTextAppearance(styleRes)
        rightTitle.setTextAppearance(styleRes)
    }

    fun getLeftInfo(): LinearLayout {
        return leftBlock
    }

    fun getRightInfo(): LinearLayout {
        return rightBlock
    }
}
