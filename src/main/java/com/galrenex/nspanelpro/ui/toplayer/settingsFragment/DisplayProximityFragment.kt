/*
 * Settings screen with two switches, one for the proximity sensor and one for waking the display
 * on proximity. Views are drawn once without animation when created, then redrawn with animation
 * each time the secure "proximityDisabled" flag or the local display info's proximity-wake value
 * emits. Switch clicks write to SystemSettingManager and never touch the views directly. Every
 * redraw reads the current values from the manager rather than the emitted ones.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.veltaFen.databinding.DisplayProximityFragmentBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DisplayProximityFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; every use goes through ?. so calls made
     * while no view exists do nothing.
     */
    private var binding: DisplayProximityFragmentBinding? = null

    /**
     * Returns to the previous back-stack entry if there is one, otherwise closes the hosting
     * activity.
     */
    private val onBackClick: () -> Unit = {
        requireActivity().run {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DisplayProximityFragmentBinding.inflate(inflater, container, false)

        setupViews()
        setupListeners()

        return binding?.root
    }

    private fun setupViews() {
        binding?.apply {
            detailHeader.setOnLeftButtonClickListener { onBackClick() }

            // Shows the current state immediately, without animation, before any flow has emitted.
            updateViews(false)

            proximitySensor.setOnSwitchClickListener {
                toggleProximitySensorEnabled()
            }

            wakeOnProximity.setOnSwitchClickListener {
                toggleWakeOnProximityEnabled()
            }
        }
    }

    private fun setupListeners() {
        lifecycleScope.launch {
            // The paired values are not used; each emission only triggers updateViews(true), which
            // re-reads both settings itself.
            combine(
                SecureConfigManager
                    .getBooleanFlow("proximityDisabled", false),
                SystemSettingManager
                    .localDisplayInfoFlow
                    .map { it.useProximityWake }
            ) { values -> values[0] to values[1] }
                .collectLatest { updateViews(true) }
        }
    }

    private fun toggleProximitySensorEnabled() {
        (!SystemSettingManager.proximityDisabled).let {
            SystemSettingManager.proximityDisabled = it
            // Disabling the sensor also turns wake-on-proximity off, but re-enabling it does not
            // restore wake: false to true sets wake false, while true to false changes only the
            // flag.
            if (it) {
                SystemSettingManager.setUseProximityWake(false)
            }
        }
    }

    private fun toggleWakeOnProximityEnabled() {
        (!SystemSettingManager.getLocalDisplayInfo().useProximityWake).let {
            SystemSettingManager.setUseProximityWake(it)
        }
    }

    fun updateViews(useAnimate: Boolean) {
        val proximityDisabled = SystemSettingManager.proximityDisabled
        val useProximityWake = SystemSettingManager.getLocalDisplayInfo().useProximityWake

        binding?.apply {
            this.proximitySensor.changeSwitchStatus(!proximityDisabled, useAnimate)

            this.wakeOnProximity.changeSwitchStatus(useProximityWake, useAnimate)
            // The wake switch is hidden while the sensor is disabled, so it cannot be switched on
            // by itself.
            this.wakeOnProximity.visibility = if (!proximityDisabled) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold the destroyed view hierarchy.
        binding = null
    }
}
