/*
 * Binds the native BTHome functions to Kotlin and loads their shared libraries once, when the
 * object is first used. Every external call depends on that load having succeeded, yet a load
 * failure is only logged and then swallowed, not rethrown.
 */
package com.galrenex.bthome.gateway.native_

import android.util.Log

import com.galrenex.common.log.Logger

object BTHomeNative {

    // 方法列表
    external fun bthome_name_data_adv(bdaddr: String, payload: ByteArray, payloadLen: Int): Int
    external fun bthome_init()
    external fun bthome_cleanup()
    external fun handle_bthome_adv_data_raw(hexStr: String, bdaddr: String): Int

    init {
        try {
            // 先加载依赖库
            System.loadLibrary("cjson")
            System.loadLibrary("mosquitto")
            // 再加载主库
            System.loadLibrary("bthome")
            // 最后加载 wrapper
            System.loadLibrary("bthome_jni")
            Log.d("BTHomeNative", "so 加载成功 ✅")
        } catch (e: Throwable) {
            Logger.e("BTHomeNative", "so 加载失败 ❌ ${e.message}")
        }
    }
}
