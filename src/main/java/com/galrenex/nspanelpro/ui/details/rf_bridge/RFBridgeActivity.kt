/*
 * Shows the remotes an RF bridge device has learned and lets the user fire a learned button.
 * onCreate builds a UIID28Protocol from the intent's uiId. setupView then wires a RecyclerView to
 * an RFBridgeAdapter, and observeDeviceStatus starts coroutines on lifecycleScope that feed that
 * adapter. One flow supplies the learned remote list, and flows chosen by the device's current
 * online status supply the RF channel list and the trigger map. Tapping a learned button sends a
 * transmit request; tapping an unlearned one only shows a toast.
 */
package com.galrenex.nspanelpro.ui.details.rf_bridge

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.UIID28Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.Empty
import com.veltaFen.R
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RFBridgeActivity : BaseDetailActivity() {
    val TAG = "RFBridgeActivity"
    
    // UI组件
    private lateinit var tvAddedName: TextView
    lateinit var tvAddedValue: TextView
    lateinit var rvList: RecyclerView
    lateinit var emptyBlock: Empty

    // 协议相关
    lateinit var protocol: UIID28Protocol
    /**
     * Created in setupView and fed by all three collectors, which pass remote items, the channel
     * list and the trigger map through separate update calls.
     */
    lateinit var adapter: RFBridgeAdapter



    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_detail_rf_briede)
        super.onCreate(savedInstanceState)

        // A missing uiId extra defaults to 0. The cast throws ClassCastException when
        // createProtocol returns anything other than a UIID28Protocol.
        val uiId = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiId) as UIID28Protocol

        // setupView must run first: the collectors started next write to adapter, tvAddedValue,
        // emptyBlock and rvList, which are lateinit and would throw
        // UninitializedPropertyAccessException if read before assignment.
        setupView()
        observeDeviceStatus()

    }



    /**
     * The adapter starts with an empty list, so nothing shows until the flows emit. Its click
     * callback hands (buttonKey, isLearned) back to onButtonClick.
     */
    private fun setupView() {
        // 初始化TextView
        tvAddedName = findViewById(R.id.tvAddedName)
        tvAddedValue = findViewById(R.id.tvAddedValue)
        
        // 初始化RecyclerView
        rvList = findViewById(R.id.rvList)
        
        // 初始化空数据块
        emptyBlock = findViewById(R.id.emptyBlock)
        
        // 设置已添加遥控数量的标题
        tvAddedName.text = getString(R.string.ADDED_RF) + " : "
        
        // 设置RecyclerView布局管理器
        rvList.layoutManager = LinearLayoutManager(this)
        
        // 创建适配器并设置点击事件回调
        adapter = RFBridgeAdapter(
            items = emptyList(),
            onItemClick = { buttonKey, isLearned ->
                // 按钮点击事件处理
                onButtonClick(buttonKey, isLearned)
            }
        )
        
        // 设置适配器到RecyclerView
        rvList.adapter = adapter
    }
    






    /**
     * Non-list input returns early and leaves the count and list unchanged. An entry is kept only
     * if it is a map with a remote_type string known to RemoteType, a name string and a buttonName
     * list. The shown count includes only kept entries, so three maps where one has remote_type
     * "9" display 2.
     */
    @SuppressLint("SetTextI18n")
    internal fun updateZyxInfo(zyxInfo: Any?) {
        // 解析已学习的遥控列表并刷新适配器
        if (zyxInfo !is List<*>) {
            return
        }

        val zyxInfoList = zyxInfo.mapNotNull { item ->
            if(item !is Map<*, *>){
                return@mapNotNull null
            }
            val typeCode = item["remote_type"] as? String ?: return@mapNotNull null
            val type = RemoteType.fromCode(typeCode) ?: return@mapNotNull null
            val name = item["name"] as? String ?: return@mapNotNull null
            val buttonName = item["buttonName"] as? List<Map<String , String>> ?: return@mapNotNull null
            RemoteItem(type, name, buttonName)
        }
        tvAddedValue.text = zyxInfoList.size.toString()
        adapter.updateRemoteItems(zyxInfoList)
    }

    /**
     * 处理按钮点击事件
     */
    private fun onButtonClick(buttonKey: String, isLearned: Boolean) {
        if (!isLearned) {
            // 如果未学习，显示提示
            GlobalToasty.getInstance(this).showNormalWithoutIcon(getString(R.string.LEARN_TIPS))
            return
        }
        
        // 学习后点击，发送控制命令
        lifecycleScope.launch {
            // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // first.
            try {
                // buttonKey is parsed with toInt, so a non-numeric key throws
                // NumberFormatException, and the catch logs it the same way as a failed request.
                val status : Int?= changeDeviceStatusWithErrorHandle( this@RFBridgeActivity ,deviceId,  protocol.getTransmitParams(deviceId, buttonKey.toInt()))

            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }






    /**
     * 监听设备状态变化
     * 1. 监听小在线状态 zyxInfo（已学习数据）
     * 2. 监听设备在线状态，状态变化后再监听大在线状态
     * 3. 监听大在线状态的配置列表 rfList
     * 4. 监听大在线状态触发结果 rfTrigMap
     */
    private fun observeDeviceStatus() {
        // 1. 监听小在线状态 zyxInfo（已学习数据）
        lifecycleScope.launch {
            // If the flow is null, nothing is collected and the views keep their layout state. Any
            // non-null emission reveals the list, even a value that updateZyxInfo then ignores
            // because it is not a List.
            protocol.getZyxInfoFLow(this@RFBridgeActivity, deviceId)?.collectLatest { zyxInfo ->
                Log.d(TAG, "new zyxInfo: $zyxInfo")
                zyxInfo?.let {
                    emptyBlock.visibility = View.GONE
                    rvList.visibility = View.VISIBLE
                    updateZyxInfo(it)
                } ?: run {
                    // 如果 zyxInfo 为 null，显示空数据块
                    tvAddedValue.text = "0"
                    emptyBlock.visibility = View.VISIBLE
                    rvList.visibility = View.GONE
                }
            }
        }

        // 2. 监听设备在线状态，状态变化后再监听大在线状态
        lifecycleScope.launch {
            // collectLatest cancels the previous block on each new online status, and the inner
            // launches run in this block's scope, so earlier rfList and trigger collectors stop
            // when the new ones start.
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { onlineStatus -> coroutineScope {
                Log.d(TAG, "设备在线状态变化 - onlineStatus: $onlineStatus")
                
                // 3. 监听大在线状态的配置列表 rfList
                launch {
                    // If getRfListFlow returns null for this status, the launch ends without
                    // collecting anything.
                    protocol.getRfListFlow(onlineStatus, deviceId)?.collectLatest { rfList ->
                        if (rfList is List<*>) {
                            val processedRfList = rfList.mapNotNull { item ->
                                if (item is Map<*, *>) {
                                    // rfChl may arrive as any Number type, and toInt turns 3.0
                                    // into 3. Entries without a numeric rfChl or a string rfVal
                                    // are dropped.
                                    val rfChl = (item["rfChl"] as? Number)?.toInt() ?: return@mapNotNull null
                                    val rfVal = item["rfVal"] as? String ?: return@mapNotNull null
                                    RFItem(rfChl, rfVal)
                                } else null
                            }
                            // 只更新适配器的 rfList
                            Log.d(TAG, "处理后的rfList: $processedRfList")
                            // Only the channel list is replaced here; the other two collectors set
                            // the remote items and the trigger map.
                            adapter.updateRfList(processedRfList)
                        }
                    }
                }
                
                // 4. 监听大在线状态触发结果 rfTrigMap
                launch {
                    protocol.getTrigFlow(onlineStatus, deviceId)?.collectLatest { rfTrigMap ->
                        if (rfTrigMap is Map<*, *>) {
                            // 将Map转换为Map<String, String>
                            val stringMap = rfTrigMap.mapKeys { it.key.toString() }.mapValues { it.value.toString() }
                            Log.d(TAG, "处理后的rfTrigMap: $stringMap")
                            adapter.updateRfTrigMap(stringMap)
                        }
                    }
                }
            } }
        }
    }








    /**
     * RemoteItem 类定义
     *
     * 它定义了遥控器的基本信息。
     * */
    data class RemoteItem(

        @SerializedName("remote_type")
        val remoteType: RemoteType,

        // 遥控名字
        val name: String,

        // 按键列表
        val buttonName:List<Map<String,String>>
    )


    enum class RemoteType(val code: String) {
        Switch1("1"),
        Switch2("2"),
        Switch3("3"),
        Switch4("4"),
        Curtain("5"),
        Alter("6");
        companion object {
            /**
             * The match on the code string is exact: "5" gives Curtain, while "05" or " 5" give
             * null, and updateZyxInfo drops that entry.
             */
            fun fromCode(code: String): RemoteType? {
                return RemoteType.entries.find { it.code == code }
            }
        }
    }


    /**
     * RFItem 类定义

     * 用于RF列表适配器的数据展示
     * */
    data class RFItem(
        val rfChl: Int,
        val rfVal: String
    )
}
