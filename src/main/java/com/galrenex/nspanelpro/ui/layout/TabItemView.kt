/*
 * Builds one tab from an inflated layout holding an icon, a label and an underline, and reports
 * clicks with its position to a selection listener. TabLayoutContainer assigns the position and
 * the listener and drives selectedState, whose setter dims unselected tabs and shows the underline
 * only when the tab is selected and the underline is not hidden. At construction a fixed table of
 * sizes is read through UIAdapterMap and VersionUtils and pushed onto the child views with
 * ViewStyleApplier. The public setters let callers override the icon, text, padding and underline
 * afterward.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

class TabItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Stays -1 until TabLayoutContainer.addTab assigns the tab's index, so a click before then
     * reports -1.
     */
    var position: Int = -1
        internal set              // position set by TabLayoutContainer
    var selectedState: Boolean = false
        set(value) {
            field = value
            refreshUnderlineVisibility()
            // Unselected tabs fade to half opacity, e.g. 0.5 against 1.0 for the selected one.
            alpha = if (value) 1.0f else 0.5f
        }
    var hideUnderline: Boolean = false
        set(value) {
            field = value
            refreshUnderlineVisibility()
        }
    /**
     * Null until setSelectionListener is called, so clicks do nothing until then.
     */
    private var selectionListener: TabSelectionListener? = null

    private val tabIcon: ImageView
    internal val tabText: TextView
    private val underline: View
    private val tabContainer: LinearLayout

    // map of version-based styles
    private val StyleAdapter: UIAdapterMap =
        UIAdapterMap(
            mapOf(
                "tabContainerHeight" to 36,
                "tabIconSize" to listOf(36, 36),
                "tabIconEndMargin" to 8,
                "tabTextSize" to 18f,
                "underlineSize" to listOf(40, 2)
            ),
            mapOf(), mapOf()
        )

    /**
     * Runs after the property initializers declared above it, so StyleAdapter already exists when
     * applyVersionStyles reads it.
     */
    init {
        // Inflates the layout with this view as parent, so the findViewById calls below search its
        // children.
        inflate(context, R.layout.switch_tab_item, this)
        orientation = VERTICAL

        tabIcon = findViewById(R.id.tabIcon)
        tabText = findViewById(R.id.tabText)
        underline = findViewById(R.id.underline)
        tabContainer = findViewById(R.id.tabContainer)

        setOnClickListener {
            selectionListener?.onTabSelected(position, this)
        }

        applyVersionStyles()
    }

    /** Apply version-specific styles from UIAdapterMap */
    private fun applyVersionStyles() {
        // Each value is cast to the type written in the table (Int, Float or List<Int>). A lookup
        // that yields null skips its style step, and a value of another type would throw
        // ClassCastException.
        val containerHeight =
            VersionUtils.getAdapterKey<Any>(StyleAdapter, "tabContainerHeight") as Int?
        val iconSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "tabIconSize") as List<Int>?
        val iconEndMargin =
            VersionUtils.getAdapterKey<Any>(StyleAdapter, "tabIconEndMargin") as Int?
        val textSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "tabTextSize") as Float?
        val underlineSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "underlineSize") as List<Int>?

        containerHeight?.let {
            ViewStyleApplier.applyLayoutSizeStyle(
                tabContainer, VersionViewStyle.LayoutSizeStyle(height = it.toFloat())
            )
        }

        iconSize?.let {
            // Get width/height as Int explicitly
            val widthInt = it[0]
            val heightInt = it[1]
            // Each list holds width then height; e.g. 36, 36 gives a 36 by 36 icon.
            ViewStyleApplier.applyIconStyle(
                tabIcon, VersionViewStyle.IconStyle(width = widthInt.toFloat(), height = heightInt.toFloat())
            )
        }

        iconSize?.let {
            val endInt = iconEndMargin
            ViewStyleApplier.applyMarginStyle(
                tabIcon, VersionViewStyle.MarginStyle(rightDp = endInt)
            )
        }

        textSize?.let {
            val sizeFloat = it
            ViewStyleApplier.applyTextStyle(
                tabText, VersionViewStyle.TextStyle(textSizeSp = sizeFloat)
            )
        }

        underlineSize?.let {
            // Get width/height as Int explicitly
            val widthInt = it[0]
            val heightInt = it[1]
            ViewStyleApplier.applyLayoutSizeStyle(
                underline, VersionViewStyle.LayoutSizeStyle(width = widthInt.toFloat(), height = heightInt.toFloat())
            )
        }
    }

    fun setTabIconEnd(margin: Int) {
        // The cast requires the icon's layout params to support margins; otherwise it throws.
        val params = tabIcon.layoutParams as ViewGroup.MarginLayoutParams
        params.marginEnd = margin
        tabIcon.layoutParams = params
    }

    fun setTabContainerPadding(left: Int?, top: Int?, right: Int?, bottom: Int?) {
        // A null side keeps the container's current padding, so callers can change one side alone.
        tabContainer.setPadding(
            left ?: tabContainer.paddingLeft,
            top ?: tabContainer.paddingTop,
            right ?: tabContainer.paddingRight,
            bottom ?: tabContainer.paddingBottom,
        )
    }

    fun setTabIcon(resId: Int) {
        tabIcon.setImageResource(resId)
    }

    fun setTabIconVisibility(visible: Boolean) {
        tabIcon.visibility = if (visible) VISIBLE else GONE
    }

    fun setTabIconSize(width: Int, height: Int) {
        val params = tabIcon.layoutParams
        params.width = width
        params.height = height
        tabIcon.layoutParams = params
    }

    fun setTabText(text: String) {
        tabText.text = text
    }

    fun setTabTextSize(textSize: Float?) {
        Log.d("TabItemView", "setTabTextSize: $textSize")
        if (textSize != null) {
            // TextView.setTextSize(float) reads the value as sp; null leaves the size unchanged.
            tabText.setTextSize(textSize);
        }
    }

    fun setUnderlineWeightHeight(width: Int, height: Int, bottomMargin: Int) {
        val params = underline.layoutParams as ViewGroup.MarginLayoutParams
        params.width = width
        params.height = height
        params.bottomMargin = bottomMargin
        // Assigning the params back makes the view lay out again with the new size and bottom
        // margin.
        underline.layoutParams = params
    }

    fun setSelectionListener(listener: TabSelectionListener) {
        selectionListener = listener
    }

    fun getTabTextView(): TextView = tabText

    fun refreshUnderlineVisibility() {
        // INVISIBLE rather than GONE keeps the underline's space, so selecting a tab does not
        // change its height.
        underline.visibility = if (selectedState && !hideUnderline) VISIBLE else INVISIBLE
    }

    /**
     * Set the text color for tab_text
     * @param textColor Color integer (e.g., Color.RED or 0xFFFF0000)
     */
    fun setTabTextColor(textColor: Int?) {
        Log.d("TabItemView", "setTabTextColor: $textColor")
        if (textColor != null) {
          // The value is an ARGB color int; null keeps the current color.
          tabText.setTextColor(textColor)
        }
    }
}
