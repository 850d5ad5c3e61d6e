package com.galrenex.nspanelpro.ui.toplayer.bind_gateway

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.zigbee.business.network_role.RepeatRoleManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The gateway search of the bind page: whether the panel is offering itself for pairing, the
 * seconds left, and whether the last search ended without a gateway.
 */
class BindGatewayViewModel : ViewModel() {

    private val _isPairing = MutableStateFlow(false)
    val isPairing: StateFlow<Boolean> = _isPairing

    private val _countdownTime = MutableStateFlow(0)
    val countdownTime: StateFlow<Int> = _countdownTime

    private val _notFound = MutableStateFlow(false)
    val notFound: StateFlow<Boolean> = _notFound

    private var countdownJob: Job? = null

    /** Asks the bridge to pair; true when the request was accepted. */
    suspend fun scanGateway(): Boolean {
        // A null response or a nonzero error leaves every state as it was.
        val response = RepeatRoleManager.startRepeaterPair() ?: return false
        if (response.error.toInt() != 0) return false
        _notFound.value = false
        return true
    }

    /** Follows the pairing state the bridge reports: counts the seconds down from its start time. */
    fun syncPairingState(pairing: Boolean, countdown: Int?, startTime: Long?) {
        // Cancel first, so that a countdown from an earlier state never keeps ticking or sets
        // notFound after a newer state has arrived.
        countdownJob?.cancel()
        _isPairing.value = pairing
        if (!pairing) {
            _countdownTime.value = 0
            return
        }
        _notFound.value = false
        val total = countdown ?: 0
        // Seconds since the bridge's start time, measured on the local clock. For example, a
        // countdown of 120 that started 30 s ago leaves 90.
        val elapsed = startTime?.let { ((System.currentTimeMillis() - it) / 1000).toInt() } ?: 0
        countdownJob = viewModelScope.launch {
            // A start time further back than the countdown gives 0, so the loop is skipped and the
            // end check runs at once.
            var left = (total - elapsed).coerceAtLeast(0)
            while (left > 0) {
                _countdownTime.value = left
                delay(1000)
                left--
            }
            _countdownTime.value = 0
            // Only a search that is still pairing with no gateway paired counts as not found.
            // resetScanStatus cancels this job before it gets here.
            if (_isPairing.value && !RepeatRoleManager.hasPairedGateway) {
                _isPairing.value = false
                _notFound.value = true
            }
        }
    }

    /** A gateway was paired: the search is over. */
    fun resetScanStatus() {
        countdownJob?.cancel()
        _isPairing.value = false
        _countdownTime.value = 0
        _notFound.value = false
    }

    /** Stops a running search when the page closes. */
    suspend fun finishScan() {
        // The bridge is asked to stop only while a search is running; the local state is cleared
        // either way.
        if (_isPairing.value) RepeatRoleManager.stopRepeaterPair()
        resetScanStatus()
    }
}
