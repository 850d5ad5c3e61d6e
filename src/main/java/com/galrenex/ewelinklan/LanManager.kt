/*
 * Keeps a cache of LAN (mDNS) services for devices and sends control requests to them over HTTP.
 * The mDNS callbacks fill and clear the cache: serviceResolved adds an entry only after it has
 * decrypted the broadcast and pushed the device state to DeviceStatusManager, while serviceRemoved
 * and cleanLanStatusCallback remove cache entries and LAN status. The two request methods look up
 * the cached service by device id, convert the WebSocket-style params to LAN form, choose the LAN
 * api with ProtocolParser and run the request through HttpClient. A device can only be controlled
 * locally after a broadcast from it has been resolved.
 */
package com.galrenex.ewelinklan

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.http.ApiResult
import com.galrenex.common.http.HttpClient
import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.lan.lan_info.LanUtility
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.ewelinklan.device.transformLan2WebSocket
import com.galrenex.ewelinklan.device.transformWebSocket2Lan
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Registered as an mDNS listener, so each callback returns at once and does its work in a
 * coroutine on the IO dispatcher.
 */
class LanManager(val mContext: Context) : MdnsManager.CKServiceListener {
    private val TAG = "LanManager"

    /**
     * Keyed by mDNS service name, not by device id, so lookups by device parse each key with
     * serviceName2DeviceID and take the first match.
     */
    var lanServiceCache = mutableMapOf<String, LanServiceData>()
    private var deviceSecretKeyMap = mutableMapOf<String, String>()

    // 使用SupervisorJob来确保一个job的失败不会影响其他job
    private val lanServiceCoroutine = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {
        Log.d(TAG, "LanManager initialized")
    }

    /**
     * 发送LAN请求
     * @param device 目标设备
     * @param queryParams 查询参数
     * @return API结果，如果失败返回null
     */
    suspend fun sendLanRequest(
        device: DeviceEntity,
        queryParams: Map<String, String>
    ): ApiResult<LanControlResponse>? {
        return try {
            // A linear scan over the cache. If no resolved service maps to this device, the
            // request fails below with a null result.
            val lanService = lanServiceCache.entries.firstOrNull {
                ParseUtils().serviceName2DeviceID(it.key) == device.deviceId
            }
            val userInfo = UserRepository.getInstance(mContext).getUserInfo()
            // The transform and api lookup run before the null checks, so any exception they throw
            // also ends in the catch and a null result.
            val transformParams = transformWebSocket2Lan(device, queryParams)
            Logger.d(TAG, "sendLanRequest: transformParams：$transformParams")
            val parser = ProtocolParser()
            val action = parser.getLanApiFromParams(transformParams, device)

            // Every failure (no matching api, no cached service, no user info) is thrown so that
            // the single catch logs it and returns null.
            if (action == null) throw Exception("not match api string")
            if (lanService == null) throw Exception("lanService is null ")
            if (userInfo == null) throw Exception("userInfo is null ")

            val lanControlRequest = LanControlRequest(
                context = mContext,
                lanServiceData = lanService.value,
                apikey = userInfo.apikey,
                api = action,
                queryParams = transformParams as Map<String, String>,
                deviceInfo = device
            )

            val response = HttpClient.getInstance().execute(lanControlRequest)
            // Only this method marks the device LAN-offline on an unsuccessful response; the
            // response is still returned to the caller.
            if (!response.isSuccess) {
                Logger.e(TAG, "send lan request fail")
                DeviceStatusManager.updateLanOnlineStatus(
                    device.deviceId,
                    false
                )
            }
            return response
        } catch (e: Exception) {
            // Callers receive null both for setup errors and for exceptions thrown by the HTTP
            // call.
            Logger.e(TAG, " 局域网请求异常！$e -- ${e.message}")
            null
        }
    }

    /**
     * 请求设备状态变更
     * @param device 目标设备
     * @param queryParams 查询参数
     * @return API结果，如果失败返回null
     */
    suspend fun requestDeviceStatusChange(
        device: DeviceEntity,
        queryParams: Map<String, String>
    ): ApiResult<LanControlResponse>? {
        // Does the same work as sendLanRequest, except that it checks the cache and user info
        // before transforming params and leaves the LAN online status alone when the request
        // fails.
        return try {
            val lanService = lanServiceCache.entries.firstOrNull {
                ParseUtils().serviceName2DeviceID(it.key) == device.deviceId
            }
            val userInfo = UserRepository.getInstance(mContext).getUserInfo()
            if (lanService == null) throw Exception("lanService is null ")
            if (userInfo == null) throw Exception("userInfo is null ")

            val transformParams = transformWebSocket2Lan(device, queryParams)
            Logger.d(TAG, "requestDeviceStatusChange: transformParams：$transformParams")
            val parser = ProtocolParser()
            val action = parser.getLanApiFromParams(transformParams, device)
            if (action == null) throw Exception("not match api string")

            val lanControlRequest = LanControlRequest(
                context = mContext,
                lanServiceData = lanService.value,
                apikey = userInfo.apikey,
                api = action,
                queryParams = transformParams as Map<String, String>,
                deviceInfo = device
            )

            return HttpClient.getInstance().execute(lanControlRequest)
        } catch (e: Exception) {
            Logger.e(TAG, " 局域网控制异常！$e -- ${e.message}")
            null
        }
    }


    override fun cleanLanStatusCallback() {
        Logger.i(TAG, "Network state changed, cleaning all cached device statuses")
        // The status entries are removed first, then the map is cleared, so every cached device
        // loses its LAN status before the cache is emptied.
        lanServiceCoroutine.launch {
            try {
                lanServiceCache.entries.forEach {
                    val deviceId = ParseUtils().serviceName2DeviceID(it.key)
                    if (deviceId != null) {
                        Log.d(TAG, "Removing device status for device: $deviceId")
                        DeviceStatusManager.removeLanStatus(deviceId)
                    }
                }
                lanServiceCache.clear()
                Log.d(TAG, "All device statuses cleared from cache")
            } catch (e: Exception) {
                Log.e(TAG, "Error while cleaning device statuses", e)
            }
        }
    }

    override fun serviceRemoved(lanServiceData: LanServiceData) {
        Log.i(TAG, "Service removed: ${lanServiceData.name}")
        lanServiceCoroutine.launch {
            try {
                // The lookup is by the removed service's name. A service that was never resolved
                // into the cache only produces a warning.
                val cachedService = lanServiceCache[lanServiceData.name]
                if (cachedService != null) {
                    val deviceID = ParseUtils().serviceName2DeviceID(cachedService.name)
                    if (deviceID != null) {
                        Logger.d(
                            TAG,
                            "Removing lan device status for device: $deviceID - $lanServiceData"
                        )
                        DeviceStatusManager.removeLanStatus(deviceID)
                    }
                    // The cache entry is removed even when no device id can be parsed from the
                    // name.
                    lanServiceCache.remove(cachedService.name)
                    Log.d(TAG, "Device removed from cache: ${cachedService.name}")
                } else {
                    Log.w(TAG, "Device not found in cache: ${lanServiceData.name}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while removing service: ${lanServiceData.name}", e)
            }
        }
    }

    override fun serviceResolved(lanServiceData: LanServiceData) {
        Log.i(TAG, "Service resolved: ${lanServiceData.name}")
        Log.d(TAG, "收到局域网广播")
        lanServiceCoroutine.launch {
            try {
                // Without a parsable device id the broadcast is dropped and nothing is cached.
                val deviceID = ParseUtils().serviceName2DeviceID(lanServiceData.name)
                if (deviceID == null) {
                    Log.w(TAG, "Failed to parse device ID from service name: ${lanServiceData.name}")
                    return@launch
                }

                // 解析seq字段并更新序列号
                Log.d(TAG, "Processing device: $deviceID")
                // A missing "seq" key skips the ordering check and the state is applied. A
                // non-numeric value throws NumberFormatException, which the outer catch logs,
                // leaving the cache untouched.
                val newSeq: Int? = lanServiceData.txt["seq"]?.toInt()
                if (newSeq != null) {
                    val currentSeq = DeviceStatusManager.getDeviceSeq(deviceID)
                    // The stored seq is moved forward before the state is decrypted. If a later
                    // step throws, the seq stays advanced, but the state and cache are not
                    // updated.
                    if (DeviceStatusManager.isDeviceSeqNewer(deviceID, newSeq)) {
                        Log.d(TAG, "应用局域网广播状态更新 deviceid=$deviceID seq=$newSeq currentSeq=$currentSeq")
                        DeviceStatusManager.updateDeviceSeq(deviceID, newSeq)
                    } else {
                        Log.d(TAG, "忽略局域网广播状态更新 deviceid=$deviceID seq=$newSeq currentSeq=$currentSeq")
                        // Stale or repeated broadcasts stop here and do not refresh the cache
                        // entry.
                        return@launch
                    }
                }

                // The device must already exist in the local database, because its secretKey is
                // needed to decrypt the TXT record.
                val deviceEntity = DeviceRepository.getInstance(mContext).getDeviceById(deviceID)
                if (deviceEntity != null) {
                    Logger.d(TAG, "Found device in database: $deviceEntity - $lanServiceData")
                    val lanServiceTxt = LanUtility.decryptLanServiceTxt(
                        deviceEntity.secretKey,
                        lanServiceData
                    )
                    Log.d(TAG, "Device status parsed: $lanServiceTxt")
                    // Gson turns an untyped JSON object into a map whose numbers come back as
                    // Double, for example 1 becomes 1.0, so transformLan2WebSocket receives
                    // doubles.
                    val paramsMap: Map<String, Any> = Gson().fromJson(lanServiceTxt, Map::class.java) as Map<String, Any>

                    // 更新设备状态
                    val transformTxt = transformLan2WebSocket(deviceEntity, paramsMap)
                    // The device is marked LAN-online with the transformed state. Only after this
                    // does the service become usable by the request methods.
                    DeviceStatusManager.updateLanDeviceStatus(
                        deviceID,
                        true,
                        transformTxt
                    )
                    // 只有在状态成功更新后再添加到缓存
                    lanServiceCache[lanServiceData.name] = lanServiceData
                    Log.d(TAG, "Device status updated and cached: $deviceEntity")
                } else {
                    // A device that is not in the database is never cached, so LAN requests for it
                    // return null until it is stored and broadcasts again.
                    Log.w(TAG, "Device not found in database: $deviceID")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while resolving service: ${lanServiceData.name}", e)
            }
        }
    }
}
