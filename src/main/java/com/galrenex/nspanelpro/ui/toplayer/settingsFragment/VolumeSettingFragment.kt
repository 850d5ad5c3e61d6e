/*
 * Settings screen where the user sets the local volume with a slider and toggles the boot sound
 * and do-not-disturb. Volume and boot sound live in a LocalVolumeInfo read from
 * SystemSettingManager when the view is created. Releasing the slider saves the whole object and
 * plays a short clock-sound preview, while localVolumeInfoFlow pushes outside volume changes back
 * into the slider. The DND icon follows DndRuntime.state, so a click only reports a new config and
 * the icon changes when the state flow emits. Any preview still playing is stopped when the view
 * is destroyed.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.dnd_mode.DndRuntime
import com.galrenex.common.model.DndActiveReason
import com.galrenex.common.model.ManualDnd
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.LocalVolumeInfo
import com.galrenex.common.setting_config.music.MusicConstants
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.utils.DensityUtils
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class VolumeSettingFragment : Fragment() {

    private lateinit var rootView: View

    private lateinit var itemSwitchImageView: ImageView

    private lateinit var itemDndModeSwitchImageView: ImageView

    /**
     * One object shared and changed in place by the flow collector, the boot-sound click and the
     * slider release, then saved whole, so each save also writes the other field's current value.
     */
    private lateinit var localVolumeInfo: LocalVolumeInfo

    internal lateinit var settingVolumeSlider: CustomSlider

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be loaded before initBaseView, which reads volume and bootSoundEnabled to set the
        // starting slider and switch.
        localVolumeInfo = SystemSettingManager.getLocalVolumeInfo()
        rootView = inflater.inflate(R.layout.setting_volume_fragment, container, false)
        // Runs before the two listeners because their collectors write to the lateinit slider and
        // DND icon.
        initBaseView()
        setupVolumeListener()
        setupDndModeListener()
        return rootView
    }

    private fun initBaseView() {
        settingVolumeSlider = rootView.findViewById(R.id.settingVolumeSlider)
        settingVolumeSlider.setValue(localVolumeInfo.volume.toFloat())
        // Both rows use the same item layout (name text plus end icon); their side margins are set
        // to zero here.
        val settingBootVolumeUiLayout = rootView.findViewById<View>(R.id.settingBootVolumeItemView)
        (settingBootVolumeUiLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = 0
            rightMargin = 0
        }.also {
            settingBootVolumeUiLayout.layoutParams = it
        }
        settingBootVolumeUiLayout.findViewById<TextView>(R.id.settingNormalItemName).text =
            getString(R.string.BOOT_VOLUME_ENABLE)
        // The row's end icon serves as the switch, enlarged to 75 by 40 dp.
        itemSwitchImageView = settingBootVolumeUiLayout.findViewById(R.id.settingNormalEndIcon)
        itemSwitchImageView.visibility = View.VISIBLE
        updateBootVolumeSwitchUI()
        itemSwitchImageView.apply {
            layoutParams = layoutParams.apply {
                width = DensityUtils.dpToPx(requireContext(), 75f)
                height = DensityUtils.dpToPx(requireContext(), 40f)
            }
        }
        itemSwitchImageView.setOnClickListener(onSettingBootVolumeSwitchClicked)

        val settingDndModeUiLayout = rootView.findViewById<View>(R.id.settingDndModeItemView)
        (settingDndModeUiLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = 0
            rightMargin = 0
        }.also {
            settingDndModeUiLayout.layoutParams = it
        }
        settingDndModeUiLayout.findViewById<TextView>(R.id.settingNormalItemName).text =
            getString(R.string.DND_MODE_TITLE)
        itemDndModeSwitchImageView = settingDndModeUiLayout.findViewById(R.id.settingNormalEndIcon)
        itemDndModeSwitchImageView.visibility = View.VISIBLE
        itemDndModeSwitchImageView.apply {
            layoutParams = layoutParams.apply {
                width = DensityUtils.dpToPx(requireContext(), 75f)
                height = DensityUtils.dpToPx(requireContext(), 40f)
            }
        }
        itemDndModeSwitchImageView.setOnClickListener(onSettingDndModeSwitchClicked)

        // Only the release saves and plays, so a drag writes settings and starts a preview once,
        // not for every step.
        settingVolumeSlider.setOnProgressChangeListener(object : CustomSlider.OnProgressChangeListener {
            override fun onProgressChanged(progress: Float, fromUser: Boolean) {
                Log.d(TAG, "onProgressChanged(): ${progress.toInt()}")
            }

            override fun onStopTrackingTouch(newProgress: Float) {
                // toInt truncates, e.g. 42.7 becomes volume 42.
                val progress = newProgress.toInt()
                Log.i(TAG, "滑动事件结束 当前进度条为 $progress")
                setAndPlayMusic(progress)
            }
        })
    }

    private fun setupVolumeListener() {
        lifecycleScope.launch {
            // Each emission overwrites only the volume of the local copy and moves the slider;
            // bootSoundEnabled keeps its local value.
            SystemSettingManager.localVolumeInfoFlow.collectLatest {
                localVolumeInfo.volume = it.volume
                settingVolumeSlider.setValue(it.volume.toFloat())
            }
        }
    }

    private val onSettingBootVolumeSwitchClicked = View.OnClickListener {
        Logger.d(TAG, "onSettingBootVolumeSwitchClicked onClick localVolumeInfo.bootSoundEnabled=${localVolumeInfo.bootSoundEnabled}")
        // Flip, save the whole object, then redraw the icon from the flipped field.
        localVolumeInfo.bootSoundEnabled = !localVolumeInfo.bootSoundEnabled
        SystemSettingManager.setLocalVolumeInfo(localVolumeInfo)
        updateBootVolumeSwitchUI()
    }

    private val onSettingDndModeSwitchClicked = View.OnClickListener {
        lifecycleScope.launch {
            val currentConfig = DndRuntime.config
            // The new manual flag is the inverse of whether DND is active for any reason, not of
            // the old manual flag; e.g. DND active on a schedule gives manual enabled=false. The
            // reason is always set to MANUAL.
            val nextConfig = currentConfig.copy(
                manual = ManualDnd(enabled = !DndRuntime.isDndActive()),
                reason = DndActiveReason.MANUAL
            )
            DndRuntime.reportConfig(nextConfig)
        }
    }

    private fun updateBootVolumeSwitchUI() {
        itemSwitchImageView.setImageResource(
            if (localVolumeInfo.bootSoundEnabled) {
                R.drawable.common_switch_on
            } else {
                R.drawable.common_switch_off
            }
        )
    }

    private fun setupDndModeListener() {
        lifecycleScope.launch {
            // The icon reflects state.active, so it shows DND however it was turned on, including
            // changes made elsewhere.
            DndRuntime.state.collectLatest { state ->
                updateDndModeSwitchUI(state.active)
            }
        }
    }

    /**
     * Sets only the icon; it does not change DndRuntime.
     */
    internal fun updateDndModeSwitchUI(enabled: Boolean) {
        itemDndModeSwitchImageView.setImageResource(
            if (enabled) {
                R.drawable.common_switch_on
            } else {
                R.drawable.common_switch_off
            }
        )
    }

    private fun setAndPlayMusic(progress: Int) {
        localVolumeInfo.volume = progress
        SystemSettingManager.setLocalVolumeInfo(localVolumeInfo)
        // The preview uses the first file of the clock config, so fileNameList must not be empty.
        val musicConfig = MusicConstants.clockMusicConfig
        // Plays a 2-second preview of the clock sound at the new volume
        SystemSettingManager.startMusicPlay(
            requireContext(),
            musicConfig.type,
            musicConfig.fileNameList[0],
            false,
            localVolumeInfo.volume,
            2000L
        )
    }

    override fun onDestroyView() {
        // Stops a preview started from the slider so it does not keep playing after this screen's
        // view is gone.
        SystemSettingManager.stopMusicPlay()
        super.onDestroyView()
    }


    companion object {
        private const val TAG = "VolumeSettingFragment"
    }
}
