/*
 * Listens to a SlidingPaneLayout panel and only logs the slide offset and the open and close
 * events, changing no state.
 */
package com.galrenex.nspanelpro.ui.manager

import android.util.Log
import android.view.View
import androidx.slidingpanelayout.widget.SlidingPaneLayout

// 通知栏滑动监听，仅记录日志
class NotificationPanelSlideListener : SlidingPaneLayout.PanelSlideListener {
    /**
     * Called on every movement, so this logs each slideOffset value as the panel moves.
     */
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        // 通知栏滑动时的回调
        Log.d("NotificationPanelManager", "通知栏滑动中: $slideOffset")
    }
    
    override fun onPanelOpened(panel: View) {
        Log.d("NotificationPanelManager", "通知栏已打开")
    }
    
    override fun onPanelClosed(panel: View) {
        Log.d("NotificationPanelManager", "通知栏已关闭")
    }
}
