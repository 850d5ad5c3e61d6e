/*
 * Posts runnables to the Android main thread through one shared, lazily built main-looper Handler,
 * and tells whether the caller is on that thread.
 */
package com.galrenex.common.ble.provider

import android.os.Handler
import android.os.Looper

class UiThreadUtil {
    companion object {
        val isOnUiThread: Boolean
            get() = Looper.getMainLooper().thread === Thread.currentThread()

        fun runOnUiThread(runnable: Runnable) {
            runOnUiThread(runnable, 0)
        }


        fun runOnUiThread(runnable: Runnable, delayInMs: Long) {
            // The lock only covers creating the Handler, and a zero delay still queues the
            // runnable.
            synchronized(UiThreadUtil::class.java) {
                if (sMainHandler == null) {
                    sMainHandler = Handler(Looper.getMainLooper())
                }
            }
            sMainHandler!!.postDelayed(runnable, delayInMs)
        }

        var sMainHandler: Handler? = null
    }


}
