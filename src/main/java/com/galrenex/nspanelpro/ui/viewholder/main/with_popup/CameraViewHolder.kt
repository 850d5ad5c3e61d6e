/*
 * Shows a home-grid shortcut tile for cameras and opens camera detail screens from it. bind sets
 * the label and icon for the classic or simple style, installs the click handler and starts a
 * coroutine that collects the repository's camera device flow. Each emission replaces
 * cameraDevices and refills the popup adapter in the same order, so list positions match. A click
 * with a payload id opens that one camera after the PIN check. Without an id, the tile shows a
 * toast, opens the only camera, or shows a menu. unbind cancels the collector, and cleanup drops
 * the click listener.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.with_popup

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galrenex.common.config.SUPPORT_SHORTCUT_CAMERA_UI_IDS
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.nspanelpro.ui.adapter.ListPopupAdapter
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder.Options
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * 摄像头按钮 ViewHolder
 * 负责处理首页的摄像头快捷方式的显示和交互
 */
class CameraViewHolder(
    context: Context,
    container: View,
) : BaseWithPopupGridViewHolder(context, container) {

    companion object {
        private const val TAG = "CameraViewHolder"
    }

    private var cameraButton: LinearLayout? = null
    private var cameraText: TextView? = null
    /**
     * Holds the running collector; each bind replaces it, and unbind cancels it and sets it to
     * null.
     */
    var job: Job? = null

    /**
     * Starts empty and is filled only by the collector in startDataCollection.
     */
    private val adapter = ListPopupAdapter(
        context,
        emptyList(),
        R.layout.main_popup_item,
        versionStyles
    )

    /**
     * Stays empty until the flow first emits, so a click before that shows the no-camera toast.
     */
    var cameraDevices: List<DeviceEntity> = emptyList()

    init {
        // Any failure here is logged and swallowed, so construction still completes.
        try {

            cameraText = cameraButton?.findViewById<TextView>(R.id.buttonText)

            adapter.updateData(emptyList())
        } catch (e: Exception) {
            Log.e(TAG, "获取摄像头节点失败: $e")
        }
    }

    override fun getAdapter(): ListPopupAdapter {
        return adapter
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)

        // Classic style writes into this holder's own text view; the other style uses the title
        // and centre icon from the base class.
        if (options.isClassic) {
            cameraText?.text = context.getString(R.string.CAMERA)
        } else {
            titleText?.text = context.getString(R.string.CAMERA)
            centerIcon?.setImageResource(R.drawable.main_camera_simple)
        }

        // 设置点击事件
        container.setOnClickListener { view ->
            onItemClick(payload, view, options)
        }
        // 开始数据收集
        startDataCollection(options)

    }

    /**
     * 摄像头按钮的点击事件
     */
    fun onItemClick(payload: Payload?, anchorView: View, options: Options) {
        // A null payload or an empty id both mean the tile stands for all cameras.
        val id = payload?.id;
        val isCameraList = id.isNullOrEmpty()

        Log.d(TAG, "是否是摄像头列表 $isCameraList")

        // 单个摄像头逻辑
        if (!isCameraList) {

            // The lookup runs inside the PIN block, so it reads cameraDevices as it is once the
            // PIN passes; an unknown id is only logged.
            pinCodeVerified {
                cameraDevices.find { it.deviceId == id }
                    ?.let {
                        // 打开摄像头设备详情
                        DeviceUtils.startDeviceDetailActivity(context, it)
                    } ?: run {
                    // 摄像头设备不存在时的日志
                    Log.e(TAG, "未找到摄像头设备 $id")
                }
            }
            // Returning here keeps a single-camera tile out of the list logic below.
            return

        }


        // With 0 cameras this shows a toast, with 1 it opens cameraDevices[0], and with 3 it shows
        // a menu.
        if (cameraDevices.isEmpty()) {
            GlobalToasty.getInstance(context).showInfo(
                context.getString(R.string.NULL_CAMARA)
            )
        } else if (cameraDevices.size == 1) {
            pinCodeVerified {
                // 只有一个摄像头时直接跳转
                val cameraDevice = cameraDevices[0]
                DeviceUtils.startDeviceDetailActivity(context, cameraDevice)
            }
        } else {
            if (options.isClassic) {
                showPopupMenu(anchorView)
            } else {
                showDialogMenu()
            }

        }
    }

    override fun onListItemClick(position: Int) {
        // The position indexes cameraDevices directly, which holds only while the adapter was
        // last filled from this same list in the same order; the id is taken at pick time.
        val deviceId = cameraDevices[position].deviceId
        // The device is looked up again by id once the PIN passes, so a list update in between
        // cannot open the wrong camera.
        pinCodeVerified {
            cameraDevices.find { it.deviceId == deviceId }
                ?.let { cameraDevice ->
                    DeviceUtils.startDeviceDetailActivity(this.context, cameraDevice)
                } ?: Log.e(TAG, "未找到摄像头设备 $deviceId")
        }
    }

    /**
     * 开始摄像头数据收集
     */
    private fun startDataCollection(options: Options) {
        // Cancelling first keeps a rebind from leaving two collectors writing the same list and
        // adapter.
        job?.cancel()
        // The new scope is tied to no lifecycle, so cancelling this job is the only thing that
        // stops collection.
        job = launchCatching(CoroutineScope(Dispatchers.Main), TAG) {
            DeviceRepository.getInstance(context)
                .getDevicesFlowByUiIds(SUPPORT_SHORTCUT_CAMERA_UI_IDS)
                .collect { list ->
                    Logger.d(TAG, "支持的摄像头设备列表: $list")
                    // Assigned before the adapter update, so popup positions index this same list.
                    cameraDevices = list
                    // 转换为PopupItem列表
                    val popupItems = list.map { device ->
                        PopupItem(
                            icon = if (options.isClassic) {
                                // The options captured at bind time choose the icon set, so a
                                // style change needs a fresh bind to take effect.
                                ImageResProvider.getClassicCameraShortcutIconResId(device.uiId)
                            } else {
                                ImageResProvider.getSimpleDeviceIconResId(
                                    device.uiId,
                                    device.deviceId,
                                    true
                                )
                            },
                            text = device.name
                        )
                    }
                    adapter.updateData(popupItems)
                }
        }
    }


    /**
     * 解绑时清理资源
     */
    override fun unbind() {
        super.unbind()
        Log.d(TAG, "unbind")
        // Stops the flow collection, so a detached holder no longer updates the list or adapter.
        job?.cancel()
        job = null
    }

    /**
     * 清理 ViewHolder 资源
     */
    override fun cleanup() {
        // Removing the listener releases the lambda that holds the last payload and options.
        super.cleanup()
        Log.d(TAG, "清理ViewHolder资源")

        // 清理点击事件监听器
        container.setOnClickListener(null)

    }
}
