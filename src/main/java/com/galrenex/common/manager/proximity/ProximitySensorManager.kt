/*
 * Holds one process-wide proximity sensor subscription and turns raw readings into a Far/Near
 * status. initialize gets the SensorManager and registers a listener unless the proximity setting
 * is disabled. Each sensor event goes through ProximityStatus.fromValue. Only a change from the
 * stored proximityStatus is written back and passed to every registered
 * ProximityStatusChangedListener. destroy unregisters the sensor, drops all listeners and lets
 * initialize run again.
 */
package com.galrenex.common.manager.proximity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import java.util.concurrent.CopyOnWriteArrayList

object ProximitySensorManager {
    private const val TAG = "ProximitySensorManager"
    private lateinit var sensorManager: SensorManager
    private lateinit var sensor: Sensor
    private lateinit var sensorEventListener: SensorEventListener
    /**
     * Copy-on-write, so sensor callbacks can iterate the list while other threads add or remove
     * listeners.
     */
    private val listeners = CopyOnWriteArrayList<ProximityStatusChangedListener>()
    private var isInitialized = false

    /**
     * Last status seen; it starts as Far and changes only when a reading maps to a different
     * status.
     */
    var proximityStatus: ProximityStatus = ProximityStatus.Far

    fun initialize(context: Context) {
        // A second call is ignored until destroy clears the flag. The flag is set before the
        // setting check, so a disabled sensor still counts as initialized.
        if (isInitialized) {
            Logger.w(TAG, "靠近亮屏管理类已初始化过")
            return
        }
        isInitialized = true
        val isProximityDisabled = SystemSettingManager.proximityDisabled
        Logger.d(TAG, "是否禁用接近传感器：${isProximityDisabled}")
        // Any value other than true, including null, lets the sensor be registered.
        if(isProximityDisabled != true){
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            registerProximitySensor()
        }
    }

    fun registerProximitySensor() {
        try {
            // Drops any earlier listener first, so repeated calls do not leave two listeners on
            // the sensor.
            unregisterProximitySensor()
            Logger.d(TAG, "registerProximitySensor")
            // Needs sensorManager from initialize; without it, or without a proximity sensor, the
            // exception is caught below and only logged.
            val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
                ?: throw IllegalStateException("TYPE_PROXIMITY Sensor is Null")
            this.sensor = proximitySensor
            sensorEventListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    val value = event.values[0]
                    val proximityStatus = ProximityStatus.fromValue(value)
                    if (proximityStatus != this@ProximitySensorManager.proximityStatus) {
                        Log.d(TAG, "接近状态变化：$proximityStatus")
                        this@ProximitySensorManager.proximityStatus = proximityStatus
                        listeners.forEach {
                            it.onChanged(proximityStatus)
                        }
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accurancy: Int) {
                }
            }
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)

        } catch (e: Exception) {
            Logger.e(TAG, "registerProximitySensor Error: ${e}")
        }
    }

    fun registerStatusChangedListener(listener: ProximityStatusChangedListener) {
        // Duplicates are skipped, so each listener is notified once per change.
        if(!listeners.contains(listener)){
            listeners.add(listener)
        }
    }

    fun unregisterStatusChangedListener(listener: ProximityStatusChangedListener) {
        listeners.removeAll { it == listener }
    }

    fun unregisterProximitySensor() {
        Logger.d(TAG, "unregisterProximitySensor")
        try {
            if (::sensorEventListener.isInitialized && ::sensor.isInitialized) {
                sensorManager.unregisterListener(sensorEventListener, sensor)
            }

        } catch (e: Exception) {
            Logger.e(TAG, "unregisterProximitySensor Error: ${e}")
        }
    }

    fun destroy(){
        Logger.i(TAG, "销毁接近传感器管理类")
        unregisterProximitySensor()
        listeners.clear()
        isInitialized = false
    }

    interface ProximityStatusChangedListener {
        fun onChanged(proximityStatus: ProximityStatus)
    }
}
