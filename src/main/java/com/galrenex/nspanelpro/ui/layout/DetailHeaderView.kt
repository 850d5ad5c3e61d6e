/*
 * Builds a detail-screen header from the detail_header layout: an icon in a container, a name, an
 * optional family name, a menu button and a close button. Construction inflates the layout,
 * applies size styles from a shared map, enlarges the close button's touch area and wires both
 * buttons to listener fields. Callers then set the icon, texts, menu visibility and click
 * callbacks in any order.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

class DetailHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until set, so clicks before then do nothing; a later setter call replaces the earlier
     * callback.
     */
    private var onMenuButtonClickListener: (() -> Unit)? = null
    private var onRightButtonClickListener: (() -> Unit)? = null

    private val imgContainer: FrameLayout
    private val leftIcon: ImageView
    private val leftText: TextView
    private val familyNameText: TextView
    private val menuIcon: ImageView
    private val closeIcon: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.detail_header, this, true)
        
        imgContainer = findViewById(R.id.img_container)
        leftIcon = findViewById(R.id.left_icon)
        leftText = findViewById(R.id.left_text)
        familyNameText = findViewById(R.id.family_name_text)
        menuIcon = findViewById(R.id.menu_icon)
        closeIcon = findViewById(R.id.close_icon)
        
        // Runs only after the views are found, because the style map is applied to imgContainer
        // and leftIcon.
        inchHandler()
        
        // Expand touch area for close icon
        with(ViewExtensions) { closeIcon.expandTouchArea(20) }
        closeIcon.setOnClickListener {
            onRightButtonClickListener?.invoke()
        }
        
        menuIcon.setOnClickListener {
            onMenuButtonClickListener?.invoke()
        }
    }

    fun setIcon(resId: Int) {
        leftIcon.setImageResource(resId)
    }

    fun setOnRightButtonClickListener(listener: () -> Unit) {
        onRightButtonClickListener = listener
    }

    fun setOnMenuButtonClickListener(listener: () -> Unit) {
        onMenuButtonClickListener = listener
    }

    fun showMenuButton() {
        menuIcon.visibility = VISIBLE
    }

    fun hideMenuButton() {
        // GONE rather than INVISIBLE, so the header lays out as if the menu button were absent.
        menuIcon.visibility = GONE
    }

    fun setName(name: String) {
        leftText.text = name
    }
    
    fun setFamilyName(familyName: String?) {
        // A null name hides the view but keeps its previous text, which shows again on the next
        // non-null call.
        if (familyName != null) {
            familyNameText.text = familyName
            familyNameText.visibility = View.VISIBLE
        } else {
            familyNameText.visibility = View.GONE
        }
    }
    
    private fun inchHandler() {
        val styles = versionStyles
        // Keys are plain strings matched against the companion's map; a view whose key has no
        // entry keeps its layout size.
        styles["imgContainer"]?.let { ViewStyleApplier.applyStyles(imgContainer, it) }
        styles["leftIcon"]?.let { ViewStyleApplier.applyStyles(leftIcon, it) }
    }

    companion object {
        /**
         * Built once, when the companion is first initialised, from whichever handler
         * VersionUtils.inchHandler runs; a null result becomes an empty map, so no styles apply.
         * Example: the 4-inch handler sizes the container 62 by 62 and the icon 38 by 38.
         */
        private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
            handle4Inch = {
                mapOf(
                    "imgContainer" to listOf(
                        VersionViewStyle.LayoutSizeStyle(width = 62f, height = 62f)
                    ),
                    "leftIcon" to listOf(
                        VersionViewStyle.LayoutSizeStyle(width = 38f, height = 38f)
                    )
                )
            },
            handle47Inch = {
                mapOf(
                    "imgContainer" to listOf(
                        VersionViewStyle.LayoutSizeStyle(width = 72f, height = 72f)
                    ),
                    "leftIcon" to listOf(
                        VersionViewStyle.LayoutSizeStyle(width = 49f, height = 49f)
                    )
                )
            }
        ) ?: emptyMap()
    }
}
