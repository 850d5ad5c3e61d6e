package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.activity.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LockScreenManager {

    fun init(context: Context) {
        // Tied to MainActivity.MainActivityJob, so cancelling that job ends this collection;
        // collecting on Main keeps the isBrightScreen flow active.
        CoroutineScope(Dispatchers.Main + MainActivity.MainActivityJob).launch {
            SystemSettingManager.isBrightScreen().collect {
                // emitted values are not used
            }
        }
    }
}
