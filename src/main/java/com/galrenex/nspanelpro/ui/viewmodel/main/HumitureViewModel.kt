package com.galrenex.nspanelpro.ui.viewmodel.main

import android.content.Context
import com.galrenex.common.model.Humiture
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/** Temperature and humidity of the device chosen as the home screen's source (none: null). */
class HumitureViewModel(context: Context, scope: CoroutineScope) {

    @OptIn(ExperimentalCoroutinesApi::class)
    val humitureStateFlow: StateFlow<Humiture?> = DeviceInfoRepository
        .getDeviceInfoParamFlow("humitureSourceDeviceid", object : TypeToken<String>() {}.type, "")
        .flatMapLatest { id ->
            if (id.isEmpty()) flowOf(null) else DeviceRepository.getInstance(context).getDeviceFlowById(id)
        }
        .flatMapLatest { device ->
            device ?: return@flatMapLatest flowOf(null)
            (UIIDCommonConfig.createProtocol(device.uiId) as? HomeHumitureFunction)?.getHumitureFlow(device.deviceId)
                ?: flowOf(null)
        }
        .stateIn(scope, SharingStarted.Eagerly, null)

    val humiture: Humiture? get() = humitureStateFlow.value
}
