package com.galrenex.localweb.web.modules.sys.collection

import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.sys.notifier.switchesOutletNameNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** 开始采集通道名称变化信息 */
fun CoroutineScope.startSwitchesOutletNameCollection(): Job {
    return launch(Dispatchers.IO) {
        // Only this device's channel names are watched, and a map equal to the previous one sends
        // no notify.
        ChannelNameRepository.getInstance(LocalWebModule.requireContext())
            .getChannelNameMapFlow(StaticDataManager.getDeviceID())
            .distinctUntilChanged()
            .collect { switchesOutletNameNotify(it) }
    }
}
