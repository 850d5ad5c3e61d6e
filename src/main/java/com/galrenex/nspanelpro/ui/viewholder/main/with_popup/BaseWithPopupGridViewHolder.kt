/*
 * Base for grid view holders that show the subclass's adapter as a choice list, either as a
 * ListPopupWindow anchored to a view or as an AlertDialog. Both paths skip empty adapters, show at
 * most four rows of itemHeight, and report the picked position through onListItemClick after
 * dismissing. The window each path opens is kept in a field so that unbind, and cleanup through
 * it, can dismiss it.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.with_popup

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.BaseAdapter
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import androidx.appcompat.content.res.AppCompatResources
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.utils.TouchInterceptor
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

abstract class BaseWithPopupGridViewHolder(
    context: Context,
    container: View
) : BaseGridViewHolder(context, container) {

    companion object {
        private const val TAG = "BaseWithPopupGridViewHolder"

        /**
         * Row heights in dp, 70 on a 4-inch screen and 80 otherwise; itemHeight converts the
         * chosen one to pixels once.
         */
        private const val ITEM_HEIGHT_4_INCH = 70f
        private const val ITEM_HEIGHT_47_INCH = 80f

    }

    private var alertDialog: AlertDialog? = null
    private var listPopupWindow: ListPopupWindow? = null

    private val itemHeight = UICoverUtils.dpToIntPx(
        if (VersionUtils.is4InchScreen()) ITEM_HEIGHT_4_INCH else ITEM_HEIGHT_47_INCH
    )

    /**
     * Only a first handler is passed to inchHandler; a null result falls back to an empty map.
     */
    protected val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        {
            mapOf(
                "popupWindowListItem" to listOf(VersionViewStyle.LayoutSizeStyle(height = 70f)),
                "popupWindowListItemText" to listOf(VersionViewStyle.TextStyle(textSizeSp = 24f)),
                "popupWindowListItemIcon" to listOf(VersionViewStyle.IconStyle(width = 41f, height = 41f)),
            )
        }
    ) ?: mapOf()

    abstract fun getAdapter(): BaseAdapter

    abstract fun onListItemClick(position: Int)

    protected open fun showPopupMenu(anchorView: View) {
        // With no items nothing is shown and listPopupWindow keeps its previous value.
        if (getAdapter().count == 0) {
            Log.d(TAG, "列表内容为空")
            return
        }

        val popupWindow = ListPopupWindow(context).apply {
            this.anchorView = anchorView
        }

        // Widths are raw pixel values. Height is capped at four rows: 6 items give 4 × itemHeight,
        // 2 items give 2 × itemHeight. In the 600-wide orientation branch no height is set, so
        // ListPopupWindow keeps its default.
        VersionUtils.inchHandler(
            {
                popupWindow.width = 326
                popupWindow.height = kotlin.math.min(getAdapter().count, 4) * itemHeight
            },
            {
                VersionUtils.orientationHandler(
                    { popupWindow.width = 600 },
                    {
                        popupWindow.width = 400
                        popupWindow.height = kotlin.math.min(getAdapter().count, 4) * itemHeight
                    }
                )
            }
        )

        popupWindow.isModal = true
        popupWindow.setBackgroundDrawable(
            AppCompatResources.getDrawable(context, R.drawable.dialog_rounded_bg)
        )

        popupWindow.setAdapter(getAdapter())
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            popupWindow.dismiss()
            onListItemClick(position)
        }

        popupWindow.show()

        // listView exists only after show(), so the touch listener must be attached here; the
        // interceptor's result decides whether each touch is consumed.
        popupWindow.listView?.setOnTouchListener { _, event ->
            TouchInterceptor.interceptor(event)
        }

        try {
            // Reflection reaches ListPopupWindow's private mPopup to remove its enter and exit
            // transitions; if the field is missing the error is printed and the popup stays open
            // with its default transitions.
            val popupField = ListPopupWindow::class.java.getDeclaredField("mPopup")
            popupField.isAccessible = true
            val popup = popupField.get(popupWindow) as? PopupWindow
            popup?.let {
                it.exitTransition = null
                it.enterTransition = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        this.listPopupWindow = popupWindow
    }

    protected open fun showDialogMenu() {
        if (getAdapter().count == 0) {
            Log.d(TAG, "列表内容为空")
            return
        }

        val builder = AlertDialog.Builder(context).apply {
            setAdapter(getAdapter()) { dialog, which ->
                dialog.dismiss()
                onListItemClick(which)
            }
        }

        alertDialog = builder.show()

        // The dialog's list exists only after builder.show(), so its height is capped to four rows
        // here.
        alertDialog?.listView?.apply {
            val displayCount = kotlin.math.min(getAdapter().count, 4)
            layoutParams = layoutParams.apply {
                height = itemHeight * displayCount
            }
        }

        // 安装窗口触摸拦截并设置圆角背景
        alertDialog?.window?.let { window ->
            TouchInterceptor.installWindowTouchInterceptor(window)
            window.setBackgroundDrawableResource(R.drawable.dialog_rounded_bg)
        }
    }

    override fun unbind() {
        // The dismiss listener is cleared before dismissing so no dismiss callback runs during
        // teardown; nulling the fields makes repeated calls do nothing.
        this.listPopupWindow?.run {
            setOnDismissListener(null)
            dismiss()
        }

        this.listPopupWindow = null

        this.alertDialog?.run {
            setOnDismissListener(null)
            dismiss()
        }
        this.alertDialog = null
    }

    override fun cleanup() {
        unbind()
    }

}
