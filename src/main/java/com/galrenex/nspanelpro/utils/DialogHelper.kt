/*
 * Builds and shows a centered confirmation dialog from the custom_confirm_dialog layout. It fills
 * in the title and icon, sets button labels only when given, and wires each button to run its
 * callback and then dismiss the dialog. The window gets a transparent background and a fixed 400 ×
 * 260 dp size, converted to pixels by the private dpToPixels extension. The dialog is already
 * showing when it is returned.
 */
package com.galrenex.nspanelpro.utils

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.galrenex.common.log.Logger
import com.veltaFen.R

object DialogHelper {
    private const val TAG = "DialogHelper"

    /**
     * 显示统一样式的确认对话框
     * @param context 上下文
     * @param title 提示文字
     * @param iconResId 警告图标资源
     * @param cancelText 取消按钮文字
     * @param confirmText 确认按钮文字
     * @param cancelable 是否可以取消
     * @param onCancel 点击取消的回调
     * @param onConfirm 点击确认的回调
     * @return 返回创建的 Dialog 对象
     */
    fun showConfirmDialog(
        context: Context,
        title: String = "",
        iconResId: Int = R.drawable.tc_ic_warning,
        cancelText: String? = null,
        confirmText: String? = null,
        cancelable: Boolean = true,
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ): Dialog {
        Logger.d(TAG, "显示确认对话框: title=$title")
        
        val dialog = Dialog(context)
        val inflater = LayoutInflater.from(context)
        // With a null root, the layout's own root size attributes are not applied, so the window
        // size set below decides how big the dialog is.
        val dialogView = inflater.inflate(R.layout.custom_confirm_dialog, null)
        
        // 为对话框设置布局
        dialog.setContentView(dialogView)
        // When false, the back key and outside touches cannot close the dialog, so only the two
        // buttons dismiss it. A back or outside cancel never calls onCancel, because that callback
        // is only attached to the button.
        dialog.setCancelable(cancelable)
        
        // 设置对话框窗口属性
        dialog.window?.apply {
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // These attributes replace the WRAP_CONTENT sizes from setLayout just above. For
            // example, at density 1.5 the window becomes 600 × 390 px.
            attributes = attributes?.apply {
                width = context.dpToPixels(400)
                height = context.dpToPixels(260)
                gravity = Gravity.CENTER
            }
        }
        
        // 获取视图组件
        val titleTextView = dialogView.findViewById<TextView>(R.id.title)
        val iconImageView = dialogView.findViewById<ImageView>(R.id.ivIcon)
        val cancelButton = dialogView.findViewById<CardView>(R.id.btnCancel)
        val confirmButton = dialogView.findViewById<CardView>(R.id.btnConfirm)
        
        // 设置内容
        titleTextView.text = title
        iconImageView.setImageResource(iconResId)
        
        // 设置按钮文字
        if (cancelText != null) {
            (cancelButton.getChildAt(0) as? TextView)?.text = cancelText
        }
        // Each label assumes the first child of its CardView is a TextView. If it is not, the safe
        // cast yields null and the layout's default text stays.
        if (confirmText != null) {
            (confirmButton.getChildAt(0) as? TextView)?.text = confirmText
        }
        
        // 设置按钮点击事件
        cancelButton.setOnClickListener {
            // The callback runs before dismiss, so it still sees the dialog showing. If the
            // callback throws, the dialog is not dismissed.
            onCancel?.invoke()
            dialog.dismiss()
        }
        
        confirmButton.setOnClickListener {
            onConfirm?.invoke()
            dialog.dismiss()
        }
        
        // 显示对话框
        dialog.show()
        return dialog
    }
    
    /**
     * 将 dp 转换为像素
     */
    private fun Context.dpToPixels(dp: Int): Int {
        // applyDimension returns a float and toInt truncates it. For example, 260 dp at density
        // 1.33125 is 346.1 px, which becomes 346.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }
}
