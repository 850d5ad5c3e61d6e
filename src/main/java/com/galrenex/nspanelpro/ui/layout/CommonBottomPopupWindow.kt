/*
 * Builds and shows a drop-down list popup whose rows come from PopupItem values and whose taps are
 * reported with the row position and its item. Callers start at builder(context), set config,
 * items, per-key view styles and listeners on the Builder, then call build. build inflates the
 * list layout, styles the ListView, creates the PopupWindow and wires tap and dismiss callbacks
 * onto a new CommonBottomPopupWindow. The built object only shows and dismisses; clear on the
 * Builder detaches the last built window and its listeners.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.galrenex.common.utils.UICoverUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.adapter.ListPopupAdapter
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.TouchInterceptor
import com.veltaFen.R

/**
 * The private constructor leaves creation to the nested Builder, which fills popupWindow and both
 * listeners before returning the instance.
 */
class CommonBottomPopupWindow private constructor(private val context: Context) {

    private var popupWindow: PopupWindow? = null
    private var onItemClickListener: ((Int, PopupItem) -> Unit)? = null
    private  var onDismissListener: (() -> Unit)? = null

    /**
     * Does nothing while popupWindow is null, as after Builder.clear. The touch interceptor is set
     * again on each call before the popup is placed at the anchor with the offsets.
     */
    fun show(anchor: View, xOffset: Int = 0, yOffset: Int = 0) {
        popupWindow?.apply {
            // 触摸事件交由 TouchInterceptor 处理
            setTouchInterceptor { _, event ->
                TouchInterceptor.interceptor(event)
            }
            showAsDropDown(anchor, xOffset, yOffset)
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    /**
     * 构造器
     */
    class Builder(private val context: Context) {
        /**
         * Holds the instance from the most recent build; clear acts only on it.
         */
        private var popupWindowManager: CommonBottomPopupWindow? = null
        private var config: PopupWindowConfig = PopupWindowConfig()
        private var items: List<PopupItem> = emptyList()
        /**
         * Only the popupListView entry is applied in build; the whole map also goes to the list
         * adapter. When inchHandler returns null, the map is empty.
         */
        private var versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler({
            mapOf("popupListView" to listOf(VersionViewStyle.PaddingStyle(leftDp = 10f, rightDp = 10f)),
                "popupWindowListItem" to listOf(VersionViewStyle.PaddingStyle(6f, 16f, 6f, 16f)),
                "popupWindowListItemText" to listOf(VersionViewStyle.TextStyle(textSizeSp = 20f),VersionViewStyle.LayoutSizeStyle(width = 179f)),
                "popupWindowListItemIcon" to listOf(VersionViewStyle.IconStyle(width = 24f, height = 24f))
            )

        },null) ?: emptyMap()
        private var listener: ((Int, PopupItem) -> Unit)? = null
        private var dismissListener: (() -> Unit)? = null

        fun setConfig(config: PopupWindowConfig) = apply {
            this.config = config
        }

        /**
         * Does not call dismiss. Afterwards, show and dismiss on that instance do nothing, and
         * taps and dismissals reach no listener.
         */
        fun clear() {
            popupWindowManager?.popupWindow?.setOnDismissListener(null)
            popupWindowManager?.popupWindow = null
            popupWindowManager?.onItemClickListener = null
            popupWindowManager?.onDismissListener = null
        }

        fun setVersionStyles(versionStyles: Map<String, List<VersionViewStyle>>) = apply {
            this.versionStyles = versionStyles
        }

        fun setItems(items: List<PopupItem>) = apply {
            this.items = items
            Log.d(CommonBottomPopupWindow.TAG,"setItems: $items")
        }

        fun setOnItemClickListener(listener: (Int, PopupItem) -> Unit) = apply {
            this.listener = listener
        }

        fun setOnDismissListener(listener: () -> Unit) = apply {
            this.dismissListener = listener
        }

        fun build(): CommonBottomPopupWindow {
            val contentView = LayoutInflater.from(context).inflate(R.layout.tc_list_popup_layout, null)
            val listView = contentView.findViewById<ListView>(R.id.lv_options)
            // 设置ListView的样式
            val popupListViewStyles = versionStyles["popupListView"]
            if (popupListViewStyles != null) {
                ViewStyleApplier.applyStyles(listView, popupListViewStyles)
            }
            listView.adapter = ListPopupAdapter(context, items,R.layout.popup_list_item_layout, versionStyles)

            // The tap lambda reads the builder's items property when the tap happens, while the
            // adapter kept the list it was given above.
            val self = this
            popupWindowManager = CommonBottomPopupWindow(context)
            // The width is config.widthDp converted to pixels and the height wraps the list. The
            // last argument makes the popup focusable.
            val popupWindow = PopupWindow(
                contentView,
                UICoverUtils.dpToPxExt(config.widthDp),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            ).apply {
                isOutsideTouchable = config.outsideTouchable
                setBackgroundDrawable(ContextCompat.getDrawable(popupWindowManager!!.context, config.backgroundDrawable))
                elevation = config.elevation
                config.animationStyle?.let { animationStyle = it }
            }

            popupWindowManager!!.popupWindow = popupWindow
            // Listeners are stored on the instance and read from it at event time, which is why
            // clear can silence them.
            popupWindowManager!!.onItemClickListener = listener
            popupWindowManager!!.onDismissListener = dismissListener
            val manager = popupWindowManager!!

            listView.setOnItemClickListener { _, _, position, _ ->
                Log.d(CommonBottomPopupWindow.TAG,"setOnItemClickListener: $position ${self.items}")
                // A tap on the third row passes 2 and items[2]. Whether the popup then closes
                // depends on the config held when the tap happens.
                manager.onItemClickListener?.invoke(position, self.items[position])
                if (config.dismissOnItemClick) manager.dismiss()
            }

            // Runs on every dismissal, including one after a tap on a row.
            popupWindowManager?.popupWindow?.setOnDismissListener {
                manager.onDismissListener?.invoke()
            }
            return popupWindowManager!!
        }
    }

    companion object {
        const val TAG:String = "CommonBottomPopupWindow"
        fun builder(context: Context): Builder {
            return Builder(context)
        }
    }
}
