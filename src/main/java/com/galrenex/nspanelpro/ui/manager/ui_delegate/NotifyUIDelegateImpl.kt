/*
 * Turns incoming notifications into on-screen reactions on the panel: full-screen strong
 * reminders, banners with click or close listeners, and message-board prompts. Each handler
 * switches on the notification's type string, builds the title and description text from string
 * resources and repository lookups, and then starts StrongReminderActivity or hands a NotifyInfo
 * plus a listener to GlobalNotifyManager. Banners depend on GlobalNotifyManager holding the
 * current message set just before its listener is added. Any type with no matching branch is only
 * logged.
 */
package com.galrenex.nspanelpro.ui.manager.ui_delegate

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.manager.notify.INotifyUIDelegate
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.repository.message_center.RemindMessage
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.matterhub.MatterHubService
import com.galrenex.nspanelpro.ui.activity.StrongReminderActivity
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.NotificationListener
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageBoardFragment
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageCenterActivity
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.veltaFen.R
import java.lang.ref.WeakReference

/**
 * Implements the notify delegate that UIDelegateManager installs, using the Context passed in at
 * construction for resources and for starting screens.
 */
class NotifyUIDelegateImpl(context: Context) : INotifyUIDelegate {
    /**
     * Holding the context weakly means this delegate does not by itself keep that context alive.
     */
    private val contextRef = WeakReference(context)



    companion object {
        private const val TAG: String = "LocalSceneUIDelegateImpl"
    }

    /**
     * Read from the weak reference on every access, so callers need the original context to still
     * be reachable.
     */
    val context: Context
        get() = contextRef.get()!!

    override suspend fun handleStrongRemindAction(relatedId: String?, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?) {
        // Without a notification there is nothing to show.
        if (notificationInfo == null) return
        val context = this.context
        val type = notificationInfo.type
        val stopMusicWhenClose = notificationInfo.stopMusicWhenClose
        val screenAlwaysOn = notificationInfo.screenAlwaysOn
        Log.d(TAG, "handleStrongRemindAction:  $notificationInfo")
        when(type) {
            "scene" -> {
                var content = context.getString(R.string.SCENE_TRIGGERED)
                val deviceId = StaticDataManager.getDeviceID()
                val familyName = DeviceInfoRepository.getNsPanelProFamilyName(context)
                val location =  context.getString(R.string.DEVICE_LOCATES) + ":" + familyName
                // An explicit description wins; otherwise the location label is used, for example
                // "<DEVICE_LOCATES text>:Home" for a family named Home.
                val desc = notificationInfo.desc ?: location
                StrongReminderActivity.start(context, relatedId, content, desc, stopMusicWhenClose, deviceIdToView = deviceId, screenAlwaysOn = screenAlwaysOn)
            }
            "cloudScene" -> {
                val deviceModel = DeviceInfoRepository.getNsPanelProName("Panel")
                var triggeredBy = context.getString(R.string.TRIGGER_BY)
                // Fills the %str placeholder in the TRIGGER_BY text with the name returned for
                // "Panel".
                triggeredBy = triggeredBy.replace("%str",  deviceModel)
                val deviceId = StaticDataManager.getDeviceID()
                val familyName = DeviceInfoRepository.getNsPanelProFamilyName(context)
                val location =  CommonUIDelegateManager.getDelegate()?.getDeviceLocatesTranslation()!! + ":" + familyName
                // Cloud scenes ignore the notification's stopMusicWhenClose and screenAlwaysOn and
                // pass fixed arguments instead.
                StrongReminderActivity.start(context, relatedId, triggeredBy, location, true, null, deviceId, false)
            }
            "deviceNotify" -> {
                var locates = context.getString(R.string.DEVICE_LOCATES)
                // Stays "Unknown" when there is no trigger device, when it has no familyId, or
                // when no family or family name is found for that id.
                var familyName = "Unknown";
                triggerDevice?.familyId?.let {
                    familyName = FamilyInfoRepository.getInstance(MatterHubService.applicationContext).getFamilyById(it)?.name ?: "Unknown"
                }
                locates = locates + ":" + familyName

                // While the app is in the background, the reminder is started from the service's
                // application context rather than the delegate's own context.
                val mContext = if(MainApplication.isAppInBackground){
                     MatterHubService.applicationContext
                }else{
                    context
                }
                val desc = triggerDevice?.name + " " +  notificationInfo.notifyInfo?.message
                StrongReminderActivity.start(mContext, relatedId, desc, locates, stopMusicWhenClose, deviceIdToView = triggerDevice?.deviceId, screenAlwaysOn = screenAlwaysOn)
            }
            "clock" -> {
                val timerName = notificationInfo.text
                val timerDesc = notificationInfo.desc
                StrongReminderActivity.start(context, relatedId, timerName, timerDesc, stopMusicWhenClose, customContentView = R.layout.fragment_strong_reminder_clock, screenAlwaysOn = screenAlwaysOn)
            }
            "security" -> {
                val desc = notificationInfo.text
                val deviceName = triggerDevice?.name ?: "Unknown"


                val triggeredBy = context.getString(R.string.TRIGGER_BY)
                val locations = triggeredBy.replace("%str", deviceName)

                // The notification's own description takes priority over the "triggered by <device
                // name>" text built above.
                val finalDesc = notificationInfo.desc ?: locations
                StrongReminderActivity.start(context, relatedId, desc, finalDesc, stopMusicWhenClose, deviceIdToView = triggerDevice?.deviceId, screenAlwaysOn = screenAlwaysOn,
                    isSecurityAlarm = true)
            }
            else -> {
                Log.d(TAG, "handleStrongRemindAction: 未处理类型 $type")
            }
        }
    }

    override suspend fun handleBannerAction(relatedId: String?, notificationInfo: NotificationInfo?, triggerDevice: DeviceEntity?) {
        // Without a notification there is nothing to show.
        if (notificationInfo == null) return

        val type = notificationInfo.type
        // A banner needs NotifyInfo, so notifications without it are dropped here.
        val notifyInfo = notificationInfo.notifyInfo ?: return
        Log.d(TAG, "handleBannerAction:  $notificationInfo")
        when(type) {
            "deviceNotify" -> {
                // Publishes the message first; the listener registered below reacts to clicks on
                // it.
                GlobalNotifyManager.setCurrentMsg(notifyInfo)
                // The top activity is used in the foreground and the service's application context
                // in the background, so the click handler below must cast to Context.
                val context = if(MainApplication.isAppInBackground){
                    MatterHubService.applicationContext
                }else{
                    ActivityCollector.getTopActivity()
                }
                val listener = object : NotificationListener() {
                    // The listener is identified by the trigger device's id, so a device banner
                    // needs a non-null trigger device.
                    override val listenerId: String = triggerDevice!!.deviceId

                    override fun onNotificationClicked(notifyInfo: NotifyInfo) {
                        // When DeviceUtils reports that the notification's id (or "" if none) is
                        // an NSPanel Pro, the message center opens; otherwise the trigger device's
                        // detail screen opens.
                        if(DeviceUtils.isNSPPro(notifyInfo.id ?: "")){
                            val intent = Intent(context, MessageCenterActivity::class.java)
                            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
                            // from a non-Activity context such as the application context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            (context as Context).startActivity(intent)
                        }else{
                            DeviceUtils.startDeviceDetailActivity(context as Context, triggerDevice!!)
                        }
                    }
                }
                // Removes the listener just before adding it again, so the add happens after any
                // prior removal.
                GlobalNotifyManager.removeNotificationListener(listener)
                GlobalNotifyManager.addNotificationListener(listener)
            }
            "clock" -> {
                GlobalNotifyManager.setCurrentMsg(notifyInfo)
                // A close listener is only added when the clock should stop its music; it stops
                // playback for relatedId.
                if(notificationInfo.stopMusicWhenClose) {
                    GlobalNotifyManager.addNotificationListener(object: NotificationListener() {
                        override fun onNotificationClosed(notifyInfo: NotifyInfo) {
                            SystemSettingManager.stopMusicPlay(relatedId)
                        }
                    })
                }
            }
            else -> {
                Log.d(TAG, "handleBannerAction: 未处理类型 $type")
            }
        }
    }

    /**
     * NORMAL posts a banner that opens the message board when tapped; ALERT turns the screen
     * backlight on if it is off and opens the board at once. Null or any other value does nothing.
     */
    override fun handleMessageBoardAction(remindMessage: RemindMessage?) {
        val context = this.context
        if( remindMessage == RemindMessage.NORMAL){
            val content = context.getString(R.string.MESSAGE_BOARD_NEW_MESSAGE_PUSH_TIPS)
            // The banner is built with the current time, the localized tip text and the fixed id
            // "message-board".
            val info = NotifyInfo(trigTime = System.currentTimeMillis(), message = content, type = NotificationType.MESSAGE_BOARD, id = "message-board")
            GlobalNotifyManager.setCurrentMsg(info)
            GlobalNotifyManager.addNotificationListener(object: NotificationListener() {
                override fun onNotificationClicked(notifyInfo: NotifyInfo) {
                    MessageBoardFragment.start(context)
                }
            })
        }else if(remindMessage == RemindMessage.ALERT){
            if(!SystemSettingManager.getScreenBlackLightSatus()){
                SystemSettingManager.setScreenBlackLightSatus(true)
            }
            MessageBoardFragment.start(context)
        }
    }
}
