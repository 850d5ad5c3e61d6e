/*
 * Shows a voice-call tile on the panel's grid and, when tapped, lists the other calling-capable
 * devices so the user can call one. When the tile is bound, it sets its label, and in the
 * non-classic style its icon, and attaches a click listener. A tap loads the devices on a
 * background dispatcher, fills the popup adapter on the main thread, and then opens either a popup
 * or a dialog. Picking an entry requires PIN verification, refuses offline devices, and then
 * starts one of two calling activities. mShowedDevice and the adapter's items are built from the
 * same list in the same order, so a list position identifies a device.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.with_popup

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.galrenex.common.config.SUPPORT_CALLING_UI_IDS
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.adapter.ListPopupAdapter
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleViewerActivity
import com.galrenex.nspanelpro.ui.details.camera.CallingViewerActivity
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 语音通话ViewHolder
 *
 */
class VoiceCallViewHolder(context: Context, container: View) : BaseWithPopupGridViewHolder(context, container) {


    companion object {
        private const val TAG = "VoiceCallViewHolder"
    }
    /**
     * Created empty and filled by getSupportDeviceList; getAdapter returns this same instance for
     * the base class's popup or dialog to display.
     */
    private val adapter: ListPopupAdapter = ListPopupAdapter(context, emptyList(), R.layout.main_popup_calling_item, versionStyles)
    private var voiceCallsText :TextView? = null
    init {
        // If the lookup throws, the error is logged and voiceCallsText stays null, so the classic
        // branch of bind then leaves the label unset.
        try {
            voiceCallsText = container.findViewById(R.id.buttonText)
        } catch (e: Exception) {
            Log.e(TAG,"获取语音通话按钮节点失败: $e")
        }
    }

    override fun getAdapter(): ListPopupAdapter {
        return adapter
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        // The classic layout shows only the buttonText label; other styles use the base class's
        // titleText and centerIcon.
        if (options.isClassic) {
            voiceCallsText?.text = context.getString(R.string.VOICE_CALL)
        } else {
            titleText?.text = context.getString(R.string.VOICE_CALL)
            centerIcon?.setImageResource( R.drawable.main_voice_call_simple)
        }
        // The lambda captures this bind's options, so a later bind replaces the listener and the
        // menu style it uses.
        container.setOnClickListener { view -> onItemClick(view,options) }
    }

    /**
     * Replaced on every tap; onListItemClick reads it by position, which relies on its order
     * matching the adapter's items.
     */
    private var mShowedDevice: List<ShowedDevice> = emptyList()
    
    fun onItemClick(anchorView: View,options: Options) {
        Logger.d(TAG, "onItemClick")
        // The device query runs on Dispatchers.Default; the menu is shown on Main only after the
        // list has been loaded, so it opens with current entries.
        CoroutineScope(Dispatchers.Default).launch {
            getSupportDeviceList()
            withContext(Dispatchers.Main) {
                if (options.isClassic)  {
                    showPopupMenu(anchorView)
                } else {
                    showDialogMenu()
                }
            }
        }
    }

    private suspend fun getSupportDeviceList() {
        Logger.d(TAG, "getSupportDeviceList")
        var list : List<DeviceEntity> = DeviceRepository.getInstance(context).getDevicesByUiIds(SUPPORT_CALLING_UI_IDS)
        // Drops this panel's own device ID so the panel never offers a call to itself.
        list = list.filter {
            it.deviceId != StaticDataManager.getDeviceID()
        }
        mShowedDevice = list.map { entity ->
            val isOnline = DeviceStatusManager.isDeviceOnline(entity.deviceId)
            ShowedDevice(deviceid = entity.deviceId, name =  entity.name, isOnline =  isOnline )
        }
        Logger.d(TAG, "get Device List $mShowedDevice")
        // With no devices left, a toast is shown and the adapter is cleared in a separately
        // launched Main coroutine before returning.
        if (mShowedDevice.isEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                GlobalToasty.getInstance(context).showNormal(context.getString(R.string.NULL_VOICE_CALL))
                adapter.updateData(emptyList())
            }
            return
        }
        withContext(Dispatchers.Main) {
            Logger.d(TAG, "update data $mShowedDevice")
            // Example: with A online and B offline, A gets calls_icon and white text, while B gets
            // calls_disable_icon and the classicOffLineText color.
            adapter.updateData(mShowedDevice.map { device ->
                PopupItem(
                    icon = if (device.isOnline) R.drawable.calls_icon else R.drawable.calls_disable_icon,
                    text = device.name,
                    textColor = if (device.isOnline) context.getColor( R.color.white) else context.getColor( R.color.classicOffLineText )
                )
            })
        }
    }

    override fun onListItemClick(position: Int) {
        // The body runs only once pinCodeVerified accepts the PIN.
        pinCodeVerified {
            Logger.d(TAG, "onListItemClick $position devices:$mShowedDevice")
            val device = mShowedDevice[position]
            if (device != null) {
                val deviceid = device.deviceid
                val name = device.name
                // Offline entries can still be selected, but choosing one only shows an error
                // toast.
                if (!device.isOnline) {
                    CoroutineScope(Dispatchers.Main).launch {
                        GlobalToasty.getInstance(context).showError(context.getString(R.string.DEVICE_OFFLINE_TEXT))
                    }
                    return@pinCodeVerified
                }
                val job = CoroutineScope(Dispatchers.IO).launch {
                    // The entity is read again by ID to get its uiId and firmwareVersion; if it no
                    // longer exists, the event is only logged and no call starts.
                    val entity = DeviceRepository.getInstance(context).getDeviceById(deviceid)
                    if (entity == null) {
                        Log.d(TAG, "当前设备信息不存在")
                    } else {
                        withContext(Dispatchers.Main) {
                            // Devices that UIIDConfig reports as supporting the new calling
                            // protocol open CallingViewerActivity; all others use the compatible
                            // viewer.
                            if (UIIDConfig.getSupportNewCallingProtocol(entity.uiId, entity.firmwareVersion)){
                                CallingViewerActivity.startOutgoingCall(context, name, deviceid)
                            } else {
                                CallingCompatibleViewerActivity.startOutgoingCall(context, name, deviceid)
                            }
                        }
                    }
                }
                if (job != null) return@pinCodeVerified
                Logger.d(TAG, "未获取到设备数据")
            } else {
                Logger.d(TAG, "未获取到设备数据")
            }
        }
    }

    override fun unbind() {
        super.unbind()
        // Clears the listener so a detached container no longer opens the device menu.
        container.setOnClickListener( null )
    }

    override fun cleanup() {
        super.cleanup()
        Log.d(TAG, "清理ViewHolder资源")
    }

    data class ShowedDevice(
        val deviceid: String,
        val name: String,
        val isOnline: Boolean
    )
}
