/*
 * Exposes the device's "guestMode" parameter from DeviceInfoRepository to the UI as a
 * StateFlow<Boolean>, with false as the default.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.repository.DeviceInfoRepository
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * 访客模式viewModel
 * */
class GuestModeViewModel : ViewModel() {

    private val _guestModeFlow: Flow<Boolean> =
        DeviceInfoRepository.getDeviceInfoParamFlow("guestMode", object : TypeToken<Boolean>() {}.type,false)
    /**
     * The repository flow is collected only while there are subscribers, plus 5 seconds after the
     * last one leaves; until it emits, readers see false.
     */
    val guestModeFlow: StateFlow<Boolean> = _guestModeFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = false
    )
}
