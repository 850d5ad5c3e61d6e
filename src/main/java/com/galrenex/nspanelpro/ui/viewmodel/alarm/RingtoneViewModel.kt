package com.galrenex.nspanelpro.ui.viewmodel.alarm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.repository.ringtone.v2.CustomRingtone
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository.CustomRingtoneIndexMap
import com.galrenex.nspanelpro.utils.AlarmUtil
import com.veltaFen.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The ringtone list (built-in, then the user's own ringtones) and the selected ringtone index. */
class RingtoneViewModel(application: Application) : AndroidViewModel(application) {

    /** One row of the ringtone list. */
    sealed class RingtoneAdapterData {
        data class SubTitle(val text: String) : RingtoneAdapterData()
        data class Ringtone(val index: Int, val name: String) : RingtoneAdapterData()
        data class Tips(val text: String) : RingtoneAdapterData()
    }

    /**
     * Reads string resources from the application, so the rows follow the application's locale.
     */
    private fun rows(custom: List<CustomRingtone>): List<RingtoneAdapterData> {
        val app = getApplication<Application>()
        val builtIn = RingtoneV2Repository.getBuiltInRingtoneIndexList().map {
            RingtoneAdapterData.Ringtone(it, AlarmUtil.getRingtoneDisplayName(app, it))
        }
        // A custom ringtone whose id has no index is left out of the list.
        val own = custom.mapNotNull { ringtone ->
            CustomRingtoneIndexMap.idToIndex(ringtone.id)?.let { RingtoneAdapterData.Ringtone(it, ringtone.fileName) }
        }
        // Row order is: built-in subtitle, built-ins, custom subtitle, custom ringtones, tip. Both
        // subtitles and the tip appear even when their lists are empty.
        return listOf(RingtoneAdapterData.SubTitle(app.getString(R.string.CLOCK_RINGTONE))) + builtIn +
                RingtoneAdapterData.SubTitle(app.getString(R.string.CUSTOM_AUDIO)) + own +
                RingtoneAdapterData.Tips(app.getString(R.string.UPLOAD_MORE_CUSTOM_RINGTONE_TIPS))
    }

    val ringtoneListStateFlow: StateFlow<List<RingtoneAdapterData>> = RingtoneV2Repository.customRingtoneListFlow
        .map { rows(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, rows(RingtoneV2Repository.getCustomRingtoneList()))

    val ringtoneAdapterDataList: List<RingtoneAdapterData> get() = ringtoneListStateFlow.value

    /**
     * Starts at index 0 and is held only in this view model. It uses the same index space as the
     * Ringtone rows.
     */
    private val _selectedRingtone = MutableStateFlow(0)
    val selectedRingtoneStateFlow: StateFlow<Int> = _selectedRingtone

    var selectedRingtone: Int
        get() = _selectedRingtone.value
        set(value) {
            _selectedRingtone.value = value
        }
}
