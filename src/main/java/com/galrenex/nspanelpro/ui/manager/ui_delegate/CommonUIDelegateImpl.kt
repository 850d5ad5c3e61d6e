/*
 * Implements the common UI delegate by turning shared-module requests into localized strings,
 * toasts, dialogs, activity launches and saved messages. Every member resolves resources through
 * one weakly held Context, so it must still be reachable when a method runs. Methods that touch
 * views hop to the main thread, either through UiThreadUtil.runOnUiThread or a Main-dispatcher
 * coroutine, while the missed-call record is written on an IO coroutine. The sensor-notification
 * path is the most involved: it picks a status map by connectivity, lets the device protocol
 * filter it, builds text from the uiid's message functions, then may rewrite that text by origin.
 */
package com.galrenex.nspanelpro.ui.manager.ui_delegate

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.LocaleList
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.galrenex.common.ble.provider.UiThreadUtil
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogConfig
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.MessageLevel
import com.galrenex.common.repository.message_center.MessagePayload
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.ui_delegate.ICommonUIDelegate
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.nspanelpro.config.UIIDDeviceMessageMap
import com.galrenex.nspanelpro.ui.activity.StrongReminderActivity
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleMasterActivity
import com.galrenex.nspanelpro.ui.layout.MusicFloatingWindow
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.galrenex.nspanelpro.utils.ResetCodeDialog
import com.galrenex.nspanelpro.utils.generateAppPublicVersion
import com.veltaFen.R
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.galrenex.common.repository.MessageRepository

/**
 * Holds no state beyond the context reference, so instances can be shared by any caller of the
 * delegate interface.
 */
class CommonUIDelegateImpl(context: Context) : ICommonUIDelegate {
    companion object {
        const val TAG: String = "CommonUIDelegateImpl"
    }

    /**
     * A weak reference keeps this delegate from holding the context alive on its own.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    /**
     * Reads the reference on each access; once the referent is collected the non-null assertion
     * throws, so every member except the no-argument getAboutAppPublicVersion assumes the context
     * is still alive.
     */
    val context: Context
        get() = contextRef.get()!!


    /**
     * Builds a context whose resources follow the app-level language chosen through
     * AppCompatDelegate rather than only the system setting. Only getSensorDeviceNotifyMessage
     * uses it; the other getters read strings from the plain context.
     */
    private fun createLocalizedContext(): Context {
        val originalConfig = context.resources.configuration
        // Copies the configuration so setting locales does not change the one owned by the live
        // resources.
        val config = Configuration(originalConfig)
        // 获取应用级语言列表
        val locales = AppCompatDelegate.getApplicationLocales()
        // An empty app locale list means no in-app language is set, so the copied configuration
        // keeps its original locales.
        if (!locales.isEmpty) {
            val localeList = LocaleList(*Array(locales.size()) { i -> locales[i] }) // 转为 LocaleList
            config.setLocales(localeList)
        }
        return context.createConfigurationContext(config)
    }

    override fun showSetSecurityErrorToast() {
        val context = context
        GlobalToasty.getInstance(context).showError(context.getString(R.string.NOTICE_SET_TRAGGER_FIRST))
    }

    /**
     * Maps the three SecurityRepository types to their mode names; any other value yields an empty
     * string, not an error.
     */
    override fun getSecurityDefaultName(securityType: Int): String {
        val context = context

        return when (securityType) {
            SecurityRepository.SecurityType.AtHome.value -> {
                context.getString(R.string.HOME_MODE)
            }

            SecurityRepository.SecurityType.LeaveHome.value -> {
                context.getString(R.string.AWAY_MODE)
            }

            SecurityRepository.SecurityType.Sleep.value -> {
                context.getString(R.string.SLEEP_MODE)
            }

            else -> {
                ""
            }
        }
    }

    override fun getColorTempLightTypeName(): String {
        return context.getString(R.string.COLOR_TEMP)
    }

    override fun getRGBColorLightTypeName(): String {
        return context.getString(R.string.RGB_COLOURFUL_LIGHT)
    }

    override fun getWhiteLightTypeName(): String {
        return context.getString(R.string.RGB_WHITE_LIGHT)
    }

    /**
     * Records the missed call in the message center rather than showing UI; saving runs on an IO
     * coroutine so the caller is not blocked.
     */
    override fun showCallingMissedMessage(type: CallingRecorder.RecordType.NotAccept) {
        CoroutineScope(Dispatchers.IO).launch {
            val context = context
            val title = context.getString(R.string.MISSED_CALL)
            // The message is marked IMPORTANT and carries the device id in its payload so it can
            // be linked back to the calling device.
            val messageInfo = MessageInfo(
                title,
                NotificationType.CALL_RECORD,
                type.from,
                type.ts,
                level = MessageLevel.IMPORTANT,
                payload = MessagePayload(type.deviceid)
            ).apply {
                // Only calls whose source differs from this one literal get the call-record right
                // icon.
                if (type.from != "eWeLink App") {
                    this.rightIconKey = "call-record"
                }
            }
            val repository = MessageRepository(context)
            repository.saveMessage(messageInfo)
        }
    }

    override fun showDeviceOfflineToast() {
        val context = context
        // Toasts must be shown on the main thread, so this posts to a Main-dispatcher scope;
        // SupervisorJob keeps a failure from propagating beyond this launch.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            GlobalToasty.getInstance(context).showNormalWithoutIcon(context.getString(R.string.DEVICE_OFFLINE_TEXT))
        }
    }

    override fun getAlarmNotifyMessage(): String {
        return context.getString(R.string.ALARM_CLOCK)
    }

    override fun getCountdownNotifyMessage(): String {
        return context.getString(R.string.COUNT_DOWN)
    }

    override fun startStrongReminderActivity(
        context: Context,
        musicPlayId: String?,
        title: String?,
        content: String?,
        stopMusicWhenClose: Boolean?,
        customContentView: Int?,
        deviceIdToView: String?,
        screenAlwaysOn: Boolean,
        isSecurityAlarm: Boolean,
    ) {
        StrongReminderActivity.Companion.start(
            context,
            musicPlayId = musicPlayId,
            title = title,
            content = content,
            stopMusicWhenClose = stopMusicWhenClose,
            customContentView = customContentView,
            deviceIdToView = deviceIdToView,
            screenAlwaysOn = screenAlwaysOn,
            isSecurityAlarm = isSecurityAlarm,
        )
    }

    /**
     * Closes the reminder screen if one is open; the isFinishing check skips an activity that is
     * already closing.
     */
    override fun dismissSecurityStrongReminder() {
        val activity = ActivityCollector.findActivityByClass(StrongReminderActivity::class.java)
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * Fills the literal placeholder with plain text replacement, not format specifiers, and
     * replaces every occurrence. For example, a resource reading "By %str" with deviceName "Door"
     * gives "By Door".
     */
    override fun getTriggerByTranslation(deviceName: String): String {
        val t = context.getString(R.string.TRIGGER_BY)
        return t.replace("%str", deviceName)
    }

    override fun getSceneTriggeredTranslation(): String {
        return context.getString(R.string.SCENE_TRIGGERED)
    }

    override fun getTriggeredTranslation(): String {
        return context.getString(R.string.TRIGGERED)
    }

    override fun getDeviceLocatesTranslation(): String {
        return context.getString(R.string.DEVICE_LOCATES)
    }

    override fun getTriggeredByPopupAlertTranslation(): String {
        return context.getString(R.string.TRIGGERED_BY_POP_UP_ALERT)
    }

    override fun getTriggeredByAlarmTranslation(): String {
        return context.getString(R.string.TRIGGERED_BY_ALARM)
    }

    override fun startCallingMasterActivity(name: String, clientID: String, deviceID: String?) {
        Log.d(TAG, "启动CallingMasterActivity, displayName=$name, clientID=$clientID")

        val context = context
        val intent = Intent(context, CallingCompatibleMasterActivity::class.java).apply {
            putExtra("extra_display_name", name)
            putExtra("extra_client_id", clientID)
            putExtra("extra_device_id", deviceID)
            // Context可能不是Activity, 这里必须增加FLAG_ACTIVITY_NEW_TASK, 否则会抛异常
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        Log.d("WebRtcUIDelegate", "准备启动Activity: $intent")
        context.startActivity(intent)
        Log.d("WebRtcUIDelegate", "Activity启动完成")
    }

    /**
     * Returns an empty string when no cached status exists for the device. Otherwise the status
     * map comes from LAN state if LAN is online, else cloud state if online, else an empty map.
     * Example: LAN offline and cloud online on a protocol without FilterKeyFunction passes the
     * cloud status map straight to the uiid's getMessage.
     */
    override fun getSensorDeviceNotifyMessage(device: DeviceEntity, triggerSource: TriggerSource?, from: String?): String {
        // Uses the app-language context so notification text matches the language picked in the
        // app.
        val context = createLocalizedContext()

        val messageFunctions = UIIDDeviceMessageMap.getMessageFunctionsByUiid(context, device.uiId)

        val deviceStatus = DeviceStatusManager.getDeviceStatus(device.deviceId)

        Log.d(TAG, "getSensorDeviceNotifyMessage triggerSource: $triggerSource")

        if(deviceStatus == null) {
            return ""
        }

        val protocol = UIIDCommonConfig.createProtocol(device.uiId)

        var filterStatus: Map<String, Any?> = if (deviceStatus.lanOnline) {
            deviceStatus.lanStatus
        } else {
            if (deviceStatus.isOnline) {
                deviceStatus.status
            } else {
                emptyMap()
            }
        }

        Log.d(TAG, "filterStatus start : $filterStatus")

        if (protocol is FilterKeyFunction) {
            // For filtering protocols this replaces the connectivity-based choice entirely, always
            // starting from the cloud status merged with the trigger's device parameters (an empty
            // map when triggerSource is null).
            filterStatus = protocol.getFilterKeyDeviceStatus(deviceStatus.status, triggerSource?.deviceParams ?: emptyMap())
        }

        var ret = messageFunctions.getMessage.invoke(filterStatus, from)

        Log.d(TAG, "filter msgDesc before : $ret  from : $from")

        // Custom rewriting happens only when the protocol filters and an origin is given; a null
        // origin keeps the generic message.
        if (protocol is FilterKeyFunction) {
            ret = from?.let {
                protocol.getCustomMessageDes(
                    ret, device, from = it
                )
            } ?: ret
        }

        Log.d(TAG, "filter msgDesc after : $ret")

        return ret
    }

    /**
     * Only uiid 226 gets a confirmation dialog config; every other uiid returns null.
     */
    override fun getSwitchToggleConfirmDialogConfig(uiid: Int): SwitchToggleConfirmDialogConfig? {
        if (uiid == 226) {
            return SwitchToggleConfirmDialogConfig(
                title = context.getString(R.string.NOTE),
                cancelText = context.getString(R.string.CANCEL),
                confirmText = context.getString(R.string.CONFIRM),
                descText = context.getString(R.string.NO_CIRCUIT_ABNORMALITY_TIPS),
                descTextSize = 24f,
                // No close (cancel) image; the header image is left to the dialog's default.
                showCloseImage = false,
                showHeaderImage = null
            )
        }
        return null
    }

    /**
     * Returns the closer produced by the floating window so the caller can dismiss it later.
     */
    override fun showMusicFloatingWindow(context: Context, musicPlayId: String?): () -> Unit {
        return MusicFloatingWindow().show(context, musicPlayId)
    }

    override fun startDeviceDetailActivity(context: Context, device: DeviceEntity, targetClass: String?, duration: Long) {
        DeviceUtils.startDeviceDetailActivity(context, device, targetClass, duration)
    }

    /**
     * The when is exhaustive over the fault states, so adding a new state requires a branch here.
     * Both water-shortage variants share one alert text, and the channel in the channel variant is
     * not used.
     */
    override fun getSmartWaterFaultMessage(fault: SmartWaterFaultFunction.FaultState): String {
        return when (fault) {
            is SmartWaterFaultFunction.FaultState.WaterShortageWithChannel -> {
                context.getString(R.string.WATER_SHORTAGE_ALERT)
            }

            SmartWaterFaultFunction.FaultState.WaterShortage -> {
                context.getString(R.string.WATER_SHORTAGE_ALERT)
            }

            SmartWaterFaultFunction.FaultState.WaterLeakage -> {
                context.getString(R.string.WATER_LEAK_ALERT)
            }

            SmartWaterFaultFunction.FaultState.FrostProtection -> {
                context.getString(R.string.FREEZE_ALERT)
            }

            is SmartWaterFaultFunction.FaultState.Failsafe -> {
                // The placeholders are named %str_x and %str_y, so each replacement fills only its
                // own slot and the two volumes cannot overwrite each other.
                context.getString(R.string.FAILSAFE_ALERT)
                    .replace("%str_x", fault.actualVolume)
                    .replace("%str_y", fault.targetVolume)
            }

            is SmartWaterFaultFunction.FaultState.BatteryLow -> {
                context.getString(R.string.BATTERY_BELOW)
                    .replace("%str", fault.level.toString())
            }

            is SmartWaterFaultFunction.FaultState.ManualRainDelay -> {
                // The value is formatted as an absolute time in milliseconds, the same way as the
                // endTime fields below.
                context.getString(R.string.MANUAL_RAIN_DELAY_ENDS)
                    .replace("%str", toDateString(fault.remainingMS))
            }

            is SmartWaterFaultFunction.FaultState.AutoRainDelay -> {
                context.getString(R.string.AUTO_RAIN_DELAY)
                    .replace("%str", toDateString(fault.endTime))
            }

            is SmartWaterFaultFunction.FaultState.AutoHumidityDelay -> {
                context.getString(R.string.AUTO_HUMIDITY_DELAY)
                    .replace("%str", toDateString(fault.endTime))
            }

            is SmartWaterFaultFunction.FaultState.AutoTemperatureDelay -> {
                context.getString(R.string.AUTO_TEMP_DELAY)
                    .replace("%str", toDateString(fault.endTime))
            }

            is SmartWaterFaultFunction.FaultState.BatteryCritical -> {
                context.getString(R.string.BATTERY_BELOW_5)
                    .replace("%str", fault.level.toString())
            }
        }
    }

    /**
     * Formats epoch milliseconds as month/day/year with a 24-hour clock in the default locale and
     * time zone; with a UTC default zone, 0 becomes "01/01/1970 00:00". A new formatter per call
     * avoids sharing SimpleDateFormat across threads.
     */
    private fun toDateString(time: Long): String {
        val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault())
        return sdf.format(Date(time))
    }

    /**
     * Showing the dialog needs the UI thread, so the call is posted there; onDismiss is handed to
     * the dialog unchanged.
     */
    override fun showResetCodeDialog(code: String, onDismiss: () -> Unit) {
        UiThreadUtil.runOnUiThread {
            ResetCodeDialog.show(context, code, onDismiss)
        }
    }

    override fun dismissResetCodeDialog() {
        UiThreadUtil.runOnUiThread {
            ResetCodeDialog.dismiss()
        }
    }

    /**
     * A null separator falls back to " - ". The OTA response, when present, selects the overload
     * that takes it into account.
     */
    override suspend fun getAboutAppPublicVersion(otaResponse: OtaResponse?, separator: String?): String {
        val sep = separator ?: " - "
        return if (otaResponse != null) {
            generateAppPublicVersion(context, otaResponse, sep)
        } else {
            generateAppPublicVersion(context, sep)
        }
    }

    /**
     * Unlike the other members, this reads the weak reference directly and returns null with a
     * logged error instead of throwing when the context is gone.
     */
    override suspend fun getAboutAppPublicVersion(): String? {
        val context = contextRef.get() ?: run {
            Logger.e(TAG, "获取版本失败，context 为空")
            return null
        }
        return generateAppPublicVersion(context)
    }

    /**
     * Vendor ids are matched as exact decimal strings, so a value with leading zeros or another
     * format falls through to the localized "other" label.
     */
    override fun getFabricName(vendorId: String): String {
        return when (vendorId) {
            "4937" -> "Apple Home"
            "24582" -> "Google Home"
            "4362" -> "SmartThings"
            "4631" -> "Amazon Alexa"
            else -> context.getString(R.string.OTHER_MATTER)
        }
    }

    /**
     * The context is captured before posting so the posted block uses the same instance that was
     * resolved here.
     */
    override fun showUpgradingToast() {
        val context = context
        UiThreadUtil.runOnUiThread {
            GlobalToasty.getInstance(context).showWarning(context.getString(R.string.DEVICE_UPDATING))
        }
    }

    override fun showFailedToast() {
        val context = context
        UiThreadUtil.runOnUiThread {
            GlobalToasty.getInstance(context).showError(context.getString(R.string.NORMAL_FAILED))
        }
    }

    /**
     * Uses the error style even though the text is a downloading reminder.
     */
    override fun showDownloadingRemindToast() {
        val context = context
        UiThreadUtil.runOnUiThread {
            GlobalToasty.getInstance(context).showError(context.getString(R.string.DOWNLOADING_TIP))
        }
    }

    /**
     * Both loading calls post to the UI thread, so a show followed by a hide from the same thread
     * runs in that order.
     */
    override fun showLoading() {
        UiThreadUtil.runOnUiThread {
            GlobalLoading.show()
        }
    }

    override fun hideLoading() {
        UiThreadUtil.runOnUiThread {
            GlobalLoading.dismiss()
        }
    }
}
