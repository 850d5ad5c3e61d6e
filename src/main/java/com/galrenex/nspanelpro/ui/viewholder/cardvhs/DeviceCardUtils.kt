/*
 * Binds a device card's icon to live data, opens the device's detail screen and sends status
 * changes to a device. bindIconAuto combines up to four flows (a custom icon type read from
 * repository tags, the online status, an optional override id and an optional on/off state) into a
 * drawable id. It computes the id on Dispatchers.Default and sets it on the main thread. The
 * returned Job is the only handle for stopping that collection. changeDeviceStatusWithErrorHandle
 * passes any nonzero result code to OperatorErrorManager and returns the code unchanged.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

object DeviceCardUtils {

    const val TAG = "DeviceCardUtils"

    fun bindIconAuto(
        imageView: ImageView,
        scope: CoroutineScope,
        context: Context,
        uiId: Int,
        deviceId: String,
        isClassicTheme: Boolean, // 外部传入参数
        iconOverrideFlow: Flow<Int?>? = null,
        statusFlow: Flow<Boolean?>? = null
    ): Job {
        //检测支不支持自定义设备图标，如果支持，于是使用DeviceRepository.getInstance(context)本地缓存的图标类型
        val iconTypeFlow = if(UIIDConfig.getSupportCustomDeviceIconDevice(uiId)){
            // A missing tag, or a tag value that is not a Number, maps to null, which selects the
            // default icon branch below.
            DeviceRepository.getInstance(context).getDeviceFlowById(deviceId).map{
                it?.tags?.get("deviceIconType") as? Number
            }.distinctUntilChanged() // 过滤重复的图标类型
        }else{
            // combine emits only after every source has emitted once, so a single-null flow is
            // used instead of leaving this source out.
            flowOf(null)
        }

        val onlineFlow = DeviceStatusManager.observeAllOnlineStatus(deviceId)
            .distinctUntilChanged() // 状态未变时不触发更新

         return scope.launch(Dispatchers.Default) {
            // 结合图标类型、在线状态、override、开关状态等多条 Flow
            combine(
                iconTypeFlow, onlineFlow,
                iconOverrideFlow ?: flowOf(null),
                statusFlow ?: flowOf(null)
            ) { iconType, onlineStatus, overrideResId, actualStatus ->
                    Log.d("DeviceCardUtils", "bindIconAuto iconType=$iconType  onlineStatus=$onlineStatus  overrideResId=$overrideResId")
                    // An override id is returned as it is, ignoring online state, theme and icon
                    // type.
                    if (overrideResId != null) {
                        // 手动覆盖优先
                        return@combine overrideResId
                    } else {
                        // Every status except Offline counts as online.
                        val isOnline = onlineStatus != DeviceStatusManager.OnlineStatus.Offline
                        // A missing on/off value is drawn as on, for example when no statusFlow is
                        // passed.
                        val actualOnState = actualStatus ?: true // 默认开启

                        // The theme then picks between the classic and the simple resource set,
                        // both keyed by icon type, online state and on/off state.
                        if (iconType != null) {
                            // 存在特定 icon 类型，走自定义逻辑
                            if (isClassicTheme) {
                                ImageResProvider.getIconOfDeviceIconType(iconType, isOnline, actualOnState)
                            } else {
                                ImageResProvider.getSimpleIconOfDeviceIconType(iconType, isOnline, actualOnState)
                            }
                        } else {
                            // 使用默认图标逻辑
                            if (isClassicTheme) {
                                // Without a custom type, the icon is looked up by uiId and
                                // deviceId instead.
                                ImageResProvider.getDeviceIconResId(uiId, deviceId, isOnline, actualOnState)
                            } else {
                                ImageResProvider.getSimpleDeviceIconResId(uiId, deviceId, isOnline, actualOnState)
                            }
                        }
                    }
                }.collectLatest { resId ->
                    withContext(Dispatchers.Main) {
                        // collectLatest drops a pending main-thread update when a newer id
                        // arrives, so only the latest id reaches the view.
                        imageView.setImageResource(resId)
                    }
                }
        }
    }

    fun lunchDetailActivity(context: Context, card: CardItem, targetClass: String? = null) {
        // An explicit targetClass takes precedence over the class mapped from uiId. If neither
        // exists, the method returns without starting anything.
        val className = targetClass ?: UIIDConfig.getActivityClass(card.uiId)?.name ?: return //如果没有传入目标Activity,尝试使用uiid获取
        Log.d(TAG, "lunchDetailActivity > card: $card")
        try {
            val intent = Intent(context, Class.forName(className)).apply {
                // The detail screen receives the card's identity under these five extra keys.
                putExtra("uiId", card.uiId)
                putExtra("deviceId", card.id)
                putExtra("familyId", card.familyId)
                putExtra("familyName", card.familyName)
                putExtra("deviceName", card.name)
            }

            // The options bundle gives the launch a fade-in and fade-out transition.
            val opts = ActivityOptions.makeCustomAnimation(
                context,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            context.startActivity(intent, opts.toBundle())
        } catch (e: Exception) {
            // 如果构造带过渡的 ActivityOptions 或启动失败，回退到普通启动
            val fallback = Intent(context, Class.forName(className)).apply {
                putExtra("uiId", card.uiId)
                putExtra("deviceId", card.id)
                putExtra("familyId", card.familyId)
                putExtra("familyName", card.familyName)
                putExtra("deviceName", card.name)
            }
            // This retry carries the same extras but no animation bundle.
            context.startActivity(fallback)
        }
    }

    suspend fun changeDeviceStatusWithErrorHandle(
        context: Context,
        deviceId: String,
        params : Map<String, Any?>
    ): Int {
        Log.d(TAG, "changeDeviceStatusWithErrorHandle: $deviceId")
        val errorcode = OperatorUtil.changeDeviceStatus(context, deviceId, params)
        // Zero is treated as success. Any other code is handed to the error manager before being
        // returned.
        if(errorcode != 0){
            OperatorErrorManager.interceptResponse(context, errorcode)
        }
        return errorcode
    }
}
