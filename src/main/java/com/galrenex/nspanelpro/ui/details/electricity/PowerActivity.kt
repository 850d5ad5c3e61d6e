/*
 * Shows a device's live power reading in watts. onCreate builds a UIID5Protocol from the intent's
 * uiId extra, which serves as both switch and electricity function, then binds kwhText and starts
 * collection. Each status from mOnlineStatus selects a power flow from the protocol, whose values
 * are written to kwhText.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.UIID5Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.veltaFen.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest

class PowerActivity : BaseElectricityActivity() {

    private lateinit var kwhText: TextView
    private lateinit var protocol: UIID5Protocol

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // A missing extra gives 0, which is still passed to createProtocol; any protocol that
        // isn't a UIID5Protocol makes the cast throw.
        val uiid = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiid) as UIID5Protocol
        // protocol is assigned first so the two getters below return an initialized value if they
        // are read during super.onCreate.
        super.onCreate(savedInstanceState)
        setupView()
    }

    override val switchFunction: SwitchFunction get() = protocol

    override val electricityFunction: ElectricityFunction get() = protocol

    private fun setupView() {
        kwhText = findViewById(R.id.kwhText)
        startPowerCollection()
    }

    private fun startPowerCollection() {
        lifecycleScope.launch {
            // collectLatest cancels this block on each new status, which also cancels the power
            // collector started for the previous status.
            mOnlineStatus.collectLatest { onlineStatus ->
                coroutineScope {
                    // A null flow leaves the text unchanged for that status, while a null power
                    // value shows as "-- W".
                    protocol.getPowerFlow(onlineStatus, deviceId)?.collectLatest { power ->
                        kwhText.text = (power ?: "--") + " W"
                    }
                }
            }
        }
    }
}
