/*
 * Turns local-scene notification callbacks into on-panel reminders and message-center records,
 * chosen by the notification's type string. One shared instance comes from getInstance and holds
 * its Context only weakly, so each branch reads it through the context getter at call time. The
 * security and scene types open StrongReminderActivity and then save a MessageInfo through
 * MessageRepository. The deviceNotify type is passed to handleSensorDeviceNotificationAction. The
 * clock type either updates GlobalNotifyManager's current message when the screen is bright or
 * opens a clock-styled reminder; any other or null type is only logged.
 */
package com.galrenex.nspanelpro.ui.manager.ui_delegate

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localscene.ui_delegate.ILocalSceneUIDelegate
import com.galrenex.nspanelpro.ui.activity.StrongReminderActivity
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.common.NotificationListener
import com.galrenex.nspanelpro.ui.manager.ui_delegate.localScene.handleSensorDeviceNotificationAction
import com.veltaFen.R
import java.lang.ref.WeakReference
import com.galrenex.common.repository.MessageRepository

class LocalSceneUIDelegateImpl(
    context: Context
) : ILocalSceneUIDelegate {

    companion object {
        private const val TAG = "LocalSceneUIDelegateImpl"

        /**
         * Marked volatile so that a write made by one thread is seen by readers that check it
         * without taking the lock.
         */
        @Volatile
        private var instance: LocalSceneUIDelegateImpl? = null

        /**
         * Returns the cached instance when one is set; otherwise it builds one inside the
         * companion lock and caches it. Once an instance is cached, later calls ignore their
         * context argument.
         */
        fun getInstance(context: Context): LocalSceneUIDelegateImpl {
            return instance ?: synchronized(this) {
                LocalSceneUIDelegateImpl(context).also { instance = it }
            }
        }
    }

    /**
     * Held weakly, so this shared instance does not stop the Context from being garbage-collected.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * Dereferenced with !!, so any access after the Context has been collected throws
     * NullPointerException.
     */
    val context: Context
        get() = contextRef.get()!!

    /**
     * A null notificationInfo gives a null type, which falls to the logging branch; both display
     * flags default to false when it is null.
     */
    override suspend fun handleNotificationAction(
        notificationInfo: NotificationInfo?, // 可选参数，允许null
        triggerDeviceId: String?
    ) {
        // 提取通知类型、通知信息和显示选项
        val notifyType = notificationInfo?.type
        val notifyInfo = notificationInfo?.notifyInfo
        val stopMusicWhenClose = notificationInfo?.stopMusicWhenClose ?: false

        val screenAlwaysOn = notificationInfo?.screenAlwaysOn ?: false

        Log.d(TAG, "handleNotificationAction:  $notificationInfo")

        when (notifyType) {
            "security" -> {
                // 处理安全通知
                // 获取触发设备名称
                val dao = DeviceRepository.getInstance(context)
                // This branch needs a non-null triggerDeviceId. An unknown id gives a null entity,
                // so the device name and room name both fall back to "Unknown".
                val entity=dao.getDeviceById(triggerDeviceId!!)
                val roomName=if(entity?.familyId ==null) {
                    "Unknown"
                }else{
                    val familyInfo=FamilyInfoRepository.getInstance(context).getFamilyById(entity?.familyId!!)
                    familyInfo?.name?:"Unknown"
                }
                // For a device whose family is named "Kitchen", the content becomes the
                // DEVICE_LOCATES text followed by ":Kitchen".
                val deviceLocation=context.getString(R.string.DEVICE_LOCATES)+":"+roomName
                val deviceName=entity?.name?: "Unknown"
                StrongReminderActivity.start(
                    context = context,
                    title = notificationInfo!!.text,
                    content = deviceLocation,
                    stopMusicWhenClose = stopMusicWhenClose,
                    deviceIdToView = triggerDeviceId!!,
                    screenAlwaysOn = screenAlwaysOn
                )

                // Recorded after the reminder is started, and titled with the triggering device's
                // name rather than the notification text.
                val message = MessageInfo(
                    title = deviceName,
                    type = NotificationType.NORMAL,
                    description = context.getString(R.string.TRIGGERED),
                    trigTime = System.currentTimeMillis()
                )
                val messageRepository = MessageRepository(context)
                messageRepository.saveMessage(message)
            }

            "deviceNotify" -> {
                // 处理设备通知的动作（如触发传感器后的提醒）
                handleSensorDeviceNotificationAction(context, notificationInfo!!)
            }

            "scene" -> {
                // 处理场景联动触发的通知
                val deviceName = DeviceInfoRepository.getNsPanelProName("Panel")
                // The reminder is told to show the panel's own device ID here, not
                // triggerDeviceId.
                val deviceInfo = StaticDataManager.getDeviceID()
                // Only the exact, case-sensitive placeholder "%str" is replaced by the panel name.
                val title =
                    context.getString(R.string.TRIGGER_BY).replace("%str", deviceName, false)
                val desc =
                    context.getString(R.string.DEVICE_LOCATES) + ":" + DeviceInfoRepository.getNsPanelProFamilyName(
                        context
                    )
                StrongReminderActivity.start(
                    context = context,
                    title = title,
                    content = desc,
                    stopMusicWhenClose = stopMusicWhenClose,
                    deviceIdToView = deviceInfo,
                    screenAlwaysOn = screenAlwaysOn
                )

                // Saved as ALERT, unlike the NORMAL record of the security branch, with the
                // composed trigger title as its description.
                val message = MessageInfo(
                    title = deviceName,
                    type = NotificationType.ALERT,
                    description = title,
                    trigTime = System.currentTimeMillis()
                )
                val messageRepository = MessageRepository(context)
                messageRepository.saveMessage(message)
            }

            "clock" -> {
                // 亮屏时只更新顶部栏消息，否则显示强提醒页面
                if (SystemSettingManager.isBrightScreen().value) {
                    // 更新全局闹钟信息
                    GlobalNotifyManager.setCurrentMsg(notifyInfo!!)
                    // Each bright-screen clock notification with this flag registers a new
                    // listener, and none is removed here.
                    if (stopMusicWhenClose) {
                        GlobalNotifyManager.addNotificationListener(object :
                            NotificationListener() {
                            // Stops music playback for any closed notification, because the
                            // notifyInfo argument is not checked.
                            override fun onNotificationClosed(notifyInfo: NotifyInfo) {
                                // 通知关闭时停止播放音乐
                                SystemSettingManager.stopMusicPlay()
                            }
                        })
                    }

                } else {
                    // 显示闹钟强提醒页面
                    StrongReminderActivity.start(
                        context = context,
                        title = notificationInfo!!.text,
                        content = notificationInfo.desc,
                        customContentView = R.layout.activity_clock_strong_remainer,
                        screenAlwaysOn = screenAlwaysOn,
                        stopMusicWhenClose = stopMusicWhenClose,
                    )

                }
            }

            else -> {
                // 未知类型通知，记录日志
                Log.d(TAG, "handleNotificationAction: 未处理类型 $notifyType")
            }
        }
    }
}
