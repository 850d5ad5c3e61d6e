/*
 * Shows a detail screen for a single-key button device. It builds a grid of key options from the
 * protocol for the device's uiid and sends a press request when a key is tapped. It also shows the
 * most recent key event with its time. In onCreate the layout and super call come first, then the
 * protocol is created, and only then setupView and observeCurrentMsg run, since both read it along
 * with uiid and deviceId.
 */
package com.galrenex.nspanelpro.ui.details.button

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.SingleKeyType
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SingleKeyFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.utils.DateTimePattern
import com.galrenex.nspanelpro.utils.formatTo
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ButtonActivity : BaseDetailActivity(){
    val TAG = "ButtonActivity"
    lateinit var protocol: SingleKeyFunction
    lateinit var tvCurrentMsg: TextView
    private lateinit var rvButtonList: RecyclerView
    private lateinit var adapter: ButtonAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // 启用硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_button)
        super.onCreate(savedInstanceState)
        // The cast throws if the uiid's protocol is not a SingleKeyFunction, and setupView reads
        // this field, so it must be assigned before that call.
        protocol = UIIDCommonConfig.createProtocol(uiid) as SingleKeyFunction
        setupView()
        observeCurrentMsg()
    }

    private fun setupView() {
        tvCurrentMsg = findViewById(R.id.tvCurrentMsg)
        rvButtonList = findViewById(R.id.rvButtonList)

        // 设置 GridLayoutManager
        val spanCount = resources.getInteger(R.integer.grid_button_count) // 从 integer 资源获取列数
        // The column count comes from a resource, so different device configurations can give a
        // different grid width.
        rvButtonList.layoutManager = GridLayoutManager(this, spanCount)

        // 初始化 Adapter
        adapter = ButtonAdapter(protocol.keyValueOptions) { key ->
            lifecycleScope.launch{
                try{
                    // key.id picks which key press is built for this device; any exception from
                    // building the parameters or sending them is only logged at debug level.
                    changeDeviceStatusWithErrorHandle(this@ButtonActivity, deviceId, protocol.getPressKeyParams(deviceId, key.id))
                }catch(e: Exception){
                    Log.d(TAG, "request status change fail: $e")
                }
            }
        }
        rvButtonList.adapter = adapter
    }

    private fun observeCurrentMsg() {
        // A second protocol instance is created for the same uiid; if it does not implement
        // InfoShowCardFunction, the message view is never updated.
        val protocol = UIIDCommonConfig.createProtocol(uiid)
        if (protocol is InfoShowCardFunction) {
            lifecycleScope.launch {
                // Each new online-status emission makes collectLatest cancel the card-info
                // collection still running for the previous emission. coroutineScope keeps the
                // outer block suspended until that inner collection ends or is cancelled.
                DeviceStatusManager.observeAllOnlineStatus(deviceId)
                    .collectLatest { allDeviceOnlineStatus ->
                        coroutineScope {
                            protocol.getCardShowInfo(
                                allDeviceOnlineStatus,
                                deviceId
                            )?.collectLatest { value ->
                                if (value is Map<*, *>) {
                                    // Values that are not maps are ignored, and a missing or
                                    // wrongly typed key yields an empty label.
                                    val msgKey = value["key"] as? SingleKeyType
                                    val strTrigTime = value["trigTime"] as? String
                                    // trigTime is a numeric string converted to a local time. When
                                    // it is absent the time part is empty, so a click shows as a
                                    // leading space followed by the click label.
                                    val trigTime = if(null != strTrigTime){
                                        DateTimeUtil.getLocalDateTime(strTrigTime.toLong())
                                            .formatTo(DateTimePattern.DATE_SLASH_HH_MM)
                                    }else{
                                        ""
                                    }

                                    val msgKeyText = getMsgKeyText(msgKey)
                                    tvCurrentMsg.text = "$trigTime $msgKeyText"
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Only the three handled key types get a localized string; null or any other type gives an
     * empty string.
     */
    fun getMsgKeyText(key: SingleKeyType?): String {
        return when (key) {
            SingleKeyType.CLICK -> getString(R.string.CLICK)
            SingleKeyType.DOUBLE_CLICK -> getString(R.string.DOUBLE_CLICK)
            SingleKeyType.LONG_PRESS -> getString(R.string.LONG_PRESS)
            else -> ""
        }
    }
}
