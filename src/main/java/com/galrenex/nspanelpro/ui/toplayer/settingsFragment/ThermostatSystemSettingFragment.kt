/*
 * Shows a settings page with one switch that controls whether "thermostatSystem" is in the
 * repository's list of showable panels. observerData collects that list as a flow, stores whether
 * the entry is present in enable, and redraws the switch icon. A click flips the state taken from
 * enable, adds or removes the entry, saves the boolean in secure config and writes the list back.
 * It then shows a toast when the panel was added and reports the new list over the websocket
 * service. initBaseView must run before observerData, because updateUi reads the lateinit switch
 * view.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.utils.DensityUtils
import com.veltaFen.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class ThermostatSystemSettingFragment() : Fragment(){
    private lateinit var rootView: View

    private lateinit var thermostatSystemSwitchItem: View

    /**
     * Only the flow collector sets this, so a click changes the icon only once the repository
     * emits the updated list.
     */
    var enable = false

    private val onSwitchImageClicked = View.OnClickListener {
        // The work runs in the fragment's lifecycle scope and is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            // Toggle against the state captured at click time
            val newState = !enable
            val updatedPannels = if (newState) {
                PannelsRepository.addShowablePannel("thermostatSystem")
            } else {
                PannelsRepository.removeShowablePannel("thermostatSystem")
            }

            SecureConfigManager.putBoolean("ENABLE_THERMOSTAT_SYSTEM_PANEL", newState)

            PannelsRepository.setShowablePannels(updatedPannels)
            if (newState) {
                GlobalToasty.getInstance(requireContext()).showInfo(getString(R.string.THERMOSTAT_CENTRAL_HEATING_SCREEN_ADDED))
            }

            // With no websocket service the safe call skips the report, while the repository and
            // config changes already made stay in place.
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf<String, Any>(
                    "showablePannels" to updatedPannels
                ))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        rootView = inflater.inflate(R.layout.setting_thermostat_system_fragment, container, false)
        initBaseView()
        observerData()
        return rootView
    }

    private fun initBaseView(){
        // The local value shadows the field and is copied into it so that updateUi can reach the
        // same view later.
        val thermostatSystemSwitchItem = rootView.findViewById<View>(R.id.thermostatSystemWrapper)
        this.thermostatSystemSwitchItem = thermostatSystemSwitchItem
        thermostatSystemSwitchItem.findViewById<TextView>(R.id.settingNormalItemName).text = getString(R.string.THERMOSTAT_CENTRAL_HEATING)
        thermostatSystemSwitchItem.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            visibility = View.VISIBLE
            // enable is still false here, so the switch first shows off until the flow delivers
            // its first list.
            setImageResource(if (enable) R.drawable.common_switch_on else R.drawable.common_switch_off)
            layoutParams = (this.layoutParams as ViewGroup.LayoutParams).apply {
                // The switch icon is sized to 75 by 40 dp, converted to pixels for this context.
                width = DensityUtils.dpToPx(requireContext(), 75f)
                height = DensityUtils.dpToPx(requireContext(), 40f)
            }
            setOnClickListener(onSwitchImageClicked)
        }
    }

    private fun observerData() {
        lifecycleScope.launch {
            // collectLatest cancels an unfinished block when a newer list arrives, so the icon
            // follows the latest emission.
            PannelsRepository.getShowablePannelsFlow().collectLatest { pannels ->
                enable = pannels.contains("thermostatSystem")
                updateUi()
            }
        }

    }

    fun updateUi(){
        with(rootView) {
            thermostatSystemSwitchItem.findViewById<ImageView>(R.id.settingNormalEndIcon)
                .setImageResource(if(enable) R.drawable.common_switch_on else R.drawable.common_switch_off)
        }
    }

}
