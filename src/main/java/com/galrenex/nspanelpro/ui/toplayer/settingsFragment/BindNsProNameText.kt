/*
 * Keeps the given TextView showing the latest name from the repository flow, suspending for as
 * long as the collection runs.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.widget.TextView

import com.galrenex.common.repository.DeviceInfoRepository

import kotlinx.coroutines.flow.collectLatest

suspend fun bindNsProNameText(settingNormalItemEndDesc: TextView) {
    val updateName = NsProNameCoroutine(settingNormalItemEndDesc)
    DeviceInfoRepository.getNsPanelProNameFlow("").collectLatest { updateName(it) }
}
