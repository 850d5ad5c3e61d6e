/*
 * Backs an alarm editor by seeding a new alarm from the current clock time and exposing it, along
 * with the 24-hour display setting, as StateFlows. Edits go through the alarm property or
 * setAlarm, both of which replace the whole entity value. The 24-hour flag is read once at
 * construction and then kept in step by a collector launched in init, which runs until
 * viewModelScope is cancelled.
 */
package com.galrenex.nspanelpro.ui.viewmodel.alarm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.date_time.DateTimeRepository

import java.time.LocalDateTime
import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AlarmEditorViewModel : ViewModel() {
    /**
     * The time is read once, so the default hour and minute reflect the moment the editor was
     * created.
     */
    private val now: LocalDateTime = DateTimeRepository.getNow()
    private val _use24HourSystem = MutableStateFlow(CommonDataRepository.getUse24HourSystem())
    /**
     * Each editor instance starts with a fresh random id, no repeat days and the first ringtone.
     */
    private val _alarm = MutableStateFlow(
        AlarmEntity(
            id = "alarm_${UUID.randomUUID()}",
            hour = now.hour,
            minute = now.minute,
            permission = true,
            repeat = listOf(),
            ringtone = 0
        )
    )

    val alarmStateFlow: StateFlow<AlarmEntity> = _alarm.asStateFlow()
    val use24HourSystemStateFlow: StateFlow<Boolean> = _use24HourSystem.asStateFlow()

    init {
        startDataCollection()
    }

    var alarm: AlarmEntity
        get() = _alarm.value
        set(value) {
            _alarm.value = value
        }

    // 基于当前闹钟生成新闹钟并替换
    fun setAlarm(updater: (AlarmEntity) -> AlarmEntity) {
        _alarm.value = updater(_alarm.value)
    }

    val use24HourSystem: Boolean
        get() = _use24HourSystem.value

    /**
     * 开始数据流收集
     */
    fun startDataCollection() {
        // 收集24小时制设置
        viewModelScope.launch {
            CommonDataRepository.getUse24HourSystemFlow().collect {
                _use24HourSystem.value = it
            }
        }
    }
}
