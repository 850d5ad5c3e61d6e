/*
 * Updates the listen button icon and isListening, then refreshes audio settings.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.util.Log
import com.veltaFen.R

internal suspend fun updateListenUi(activity: WebRtcViewerActivity, newListening: Boolean) {
    activity.listen_button.setImageDrawable(activity.getDrawable(if (newListening) R.drawable.ic_listen_on else R.drawable.ic_listen_off))
    activity.isListening = newListening
    Log.d("WebRtcViewerActivity", "监听按钮: 界面已更新, 监听状态=${if (activity.isListening) "开启" else "关闭"}")
    // isListening is set before this call, so refreshAudioSetting sees the new state.
    activity.refreshAudioSetting()
}
