/*
 * Attaches a remote video track to remoteView and switches the screen to playback: the bitrate
 * text is shown, and the loading and replay views are hidden.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.util.Log
import android.view.View
import org.webrtc.VideoTrack

// 媒体流处理方法
internal suspend fun addRemoteStream(activity: WebRtcViewerActivity, remoteVideoTrack: VideoTrack) {
    Log.d("WebRtcViewerActivity", "添加媒体流: 视频轨道ID=${remoteVideoTrack.id()}, 状态=${remoteVideoTrack.state()}")
    
    // 设置远程视频视图，增加安全检查
    try {
        activity.remoteView?.let { 
            remoteVideoTrack.addSink(it)
            Log.d("WebRtcViewerActivity", "添加媒体流: 视频显示配置成功")
        } ?: Log.w("WebRtcViewerActivity", "添加媒体流: remoteView为null，无法添加视频轨道")
    } catch (e: Exception) {
        // Failures from addSink are only logged, so the view switch below still runs, just as it
        // does when remoteView is null.
        Log.e("WebRtcViewerActivity", "设置远程视频视图时出错: ${e.message}", e)
    }
    
    // 如果之前显示了动画，隐藏动画
    activity.bps_text_view.visibility = View.VISIBLE
    activity.loading_view.visibility = View.GONE
    activity.replay_view.visibility = View.GONE
    Log.d("WebRtcViewerActivity", "onAddStream: 隐藏加载动画，显示视频内容")
}
