/*
 * Collects raw BLE advertisements, drops any payload identical to the last one seen from the same
 * MAC, and forwards BTHome data to the native layer. Each changed payload is scanned as
 * length-type-value structures to detect the BTHome service data UUID and any local name. A MAC
 * whose packets once carried BTHome data is remembered, so later packets from it that carry a name
 * are also forwarded, even without service data. Both maps live as long as the handler. Once clear
 * cancels the scope, a later start launches a job that never runs and blocks further starts.
 */
package com.galrenex.bthome.gateway.ble

import android.util.Log
import com.galrenex.bthome.gateway.native_.BTHomeNative
import com.galrenex.bthome.model.AdvParseResult
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * BTHome 蓝牙扫描处理器
 *
 * 处理 BLE 广播数据，解析 BTHome 设备，推送到 Native 端处理
 */
class BTHomeBleHandler {

    companion object {
        private const val TAG = "BTHomeBleHandler"
    }

    private var job: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Holds the last hex payload per MAC so that isChanged can detect repeats.
     */
    private val lastPayloadMap = ConcurrentHashMap<String, String>()
    // 记录已识别为 BTHome 的设备 MAC，用于后续 name 包的针对性推送
    private val btHomeDeviceMap = ConcurrentHashMap<String, Boolean>()

    /**
     * 初始化并启动扫描
     */
    fun start() {
        //这里防止重复启动
        try {
            // A second start returns here while a job exists, and only stop or clear set it back
            // to null.
            if (job != null) return
            job = scope.launch {
                CkBluetoothManager.openRawBluetoothListen()
                CkBluetoothManager.rawAdvFlow.collect { info ->
                    val mac = info.mac
                    val advData = info.rawBytes
                    handleAdv(mac, advData)
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "蓝牙启动失败：$e")
        }
        Log.i(TAG, "BTHome handler started")
    }

    /**
     * 停止扫描
     */
    fun stop() {
        job?.cancel()
        job = null
        Log.i(TAG, "BTHome handler stopped")
        CkBluetoothManager.closeRawBluetoothListen()
    }

    internal fun handleAdv(mac: String, advData: ByteArray) {
        val advInHex = advData.toHex()
        // An identical repeat from the same MAC is dropped here before any parsing or native call.
        if (isChanged(mac, advInHex)) {
            val result = parseAdv(advData)
            if (result.hasBTHome) {
                Logger.d(TAG,"handleAdv 命中mac：$mac BTHome 数据: $result hex:$advInHex")
                btHomeDeviceMap.putIfAbsent(mac, true)
                BTHomeNative.handle_bthome_adv_data_raw(advInHex, mac)
            }
            if (isBTHomeDevice(mac)){
                if (!result.name.isNullOrEmpty()) {
                    Logger.d(TAG,"handleAdv 命中mac：$mac BTHome name: ${result.name}")
                    BTHomeNative.bthome_name_data_adv(mac, advData, advData.size)
                }
            }
        }
    }

    /**
     * 解析广播数据，提取 BTHome 标识和设备名
     *
     * BTHome v2 识别方式：
     * - Service Data UUID: 0xFCD2（在 AD Type 0x16 中）
     * - 数据格式: [0xD2, 0xFC] 即 UUID 小端序
     *
     * 设备名来源：
     * - Complete Local Name: AD Type 0x09
     * - Shortened Local Name: AD Type 0x08
     */
    fun parseAdv(adv: ByteArray): AdvParseResult {
        var idx = 0
        var hasBTHome = false
        var hasName = false
        var name: String? = null

        while (idx < adv.size) {
            val len = adv[idx].toInt() and 0xFF
            // Stops at a zero length or at a structure that would run past the end; for
            // [0x02,0x01,0x06] idx 0 gives len 2, 2 < 3, type 0x01, value [0x06], then idx becomes
            // 3 and the loop ends.
            if (len == 0 || idx + len >= adv.size) break

            val type = adv[idx + 1].toInt() and 0xFF
            // The length byte counts the type byte plus the data, so value holds len-1 bytes and
            // leaves out both the length and type bytes.
            val value = adv.copyOfRange(idx + 2, idx + 1 + len)

            when (type) {
                0x16 -> {
                    // Service Data - 16-bit UUID
                    // BTHome v2 的 UUID 是 0xFCD2，小端序存储为 [0xD2, 0xFC]
                    if (value.size >= 2 && value[0] == 0xD2.toByte() && value[1] == 0xFC.toByte()) {
                        hasBTHome = true
                    }
                }
                0x09, 0x08 -> {
                    // Complete (0x09) / Shortened (0x08) Local Name
                    val str = String(value, Charsets.UTF_8)
                    if (str.isNotBlank()) {
                        // A later non-blank name structure overwrites an earlier one, and blank
                        // names are skipped.
                        name = str
                        hasName = true
                    }
                }
            }
            idx += len + 1
        }

        return AdvParseResult(hasBTHome, hasName, name)
    }

    /**
     * 判断广播数据是否变化
     */
    private fun isChanged(mac: String, adv: String): Boolean {
        // put returns the previous value, so a MAC seen for the first time (null) counts as
        // changed and its payload is stored at once.
        return lastPayloadMap.put(mac, adv) != adv
    }

    /**
     * 字节数组转十六进制
     */
    private fun ByteArray.toHex(): String {
        // Each byte becomes two uppercase hex digits, so 0x0A gives "0A" and a negative byte such
        // as -1 gives "FF".
        return joinToString("") { "%02X".format(it) }
    }

    private fun isBTHomeDevice(mac: String): Boolean = btHomeDeviceMap.containsKey(mac)

    /**
     * 清理资源
     */
    fun clear() {
        job?.cancel()
        job = null
        btHomeDeviceMap.clear()
        lastPayloadMap.clear()
        // After this the scope can launch nothing that runs, unlike stop, which leaves the scope
        // usable.
        scope.cancel()
    }
}
