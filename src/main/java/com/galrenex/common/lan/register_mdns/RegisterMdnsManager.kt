/*
 * Advertises this device on the local network as a DNS-SD service through Android's NsdManager,
 * and keeps that advertisement in step with connectivity. After init stores the NsdManager, a
 * network listener registers the service when a changed state reports connected and unregisters it
 * otherwise. The single registrationListener field doubles as the registered flag: registerService
 * skips while it is set, and unregisterService or a failed registration clears it. updateTxt
 * re-advertises with a new background image id. init must run before registerService, since
 * nsdManager is lateinit.
 */
package com.galrenex.common.lan.register_mdns

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import com.galrenex.common.lan.net.NetworkInfo
import com.galrenex.common.lan.net.NetworkManager
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope

object RegisterMdnsManager {

    private val TAG = "NsdServiceRegistrar"

    /**
     * Built when the object is first accessed, so the device id is read once at that moment and
     * not refreshed later.
     */
    private val ServiceName = "eWeLink_" + StaticDataManager.getDeviceID()
    private val ServiceType = "_ewelink._tcp."
    private val Port = 8081
    private var seq = 1

    private lateinit var nsdManager: NsdManager
    private var registrationListener: NsdManager.RegistrationListener? = null

    private var mLastNetworkInfo: NetworkInfo? = null

    private var bkimId: String? = null

    private var initialized = false

    fun init(context: Context) {
        if (initialized) {
            Logger.e(TAG, "RegisterMdnsManager 已经初始化，请勿重复初始化")
            return
        }

        initialized = true


        nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager

        bkimId = SecureConfigManager.getString("MAIN_SCREEN_DIY_BKIMAGE_ID")
        // Keeps only the part before the first underscore; a value with no underscore is kept
        // whole, and null stays null.
        bkimId = bkimId?.substringBefore("_") ?: bkimId


        NetworkManager.getInstance(context).addListener(object : NetworkManager.NetworkStateListener {
            override fun onNetworkStateChanged(context: Context, scope: CoroutineScope, networkInfo: NetworkInfo) {


                // A state equal to the last stored one is ignored, so repeated notifications do
                // not cause another unregister or register.
                if (mLastNetworkInfo == networkInfo) {
                    return
                }
                mLastNetworkInfo = networkInfo

                Logger.d(TAG, "网络变化，重新注册 mdns 服务: $networkInfo")

                if (networkInfo.isConnected) {

                    registerService(
                        createTxt(
                            bkimId?.let {

                                mapOf("mainBackImg" to it)

                            } ?: emptyMap()
                        )
                    )
                } else {
                    unregisterService()
                }

            }

        })
    }

    fun updateTxt(id: String) {
        bkimId = id

        val txt = createTxt(mapOf("mainBackImg" to id))
        // Unregistering first clears registrationListener; without it, registerService would
        // return early and the new TXT data would never be advertised.
        unregisterService()
        registerService(txt)
    }

    fun registerService(
        txtRecords: Map<String, String> = emptyMap()
    ) {

        if (registrationListener != null) {
            Log.i(TAG, "无需重复注册 mdns service ")
            return
        }

        val serviceInfo = NsdServiceInfo().apply {
            serviceName = ServiceName
            serviceType = ServiceType
            port = Port
        }

        // 设置 TXT 记录
        for ((key, value) in txtRecords) {
            try {
                serviceInfo.setAttribute(key, value)
            } catch (e: Exception) {
                Log.w(TAG, "设置 TXT 记录失败: key=$key, 原因: ${e.message}")
            }
        }

        // 注册服务
        registrationListener = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(info: NsdServiceInfo) {
                Log.i(TAG, "服务注册成功: ${info.serviceName}")
            }

            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Log.e(TAG, "服务注册失败: $errorCode")
                // The field is cleared only while it still holds this listener, so a late failure
                // from a replaced registration cannot wipe a newer one. Clearing it lets the next
                // registerService call try again.
                if (registrationListener === this) {
                    registrationListener = null
                }
            }

            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
                Log.i(TAG, "服务已取消注册: ${serviceInfo.serviceName}")
            }

            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Log.e(TAG, "取消注册失败: $errorCode")
            }
        }

        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
    }

    // 取消 mDNS 注册
    fun unregisterService() {
        registrationListener?.let {
            try {
                nsdManager.unregisterService(it)
                Log.i(TAG, "服务手动注销成功")
            } catch (e: Exception) {
                Log.e(TAG, "注销服务失败: ${e.message}")
            }
        }
        // The field is cleared even when unregistering throws, so the guard in registerService
        // does not block the next registration.
        registrationListener = null
    }

    private fun createTxt(data: Map<String, Any> = emptyMap()): Map<String, String> {
        val deviceId = StaticDataManager.getDeviceID()

        // The caller's map becomes one JSON string carried as a single TXT value, e.g.
        // mapOf("mainBackImg" to "abc") gives {"mainBackImg":"abc"}, and an empty map gives {}.
        val data1 = Gson().toJson(data)

        return mapOf(
            "apivers" to "1",
            "encrypt" to "false",
            "id" to deviceId,
            "iv" to "0000000000000000",
            "type" to "nspannelpro",
            "seq" to seq.toString(),
            "data1" to data1
        )
    }
}
