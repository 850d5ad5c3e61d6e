/*
 * Progress dialog that the user can't dismiss. onCreateDialog inflates the layout and keeps
 * references to its bar and percent label. onStart makes the window background transparent and
 * installs a touch interceptor on it. setProgress writes a percent into both views.
 */
package com.galrenex.nspanelpro.ui.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galrenex.nspanelpro.utils.TouchInterceptor
import com.veltaFen.R

class InstallProgressDialogFragment : DialogFragment() {
    /**
     * These stay null until onCreateDialog runs, so setProgress called earlier does nothing.
     */
    private var progressBar: ProgressBar? = null
    private var tvProgress: TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_install_progress, null)
        progressBar = view.findViewById(R.id.progressBar)
        tvProgress = view.findViewById(R.id.tvProgress)

        // Blocks back-press and outside-touch dismissal, so the dialog closes only when dismissed
        // in code.
        isCancelable = false // 设置对话框不可手动关闭

        return AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, since the dialog and its window exist by then.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        dialog?.window?.let { window ->
            TouchInterceptor.installWindowTouchInterceptor(window)
        }
    }

    /**
     * For example, 42 sets the bar to 42 and the label to "42%". The value isn't range-checked, so
     * the label shows whatever is passed.
     */
    fun setProgress(percent: Int) {
        progressBar?.progress = percent
        tvProgress?.text = "$percent%"
    }
}
