package com.galrenex.nspanelpro.ui.viewmodel.alarm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.repository.CommonDataRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** The alarm screens' state: the stored alarms, how many are on, and the 12/24-hour setting. */
class AlarmViewModel(application: Application) : AndroidViewModel(application) {
    private val alarmManager = AlarmManager.getInstance(application)

    /**
     * Eagerly collects from creation, so value stays current without subscribers. It is empty
     * until the first emission.
     */
    val alarmListStateFlow: StateFlow<List<AlarmEntity>> = alarmManager.getAllAlarmsFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * A snapshot taken at read time; observe the StateFlow to follow changes.
     */
    val alarmList: List<AlarmEntity> get() = alarmListStateFlow.value

    val enabledAlarmsCountStateFlow: StateFlow<Int> = alarmManager.getEnabledAlarmsCountFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val enabledAlarmsCount: Int get() = enabledAlarmsCountStateFlow.value

    /**
     * The seed is read synchronously, so the setting is right before the flow first emits.
     */
    val use24HourSystemStateFlow: StateFlow<Boolean> = CommonDataRepository.getUse24HourSystemFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, CommonDataRepository.getUse24HourSystem())

    val use24HourSystem: Boolean get() = use24HourSystemStateFlow.value

    /** Deletes the stored alarm; the list flows follow from the manager. */
    suspend fun deleteAlarm(id: String) {
        alarmManager.deleteAlarm(id)
    }
}
