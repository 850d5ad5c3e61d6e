/*
 * Stores alarms in the database and mirrors each alarm whose permission flag is true as a local
 * scene, built by CoverUtils.alarm2LocalSceneEntity and linked to the alarm by a related id equal
 * to the alarm id. Callers get the singleton and call initialize() once. That call registers a
 * bind listener that, while the local scene service is bound, reads its execution logs and turns
 * off one-shot alarms after they run. It also starts a collector that rebuilds the scenes of all
 * enabled alarms whenever the time zone id flow emits.
 */
package com.galrenex.common.manager.alarm

import android.content.Context
import android.util.Log

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.AlarmDao
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.LocalSceneLog
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.utils.CoverUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

class AlarmManager private constructor(private val context: Context) {
    private val alarmDao: AlarmDao = AppDatabase.getInstance(context).alarmDao()
    var cacheAlarmList: List<AlarmEntity> = emptyList()

    /**
     * Set only by initialize(); a second call logs an error and returns, so the listener and the
     * time zone collector are registered once.
     */
    private var initialized: Boolean = false

    fun initialize() {
        if (initialized) {
            Log.e(TAG, "AlarmManager 已经初始化，请勿重复初始化")
            return
        }
        initialized = true
        ServiceManager.registerServiceBindStateListener(
            ServiceType.LocalSceneService,
            _localSceneServiceBindStateListener
        )

        setupTimeZoneListener()
    }

    suspend fun getAllAlarms(): List<AlarmEntity> = alarmDao.getAllAlarms()
    fun getEnabledAlarmsCountFlow(): Flow<Int> = alarmDao.getEnabledAlarmsCountFlow()
    fun getAllAlarmsFlow(): Flow<List<AlarmEntity>> = alarmDao.getAllAlarmsFlow()

    suspend fun getAlarm(id: String): AlarmEntity? {
        return alarmDao.getAlarm(id)
    }

    /**
     * The alarm is written first; a scene is added only when permission is true, and a null
     * conversion leaves the alarm stored without a scene.
     */
    suspend fun addAlarm(alarm: AlarmEntity) {
        alarmDao.insertAlarm(alarm)
        if (alarm.permission) {
            LocalSceneRepository.getInstance(context).run {
                CoverUtils.alarm2LocalSceneEntity(alarm)?.run {
                    insertScene(this)
                }
            }
        }
        Log.d(TAG, "新增闹钟成功 $alarm")
    }

    suspend fun addAllAlarm(alarmList: List<AlarmEntity>) {
        // All rows go in through one DAO call, then scenes are inserted one by one for the enabled
        // alarms.
        alarmDao.insertAllAlarm(alarmList)
        alarmList.forEach { alarm ->
            if (alarm.permission) {
                LocalSceneRepository.getInstance(context).run {
                    CoverUtils.alarm2LocalSceneEntity(alarm)?.run {
                        insertScene(this)
                    }
                }
            }
        }
        Log.d(TAG, "新增闹钟列表成功 $alarmList")
    }

    suspend fun editAlarm(alarm: AlarmEntity) {
        alarmDao.updateAlarm(alarm)
        Log.d(TAG, "编辑闹钟 $alarm")

        LocalSceneRepository.getInstance(context).run {
            // The old scene is always removed first, so disabling an alarm drops its scene and
            // re-enabling it does not leave two scenes with the same related id.
            deleteSceneByRelatedId(alarm.id)

            if (alarm.permission) {
                CoverUtils.alarm2LocalSceneEntity(alarm)?.run {
                    insertScene(this)
                }
            }
        }
    }

    suspend fun deleteAlarm(id: String) {
        alarmDao.deleteAlarm(id)
        // Removes the row and then every scene linked to this id.
        LocalSceneRepository.getInstance(context).deleteSceneByRelatedId(id)
    }

    /**
     * Replaced on each onBound and cancelled and cleared on onUnbound.
     */
    private var localSceneLogJob: Job? = null

    //本地场景服务绑定后收集闹钟的执行日志
    private val _localSceneServiceBindStateListener =
        object : ServiceBindStateListener {
            override fun onBound() {
                localSceneLogJob = CoroutineScope(Dispatchers.Default).launch {
                    val localSceneService =
                        ServiceManager.localSceneService ?: return@launch
                    localSceneService.localSceneLogEvents?.collect { log: LocalSceneLog ->
                        if (!log.relatedId.startsWith(ALARM)) {
                            return@collect
                        }
                        onAlarmExecuted(log)
                    }
                }
            }

            override fun onUnbound() {
                localSceneLogJob?.cancel()
                localSceneLogJob = null
            }
        }

    companion object {
        private const val TAG: String = "AlarmManager"

        @Volatile
        private var INSTANCE: AlarmManager? = null

        fun getInstance(context: Context): AlarmManager {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads from each building an
                // instance; the application context keeps the singleton from holding a
                // shorter-lived context.
                val instance = INSTANCE ?: AlarmManager(context.applicationContext)
                INSTANCE = instance
                instance
            }
        }

        const val ALARM = "alarm"
    }

    private fun onAlarmExecuted(log: LocalSceneLog) {
        CoroutineScope(Dispatchers.Default).launch {
            val id = log.relatedId
            // A log for an alarm that has been deleted is dropped.
            val alarm = getAlarm(id) ?: return@launch
            // An empty repeat marks a one-shot alarm; saving it with permission false through
            // editAlarm deletes its scene and does not insert a new one. Repeating alarms stay
            // unchanged.
            if (alarm.repeat.isEmpty()) {
                alarm.copy(permission = false).run {
                    Log.d(TAG, "单次闹钟执行，更新闹钟 $this")
                    editAlarm(this)
                }
            }
        }
    }

    private fun setupTimeZoneListener() {
        CoroutineScope(Dispatchers.Default).launch {
            // On each emission, every enabled alarm's scene is deleted and rebuilt by a fresh
            // conversion. Disabled alarms are skipped, so they keep having no scene.
            DateTimeRepository.timeZoneIdFlow.collect {
                val alarms = getAllAlarms()

                alarms.forEach { alarm ->
                    if (alarm.permission) {
                        Logger.d(TAG, "时区更新，重建闹钟 ${alarm.id}")
                        LocalSceneRepository.getInstance(context).apply {
                            deleteSceneByRelatedId(alarm.id)
                            CoverUtils.alarm2LocalSceneEntity(alarm)?.also {
                                insertScene(it)
                            }
                        }
                    }
                }
            }
        }
    }
}
