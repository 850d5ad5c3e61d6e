/*
 * Shows a reminder screen that can appear over the lock screen and turn the display on, building
 * its content from intent extras and hosting it in a StrongReminderFragment. Callers go through
 * the companion start(), which packs every argument into extras and adds CLEAR_TOP and SINGLE_TOP,
 * so a repeat launch reaches the existing instance's onNewIntent instead of stacking a second
 * copy. Both onCreate and onNewIntent funnel into handleIntent, which either updates the fragment
 * already shown or replaces it with a new one tagged by the layout id. mMusicPlayId is shared with
 * the floating-window click collector, which finishes the activity when the clicked music matches
 * it.
 */
package com.galrenex.nspanelpro.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.fragment.strong_reminder.StrongReminderFragment
import com.galrenex.nspanelpro.ui.layout.MusicFloatingWindow
import com.galrenex.nspanelpro.utils.isAppInBackground
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 强提醒Activity
 */
class StrongReminderActivity : BaseActivity() {

    /**
     * Overwritten on every handleIntent call, including with null when the extra is absent, so it
     * always reflects the latest intent; the floating-window collector reads it to decide whether
     * to close.
     */
    private var mMusicPlayId: String? = null // 当前播放的音乐Id

    override fun onCreate(savedInstanceState: Bundle?) {
        // 允许在锁屏上显示、解除锁屏并点亮屏幕
        @Suppress("DEPRECATION")
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        )

        // The window flags are added before super.onCreate and setContentView, so the window
        // carries them from its first display.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_strong_reminder)

        // 处理传入的参数
        handleIntent(intent)

        // 设置音乐浮窗点击事件监听
        setupMusicFloatingWindowClickEventListener()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent() calls return these extras rather
        // than the ones from creation.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent leaves the current fragment and mMusicPlayId untouched.
        if (intent == null) {
            return
        }

        // 获取传入的自定义视图布局
        val customContentView = intent.getIntExtra(EXTRA_CUSTOM_CONTENT_VIEW, R.layout.fragment_strong_reminder)
        // 获取传入的音乐播放ID
        mMusicPlayId = intent.getStringExtra(EXTRA_MUSIC_PLAY_ID)
        // 获取传入的标题和内容
        val title = intent.getStringExtra(EXTRA_TITLE)
        val content = intent.getStringExtra(EXTRA_CONTENT)
        // 获取传入的设备ID，用于查看设备详情
        val deviceIdToView = intent.getStringExtra(EXTRA_DEVICE_ID_TO_VIEW)
        // 获取是否在强提醒关闭时停止播放音乐
        val stopMusicWhenClose = intent.getBooleanExtra(EXTRA_STOP_MUSIC_WHEN_CLOSE, false)
        // 获取是否保持屏幕常亮
        val screenAlwaysOn = intent.getBooleanExtra(EXTRA_SCREEN_ALWAYS_ON, false)
        // 获取是否为安防报警场景
        val isSecurityAlarm = intent.getBooleanExtra(EXTRA_IS_SECURITY_ALARM, false)

        val fragmentManager = supportFragmentManager
        // The fragment tag is the layout id as text, so a layout id of 42 gives the tag "42"; a
        // missing custom-layout extra falls back to fragment_strong_reminder.
        val existingFragment = fragmentManager.findFragmentById(R.id.fragment_container)

        // 若当前已存在相同类型的Fragment，直接更新内容
        if (existingFragment?.tag == customContentView.toString() &&
            existingFragment is StrongReminderFragment
        ) {
            // The same layout is already shown, so the existing fragment is given the new values
            // and keeps its view; no transaction runs.
            existingFragment.updateContent(mMusicPlayId, title, content, deviceIdToView, stopMusicWhenClose, screenAlwaysOn, isSecurityAlarm)
            return
        }

        // 创建强提醒Fragment
        val strongReminderFragment = StrongReminderFragment.newInstance(
            customContentView,
            mMusicPlayId,
            title,
            content,
            deviceIdToView,
            stopMusicWhenClose,
            screenAlwaysOn,
            isSecurityAlarm
        )
        // 设置Fragment
        fragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                strongReminderFragment,
                customContentView.toString()
            )
            .commitAllowingStateLoss()
    }

    private fun setupMusicFloatingWindowClickEventListener() {
        lifecycleScope.launch {
            // The collector lives in lifecycleScope, so it stops when the activity is destroyed.
            MusicFloatingWindow.clickEvent.collect { musicPlayId ->
                Logger.d(TAG, "监听到声音悬浮按钮点击事件：musicPlayId=$musicPlayId | mMusicPlayId=$mMusicPlayId")
                // 当且仅当点击的音乐就是自己在播放的音乐，才需要关闭当前强提醒页面
                if (musicPlayId != null && musicPlayId == mMusicPlayId) {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These are the same four flags added in onCreate.
        @Suppress("DEPRECATION")
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        )
    }

    companion object {
        private const val TAG = "StrongReminderActivity"

        /**
         * Each key is written by start() and read by handleIntent, so both sides must use the same
         * constant.
         */
        private const val EXTRA_CUSTOM_CONTENT_VIEW = "extra_custom_content_view"
        private const val EXTRA_MUSIC_PLAY_ID = "extra_music_play_id"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_CONTENT = "extra_content"
        private const val EXTRA_DEVICE_ID_TO_VIEW = "extra_device_id_to_view"
        private const val EXTRA_STOP_MUSIC_WHEN_CLOSE = "extra_stop_music_when_close"
        private const val EXTRA_SCREEN_ALWAYS_ON = "extra_screen_always_on"
        private const val EXTRA_IS_SECURITY_ALARM = "extra_is_security_alarm"

        /**
         * 启动强提醒Activity
         * @param context 上下文
         * @param musicPlayId 音乐播放ID
         * @param title 标题
         * @param content 内容
         * @param stopMusicWhenClose 是否在强提醒关闭时停止播放音乐
         * @param customContentView 自定义内容视图布局ID
         * @param deviceIdToView 传入设备Id，用于查看设备详情
         * @param screenAlwaysOn 是否保持屏幕常亮
         * @param isSecurityAlarm 是否为安防报警场景
         */
        @JvmStatic
        fun start(
            context: Context,
            musicPlayId: String? = null,
            title: String?,
            content: String?,
            stopMusicWhenClose: Boolean? = false,
            customContentView: Int? = null,
            deviceIdToView: String? = null,
            screenAlwaysOn: Boolean = false,
            isSecurityAlarm: Boolean = false
        ) {
            val intent = Intent(context, StrongReminderActivity::class.java)
            // Android requires NEW_TASK when starting an activity from a non-Activity context; it
            // is also added whenever isAppInBackground reports true.
            if (isAppInBackground(context) || context !is Activity) {
                // 如果APP在后台，添加FLAG_ACTIVITY_NEW_TASK标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // With CLEAR_TOP and SINGLE_TOP together, an instance already in the task is brought
            // to the front and receives onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(EXTRA_MUSIC_PLAY_ID, musicPlayId)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_CONTENT, content)
            intent.putExtra(EXTRA_STOP_MUSIC_WHEN_CLOSE, stopMusicWhenClose)
            intent.putExtra(EXTRA_CUSTOM_CONTENT_VIEW, customContentView)
            intent.putExtra(EXTRA_DEVICE_ID_TO_VIEW, deviceIdToView)
            intent.putExtra(EXTRA_SCREEN_ALWAYS_ON, screenAlwaysOn)
            intent.putExtra(EXTRA_IS_SECURITY_ALARM, isSecurityAlarm)
            try {
                // startActivity runs on the main dispatcher, so start() can be called from any
                // thread, and the launch happens after start() returns.
                CoroutineScope(Dispatchers.Main).launch { context.startActivity(intent) }
            } catch (e: Exception) {
                Log.e(TAG, "启动强提醒页面失败: ${e.message}")
            }
        }
    }
}
