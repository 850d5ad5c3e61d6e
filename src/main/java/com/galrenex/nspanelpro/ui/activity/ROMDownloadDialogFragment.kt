/*
 * Progress dialog whose layout holds a bar, a percent label and a backDownload text. Tapping that
 * text calls EnvManager.clickBackDownload in a coroutine tied to the fragment's lifecycle. onStart
 * clears the window background, makes the dialog non-cancelable and installs a touch interceptor.
 * setProgress shows the percent until it reaches 100, where the label switches to an "updating"
 * string.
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
import androidx.lifecycle.lifecycleScope
import com.galrenex.nspanelpro.manager.EnvManager
import com.galrenex.nspanelpro.utils.TouchInterceptor
import com.veltaFen.R
import kotlinx.coroutines.launch

class ROMDownloadDialogFragment : DialogFragment() {
    private var progressBar: ProgressBar? = null
    private var tvProgress: TextView? = null
    private var backDownload: TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_rom_download_progress, null)
        progressBar = view.findViewById(R.id.progressBar)
        tvProgress = view.findViewById(R.id.tvProgress)
        backDownload = view.findViewById(R.id.backDownload)
        backDownload?.setOnClickListener {
            // Running in lifecycleScope means the call is cancelled if the fragment is destroyed
            // before it finishes. The dialog itself isn't dismissed by this tap.
            lifecycleScope.launch {
                EnvManager.clickBackDownload(requireContext())
            }
        }
        return AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set in onStart rather than in onCreateDialog. DialogFragment passes it on to the already
        // created dialog, so back and outside taps still can't close it.
        isCancelable = false
        dialog?.window?.let { window ->
            TouchInterceptor.installWindowTouchInterceptor(window)
        }
    }

    /**
     * The activity parameter is used only to resolve the string resource. For example, 57 shows
     * "57%", while 100 fills the bar and shows ROM_DOWNLOAD_DIALOG_UPDATING instead of a number.
     */
    fun setProgress(context: MainActivity, percent: Int) {
        progressBar?.progress = percent
        tvProgress?.text = if (percent == 100) context.getString(R.string.ROM_DOWNLOAD_DIALOG_UPDATING) else "$percent%"
    }
}
