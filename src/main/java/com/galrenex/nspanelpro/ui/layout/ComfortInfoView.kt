/*
 * Shows one comfort reading as an icon, a value text and a status text, with the status text
 * colored by the current comfort level. The constructor inflates the layout and reads the icon,
 * value, level, per-level descriptions, colors and a color flag from XML attributes. Every later
 * change to the level, a description or a color goes through refreshStatusUI, which picks the
 * description and color for the current level. The value text follows the level color only when
 * the XML flag itemValueTextColorByComfort is true, and nothing else here can change that flag.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R

class ComfortInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Maps stored integers to levels. LEVEL_UNKNOWN has no description of its own and shows an
     * empty status text.
     */
    enum class ComfortStatus(val value: Int) {
        LEVEL_UNKNOWN(value = -1), 
        LEVEL_A(value = 0),
        LEVEL_B(value = 1),
        LEVEL_C(value = 2);

        companion object {
            /**
             * A value matching no entry falls back to LEVEL_A. For example, 2 gives LEVEL_C, 7
             * gives LEVEL_A, and only -1 gives LEVEL_UNKNOWN.
             */
            fun fromValue(value: Int): ComfortStatus {
                return ComfortStatus.entries.find { it.value == value } ?: LEVEL_A
            }
        }
    }

    /**
     * Only writes the text. Its color is left to refreshStatusUI.
     */
    var value: String? = null
        set(value) {
            field = value
            // 布局加载前只保存值
            if (::valueText.isInitialized) {
                valueText.text = value
            }
        }

    var levelADesc: String = context.getString(R.string.LEVEL_GOOD)
        set(value) {
            field = value
            refreshStatusUI()
        }
    var levelBDesc: String = context.getString(R.string.LEVEL_MODERATE)
        set(value) {
            field = value
            refreshStatusUI()
        }
    var levelCDesc: String = context.getString(R.string.LEVEL_UNHEALTHY)
        set(value) {
            field = value
            refreshStatusUI()
        }


    /**
     * The constructor overwrites this LEVEL_B start with the itemStatus attribute, or with LEVEL_A
     * when that attribute is absent.
     */
    var status: ComfortStatus = ComfortStatus.LEVEL_B
        set(value) {
            field = value
            refreshStatusUI()
        }
    var levelUnknownTextColor: Int = ContextCompat.getColor(context, R.color.white)
        set(value) {
            field = value
            refreshStatusUI()
        }
    var levelATextColor: Int = ContextCompat.getColor(context, R.color.excellent)
        set(value) {
            field = value
            refreshStatusUI()
        }
    var levelBTextColor: Int = ContextCompat.getColor(context, R.color.good)
        set(value) {
            field = value
            refreshStatusUI()
        }
    var levelCTextColor: Int = ContextCompat.getColor(context, R.color.poor)
        set(value) {
            field = value
            refreshStatusUI()
        }

    /**
     * When false, the value text keeps whatever color the layout gives it.
     */
    private var itemValueTextColorByComfort: Boolean = false

    private lateinit var infoImage: ImageView
    private lateinit var statusText: TextView
    private lateinit var valueText: TextView

    init {
        try {
            LayoutInflater.from(context)
                .inflate(R.layout.comfort_info_view, this, true)
            infoImage = findViewById(R.id.infoImage)
            statusText = findViewById(R.id.statusText)
            valueText = findViewById(R.id.valueText)
            // Each setter called below runs refreshStatusUI, which uses statusText and valueText,
            // so the three lookups must come first.
            context.theme.obtainStyledAttributes(
                attrs, R.styleable.ComfortInfoView, 0, 0
            ).apply {
                try {
                    getDrawable(R.styleable.ComfortInfoView_itemIconRes)?.let { infoImage.setImageDrawable(it) }
                    getCrowdinString(this, context, R.styleable.ComfortInfoView_itemValue)?.let { value = it }
                    // When the attribute is absent, the default is LEVEL_A's value 0; itemStatus=2
                    // becomes LEVEL_C.
                    getInteger(R.styleable.ComfortInfoView_itemStatus, ComfortStatus.LEVEL_A.value)
                        .let { status = ComfortStatus.fromValue(it) }
                    getCrowdinString(this, context, R.styleable.ComfortInfoView_levelADesc)?.let { levelADesc = it }
                    getCrowdinString(this, context, R.styleable.ComfortInfoView_levelBDesc)?.let { levelBDesc = it }
                    getCrowdinString(this, context, R.styleable.ComfortInfoView_levelCDesc)?.let { levelCDesc = it }
                    levelUnknownTextColor = getColor(R.styleable.ComfortInfoView_levelUnknownTextColor, levelUnknownTextColor)
                    levelATextColor = getColor(R.styleable.ComfortInfoView_levelATextColor, levelATextColor)
                    levelBTextColor = getColor(R.styleable.ComfortInfoView_levelBTextColor, levelBTextColor)
                    levelCTextColor = getColor(R.styleable.ComfortInfoView_levelCTextColor, levelCTextColor)
                    itemValueTextColorByComfort = getBoolean(R.styleable.ComfortInfoView_itemValueTextColorByComfort, itemValueTextColorByComfort)
                } finally {
                    recycle()
                }
            }
            // The setters above refreshed before itemValueTextColorByComfort was read, so this
            // pass is the first to color the value text from the XML flag.
            refreshStatusUI()
        } catch (e: Exception) {
            // Any exception from inflation or attribute reading is logged and not rethrown, so
            // construction still completes.
            Log.e(TAG, "渲染报错", e)
        }
    }


    /**
     * For example, LEVEL_C yields levelCDesc in levelCTextColor, and LEVEL_UNKNOWN yields an empty
     * string in levelUnknownTextColor. The value text is never reset to another color when the
     * flag is false.
     */
    fun refreshStatusUI() {
        val (desc, textColor) = when (status) {
            ComfortStatus.LEVEL_UNKNOWN -> Pair("", levelUnknownTextColor)
            ComfortStatus.LEVEL_A -> Pair(levelADesc, levelATextColor)
            ComfortStatus.LEVEL_B -> Pair(levelBDesc, levelBTextColor)
            ComfortStatus.LEVEL_C -> Pair(levelCDesc, levelCTextColor)
        }
        statusText.text = desc // 设置文本
        statusText.setTextColor(textColor) // 统一设置文本颜色
        // 条件设置值文本颜色
        if (itemValueTextColorByComfort) {
            valueText.setTextColor(textColor)
        }
    }

    companion object {
        private const val TAG: String = "ComfortInfoView"
    }

}
