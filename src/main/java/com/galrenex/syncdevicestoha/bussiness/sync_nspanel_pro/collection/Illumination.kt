/*
 * Starts a coroutine that reads the device's default light sensor and forwards throttled readings
 * to SyncNSPanelProToHAManager. The sensor callback stores every reading but sends a value into a
 * callbackFlow only when the throttle rule passes. Repeats are dropped, and each sent value goes
 * out on the IO dispatcher. Cancelling the returned Job unregisters the listener.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.galrenex.common.log.Logger
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

internal const val TAG = "startIlluminationCollection"

@Volatile
var illumination = 0f
    private set

fun CoroutineScope.startIlluminationCollection(applicationContext: Context): Job {
    return launch {
        val deviceSensorManager =
            applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val lightSensor = deviceSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        callbackFlow {
            val lightSensorListener = object : SensorEventListener {
                private val threshold = 100f
                private var prevReportValue = 0f
                // Because this starts at 0, the first timeDiff is the whole epoch time, which is
                // above 600000, so the first reading is always reported.
                private var prevReportTimestamp = 0L
                override fun onSensorChanged(sensorEvent: SensorEvent) {
                    illumination = sensorEvent.values[0]
                    val now = System.currentTimeMillis()
                    // Example: if the last report was 50 lux and 180 lux arrives 3000 ms later,
                    // the change is 130 (over 100) and the gap is over 2000 ms, so it is sent. If
                    // 120 lux arrives 1000 ms later instead, it is not sent.
                    val timeDiff = now - prevReportTimestamp
                    // Report on a large change (at most every 2 s), or at least every 10 minutes
                    if ((abs(illumination - prevReportValue) > threshold && timeDiff > 2000) || timeDiff > 600000) {
                        prevReportValue = illumination
                        prevReportTimestamp = now
                        trySend(illumination)
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

                }
            }
            deviceSensorManager.registerListener(
                lightSensorListener,
                lightSensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
            // Suspends until the collector is cancelled. Unregistering here keeps the listener
            // from outliving the Job.
            awaitClose {
                Logger.d(TAG, "销毁光照传感器监听")
                deviceSensorManager.unregisterListener(lightSensorListener, lightSensor)
            }
        }.distinctUntilChanged().collect { illumination ->
            withContext(Dispatchers.IO) {
                // Only values that differ from the previous one get here, so a 10-minute report
                // with an unchanged reading is not sent.
                SyncNSPanelProToHAManager.sendNSPanelProInformation(newIlluminance = illumination)
            }
        }
    }

}
