/*
 * Shows a screensaver with a date, an optional alarm time, an optional security mode and a
 * message-board icon, and closes when the user taps it. At construction, a screen-size and
 * orientation-dependent table of margin, text-size and icon-size styles is built, and initViews
 * applies it to the views. The ScreenSaverViewModel flows then drive the text and visibility of
 * those views while the activity is at least started. The companion keeps a weak reference to the
 * most recently resumed instance, so outside code can close it through checkStop, which a new
 * message-board notification can veto.
 */
package com.galrenex.nspanelpro.ui.activity.screensaver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions.expandTouchArea
import com.galrenex.nspanelpro.manager.RemoteOtaInstallUiHandler
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.manager.MessageBoardManager
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageBoardFragment
import com.veltaFen.R
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ScreenSaverActivity : BaseActivity() {
    private val TAG = "ScreenSaverActivity"
    private val viewModel: ScreenSaverViewModel by viewModels()
    lateinit var mTvDate: TextView
    lateinit var mIvAlarm: ImageView
    lateinit var mTvAlarm: TextView
    lateinit var mIvSecurity: ImageView
    lateinit var mTvSecurity: TextView
    lateinit var mTvSeparator: TextView
    lateinit var mMessageContainer: FrameLayout
    private lateinit var bottomInfoContainer: LinearLayout

    //按屏幕尺寸和方向区分的样式
    private val versionStyles : Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        {mapOf(
            "messageIcon" to listOf(
                VersionViewStyle.MarginStyle(topDp = 20, rightDp = 20),
            ),
            "dataContainer" to listOf(
                VersionViewStyle.MarginStyle(bottomDp = 32),
                VersionViewStyle.TextStyle(30f)
            ),
            "bottomInfoContainer" to listOf(
                VersionViewStyle.MarginStyle(topDp = 32),
            ),
            "bottomInfoFontSize" to listOf(
                VersionViewStyle.TextStyle(30f)
            ),
            "bottomInfoIconSize" to listOf(
                VersionViewStyle.LayoutSizeStyle(30f, 30f)
            )
        )},
        {VersionUtils.orientationHandler(
            {
                // In this variant of the table, the date and bottom row use 40f text and 40f
                // icons, with a 28dp bottom margin under the date. The other two variants use 30f
                // and 32f.
                mapOf(
                "messageIcon" to listOf(
                    VersionViewStyle.MarginStyle(topDp = 40, rightDp = 25),
                ),
                "dataContainer" to listOf(
                    VersionViewStyle.MarginStyle(bottomDp = 28),
                    VersionViewStyle.TextStyle(40f)
                ),
                "bottomInfoContainer" to listOf(
                    VersionViewStyle.MarginStyle(topDp = 16),
                ),
                "bottomInfoFontSize" to listOf(
                    VersionViewStyle.TextStyle(40f)
                ),
                "bottomInfoIconSize" to listOf(
                    VersionViewStyle.LayoutSizeStyle(40f, 40f)
                ))
            },
            {mapOf(
                "messageIcon" to listOf(
                    VersionViewStyle.MarginStyle(topDp = 25, rightDp = 25),
                ),
                "dataContainer" to listOf(
                    VersionViewStyle.MarginStyle(bottomDp = 50),
                    VersionViewStyle.TextStyle(32f)
                ),
                "bottomInfoContainer" to listOf(
                    VersionViewStyle.MarginStyle(topDp = 24),
                ),
                "bottomInfoFontSize" to listOf(
                    VersionViewStyle.TextStyle(32f)
                ),
                "bottomInfoIconSize" to listOf(
                    VersionViewStyle.LayoutSizeStyle(32f, 32f)
                )
            )}
        )},
    ) ?: emptyMap()

    /**
     * The order matters: the layout must be inflated before the views are looked up, and the
     * lateinit views must be assigned before listeners and collectors touch them. Calling
     * observeViewModel earlier could throw when a collector writes to an unassigned view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_saver)
        initViews()
        setupListeners()
        observeViewModel()

        Log.d(TAG, " onCreate " + Locale.getDefault().language)
    }

    /**
     * Each style key is looked up on its own, and a missing key simply skips that group. An empty
     * table therefore leaves every view as the XML layout defines it.
     */
    private fun initViews() {
        bottomInfoContainer = findViewById(R.id.bottom_info_container)
        mTvDate = findViewById(R.id.tv_date)
        mIvAlarm = findViewById(R.id.iv_alarm)
        mTvAlarm = findViewById(R.id.tv_alarm_time)
        mIvSecurity = findViewById(R.id.iv_security)
        mTvSecurity = findViewById(R.id.tv_security_mode)
        mTvSeparator = findViewById(R.id.tv_separator)
        mMessageContainer = findViewById(R.id.fl_message_board_icon_container)

         versionStyles["dataContainer"]?.let {
            ViewStyleApplier.applyStyles(mTvDate, it)
        }
        versionStyles["messageIcon"]?.let {
            ViewStyleApplier.applyStyles(mMessageContainer, it)
        }
        //底部信息容器
        versionStyles["bottomInfoContainer"]?.let {
            ViewStyleApplier.applyStyles(bottomInfoContainer, it)
        }
        //底部字体大小
        versionStyles["bottomInfoFontSize"]?.let {
            // The same font list goes to the security text, the alarm text and the separator, so
            // the three pieces of the bottom row stay the same size.
            ViewStyleApplier.applyStyles(mTvSecurity, it)
            ViewStyleApplier.applyStyles(mTvAlarm, it)
            ViewStyleApplier.applyStyles(mTvSeparator, it)
        }
        //底部图标大小
        versionStyles["bottomInfoIconSize"]?.let {
            ViewStyleApplier.applyStyles(mIvSecurity, it)
            ViewStyleApplier.applyStyles(mIvAlarm, it)
        }
    }

    private fun setupListeners() {
        // A tap anywhere on the content root refreshes the backlight timeout before closing. This
        // means leaving the screensaver counts as user activity.
        findViewById<View>(android.R.id.content).setOnClickListener{
            SystemSettingManager.refreshScreenBlackLightTimeout()
            finish()
        }
        // The touch area is widened by 25, in whatever unit the extension uses, because the icon
        // alone is a small target.
        mMessageContainer.expandTouchArea(25)
        mMessageContainer.setOnClickListener {
            Log.d(TAG, "setupListeners: 点击了留言消息")
            // The message board is started while this activity is still alive and can act as the
            // context, and only then is the activity finished.
            MessageBoardFragment.start(this)
            SystemSettingManager.refreshScreenBlackLightTimeout()
            finish()
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collectors run only while the activity is STARTED. They are cancelled on stop and
            // relaunched on start, so the views are not updated while hidden.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow gets its own child coroutine because collect suspends for as long as
                // the flow is active. Collecting them one after another would never reach the
                // second flow.
                launch { viewModel.date.collect { mTvDate.text = it } }
                launch {
                    viewModel.alarm.collect {
                        // An empty string hides both the icon and the text, and any other value
                        // shows both with that text.
                        mTvAlarm.visibility = if (it == "") View.GONE else View.VISIBLE
                        mIvAlarm.visibility = if (it == "") View.GONE else View.VISIBLE
                        mTvAlarm.text = it
                    }
                }
                launch {
                    viewModel.security.collect {
                        mTvSecurity.visibility = if (it == "") View.GONE else View.VISIBLE
                        mIvSecurity.visibility = if (it == "") View.GONE else View.VISIBLE
                        mTvSecurity.text = it
                    }
                }
                launch {
                    // The separator shows only when both values are non-empty. For example, an
                    // alarm of "07:00" with an empty security mode gives false, so the separator
                    // is GONE.
                    combine(viewModel.alarm, viewModel.security) { a, b -> a.isNotEmpty() && b.isNotEmpty() }
                        .collect {
                            mTvSeparator.visibility = if (it) View.VISIBLE else View.GONE
                        }
                }
                launch {
                    viewModel.message.collect {
                        // A true value hides the message icon, and false shows it.
                        mMessageContainer.visibility = if (it) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The reference is held weakly so that this static field does not keep a destroyed
         * activity from being collected.
         */
        private var currentInstance: WeakReference<ScreenSaverActivity>? = null
        fun start(context: Context) {
            context.startActivity(Intent(context, ScreenSaverActivity::class.java))
        }

        /**
         * If there is no current notification, the method goes straight to finishing the tracked
         * screensaver. It returns early only when there is a new message-board notification and
         * isAlertMessage returns false.
         */
        fun checkStop(){
            val currentMsg = GlobalNotifyManager.currentMsg
            // 如果来的是留言板新消息
            if (currentMsg != null
                && currentMsg.type == NotificationType.MESSAGE_BOARD
                && GlobalNotifyManager.isNewMessage) {
                // isAlertMessage() 为 false 时不关闭屏保
                if (!MessageBoardManager.isAlertMessage()) {
                    Log.d("ScreenSaverActivity", "checkStop: 当前是留言板提醒")
                    return
                }
            }

            // 通过弱引用获取当前屏保
            val screenSaver = currentInstance?.get()
            // A screensaver that is already finishing or destroyed is left alone, so finish is not
            // called on it again.
            if (screenSaver != null && !screenSaver.isFinishing && !screenSaver.isDestroyed) {
                screenSaver.finish()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The reference is set on every resume, so checkStop always targets the instance that
        // resumed most recently.
        currentInstance = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清除弱引用（如果是当前Activity）
        if (currentInstance?.get() == this) {
            currentInstance = null
        }
        // 通知远程OTA安装管理器：屏保已关闭
        RemoteOtaInstallUiHandler.onScreenSaverDismissed()
    }

    override fun useCustomDispatchTouchEvent(): Boolean {
        return false
    }
}
