package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class SplitChannelSwitchClassicCardVH {

    private fun updateWavesUI(card: CardItem, onlineStatus: OnlineStatus) {
        val waves1 = if (card.type == "group") {
            listOf(R.drawable.group)
        } else {
            waves.map { wave ->
                when (wave) {
                    UIIDConfig.Wave.ws -> {
                        // 启动协程更新图标，先返回默认图标
                        // 保存协程对象
                        waveJobs.add(CoroutineScope(Dispatchers.Default).launch {
                            observeExtraByTypeAndKey(card.id, ParamType.param, "ws").collectLatest { wsValue ->
                                updateWaveIcon(wave, wsValue, card, onlineStatus)
                            }
                        })
                        // The list gets this placeholder icon at once; the ws flow started above
                        // replaces it through updateWaveIcon when values arrive.
                        when (onlineStatus) {
                            OnlineStatus.Offline -> R.drawable.common_wifi_0
                            else -> R.drawable.common_wifi_5
                        }
                    }
                    UIIDConfig.Wave.gsm -> {
                        // 保存协程对象
                        waveJobs.add(CoroutineScope(Dispatchers.Default).launch {
                            DeviceStatusManager.observeStatusProperty(card.id, "rssi").collectLatest { rssiValue ->
                                if (rssiValue != null && rssiValue is Int) {
                                    // onlineStatus is captured when this method runs, so an
                                    // offline card keeps gsm_offline even if rssi keeps changing.
                                    val gsmImage = when (onlineStatus) {
                                        OnlineStatus.Offline -> R.drawable.gsm_offline
                                        else -> ImageResProvider.getGsmImageIdByRssi(rssiValue)
                                    }
                                    // 在主线程中更新UI
                                    CoroutineScope(Dispatchers.Main).launch {
                                        updateWaveIcon(wave, gsmImage)
                                    }
                                }
                            }
                        })
                        when (onlineStatus) {
                            OnlineStatus.Offline -> R.drawable.gsm_offline
                            else -> R.drawable.gsm5
                        }
                    }
                    else -> {
                        getWaveIconRes(wave, onlineStatus)
                    }
                }
            }
        }

        // Nulls that getWaveIconRes may return are dropped, so the shown icon count can be less
        // than waves.size.
        setWaveIcons(waves1.filterNotNull())
    }

}
