/*
 * Provides static Wi-Fi helpers for connecting to a named network, listing nearby networks for a
 * settings screen, and checking or clearing connectivity, all through system services obtained
 * from MainApplication.context. A connection request goes from connectWifi on a worker thread to
 * connectAssignWifiStatus, which reads scan results, builds a profile with getWifiConfiguration,
 * merges it into the saved networks, enables it, and polls checkConnectWifi. A listing request
 * goes from getCurrentWifiList, which registers a one-shot scan receiver before starting a scan,
 * to handleFinalWifiList, which sorts the results and merges entries that share an SSID. Two
 * companion fields hold shared state: the pending receiver, and the SSIDs found on both bands in
 * the last listing.
 */
package com.galrenex.nspanelpro.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Log

import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingWifiInfo
import com.galrenex.nspanelpro.ui.base.MainApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every member lives in the companion object, so callers use WifiHelper.name without an instance.
 */
class WifiHelper {
    companion object {
        const val TAG = "WifiHelper"
        /**
         * Holds the receiver registered by getCurrentWifiList; it is null when no listing is
         * pending, and unRegisterWifiListReceiver resets it.
         */
        var wifiScanReceiver: BroadcastReceiver? = null
        /**
         * Replaced as a whole at the end of each handleFinalWifiList call, not merged, so it only
         * reflects the latest listing.
         */
        var currentDualFreqList = emptyList<String>()
        /**
         * connectAssignWifiStatus only picks NO_PASS or WPA. WEP is only reachable by calling
         * getWifiConfiguration directly, and INVALID falls into its empty branch, which leaves a
         * profile with only the SSID set.
         */
        enum class WifiCipherType {
            WIFI_CIPHER_WEP, WIFI_CIPHER_WPA, WIFI_CIPHER_NO_PASS, WIFI_CIPHER_INVALID
        }

        /**
         * 在子线程中连接指定wifi，连接结果通过block回调
         */
        fun connectWifi(
            ssid: String,
            pwd: String = "",
            block: (Boolean) -> Unit
        ) {
            // The work blocks for seconds, since each confirmed enable sleeps 3 s in
            // checkConnectWifi and there are up to six attempts, so it runs on a fresh thread.
            // block is invoked on that thread, not the main thread.
            object : Thread() {
                override fun run() {
                    val result = connectAssignWifiStatus(ssid, pwd)
                    Log.i(TAG, "连接：$ssid 结果:$result")
                    block(result)
                }
            }.start()
        }

        /**
         * Returns true only after checkConnectWifi sees the same SSID with a nonzero IP. Every
         * earlier failure returns false right away, and because it sleeps, calling it on the main
         * thread would block it.
         */
        fun connectAssignWifiStatus(ssid: String, pwd: String = ""): Boolean {
            val mWifiManager =
                MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!mWifiManager.isWifiEnabled) {
                // The result is only logged; the method continues even if enabling fails.
                val isOpenWifi = mWifiManager.setWifiEnabled(true)
                Log.i(TAG, "connectAssignWifiStatus(): open wifi:$isOpenWifi")
            } else {
                Log.i(TAG, "connectAssignWifiStatus(): wifi has already enabled")
            }
            // startScan is asynchronous and its result is ignored, so scanResults here holds
            // whatever the system cached from its latest finished scan.
            mWifiManager.startScan()
            val scanResults = mWifiManager.scanResults
            //查找到的Wi-Fi数量为空
            if (scanResults == null || scanResults.isEmpty()) {
                Log.i(TAG, "connectAssignWifiStatus(): not search any wifi")
                return false
            }
            //扫描结果可能只有一个全零BSSID的无效数据
            if (scanResults.size == 1 && "00:00:00:00:00:00" == scanResults[0].BSSID) {
                Log.i(TAG, "connectAssignWifiStatus(): only \"00:00:00:00:00:00\"")
                return false
            }
            var scanResult: ScanResult? = null
            var config: WifiConfiguration? = null
            // ScanResult.SSID is unquoted, so callers pass the bare name. Comparison is exact and
            // case-sensitive, and the first match wins.
            for (t in scanResults) {
                if (ssid == t.SSID) {
                    scanResult = t
                    Log.i(TAG, "connectAssignWifiStatus(): 已找到设备热点:" + t.SSID)
                    break
                }
            }
            if (scanResult == null) {
                Log.i(TAG, "connectAssignWifiStatus(): 未找到设备热点")
                return false
            }
            // Only emptiness decides the type, for example "" gives NO_PASS and "abc12345" gives
            // WPA.
            val wifiCipherType = if (pwd == "") {
                WifiCipherType.WIFI_CIPHER_NO_PASS
            } else {
                WifiCipherType.WIFI_CIPHER_WPA
            }
            // This profile's SSID is quoted, "Home" becoming "\"Home\"", which is the form
            // compared against saved entries in the loop below.
            var wifiConfiguration = getWifiConfiguration(ssid, pwd, wifiCipherType)
            Log.i(
                TAG, "connectAssignWifiStatus(): wifiConfiguration after:" +
                        wifiConfiguration.SSID + "," +
                        "pwd:" + (if (wifiConfiguration.preSharedKey == null) "null" else "******")
            )
            /*
            每次连接都需要修改网络配置优先级,在这之前需要对比当前配置是否有更新,如果有更新需要更新
             */
            var maxPriority = 0
            // When this is null the loop is skipped, config stays null and maxPriority stays 0, so
            // the new profile gets priority 1.
            val configuredNetworks = mWifiManager.configuredNetworks
            // 遍历已配置的网络,找到匹配的wifi，修改信息同时记录最大优先级
            configuredNetworks?.forEach {
                var isNeedUpdate = false
                // BitSet equality compares set bits, so these flags are true when the saved entry
                // allows exactly the same algorithms as the new profile.
                val allowedKeyManagement =
                    it.allowedKeyManagement == wifiConfiguration.allowedKeyManagement
                val allowedProtocols =
                    it.allowedProtocols == wifiConfiguration.allowedProtocols
                val allowedAuthAlgorithms =
                    it.allowedAuthAlgorithms == wifiConfiguration.allowedAuthAlgorithms
                val allowedGroupCiphers =
                    it.allowedGroupCiphers == wifiConfiguration.allowedGroupCiphers
                val allowedPairwiseCiphers =
                    it.allowedPairwiseCiphers == wifiConfiguration.allowedPairwiseCiphers
                // The maximum is taken over every saved network, not only matches. For example,
                // priorities 3, 7 and 5 leave 7, so the target later gets 8.
                if (maxPriority < it.priority) {
                    maxPriority = it.priority
                }
                // If several saved entries share the SSID, each is patched, and config ends up
                // pointing at the last one.
                if (it.SSID != null && it.SSID == wifiConfiguration.SSID) {
                    Log.i(
                        TAG,
                        "allowedKeyManagement temp is :" + it.allowedKeyManagement + " config setting is : " + wifiConfiguration.allowedKeyManagement
                    )
                    Log.i(
                        TAG,
                        "allowedProtocols temp is :" + it.allowedProtocols + " config setting is : " + wifiConfiguration.allowedProtocols
                    )
                    Log.i(
                        TAG,
                        "allowedAuthAlgorithms temp is :" + it.allowedAuthAlgorithms + " config setting is : " + wifiConfiguration.allowedAuthAlgorithms
                    )
                    Log.i(
                        TAG,
                        "allowedGroupCiphers temp is :" + it.allowedGroupCiphers + " config setting is : " + wifiConfiguration.allowedGroupCiphers
                    )
                    Log.i(
                        TAG,
                        "allowedPairwiseCiphers temp is :" + it.allowedPairwiseCiphers + " config setting is : " + wifiConfiguration.allowedPairwiseCiphers
                    )
                    // 用新配置覆盖已有配置的密码、隐藏标记和BSSID
                    it.preSharedKey = wifiConfiguration.preSharedKey
                    // A supplied password always forces updateNetwork on the match; an open
                    // network is only updated when one of the algorithm sets below differs.
                    isNeedUpdate = wifiConfiguration.preSharedKey != null
                    it.hiddenSSID = wifiConfiguration.hiddenSSID
                    it.BSSID = wifiConfiguration.BSSID
                    // 如果network存储的加密算法有所变化则更新
                    if (!allowedKeyManagement) {
                        isNeedUpdate = true
                        it.allowedKeyManagement = wifiConfiguration.allowedKeyManagement
                    }
                    if (!allowedProtocols) {
                        isNeedUpdate = true
                        it.allowedProtocols = wifiConfiguration.allowedProtocols
                    }
                    if (!allowedAuthAlgorithms) {
                        isNeedUpdate = true
                        it.allowedAuthAlgorithms = wifiConfiguration.allowedAuthAlgorithms
                    }
                    if (!allowedGroupCiphers) {
                        isNeedUpdate = true
                        it.allowedGroupCiphers = wifiConfiguration.allowedGroupCiphers
                    }
                    if (!allowedPairwiseCiphers) {
                        isNeedUpdate = true
                        it.allowedPairwiseCiphers = wifiConfiguration.allowedPairwiseCiphers
                    }
                    Log.i(TAG, "对比两个config:$it\n\n$wifiConfiguration")
                    Log.i(TAG, "对比两个config的优先级:" + it.priority + "\n\n" + wifiConfiguration.priority)
                    if (isNeedUpdate) {
                        // updateNetwork returns the network id or -1; here the value is only
                        // logged.
                        val result = mWifiManager.updateNetwork(it)
                        Log.i(TAG, "update result :$result")
                    }
                    // 记录匹配到的已有配置
                    config = it
                }
            }
            // 新配置与已有配置都设为最高优先级
            wifiConfiguration.priority = ++maxPriority
            config?.let {
                it.priority = maxPriority
            }
            // 将目标wifi的配置添加到wifi配置列表中，得到要使能的networkId
            var netId = -1
            if (pwd == "") {
                Log.i(TAG, "connectAssignWifiStatus(): 当前连接不需要密码")
                // 无密码时先删除已有配置再重新添加
                config?.let {
                    mWifiManager.removeNetwork(it.networkId)
                }
                // addNetwork returns the new network id, or -1 when the system rejects the
                // profile.
                netId = mWifiManager.addNetwork(wifiConfiguration)
                Log.i(TAG, "connectAssignWifiStatus(): 添加到network中的结果：$netId")
                // 添加失败时使用已有配置的networkId
                if (netId == -1) {
                    // With no saved match there is no id to fall back on, so the method returns
                    // false.
                    netId = config?.networkId ?: return false
                }
            } else {
                Log.i(TAG, "connectAssignWifiStatus(): 当前连接需要密码")
                // A saved match was already patched and updated in the loop, so its id is reused
                // and no second entry is added.
                if (config == null) {
                    Log.i(TAG, "需要加入到network中")
                    netId = mWifiManager.addNetwork(wifiConfiguration)
                } else {
                    Log.i(TAG, "connectAssignWifiStatus(): 不需要加入到network中")
                    netId = config.networkId
                }
                Log.i(TAG, "connectAssignWifiStatus(): 需要密码时的添加结果:" + netId)
                // 添加失败
                if (netId == -1) {
                    return false
                }
            }
            // 打印目标网络的配置
            configuredNetworks?.forEach {
                if (netId == it.networkId) {
                    Log.i(TAG, "connectAssignWifiStatus(): 已经修改过后的config:$it")
                    Log.i(TAG, "connectAssignWifiStatus(): 该网络的优先级是：" + it.priority)
                }
            }
            // 使能前先断开当前连接
            mWifiManager.disconnect()
            var isSuccess = false
            // Each attempt with a true enableNetwork waits 3 s in checkConnectWifi, while a false
            // return retries at once. it is the attempt index 0 to 5, and after six misses the
            // result stays false.
            repeat(6) {
                if (mWifiManager.enableNetwork(netId, true)) {
                    // 就算返回的成功也有可能是实际上失败，需要实际连接上去后才为真
                    if (checkConnectWifi(ssid)) {
                        Log.i(TAG, "connectAssignWifiStatus(): 连接第一代设备中...$it")
                        Log.i(TAG, "connectAssignWifiStatus(): 连接第一代设备WiFi成功")
                        isSuccess = true
                        return isSuccess
                    }
                } else {
                    Log.i(TAG, "connectAssignWifiStatus(): 连接第一代设备WiFi失败")
                }
            }
            return isSuccess
        }

        /**
         * 按加密类型生成wifi配置
         */
        fun getWifiConfiguration(
            ssid: String, password: String, cipherType: WifiCipherType
        ): WifiConfiguration {
            // Starts from a new profile; the five algorithm sets are cleared so that only the bits
            // set in the chosen branch remain.
            val configuration = WifiConfiguration()
            //清空所有算法
            configuration.allowedAuthAlgorithms.clear()
            configuration.allowedGroupCiphers.clear()
            configuration.allowedKeyManagement.clear()
            configuration.allowedPairwiseCiphers.clear()
            configuration.allowedProtocols.clear()
            // Quoting marks the SSID as a text name, for example "Office" becomes "\"Office\"".
            configuration.SSID = "\"$ssid\""
            when (cipherType) {
                WifiCipherType.WIFI_CIPHER_NO_PASS -> {
                    configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
                WifiCipherType.WIFI_CIPHER_WEP -> {
                    if (password.isNotEmpty()) {
                        // A 10, 26 or 58 hex-digit key is stored raw as hex; anything else is
                        // quoted as a text passphrase, "abcde" becoming "\"abcde\"". An empty
                        // password leaves slot 0 unset.
                        if (isWifiWepKey(password)) {
                            configuration.wepKeys[0] = password
                        } else {
                            configuration.wepKeys[0] = "\"$password\""
                        }
                    }
                    // Both open and shared-key authentication are allowed with key management
                    // NONE, using key slot 0 to match wepTxKeyIndex.
                    configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                    configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    configuration.wepTxKeyIndex = 0
                }

                WifiCipherType.WIFI_CIPHER_WPA -> {
                    // Quoted as a text passphrase, for example "secret123" becomes
                    // "\"secret123\"".
                    configuration.preSharedKey = "\"$password\""
                    // Marked hidden, so the system probes for the SSID by name instead of waiting
                    // to see it broadcast.
                    configuration.hiddenSSID = true
                    configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    // Allowing both TKIP and CCMP for group and pairwise ciphers lets the profile
                    // match an access point using either one.
                    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    configuration.status = WifiConfiguration.Status.ENABLED
                }

                else -> {}
            }
            Log.i(TAG, "getWifiConfiguration(): config:$configuration")
            return configuration
        }

        /**
         * Accepts only lengths 10, 26 or 58 where every character is a hex digit in either case.
         * For example "0123456789" gives true, and "abcdefghij" gives false on its last character,
         * since the loop runs from the end.
         */
        fun isWifiWepKey(wepKey: String): Boolean {
            val len = wepKey.length
            // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
            if (len != 10 && len != 26 && len != 58) {
                return false
            }
            for (i in len - 1 downTo 0) {
                val c = wepKey[i]
                if (c in '0'..'9' || c in 'A'..'F' || c in 'a'..'f') {
                    continue
                }
                return false
            }
            return true
        }

        /**
         * 判断是否连接该wifi网络
         */
        fun checkConnectWifi(ssid: String): Boolean {
            // An interrupt only cuts the wait short; the check still runs.
            try { Thread.sleep(3000) } catch (e: InterruptedException) { e.printStackTrace() }
            val wifiInfo = getCurrentWifiInfo()
            // Removes every double quote, not only the surrounding ones, so "\"Home\"" becomes
            // "Home" for comparison with the bare ssid.
            val curSSID = wifiInfo?.ssid?.replace(Regex("\""), "")
            // An ipAddress of 0 means no address is assigned yet, so an associated link without
            // DHCP completed still counts as not connected.
            val curIp = wifiInfo?.ipAddress ?: 0
            return if (curSSID != null && curSSID == ssid && curIp != 0) {
                Log.i(TAG, "checkConnectWifi(): connect success :$curSSID")
                true
            } else {
                false
            }
        }

        fun getCurrentWifiInfo(): WifiInfo? {
            val mWifiManager =
                MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Can describe no network; the SSID and address are then empty values rather than
            // null.
            return mWifiManager.connectionInfo
        }

        /**
         * Stricter than isWifiConnected: a working cellular or Ethernet default network returns
         * false, and so does Wi-Fi that the system has not validated.
         */
        fun isNetAvailable(): Boolean {
            // 获取ConnectivityManager实例
            val connectivityManager = MainApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // 获取当前网络
            val network = connectivityManager.activeNetwork ?: return false
            // 获取网络能力
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            Log.i(TAG, "isNetAvailable(): capabilities: $networkCapabilities")
            // 要求wifi传输，且可访问互联网并已验证
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) // wifi传输
                    && (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) // 互联网访问
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) // 验证通过
        }

        /**
         * The result arrives asynchronously. block runs from onReceive on the main thread, since
         * no handler is passed, or synchronously below when startScan returns false.
         */
        fun getCurrentWifiList(block: (List<SettingWifiInfo>?) -> Unit) {
            val mWifiManager = MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Each call overwrites the shared receiver reference, so a receiver registered by an
            // earlier call is unregistered first.
            unRegisterWifiListReceiver()
            wifiScanReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent) {
                    // The flag is only logged; the list is rebuilt from scanResults either way, so
                    // a failed or throttled scan yields the cached results.
                    val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
                    Log.i(TAG, "getCurrentWifiList(): onReceive success: $success")
                    // Unregistering before building the list makes this receiver deliver at most
                    // once per registration.
                    unRegisterWifiListReceiver() // 无论结果如何，都注销广播
                    val results = handleFinalWifiList()
                    block(results)
                }
            }
            // 注册广播接收器
            val intentFilter = IntentFilter().apply {
                addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) // wifi扫描结果
            }
            // Registering before startScan ensures the results broadcast cannot arrive before
            // anything is listening.
            MainApplication.context.registerReceiver(wifiScanReceiver, intentFilter)
            // 使用startScan扫描结果要在广播中获取
            val success = mWifiManager.startScan()
            Log.i(TAG, "getCurrentWifiList(): startScan success:$success")
            // 扫描未启动时直接使用现有的扫描结果
            if (!success) {
                val results = handleFinalWifiList()
                block(results)
            }
        }

        fun handleFinalWifiList(): List<SettingWifiInfo> {
            val mWifiManager = MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Configured networks sort first, then higher level. Levels are dBm, so -45 comes
            // before -70. Each comparison calls isWifiConfigured, which queries the saved networks
            // again.
            val wifiConfiguredComparator = Comparator<ScanResult> { wifiA, wifiB ->
                val aConfigured = isWifiConfigured(wifiA)
                val bConfigured = isWifiConfigured(wifiB)
                when {
                    aConfigured && !bConfigured -> -1 // wifiA优先
                    !aConfigured && bConfigured -> 1 // wifiB优先
                    else -> {
                        // 信号强度更大的优先展示
                        wifiB.level.compareTo(wifiA.level)
                    }
                }
            }

            val scanResults = mWifiManager.scanResults
            val finalList = scanResults
                .filter { it.SSID.isNotEmpty() && CommonUtil.getRssiLevel(it.level) != 0 }
                .sortedWith(wifiConfiguredComparator)
            val resultModifyList = mutableListOf<SettingWifiInfo>()
            val dualFreqList = mutableListOf<String>()
            // Because the list is sorted, the first entry for an SSID is the configured or
            // strongest one, and it fixes that SSID's position in the output.
            finalList.forEach {
                val info = SettingWifiInfo(
                    ImageResProvider.getWifiImageIdByRssi(it.level),
                    it.BSSID,
                    it.SSID,
                    it.level,
                    isWifiConfigured(it),
                    getWifiBand(it.frequency),
                    false
                )
                // A linear search by SSID; later results with the same SSID are merged into the
                // existing entry or dropped.
                val resultExit = resultModifyList.find { resultModify ->
                    resultModify.ssid == info.ssid
                }
                // 第一次填充
                if (resultExit == null) {
                    resultModifyList.add(info)
                } else {
                    // 该网络已经添加过了，判断是否有更好的频段
                    // 如果已存在的是5G，则优先5G
                    if (is5GWifi(resultExit.band) && is24GWifi(info.band)) {
                        resultExit.isDualFreq = true
                        dualFreqList.add(resultExit.ssid)
                    }
                    // 如果已存在的是2.4G，则替换为5G的信息
                    if (is24GWifi(resultExit.band) && is5GWifi(info.band)) {
                        // For example "Home" at 2.4 GHz and -45 then at 5 GHz and -60 overwrites
                        // the entry in place with the 5 GHz values, including the weaker rssi.
                        resultExit.imageId = info.imageId
                        resultExit.bssid = info.bssid
                        resultExit.ssid = info.ssid
                        resultExit.rssi = info.rssi
                        resultExit.isWifiConfigured = info.isWifiConfigured
                        resultExit.band = info.band
                        resultExit.isDualFreq = true
                        dualFreqList.add(resultExit.ssid)
                    }
                }
            }
            // Published only after the whole pass, so readers never see a partial list.
            currentDualFreqList = dualFreqList
            return resultModifyList
        }

        fun is24GWifi(band: WifiBand): Boolean = band == WifiBand.G24
        fun is5GWifi(band: WifiBand): Boolean = band == WifiBand.G5

        /**
         * Wi‑Fi 信道与频率、信道与波段对照表
         * ------------------------------------------------------------
         * 波段          信道号     频率 (MHz)
         * ------------------------------------------------------------
         * 2.4 GHz       1          2412
         *               2          2417
         *               3          2422
         *               4          2427
         *               5          2432
         *               6          2437
         *               7          2442
         *               8          2447
         *               9          2452
         *               10         2457
         *               11         2462
         *               12         2467
         *               13         2472
         *               14         2484
         * ------------------------------------------------------------
         * 5 GHz         36         5180
         *               40         5200
         *               44         5220
         *               48         5240
         *               52         5260
         *               56         5280
         *               60         5300
         *               64         5320
         *               100        5500
         *               104        5520
         *               108        5540
         *               112        5560
         *               116        5580
         *               120        5600
         *               124        5620
         *               128        5640
         *               132        5660
         *               136        5680
         *               140        5700
         *               144        5720
         *               149        5745
         *               153        5765
         *               157        5785
         *               161        5805
         *               165        5825
         * ------------------------------------------------------------
         */

        fun getWifiBand(freq: Int): WifiBand {
            // Covers the table's channels with margin, for example 2437 gives G24 and 5745 gives
            // G5; 5955, above 5900, gives UNKNOWN.
            return when {
                freq in 2400..2500 -> WifiBand.G24
                freq in 4900..5900 -> WifiBand.G5
                else -> WifiBand.UNKNOWN
            }
        }

        /**
         * Matches a saved network by SSID with surrounding quotes removed on both sides, or by
         * equal BSSID. Each call fetches the full saved list.
         */
        fun isWifiConfigured(
            scanResult: ScanResult
        ): Boolean {
            val mWifiManager = MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager

            // 获取所有已配置的WiFi网络
            val configuredNetworks = mWifiManager.configuredNetworks
            // A null or empty saved list means nothing is configured, so the result is false.
            if (configuredNetworks == null) {
                return false
            }
            if (configuredNetworks.isEmpty()) {
                return false
            }
            // 检查是否有SSID或BSSID匹配
            return configuredNetworks.any {
                // 有些设备会在SSID周围加上双引号，需要去除
                val configSSID = it.SSID?.removeSurrounding("\"")
                val targetSSID = scanResult.SSID?.removeSurrounding("\"")
                // Either match is enough, so a saved entry with a different name but the same
                // BSSID still marks the result as configured.
                configSSID == targetSSID || it.BSSID == scanResult.BSSID
            }
        }

        /**
         * Safe to call repeatedly. If unregisterReceiver throws, the exception is logged and the
         * reference is left set.
         */
        fun unRegisterWifiListReceiver() {
            try {
                if (wifiScanReceiver != null) {
                    MainApplication.context.unregisterReceiver(wifiScanReceiver)
                    wifiScanReceiver = null
                }
            } catch (ex: Exception) {
                Log.e(TAG, "unRegisterWifiListReceiver(): catch ex:" + ex.message)
            }
        }

        /**
         * Rejects any CJK ideograph in U+4E00 to U+9FFF and any whitespace. For example "my pass"
         * gives false, while "P@ss-123" and the empty string give true.
         */
        fun checkPasswordResult(password: String): Boolean {
            // 检查密码是否包含中文、空格
            val containsChinese = Regex("[\\u4E00-\\u9FFF]+").containsMatchIn(password) // 匹配常见的中文字符范围
            val containsSpace = Regex("\\s").containsMatchIn(password) // 匹配空格字符（包括空格、制表符等）

            // 判断密码是否符合规则：不包含中文、空格
            val isPasswordValid = (
                    !containsChinese && !containsSpace
                    )
            return isPasswordValid
        }

        /**
         * Counts characters from U+0001 to U+007E and from U+FF60 to U+FF9F as one byte and all
         * others as two. For example "ab" gives 2 and "a中" gives 3; an empty string gives 0
         * without logging.
         */
        private fun transStringAsBytes(password: String): Int {
            var bytesCount: Int = 0
            if (password.isNotEmpty()) {
                for (i in 0 until password.length) {
                    val c = password[i]
                    bytesCount += if (c in '\u0001' until '\u007F' || c in '\uFF60' until '\uFFA0') {
                        1
                    } else {
                        2
                    }
                }
                Log.i(TAG, "transStringAsBytes(): bytesCount: $bytesCount")
            }
            return bytesCount
        }

        /**
         * True for any connected active network, cellular included, without checking transport or
         * validation.
         */
        fun isWifiConnected(): Boolean {
            val connectivityManager =
                MainApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        /**
         * UNKNOWN covers frequencies outside both ranges; such entries stay in the listing but
         * never take part in dual-band merging.
         */
        enum class WifiBand {
            G5,
            G24,
            UNKNOWN
        }

        /**
         * Runs on the IO dispatcher and compares against the quoted name. Every matching saved
         * entry is removed and saved, and the result reflects the last removal, or false when
         * nothing matched or the list is null.
         */
        suspend fun forgetWifi(wifiName: String): Boolean = withContext(Dispatchers.IO) {
            val wifiManager = MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            var isForgotten = false
            wifiManager.configuredNetworks?.let {
                for (wifiConfig in it) {
                    val ssid = wifiConfig.SSID
                    Log.d(TAG, "forgetWifi(): removeWifiBySsid ssid=$ssid")
                    if (ssid == "\"${wifiName}\"" ) {
                        // 移除匹配的Wi-Fi网络
                        isForgotten = wifiManager.removeNetwork(wifiConfig.networkId)
                        wifiManager.saveConfiguration()
                        Log.d(TAG, "forgetWifi(): removeWifiBySsid success, SSID = ${wifiConfig.SSID} netId = ${wifiConfig.networkId} isForget = $isForgotten")
                    }
                }
            }
            isForgotten
        }

    }
}
