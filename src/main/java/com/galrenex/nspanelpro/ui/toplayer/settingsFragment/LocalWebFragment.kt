/*
 * Fills the two lines of the local-web info page. The first shows the device's active IPv4
 * address, or a fallback string when none is found. The second shows two .local host URLs, one of
 * them carrying the device ID. In each line the inserted value is found inside the formatted
 * string and coloured accentBlue.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.veltaFen.R

class LocalWebFragment(): Fragment() {
    private lateinit var rootView: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.setting_local_web_fragment, container, false)
        initBaseView()
        return rootView
    }

    private fun initBaseView() {
        val accentBlue = ContextCompat.getColor(requireContext(), R.color.accentBlue)

        run {
            // A null address falls back to the IP_UNKNOWN text, which then gets coloured the same
            // way.
            val ip = SystemSettingManager.getActiveIPv4(requireContext())
                ?: getString(R.string.IP_UNKNOWN)
            val full = getString(R.string.LOCAL_WEB_VISIT_1, ip)
            val sp = SpannableString(full)
            val start = full.indexOf(ip)
            if (start >= 0) {
                sp.setSpan(
                    ForegroundColorSpan(accentBlue),
                    start,
                    start + ip.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            rootView.findViewById<TextView>(R.id.localWebVisit1).text = sp
        }

        run {
            // Two URLs separated by a newline, so one span covers both lines.
            val resolved = "http://nspanelpro.local\n" +
                    "http://nspanelpro-${StaticDataManager.getDeviceID()}.local"
            // The whole two-line block is inserted as a single format argument.
            val full = getString(R.string.LOCAL_WEB_VISIT_2, resolved)
            val sp = SpannableString(full)
            val start = full.indexOf(resolved)
            if (start >= 0) {
                sp.setSpan(
                    ForegroundColorSpan(accentBlue),
                    start,
                    start + resolved.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            rootView.findViewById<TextView>(R.id.localWebVisit2).text = sp
        }
    }
}
