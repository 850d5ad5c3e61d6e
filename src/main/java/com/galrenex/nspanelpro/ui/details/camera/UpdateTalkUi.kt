/*
 * Works like updateListenUi, but for talking: it updates the talk button icon and isTalking, then
 * refreshes audio settings.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.util.Log
import com.veltaFen.R

internal suspend fun updateTalkUi(activity: WebRtcViewerActivity, newTalking: Boolean) {
    activity.talk_button.setImageDrawable(activity.getDrawable(if (newTalking) R.drawable.ic_talk_on else R.drawable.ic_talk_off))
    Log.d("WebRtcViewerActivity", "对讲按钮: 图标更新成功")
    activity.isTalking = newTalking
    Log.d("WebRtcViewerActivity", "对讲按钮: 界面已更新, 对讲状态=${if (activity.isTalking) "开启" else "关闭"}")
    // Runs after isTalking is updated, so refreshAudioSetting reads the new state.
    activity.refreshAudioSetting()
}
