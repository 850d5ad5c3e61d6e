package com.galrenex.common.ui_delegate

import android.content.Context
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogConfig
import com.galrenex.common.webrtc.CallingRecorder

/**
 * This interface defines the contract for UI methods that can be called
 * from any module.
 */
interface ICommonUIDelegate {

    /**
     * Start Call Master activity
     * @param name Name to show
     * @param clientID Client identifier
     * @param deviceID Device identifier
     */
    fun startCallingMasterActivity(name:String,clientID:String,deviceID:String?)
    /**
     * Start StrongReminderActivity
     *
     * @param musicPlayId  - id of the music to play
     * @param title        - title shown
     * @param content      - content shown
     * @param stopMusicWhenClose - whether the music stops when the reminder activity closes
     * @param customContentView - layout id of a custom content view in the activity
     * @param deviceIdToView - id of the device to view
     * @param screenAlwaysOn - `true` : screen always on
     *
     * */
    fun startStrongReminderActivity(
        context: Context,
        musicPlayId: String?,
        title: String?,
        content: String?,
        stopMusicWhenClose: Boolean?,
        customContentView: Int?,
        deviceIdToView: String?,
        screenAlwaysOn: Boolean,
        isSecurityAlarm: Boolean = false
    )

    /**
     * Start DeviceDetailActivity
     * */
    fun startDeviceDetailActivity(context: Context, device: DeviceEntity, targetClass: String? = null, duration: Long = -1L)

    /**
     * @return Notify Message customized for trigger the alarm
     */
    fun getAlarmNotifyMessage(): String

    /**
     * @return Notify Message customized for trigger the countdown
     */
    fun getCountdownNotifyMessage(): String

    /**
     * @return Notify Message for a sensor device trigger
     */
    fun getSensorDeviceNotifyMessage(
        device: DeviceEntity,
        triggerSource: TriggerSource?,
        from: String? = null
    ): String

    /**
     * @return Notify Message customized for alarm event trigger
     */
    fun getTriggeredByAlarmTranslation(): String

    /**
     * Friendly name of Security Mode, based on its security type
     */
    fun getSecurityDefaultName(securityType: Int): String

    /**
     * @return Notify Message customized for popup alert event trigger
     */
    fun getTriggeredByPopupAlertTranslation(): String

    /**
     * @return Translation of "triggered"
     */
    fun getTriggeredTranslation(): String

    /**
     * @return Translation of "device locates"
     */
    fun getDeviceLocatesTranslation(): String

    /**
     * @return Translation of "triggered by" the given device
     */
    fun getTriggerByTranslation(deviceName: String): String

    /**
     * @return Translation of "scene triggered"
     */
    fun getSceneTriggeredTranslation(): String

    /**
     * Display name of the colour-temperature light type, shown to the user.
     */
    fun getColorTempLightTypeName(): String

    fun getRGBColorLightTypeName(): String

    fun getWhiteLightTypeName(): String

    /**
     * Paired with hideLoading; each show is expected to be matched by a hide.
     */
    fun showLoading()

    fun hideLoading()

    fun showFailedToast()

    fun showUpgradingToast()

    fun showDeviceOfflineToast()

    /**
     * Has an empty default, so implementations without a security reminder need not override it.
     */
    fun dismissSecurityStrongReminder() {}

    /**
     * Show Downloading Remind Toast
     */
    fun showDownloadingRemindToast()

    /**
     * Show the error toast for setting security
     */
    fun showSetSecurityErrorToast()

    /**
     * Get message for a smart water fault state
     */
    fun getSmartWaterFaultMessage(fault: SmartWaterFaultFunction.FaultState): String

    /**
     * Nullable result, unlike the overload that takes an OtaResponse, which always returns a
     * string.
     */
    suspend fun getAboutAppPublicVersion(): String?

    suspend fun getAboutAppPublicVersion(otaResponse: OtaResponse?, separator: String? = " - "): String

    /**
     * Maps a vendor id to a display name for its fabric.
     */
    fun getFabricName(vendorId: String): String

    /**
     * Config of the confirm dialog shown when a switch is toggled
     **/
    fun getSwitchToggleConfirmDialogConfig(uiid: Int): SwitchToggleConfirmDialogConfig?

    /**
     *  To display the reset code
     * **/
    fun showResetCodeDialog(code: String, onDismiss: () -> Unit = {})

    /**
     * To dismiss the reset code dialog
     * **/
    fun dismissResetCodeDialog()

    /**
     * To show a floating window to control music play
     * **/
    fun showMusicFloatingWindow(context: Context, musicPlayId: String?): () -> Unit

    /**
     * To show missed call message
     * **/
    fun showCallingMissedMessage(type: CallingRecorder.RecordType.NotAccept)
}
