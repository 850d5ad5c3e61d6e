/*
 * Mirrors the Bluetooth on/off state and the map of known peripherals from CkBluetoothManager into
 * LiveData for a settings screen, and forwards user actions to that manager, always with the A2DP
 * profile. initData must be called before either LiveData emits. It starts two collectors in
 * viewModelScope that copy the manager's flows into the private MutableLiveData fields. connect
 * and pairAndConnect suspend and return the manager's result, while the other actions are launched
 * and not awaited.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.ble.CkBluetoothManager.BluetoothProfile
import com.galrenex.common.ble.data.PeripheralModelInfo
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class BluetoothSettingViewModel : ViewModel() {
    private val TAG = "BluetoothSettingViewModel"

    private val _bleSwitchStatus = MutableLiveData<Boolean>()
    val bleSwitchStatus: LiveData<Boolean> = _bleSwitchStatus

    private val _blePeripheralModelList = MutableLiveData<Map<String, PeripheralModelInfo?>>()
    val blePeripheralModelList: LiveData<Map<String, PeripheralModelInfo?>> =
        _blePeripheralModelList

    fun initData() {
        viewModelScope.launch {
            // The false initial value reaches the switch first, before the manager reports. Each
            // collector runs until viewModelScope is cancelled, so calling initData twice adds a
            // second pair of collectors.
            CkBluetoothManager.enabled.stateIn(viewModelScope, SharingStarted.WhileSubscribed(3000), false).collect {
                Log.i(TAG, "enabled collect value: $it")
                _bleSwitchStatus.value = it
            }
        }

        viewModelScope.launch {
            CkBluetoothManager.peripheralMap
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(3000), LinkedHashMap())
                .collect {
                    Log.i(TAG, "peripheralMap collect value: $it")
                    _blePeripheralModelList.value = it
                }
        }
    }

    /**
     * Null until the first enabled value has been collected.
     */
    val bleSwitchStatusValue: Boolean?
        get() = bleSwitchStatus.value

    /**
     * No target state is passed, so the new value only comes back through the enabled flow.
     */
    fun setBleSwitchStatus() {
        viewModelScope.launch {
            CkBluetoothManager.onEnabledChange(BluetoothProfile.A2DP)
        }
    }

    fun load() {
        viewModelScope.launch {
            CkBluetoothManager.load()
        }
    }

    fun stopScan() {
        viewModelScope.launch {
            CkBluetoothManager.stopScan()
        }
    }

    /**
     * Read once on access and not observed.
     */
    val connectingPeripheralId: String?
        get() = CkBluetoothManager.connectingPeripheralId.value

    /**
     * Runs in the caller's coroutine, so cancelling the caller cancels the connect.
     */
    suspend fun connect(id: String): Boolean {
        return CkBluetoothManager.connect(id, BluetoothProfile.A2DP)
    }

    suspend fun pairAndConnect(id: String): Boolean {
        return CkBluetoothManager.pairAndConnect(id, BluetoothProfile.A2DP)
    }

    fun disconnect(id: String) {
        viewModelScope.launch {
            CkBluetoothManager.disconnect(id, BluetoothProfile.A2DP)
        }
    }

    fun unpairPeripheral(id: String) {
        viewModelScope.launch {
            CkBluetoothManager.unpair(id)
        }
    }

    fun disconnectAndUnpairPeripheral(id: String) {
        viewModelScope.launch {
            CkBluetoothManager.disconnectAndUnpair(id, BluetoothProfile.A2DP)
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
