/*
 * Runs a lifecycle-aware Android service that registers a LAN manager as the mDNS listener for
 * "_ewelink._tcp.local." services and answers LAN queries and control requests for stored devices.
 * onCreate builds the LanManager. onStartCommand registers it with MdnsManager and keeps the
 * returned listener map, and onDestroy hands that map back for removal on an IO coroutine.
 * sendLanRequest and requestDeviceStatusChange each look the device up in DeviceRepository, pass
 * the call to the LanManager, and feed the response's seq value into DeviceStatusManager.
 */
package com.galrenex.ewelinklan

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IEWeLinkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EWeLinkLanService : LifecycleService(), IEWeLinkService {

    /**
     * Stays null until onCreate runs; both request methods reach it through ?. so a missing
     * manager yields null or error code 400 instead of a crash.
     */
    private var mLanManager: LanManager? = null
    private val binder = EWeLinkLanServiceBinder(this)
    /**
     * Holds what addJmdnsListener returned so onDestroy can remove the listener; it stays null if
     * the registering coroutine has not finished yet.
     */
    private var listenerMap: MutableMap<String, Int>? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "设备发现服务创建")
        // 初始化lan信息管理类
        mLanManager = LanManager(applicationContext)
    }

    override fun onBind(intent: Intent): IBinder {
        // super.onBind is needed for LifecycleService to dispatch its lifecycle events; the binder
        // carries a reference to this service for clients that bind to it.
        super.onBind(intent)
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.d(TAG, "设备发现服务启动")
        // 将lan信息管理类，作为监听者 将该类作为jmdns设备变化回调
        lifecycleScope.launch {
            mLanManager?.let {
                listenerMap = MdnsManager.addJmdnsListener(
                    applicationContext,
                    listOf("_ewelink._tcp.local."),
                    it
                )
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "设备发现服务销毁")
        listenerMap?.let {
            // super.onDestroy has already cancelled lifecycleScope, so removal is launched on a
            // separate IO scope that outlives the service.
            CoroutineScope(Dispatchers.IO).launch {
                MdnsManager.removeJmdnsListener(it)
            }
        }
    }

    /**
     * Returns the response data only when the LAN call succeeded and code is 0. A failed call, a
     * non-zero code or a missing manager all give null, while an unknown deviceid throws instead.
     */
    override suspend fun sendLanRequest(
        deviceid: String,
        queryParams: Map<String, String>
    ): Map<String, Any?>? {
        Log.i(
            TAG,
            "局域网请求获取设备状态 sendLanRequest queryParams=${queryParams}"
        )
        val deviceRepository = DeviceRepository.getInstance(applicationContext)
        val deviceInfo = deviceRepository.getDeviceById(deviceid)
        if (deviceInfo == null) {
            throw Exception("not have this device");
        } else {
            val result = mLanManager?.sendLanRequest(deviceInfo, queryParams)
            Log.i(
                TAG,
                "局域网请求响应结果 sendLanRequest ${result}"
            )
            if (result?.isSuccess == true) {
                val response: LanControlResponse? = result.getOrNull()
                Log.i(
                    TAG,
                    "局域网请求响应成功 Content: ${response}"
                )
                val data = response?.data
                Log.i(
                    TAG,
                    "局域网请求响应成功 data: ${data}"
                )
                // seq is read before the code check but used only on success; a numeric seq such
                // as 12.0 parsed from JSON is truncated by toInt to 12.
                val seq = data?.get("seq");
                if (response?.code == 0) {
                    if (seq is Number) {
                        Log.i(
                            TAG,
                            "局域网请求响应成功 sendLanRequest，更新seq | seq=${seq} ${queryParams}"
                        )
                        DeviceStatusManager.updateDeviceSeq(deviceid, seq.toInt())
                    }
                    return data
                }
            }
        }
        return null
    }

    /**
     * Returns 0 on success and the device's own non-zero error code when it reports one. Every
     * thrown exception returns 400, including an unknown device, a missing manager and a failed
     * transport.
     */
    override suspend fun requestDeviceStatusChange(
        deviceid: String,
        queryParams: Map<String, String>
    ): Int {
        Log.i(
            TAG,
            "局域网请求修改设备状态 requestDeviceStatusChange queryParams=${queryParams}"
        )
        try{
            val deviceRepository = DeviceRepository.getInstance(applicationContext)
            val deviceInfo = deviceRepository.getDeviceById(deviceid)
            if (deviceInfo == null) {
                throw Exception("not have this device");
            } else {
                val result = mLanManager?.requestDeviceStatusChange(deviceInfo, queryParams)
                    ?: throw Exception("not have LanManager")
                if (result.isSuccess){
                    Log.i(
                        TAG,
                        "局域网请求响应成功 requestDeviceStatusChange"
                    )
                    val body: LanControlResponse = result.getOrNull() as LanControlResponse
                    Log.i(
                        TAG,
                        "局域网请求响应成功 requestDeviceStatusChange error=$${body.error}"
                    )
                    // Both a null error and 0 count as success; the requested params are then
                    // written as the device's LAN status before the seq update.
                    if (body.error == null || body.error == 0) {
                        DeviceStatusManager.updateLanDeviceStatus(deviceInfo.deviceId, true, queryParams)
                        val seq = body.data["seq"]
                        Logger.i(
                            TAG,
                            "局域网请求响应成功 requestDeviceStatusChange 更新seq | seq=${seq} ${queryParams}"
                        )
                        if (seq is Number) {
                            DeviceStatusManager.updateDeviceSeq(deviceInfo.deviceId, seq.toInt())
                        }
                        return 0
                    }else{
                        return body.error!!
                    }
                }else{
                    // A failed request marks the device offline on LAN before throwing; the catch
                    // below turns that into 400.
                    DeviceStatusManager.updateLanOnlineStatus(deviceInfo.deviceId, false)
                    throw Exception("request status change fail");
                }
            }
        }catch (e:Exception){
            Logger.e(TAG," 局域网控制异常！$e -- ${e.message}")
            return 400;
        }
    }

    class EWeLinkLanServiceBinder(val service: EWeLinkLanService) : Binder()

    companion object {
        private const val TAG = "EWeLinkLanService"
    }
}
