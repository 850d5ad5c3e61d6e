/*
 * Runs a timed discovery. startScan starts the BLE handler and launches a coroutine that, after
 * the given number of seconds, publishes an MQTT message turning discovery off and then clears the
 * scanning flag. The flag makes repeat startScan calls do nothing until stopScan runs. clear
 * cancels the whole scope, so later launches in it will not run.
 */
package com.galrenex.bthome.domain.scen

import android.util.Log
import com.galrenex.bthome.gateway.ble.BTHomeBleHandler
import com.galrenex.bthome.model.GatewaySender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanManager(
    private val btHomeBleHandler: BTHomeBleHandler,
    private val sender: GatewaySender,
) {

    private val scope =  CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var job: Job? = null
    private var scanning = false

    fun startScan(duration: Int) {
        if (scanning) return
        scanning = true
        startBluetoothScan()
        job = scope.launch {
            delay(duration * 1000L)
            stopZigbeeScan()
            stopScan()
        }
    }

    suspend fun stopZigbeeScan(): Boolean {
        val msg = """{"discover": false}"""
        val response = sender.publishMqtt("bthome/system/discover",msg)
        Log.d("BTHomeGateway","stopZigbeeScan:$response ")
        // True only when a response arrives and its error value converts to zero.
        return response?.error?.toInt() == 0
    }

    fun stopScan() {
        if (!scanning) return
        scanning = false
        job?.cancel()
    }

    fun startBluetoothScan() {
        btHomeBleHandler.start()
    }

    fun stopBluetoothScan() {
        btHomeBleHandler.stop()
    }

    fun clear() {
        btHomeBleHandler.clear()
        job?.cancel()
        job = null
        scope.cancel()
    }


}
