/*
 * Starts local scene observation on creation and serves as a hub for three event streams: scene
 * logs, alarm trigger or release strings, and security type codes. Each emit method launches a
 * coroutine that suspends on its shared flow's emit. Consumers collect the exposed flows, reaching
 * the service directly or by binding and calling getService. Alarm events use a single-threaded
 * scope that onDestroy cancels, while log and security events get a fresh Default scope on each
 * call.
 */
package com.galrenex.localscene

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.LifecycleService
import com.galrenex.common.log.Logger
import com.galrenex.common.model.LocalSceneLog
import com.galrenex.common.service_manager.ILocalSceneService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class LocalSceneService : LifecycleService(), ILocalSceneService {
    companion object {
        private const val TAG = "LocalSceneService"

        const val START_LOCAL_SCENE_SERVICE = "com.galrenex.localscene.START_SERVICE"
    }

    /**
     * With no replay or buffer, emit waits until every current collector has taken the value, and
     * a value emitted while nothing collects is dropped.
     */
    val localSceneLogSharedFlow = MutableSharedFlow<LocalSceneLog>()
    val triggerOrReleaseAlarmSharedFlow = MutableSharedFlow<String>()

    // Alarm events run one at a time, in call order, and stop when the service is destroyed.
    private val alarmEventScope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    val securityTypeChangedSharedFlow = MutableSharedFlow<Int>()

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "本地场景服务创建")
        LocalSceneManager.observeAllLocalSceneEntity(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.d(TAG, "本地场景服务启动")
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Alarm events still queued in this scope are dropped instead of emitted.
        alarmEventScope.cancel()
        Log.d(TAG, "本地场景服务销毁")
    }

    /**
     * One binder per service instance, returned on every bind.
     */
    private val binder = LocalSceneServiceBinder(this)

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return binder
    }

    class LocalSceneServiceBinder(private val mLocalSceneService: LocalSceneService) : Binder() {
        fun getService(): LocalSceneService = mLocalSceneService
    }

    override val localSceneLogEvents: MutableSharedFlow<LocalSceneLog> get() = localSceneLogSharedFlow

    override fun emitLocalSceneLog(log: LocalSceneLog) {
        // A new scope per call gives no ordering between calls, and the coroutine is not cancelled
        // with the service.
        CoroutineScope(Dispatchers.Default).launch {
            localSceneLogSharedFlow.emit(log)
        }
    }

    override val triggerOrReleaseAlarmEvents: MutableSharedFlow<String>
        get() = triggerOrReleaseAlarmSharedFlow

    override fun emitTriggerOrReleaseAlarm(trigger: String) {
        alarmEventScope.launch {
            Logger.i(TAG, "发射触发/解除报警事件 $trigger")
            triggerOrReleaseAlarmSharedFlow.emit(trigger)
        }
    }

    override val securityTypeChangedEvents: MutableSharedFlow<Int> get() = securityTypeChangedSharedFlow

    override fun emitSecurityTypeChanged(securityType: Int) {
        CoroutineScope(Dispatchers.Default).launch {
            securityTypeChangedSharedFlow.emit(securityType)
        }
    }

}
